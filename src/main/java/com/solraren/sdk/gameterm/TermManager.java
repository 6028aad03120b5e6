package com.solraren.sdk.gameterm;

/**
 * The game's terms: user agreement, privacy policy and account deletion agreement, set from the
 * online params and shown by the login screens.
 */
public class TermManager {
    private static final TermManager instance = new TermManager();

    private String userPolicyURL;
    private String privacyPolicyURL;
    private String deleteContractURL;

    private TermManager() {
    }

    public static TermManager getInstance() {
        return instance;
    }

    public String getUserPolicyURL() {
        return userPolicyURL;
    }

    public void setUserPolicyURL(String userPolicyURL) {
        this.userPolicyURL = userPolicyURL;
    }

    public String getPrivacyPolicyURL() {
        return privacyPolicyURL;
    }

    public void setPrivacyPolicyURL(String privacyPolicyURL) {
        this.privacyPolicyURL = privacyPolicyURL;
    }

    /**
     * The account deletion page that SolrarenSDKCustomerManager.openDeleteAccountPage opens.
     */
    public String getDeleteContractURL() {
        return deleteContractURL;
    }

    public void setDeleteContractURL(String deleteContractURL) {
        this.deleteContractURL = deleteContractURL;
    }
}
