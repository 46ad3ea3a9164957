/*
 * Holds four integer resource identifiers as constants that are assigned once, in a static
 * initializer, when the class is loaded.
 */
package app.resources;

public final class ResourceIds {

    public static final int firstResId;
    public static final int secondResId;
    public static final int thirdResId;
    public static final int fourthResId;

    static {
         firstResId = 2131689477;
         secondResId = 2131690018;
         thirdResId = 2131690030;
         fourthResId = 2131690031;
    }

}
