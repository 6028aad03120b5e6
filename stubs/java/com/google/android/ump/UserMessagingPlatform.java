// Stand-in for Google UMP (com.google.android.ump.UserMessagingPlatform): one consent state per
// process. A consent request finds consent required only where a test said so (setConsentRequired);
// the form then shows and the user agrees only if a test said so (setUserAgrees). It keeps how many
// forms were shown, so tests and the example can read it back.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {

    private static final State state = new State();
    private static volatile boolean consentRequired;
    private static volatile boolean userAgrees;
    private static volatile int formsShown;

    private UserMessagingPlatform() {
    }

    public static void setConsentRequired(boolean required) {
        consentRequired = required;
    }

    public static void setUserAgrees(boolean agrees) {
        userAgrees = agrees;
    }

    public static int getFormsShown() {
        return formsShown;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return state;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // Shows nothing and calls the listener at once on the calling thread, unlike UMP, which
        // loads and displays a form; the status becomes OBTAINED only when it was REQUIRED and
        // setUserAgrees(true) was called.
        if (state.status == ConsentInformation.ConsentStatus.REQUIRED) {
            formsShown++;
            if (userAgrees) {
                state.status = ConsentInformation.ConsentStatus.OBTAINED;
            }
        }
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (state.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            listener.onConsentFormDismissed(new FormError(3, "Privacy options form is not required."));
            return;
        }
        formsShown++;
        listener.onConsentFormDismissed(null);
    }

    private static final class State implements ConsentInformation {
        volatile int status = ConsentStatus.UNKNOWN;

        @Override
        public int getConsentStatus() {
            return status;
        }

        @Override
        public boolean canRequestAds() {
            return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            if (status == ConsentStatus.UNKNOWN) {
                return PrivacyOptionsRequirementStatus.UNKNOWN;
            }
            return consentRequired ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }

        /**
         * Ignores the parameters and never calls the failure listener, unlike UMP, which asks a
         * server and can fail.
         */
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                             OnConsentInfoUpdateSuccessListener successListener,
                                             OnConsentInfoUpdateFailureListener failureListener) {
            if (status != ConsentStatus.OBTAINED) {
                status = consentRequired ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
            }
            successListener.onConsentInfoUpdateSuccess();
        }
    }
}
