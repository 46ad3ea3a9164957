// Stand-in for the autoimageslider library's IndicatorAnimationType (com.smarteist:autoimageslider,
// not served by the registry): only the value the app passes; the stand-in SliderView plays no
// indicator animation.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    DROP
}
