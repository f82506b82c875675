/*
 * Logs each activity lifecycle callback under the "Unity" tag and tracks the most recently started
 * activity in a companion field shared by all instances, cleared when that activity stops.
 */
package es.calrerio.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import java.lang.ref.WeakReference

class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
    companion object {
         /**
          * Weak, so a stopped activity can still be garbage-collected; get() may return null even
          * when the field is set.
          */
         var foregroundActivityRef: WeakReference<Activity>? = null
    }


    override fun onActivityCreated(activity:Activity, savedInstanceState:Bundle?) {
        Log.d("Unity","Tracker: Activity " + activity.localClassName + " created")
    }

    override fun onActivityStarted(activity:Activity) {
        Log.d("Unity","Tracker: Activity " + activity.localClassName + " started")
        // Replaces any earlier value, so the latest started activity wins.
        foregroundActivityRef =  WeakReference<Activity>(activity);
    }

    override fun onActivityResumed(activity:Activity) {
        Log.d("Unity","Tracker: Activity " + activity.localClassName + " resumed")
    }

    override fun onActivityPaused(activity:Activity) {
        Log.d("Unity","Tracker: Activity " + activity.localClassName + " paused")
    }

    override fun onActivityStopped(activity:Activity) {
        Log.d("Unity","Tracker: Activity " + activity.localClassName + " stopped")
        // Clears only if the tracked activity is the one stopping: when B starts before A stops,
        // A's stop leaves B tracked.
        if (foregroundActivityRef?.get() == activity)
            foregroundActivityRef = null;
    }

    override fun onActivitySaveInstanceState(activity:Activity, outState:Bundle) {
        Log.d("Unity","Tracker: Activity " + activity.localClassName + " saveinstancestate")
    }

    override fun onActivityDestroyed(activity:Activity) {
        Log.d("Unity","Tracker: Activity " + activity.localClassName + " destroyed")
    }
}
