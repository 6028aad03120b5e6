package com.solraren.sdk.event_bus;

/**
 * The kinds of SDKEventBusMsgInfo the SDK posts for its screens and listeners. The numbers start at
 * 2001, apart from the core's SDKEventBusMsgType.
 */
public class SubSDKEventBusMsgType {
    /** The online config is in; the update module checks for an update (CheckAnnouncementInfo). */
    public static final int CHECK_UPDATE = 2001;
    /** The game asks the update module to check for an update (the Context). */
    public static final int CHECK_UPDATE_FOR_GAME = 2002;
    /** Show the login notice (SDKEventBusActivity). */
    public static final int LOGIN_NOTICE = 2003;
    /** Google Play pre-registration reward is there (no data, sticky). */
    public static final int NOTIFY_PRE_GOOGLE_REGISTER_USER = 2004;
    /** Ask the player to bind Facebook or an email before paying (SDKEventBusActivity). */
    public static final int SHOW_PAY_BIND_FACEBOOK_EMAIL_UI = 2005;
    /** Show the official top-up page (SDKEventBusActivity). */
    public static final int SHOW_TOPUP_UI = 2006;
    /** Show the payment methods of an order (ShowPayMethodListUIInfo). */
    public static final int SHOW_PAY_METHOD_LIST_UI = 2007;
    /** Show the guide after a payment (ShowPaymentGuidUIInfo). */
    public static final int SHOW_PAYMENT_GUID_UI = 2008;

    private SubSDKEventBusMsgType() {
    }
}
