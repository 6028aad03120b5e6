// Stand-in for Google UMP (com.google.android.ump.ConsentForm): the listener of a consent form closing.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
