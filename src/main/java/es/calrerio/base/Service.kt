/*
 * Keeps one process-wide instance that is created by init, together with the activity passed to
 * it, and registers lifecycle callbacks on that activity's application. composeEmail passes its
 * arguments to Share along with the stored activity. init must complete with a non-null activity
 * before getInstance or composeEmail are used.
 */
package es.calrerio.base

import android.app.Activity
import android.util.Log
import es.calrerio.support.Share

class Service {
    private var shareHelper: Share = Share()
    var DEBUG_MODE = false
        private set

    fun setDebugMode(debugMode: Boolean) {
        DEBUG_MODE = debugMode
    }

    companion object {
        val TAG: String = Service::class.java.simpleName
        /**
         * Calling getInstance before init throws UninitializedPropertyAccessException, because
         * this lateinit property is still unset.
         */
        private lateinit var instance: Service
        private lateinit var mUnityActivity: Activity
        var isInitialized = false

        @JvmStatic
        fun getInstance(): Service {
            return instance
        }

        @JvmStatic
        @Throws(java.lang.Exception::class)
        fun init(unityActivity: Activity?) {
            // Second and later calls only log and return, so the first instance and activity stay
            // in place.
            if (isInitialized) {
                Log.e(TAG, "Service.init called second time!")
                return
            }
            instance = Service()
            isInitialized = true
            if (unityActivity == null) {
                Log.e(TAG, "unityActivity is null!")
                throw Exception("unityActivity is null!")
            }
            mUnityActivity = unityActivity
            unityActivity.application.registerActivityLifecycleCallbacks(ActivityCallbacks())
        }
    }

    /**
     * Reads mUnityActivity, which only a successful init assigns, and passes every argument to
     * Share unchanged.
     */
    fun composeEmail(to: String, subject: String, body: String?, attachment: String?, activityTitle: String?) {
        shareHelper.composeEmail(mUnityActivity, to, subject, body, attachment, activityTitle)
    }
}
