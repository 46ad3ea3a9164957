package ads;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Holds the native ad loaded last, so a screen can show it at once instead of waiting for a new
 * one. getNativeAd is null until an ad has loaded.
 */
public class AdManager {

    private NativeAd nativeAd;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
