// Stand-in for the analytics SDK (not served by any registry here): sends nothing, and logs the
// activity starts and stops it is told of under the tag "EasyTracker".
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
  private static final String TAG = "EasyTracker";
  private static EasyTracker instance;

  /**
   * The context is ignored here; the SDK's tracker reads its settings through it.
   */
  public static EasyTracker getInstance(Context context) {
    if(instance == null) {
      instance = new EasyTracker();
    }
    return instance;
  }

  public void activityStart(Activity activity) {
    Log.d(TAG, "start " + activity.getClass().getSimpleName());
  }

  public void activityStop(Activity activity) {
    Log.d(TAG, "stop " + activity.getClass().getSimpleName());
  }
}
