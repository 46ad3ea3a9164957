// Stand-in for the autoimageslider library's SliderAnimations (com.smarteist:autoimageslider, not
// served by the registry): only the value the app passes; the stand-in SliderView switches pages
// without a transform.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
