/*
 * Wraps one private SharedPreferences file behind a getter and a setter per value: strings for
 * most values, booleans for booking-progress flags, floats for the current position and longs for
 * radii and intervals. The constructor fetches the preferences and one editor. Every setter puts
 * its value through that editor and commits, and every getter reads the preferences with a fixed
 * default and never writes. Calls can come in any order, and a getter called right after a setter
 * returns the new value.
 */
package com.dalvetra.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value store on SharedPreferences: login, booking state, configuration and the
 * last server responses. Every value has one key. Where the callers set a value under one name
 * and read it under another (storeAptDate/getAppointmentDate, setDriverArrived/isDriverOnArrived,
 * setIsLogin/isLoggedIn, setLast4Digits/getLast4, ...), both names use that key.
 * <p>
 * String values read back as "" when never stored, except the few that callers test against
 * null (appointment date, driver phone and rating, first driver position, profile image,
 * registration id). Each setter commits at once; {@link #getEditor()} hands out the same editor,
 * so a clear() on it followed by setters and a commit() keeps only what was set after the clear.
 */
public class SessionManager {

    /**
     * Name of the preferences file: a different name starts from an empty store, where isLoggedIn
     * reads false and every string getter returns its default.
     */
    private static final String PREF_NAME = "passenger_session";

    /**
     * These strings are the names written to disk: renaming one leaves the old value behind under
     * the old name, and the getter returns its default until the value is set again.
     */
    private static final String ALL_BUSY_PUSH_MESSAGE = "all_busy_push_message";
    private static final String AMOUNT_ALLOW_UPTO = "amount_allow_upto";
    private static final String APPOINTMENT_TYPE = "appointment_type";
    private static final String APPROXIMATE_FARE = "approximate_fare";
    private static final String APT_DATE = "apt_date";
    private static final String BOOKING_ID = "booking_id";
    private static final String BOOKING_RESPONSE_FROM_PUBNUB = "booking_response_from_pubnub";
    private static final String CANCELLATION_TYPE = "cancellation_type";
    private static final String CARD_FAILED_MESSAGE = "card_failed_message";
    private static final String CARD_TOKEN = "card_token";
    private static final String CARD_TYPE = "card_type";
    private static final String CAR_TYPE_ID = "car_type_id";
    private static final String CHANNEL_NAME = "channel_name";
    private static final String COMMENTS = "comments";
    private static final String CURRENCY_SYMBOL = "currency_symbol";
    private static final String CURRENCY_TYPE = "currency_type";
    private static final String CURRENT_APT_CHANNEL = "current_apt_channel";
    private static final String DEFAULT_WALLET = "default_wallet";
    private static final String DEVICE_ID = "device_id";
    private static final String DISTANCE_PARAM = "distance_param";
    private static final String DISTANCE_PARAM_VAL = "distance_param_val";
    private static final String DOC_NAME = "doc_name";
    private static final String DOC_PH = "doc_ph";
    private static final String DOC_PIC = "doc_pic";
    private static final String DRIVER_CANCELLATION_MESSAGE = "driver_cancellation_message";
    private static final String DRIVER_EMAIL = "driver_email";
    private static final String DRIVER_RATING = "driver_rating";
    private static final String DROPOFF_LAT = "dropoff_lat";
    private static final String DROPOFF_LNG = "dropoff_lng";
    private static final String EMAIL_ID = "email_id";
    private static final String ETA_THRESHOLD = "eta_threshold";
    private static final String GOOGLE_MATRIX_DATA = "google_matrix_data";
    private static final String LANGUAGE = "language";
    private static final String LANGUAGE_CODE = "language_code";
    private static final String LAST4 = "last4";
    private static final String LAT_DOW = "lat_dow";
    private static final String LON_DOW = "lon_dow";
    private static final String LOGIN_ID = "login_id";
    private static final String MAX_DISTANCE_THRESHOLD_FOR_ESTIMATE = "max_distance_threshold_for_estimate";
    private static final String MID = "mid";
    private static final String NEW_FEATURES = "new_features";
    private static final String OUTSTANDINGS = "outstandings";
    private static final String PAYMENT_MODE = "payment_mode";
    private static final String PAYMENT_URL = "payment_url";
    private static final String PERMISSION_DENIED = "permission_denied";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String PICKUP_ADDRESS = "pickup_address";
    private static final String PICKUP_LAT = "pickup_lat";
    private static final String PICKUP_LNG = "pickup_lng";
    private static final String PRESENCE_CHN = "presence_chn";
    private static final String PROFILE_IMAGE = "profile_image";
    private static final String PROMOCODE = "promocode";
    private static final String PUBLISH_KEY = "publish_key";
    private static final String PUBNUB_RESPONSE = "pubnub_response";
    private static final String PUBNUB_RESPONSE_FOR_NON_BOOKING = "pubnub_response_for_non_booking";
    private static final String PUSH_MESSAGE_FROM_ADMIN = "push_message_from_admin";
    private static final String REGISTRATION_ID = "registration_id";
    private static final String SELECTED_IMAGE = "selected_image";
    private static final String SERVER_CHANNEL = "server_channel";
    private static final String SERVER_KEY = "server_key";
    private static final String SESSION_TOKEN = "session_token";
    private static final String SHARE_LINK = "share_link";
    private static final String SHOW_LATER_BOOKING_OPTION = "show_later_booking_option";
    private static final String SID = "sid";
    private static final String STRIPE_KEY = "stripe_key";
    private static final String SUBSCRIBE_KEY = "subscribe_key";
    private static final String TIP_TYPE = "tip_type";
    private static final String USE_GOOGLE_DISTANCE_MATRIX_OPTION = "use_google_distance_matrix_option";
    private static final String USER_NAME = "user_name";
    private static final String WALLET_BAL = "wallet_bal";
    /**
     * Keys from here on hold booleans, floats or longs; reading a key with another type than it
     * was written with throws ClassCastException, so a key's type cannot change while an old value
     * is still stored.
     */
    private static final String APP_SETTING_DIALOG_OPEN = "app_setting_dialog_open";
    private static final String BOOKING_CANCELLED = "booking_cancelled";
    private static final String DRIVER_ARRIVED = "driver_arrived";
    private static final String DRIVER_CANCELLED_APT = "driver_cancelled_apt";
    private static final String DRIVER_ON_WAY = "driver_on_way";
    private static final String INVOICE_RAISED = "invoice_raised";
    private static final String IS_LOGIN = "is_login";
    private static final String PUSH_NOTIFICATION_FROM_ADMIN = "push_notification_from_admin";
    private static final String TRIP_BEGIN = "trip_begin";
    /**
     * The current position is kept as 32-bit floats, which hold about seven significant digits of
     * a coordinate.
     */
    private static final String CURRENT_LAT = "current_lat";
    private static final String CURRENT_LONG = "current_long";
    private static final String ETA_INTERVAL_FOR_TRACKING = "eta_interval_for_tracking";
    private static final String NON_OPERATING_RADIUS = "non_operating_radius";
    private static final String OPERATING_RADIUS = "operating_radius";
    private static final String PUBNUB_INTERVAL_DISPATCHING = "pubnub_interval_dispatching";
    private static final String PUBNUB_INTERVAL_FOR_HOME = "pubnub_interval_for_home";

    /**
     * Fetched once; the platform caches SharedPreferences per file name, so every SessionManager
     * in the process reads the same data.
     */
    private final SharedPreferences pref;
    /**
     * One editor per instance: its pending puts are shared by all setters here and by whoever
     * holds getEditor, and any commit writes all of them.
     */
    private final SharedPreferences.Editor editor;

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Puts made on the returned editor without their own commit are written by the next setter's
     * commit.
     */
    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public void setAllBusyPushMessage(String value) {
        // putString with a null value removes the key, so the matching getter falls back to its
        // default afterwards.
        editor.putString(ALL_BUSY_PUSH_MESSAGE, value);
        // commit writes the file synchronously on the calling thread before it returns.
        editor.commit();
    }

    public String getAllBusyPushMessage() {
        return pref.getString(ALL_BUSY_PUSH_MESSAGE, "");
    }

    public void setAmountAllowUpto(String value) {
        editor.putString(AMOUNT_ALLOW_UPTO, value);
        editor.commit();
    }

    public String getAmountAllowUpto() {
        return pref.getString(AMOUNT_ALLOW_UPTO, "");
    }

    public void setAppointmentType(String value) {
        editor.putString(APPOINTMENT_TYPE, value);
        editor.commit();
    }

    public String getAppointmentType() {
        return pref.getString(APPOINTMENT_TYPE, "");
    }

    public void storeApproximateFare(String value) {
        editor.putString(APPROXIMATE_FARE, value);
        editor.commit();
    }

    public String getApproximateFare() {
        return pref.getString(APPROXIMATE_FARE, "");
    }

    public void storeAptDate(String value) {
        // Passing null removes the date, so getAppointmentDate returns null again.
        editor.putString(APT_DATE, value);
        editor.commit();
    }

    /** The value stored by storeAptDate; null when none. */
    public String getAppointmentDate() {
        return pref.getString(APT_DATE, null);
    }

    public void storeBookingId(String value) {
        editor.putString(BOOKING_ID, value);
        editor.commit();
    }

    public String getBookingId() {
        // A missing booking id and one removed by storing null both read as "".
        return pref.getString(BOOKING_ID, "");
    }

    public void setBookingReponseFromPubnub(String value) {
        editor.putString(BOOKING_RESPONSE_FROM_PUBNUB, value);
        editor.commit();
    }

    public String getBookingReponseFromPubnub() {
        return pref.getString(BOOKING_RESPONSE_FROM_PUBNUB, "");
    }

    public void setCancellationType(String value) {
        editor.putString(CANCELLATION_TYPE, value);
        editor.commit();
    }

    public void setCardFailedMesssage(String value) {
        editor.putString(CARD_FAILED_MESSAGE, value);
        editor.commit();
    }

    public String getCardFailedMesssage() {
        return pref.getString(CARD_FAILED_MESSAGE, "");
    }

    public void setCardToken(String value) {
        editor.putString(CARD_TOKEN, value);
        editor.commit();
    }

    public String getCardToken() {
        return pref.getString(CARD_TOKEN, "");
    }

    public void setCardType(String value) {
        editor.putString(CARD_TYPE, value);
        editor.commit();
    }

    public String getCardType() {
        return pref.getString(CARD_TYPE, "");
    }

    public void setCarTypeId(String value) {
        editor.putString(CAR_TYPE_ID, value);
        editor.commit();
    }

    public String getCarTypeId() {
        return pref.getString(CAR_TYPE_ID, "");
    }

    public void storeChannelName(String value) {
        editor.putString(CHANNEL_NAME, value);
        editor.commit();
    }

    public String getChannelName() {
        return pref.getString(CHANNEL_NAME, "");
    }

    /** Booking comments: setComments and setDriverCooments both clear them, getDriverCooments reads them. */
    public void setComments(String value) {
        editor.putString(COMMENTS, value);
        editor.commit();
    }

    public void setDriverCooments(String value) {
        editor.putString(COMMENTS, value);
        editor.commit();
    }

    public String getDriverCooments() {
        return pref.getString(COMMENTS, "");
    }

    public void setCurrencySymbol(String value) {
        editor.putString(CURRENCY_SYMBOL, value);
        editor.commit();
    }

    public String getCurrencySymbol() {
        return pref.getString(CURRENCY_SYMBOL, "");
    }

    public void setCurrencyType(String value) {
        editor.putString(CURRENCY_TYPE, value);
        editor.commit();
    }

    public String getCurrencyType() {
        return pref.getString(CURRENCY_TYPE, "");
    }

    public void storeCurrentAptChannel(String value) {
        editor.putString(CURRENT_APT_CHANNEL, value);
        editor.commit();
    }

    public void setDefaultWallet(String value) {
        editor.putString(DEFAULT_WALLET, value);
        editor.commit();
    }

    public String getDefaultWallet() {
        return pref.getString(DEFAULT_WALLET, "");
    }

    public void storeDeviceId(String value) {
        editor.putString(DEVICE_ID, value);
        editor.commit();
    }

    public String getDeviceId() {
        return pref.getString(DEVICE_ID, "");
    }

    public void setDistanceParam(String value) {
        editor.putString(DISTANCE_PARAM, value);
        editor.commit();
    }

    public String getDistanceParam() {
        return pref.getString(DISTANCE_PARAM, "");
    }

    public void setDistanceParamVal(String value) {
        editor.putString(DISTANCE_PARAM_VAL, value);
        editor.commit();
    }

    public String getDistanceParamVal() {
        return pref.getString(DISTANCE_PARAM_VAL, "");
    }

    public void storeDocName(String value) {
        editor.putString(DOC_NAME, value);
        editor.commit();
    }

    public String getDocName() {
        return pref.getString(DOC_NAME, "");
    }

    public void storeDocPH(String value) {
        editor.putString(DOC_PH, value);
        editor.commit();
    }

    public String getDocPH() {
        return pref.getString(DOC_PH, null);
    }

    public void storeDocPic(String value) {
        editor.putString(DOC_PIC, value);
        editor.commit();
    }

    public String getDocPic() {
        return pref.getString(DOC_PIC, "");
    }

    public void setDriverCancellationMesssage(String value) {
        editor.putString(DRIVER_CANCELLATION_MESSAGE, value);
        editor.commit();
    }

    public String getDriverCancellationMesssage() {
        return pref.getString(DRIVER_CANCELLATION_MESSAGE, "");
    }

    public String getDriverEmail() {
        return pref.getString(DRIVER_EMAIL, "");
    }

    public void storeDriverRating(String value) {
        editor.putString(DRIVER_RATING, value);
        editor.commit();
    }

    public String getDriverRating() {
        return pref.getString(DRIVER_RATING, null);
    }

    public void storeDropofflat(String value) {
        // Drop-off latitude and longitude are separate keys written by two commits; a read between
        // the two sees the new latitude with the old longitude.
        editor.putString(DROPOFF_LAT, value);
        editor.commit();
    }

    public String getDropofflat() {
        return pref.getString(DROPOFF_LAT, "");
    }

    public void storeDropofflng(String value) {
        editor.putString(DROPOFF_LNG, value);
        editor.commit();
    }

    public String getDropofflng() {
        return pref.getString(DROPOFF_LNG, "");
    }

    public void setEmailId(String value) {
        editor.putString(EMAIL_ID, value);
        editor.commit();
    }

    public String getEmailId() {
        return pref.getString(EMAIL_ID, "");
    }

    public void setEtaThreshold(String value) {
        editor.putString(ETA_THRESHOLD, value);
        editor.commit();
    }

    public String getEtaThreshold() {
        return pref.getString(ETA_THRESHOLD, "");
    }

    public void setGoogleMatrixData(String value) {
        editor.putString(GOOGLE_MATRIX_DATA, value);
        editor.commit();
    }

    public String getGoogleMatrixData() {
        // The stored response text is returned unparsed; on a fresh install this is "", which a
        // JSON parser rejects.
        return pref.getString(GOOGLE_MATRIX_DATA, "");
    }

    public void setLanguage(String value) {
        editor.putString(LANGUAGE, value);
        editor.commit();
    }

    public String getLanguage() {
        // Defaults to "0" rather than "", so a fresh install reads a value that parses as a
        // number.
        return pref.getString(LANGUAGE, "0");
    }

    public void setLanguageCode(String value) {
        // This key is separate from setLanguage's, so the two values can disagree until both are
        // set.
        editor.putString(LANGUAGE_CODE, value);
        editor.commit();
    }

    public String getLanguageCode() {
        return pref.getString(LANGUAGE_CODE, "");
    }

    public void setLast4Digits(String value) {
        editor.putString(LAST4, value);
        editor.commit();
    }

    public String getLast4() {
        return pref.getString(LAST4, "");
    }

    public void storeLat_DOW(String value) {
        editor.putString(LAT_DOW, value);
        editor.commit();
    }

    public String getLat_DOW() {
        // Null until storeLat_DOW runs; getLon_DOW has its own key, so one can be set without the
        // other.
        return pref.getString(LAT_DOW, null);
    }

    public void storeLon_DOW(String value) {
        editor.putString(LON_DOW, value);
        editor.commit();
    }

    public String getLon_DOW() {
        return pref.getString(LON_DOW, null);
    }

    public void storeLoginId(String value) {
        editor.putString(LOGIN_ID, value);
        editor.commit();
    }

    public String getLoginId() {
        return pref.getString(LOGIN_ID, "");
    }

    public void setMaxDistanceThresholdForEstimate(String value) {
        editor.putString(MAX_DISTANCE_THRESHOLD_FOR_ESTIMATE, value);
        editor.commit();
    }

    public String getMaxThresholdDistanceForEstimate() {
        return pref.getString(MAX_DISTANCE_THRESHOLD_FOR_ESTIMATE, "");
    }

    public void setMid(String value) {
        editor.putString(MID, value);
        editor.commit();
    }

    public String getMid() {
        return pref.getString(MID, "");
    }

    public void setNewFeatures(String value) {
        editor.putString(NEW_FEATURES, value);
        editor.commit();
    }

    public String getNewFeatures() {
        return pref.getString(NEW_FEATURES, "");
    }

    public void storeOutstandings(String value) {
        editor.putString(OUTSTANDINGS, value);
        editor.commit();
    }

    public String getOutstandings() {
        return pref.getString(OUTSTANDINGS, "");
    }

    public void setPaymentMode(String value) {
        editor.putString(PAYMENT_MODE, value);
        editor.commit();
    }

    public String getPaymentMode() {
        return pref.getString(PAYMENT_MODE, "");
    }

    public void setPaymentUrl(String value) {
        editor.putString(PAYMENT_URL, value);
        editor.commit();
    }

    public String getPaymentUrl() {
        return pref.getString(PAYMENT_URL, "");
    }

    public void setPermissionDenied(String value) {
        editor.putString(PERMISSION_DENIED, value);
        editor.commit();
    }

    public String getPermissionDenied() {
        return pref.getString(PERMISSION_DENIED, "");
    }

    public void setPhoneNumber(String value) {
        editor.putString(PHONE_NUMBER, value);
        editor.commit();
    }

    public String getPhoneNumber() {
        return pref.getString(PHONE_NUMBER, "");
    }

    public void setPickUpAddress(String value) {
        editor.putString(PICKUP_ADDRESS, value);
        editor.commit();
    }

    public void storePickuplat(String value) {
        // As with drop-off, pickup latitude and longitude commit separately, and each one defaults
        // to "".
        editor.putString(PICKUP_LAT, value);
        editor.commit();
    }

    public String getPickuplat() {
        return pref.getString(PICKUP_LAT, "");
    }

    public void storePickuplng(String value) {
        editor.putString(PICKUP_LNG, value);
        editor.commit();
    }

    public String getPickuplng() {
        return pref.getString(PICKUP_LNG, "");
    }

    public void setPresenceChn(String value) {
        editor.putString(PRESENCE_CHN, value);
        editor.commit();
    }

    public void setProfileImage(String value) {
        editor.putString(PROFILE_IMAGE, value);
        editor.commit();
    }

    public String getProfileImage() {
        // Null when unset; after setProfileImage(null) it is null again, since that call removes
        // the key.
        return pref.getString(PROFILE_IMAGE, null);
    }

    public void setPromocode(String value) {
        editor.putString(PROMOCODE, value);
        editor.commit();
    }

    public String getPromocode() {
        return pref.getString(PROMOCODE, "");
    }

    public void setPublishKey(String value) {
        editor.putString(PUBLISH_KEY, value);
        editor.commit();
    }

    public String getPublishKey() {
        return pref.getString(PUBLISH_KEY, "");
    }

    public void setPubnubResponse(String value) {
        // Holds only the latest response; each call replaces the one before.
        editor.putString(PUBNUB_RESPONSE, value);
        editor.commit();
    }

    public String getPubnubResponse() {
        return pref.getString(PUBNUB_RESPONSE, "");
    }

    /** Read back by getPubnubResponseForNonbooking. */
    public void setPubnubResponseForNonBooking(String value) {
        editor.putString(PUBNUB_RESPONSE_FOR_NON_BOOKING, value);
        editor.commit();
    }

    public String getPubnubResponseForNonbooking() {
        return pref.getString(PUBNUB_RESPONSE_FOR_NON_BOOKING, "");
    }

    public void setPushMessageFromAdmin(String value) {
        editor.putString(PUSH_MESSAGE_FROM_ADMIN, value);
        editor.commit();
    }

    public String getPushMessageFromAdmin() {
        return pref.getString(PUSH_MESSAGE_FROM_ADMIN, "");
    }

    public void storeRegistrationId(String value) {
        editor.putString(REGISTRATION_ID, value);
        editor.commit();
    }

    public String getRegistrationId() {
        // Null until storeRegistrationId is called with a non-null value.
        return pref.getString(REGISTRATION_ID, null);
    }

    public void setSelectedImage(String value) {
        editor.putString(SELECTED_IMAGE, value);
        editor.commit();
    }

    public String getSelectedImage() {
        return pref.getString(SELECTED_IMAGE, "");
    }

    public void storeServerChannel(String value) {
        editor.putString(SERVER_CHANNEL, value);
        editor.commit();
    }

    public String getServerChannel() {
        return pref.getString(SERVER_CHANNEL, "");
    }

    public void setServerKey(String value) {
        editor.putString(SERVER_KEY, value);
        editor.commit();
    }

    public String getServerKey() {
        return pref.getString(SERVER_KEY, "");
    }

    public void storeSessionToken(String value) {
        editor.putString(SESSION_TOKEN, value);
        editor.commit();
    }

    public String getSessionToken() {
        // Reads "" both before any token was stored and after null was stored.
        return pref.getString(SESSION_TOKEN, "");
    }

    public void storeShareLink(String value) {
        editor.putString(SHARE_LINK, value);
        editor.commit();
    }

    public String getShareLink() {
        return pref.getString(SHARE_LINK, "");
    }

    public void setShowLaterBookingOption(String value) {
        editor.putString(SHOW_LATER_BOOKING_OPTION, value);
        editor.commit();
    }

    public String getShowLaterBookingOption() {
        return pref.getString(SHOW_LATER_BOOKING_OPTION, "");
    }

    public void setSid(String value) {
        editor.putString(SID, value);
        editor.commit();
    }

    public String getSid() {
        return pref.getString(SID, "");
    }

    public void setStripeKey(String value) {
        editor.putString(STRIPE_KEY, value);
        editor.commit();
    }

    public String getStripeKey() {
        return pref.getString(STRIPE_KEY, "");
    }

    public void setSubscribeKey(String value) {
        editor.putString(SUBSCRIBE_KEY, value);
        editor.commit();
    }

    public String getSubscribeKey() {
        return pref.getString(SUBSCRIBE_KEY, "");
    }

    public void setTipType(String value) {
        editor.putString(TIP_TYPE, value);
        editor.commit();
    }

    public String getTipType() {
        return pref.getString(TIP_TYPE, "");
    }

    public void setUseGoogleDistanceMatrixOption(String value) {
        editor.putString(USE_GOOGLE_DISTANCE_MATRIX_OPTION, value);
        editor.commit();
    }

    public String getUseGoogleDistanceMatrixOption() {
        return pref.getString(USE_GOOGLE_DISTANCE_MATRIX_OPTION, "");
    }

    public void setUserName(String value) {
        editor.putString(USER_NAME, value);
        editor.commit();
    }

    public String getUserName() {
        return pref.getString(USER_NAME, "");
    }

    public void setWalletBal(String value) {
        editor.putString(WALLET_BAL, value);
        editor.commit();
    }

    public String getWalletBal() {
        return pref.getString(WALLET_BAL, "");
    }

    public void setIsAppSettingDialogOpen(boolean value) {
        editor.putBoolean(APP_SETTING_DIALOG_OPEN, value);
        editor.commit();
    }

    public void setBookingCancelled(boolean value) {
        editor.putBoolean(BOOKING_CANCELLED, value);
        editor.commit();
    }

    public void setDriverArrived(boolean value) {
        // Each booking-progress flag has its own key; setting one leaves the others as they were,
        // so a new stage does not clear the previous one.
        editor.putBoolean(DRIVER_ARRIVED, value);
        editor.commit();
    }

    public boolean isDriverOnArrived() {
        return pref.getBoolean(DRIVER_ARRIVED, false);
    }

    public void setDriverCancelledApt(boolean value) {
        editor.putBoolean(DRIVER_CANCELLED_APT, value);
        editor.commit();
    }

    public void setDriverOnWay(boolean value) {
        editor.putBoolean(DRIVER_ON_WAY, value);
        editor.commit();
    }

    public boolean isDriverOnWay() {
        // False when never set, the same as an explicit false, so a fresh install reads every
        // stage as not reached.
        return pref.getBoolean(DRIVER_ON_WAY, false);
    }

    public void setInvoiceRaised(boolean value) {
        editor.putBoolean(INVOICE_RAISED, value);
        editor.commit();
    }

    public boolean isInvoiceRaised() {
        return pref.getBoolean(INVOICE_RAISED, false);
    }

    public void setIsLogin(boolean value) {
        editor.putBoolean(IS_LOGIN, value);
        editor.commit();
    }

    public boolean isLoggedIn() {
        // False on a fresh install or after the file is cleared through getEditor, so both count
        // as logged out.
        return pref.getBoolean(IS_LOGIN, false);
    }

    /** getNotificationFromAdmin reads the value. */
    public void setPushNotificationFromAdmin(boolean value) {
        editor.putBoolean(PUSH_NOTIFICATION_FROM_ADMIN, value);
        editor.commit();
    }

    public boolean getNotificationFromAdmin() {
        return pref.getBoolean(PUSH_NOTIFICATION_FROM_ADMIN, false);
    }

    public void setTripBegin(boolean value) {
        editor.putBoolean(TRIP_BEGIN, value);
        editor.commit();
    }

    public boolean isTripBegin() {
        return pref.getBoolean(TRIP_BEGIN, false);
    }

    public void setCurrentLat(float value) {
        // Stored with putFloat, so the caller must narrow a double latitude; getCurrentLat returns
        // 0 until then.
        editor.putFloat(CURRENT_LAT, value);
        editor.commit();
    }

    public float getCurrentLat() {
        // 0 when never set, which is also a valid latitude, so a real 0 cannot be told apart from
        // no value.
        return pref.getFloat(CURRENT_LAT, 0f);
    }

    public void setCurrentLong(float value) {
        editor.putFloat(CURRENT_LONG, value);
        editor.commit();
    }

    public float getCurrentLong() {
        return pref.getFloat(CURRENT_LONG, 0f);
    }

    public void setEtaIntervalForTracking(long value) {
        editor.putLong(ETA_INTERVAL_FOR_TRACKING, value);
        editor.commit();
    }

    public long getEtaIntervalForTracking() {
        // 0 when never set, the same as a stored 0.
        return pref.getLong(ETA_INTERVAL_FOR_TRACKING, 0L);
    }

    public void setNonOperatingRadius(long value) {
        editor.putLong(NON_OPERATING_RADIUS, value);
        editor.commit();
    }

    public long getNonOperatingRadius() {
        return pref.getLong(NON_OPERATING_RADIUS, 0L);
    }

    public void setOperatingRadius(long value) {
        editor.putLong(OPERATING_RADIUS, value);
        editor.commit();
    }

    public long getOperatingRadius() {
        return pref.getLong(OPERATING_RADIUS, 0L);
    }

    public void setPubnubIntervalDispatching(long value) {
        editor.putLong(PUBNUB_INTERVAL_DISPATCHING, value);
        editor.commit();
    }

    public void setPubnubIntervalForHome(long value) {
        editor.putLong(PUBNUB_INTERVAL_FOR_HOME, value);
        editor.commit();
    }

    public long getPubnubIntervalForHome() {
        return pref.getLong(PUBNUB_INTERVAL_FOR_HOME, 0L);
    }
}
