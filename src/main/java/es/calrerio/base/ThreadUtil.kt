/*
 * Posts a Runnable to the main looper, so it runs later on the UI thread.
 */
package es.calrerio.base

import android.os.Handler
import android.os.Looper

class ThreadUtil {
   companion object {
       fun invokeInUiThread(task: Runnable) {
           val mainHandler = Handler(Looper.getMainLooper())
           mainHandler.post(task)
       }
   }
}
