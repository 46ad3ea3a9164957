// Stand-in for the User Messaging Platform SDK's ConsentForm: only its dismissed listener; the
// stand-in never shows a form.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
