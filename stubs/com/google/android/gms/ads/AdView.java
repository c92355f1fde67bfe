// Stand-in for the ad SDK (not served by any registry here): an empty banner-sized view that loads
// and shows no ad, and logs the calls it gets under the tag "AdView".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * A plain View here, whereas the SDK's AdView is a ViewGroup that holds the ad.
 */
public class AdView extends View {
  private static final String TAG = "AdView";

  public AdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String unit_id) {
    Log.d(TAG, "unit " + unit_id);
  }

  public void setAdSize(AdSize size) {
    float density = getResources().getDisplayMetrics().density;
    setMinimumWidth((int)(size.width_dp * density));
    setMinimumHeight((int)(size.height_dp * density));
  }

  public void loadAd(AdRequest request) {
    Log.d(TAG, "loadAd");
  }

  public void pause() {
    Log.d(TAG, "pause");
  }

  public void resume() {
    Log.d(TAG, "resume");
  }

  public void destroy() {
    Log.d(TAG, "destroy");
  }
}
