// Stand-in for the ad SDK (not served by any registry here): an empty request, built as MainActivity builds it.
package com.google.android.gms.ads;

/**
 * Holds no targeting or extras, unlike the SDK's request.
 */
public class AdRequest {
  public static class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
