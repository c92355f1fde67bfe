// Stand-in for the ad SDK (not served by any registry here): just the banner size MainActivity asks for.
package com.google.android.gms.ads;

public class AdSize {
  public static final AdSize BANNER = new AdSize(320, 50);

  final int width_dp;
  final int height_dp;

  /**
   * Package-private here; the SDK's constructor is public.
   */
  AdSize(int width_dp, int height_dp) {
    this.width_dp = width_dp;
    this.height_dp = height_dp;
  }
}
