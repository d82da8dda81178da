/*
 * Robolectric tests that take the sign-in, sign-up and password-reset screens through the steps a
 * user would, against the server reached through AppHost. Codes and SMS texts come from
 * StandInServer's lastCode and lastSms. Screens come to the front one at a time: open starts an
 * activity and pauses and stops the one before it, and next takes the intent the app started last,
 * checks its class and opens it through open. top holds the controller of the front screen. Helper
 * methods type into fields, fill the five code boxes, press the delete key, build an incoming SMS
 * broadcast, and read dialogs and toasts. setUp starts the server, grants permissions and a
 * location, and sets the network country ISO to "qa"; the numbers the tests then expect carry
 * +974.
 */
package com.teltelix.passenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvetra.utilities.SessionManager;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.ForgotPassOtpActivity;
import com.teltelix.passenger.main.ForgotPwdActivity;
import com.teltelix.passenger.main.ForgotpassNewPassActivity;
import com.teltelix.passenger.main.MainActivity;
import com.teltelix.passenger.main.MobileSigninActivity;
import com.teltelix.passenger.main.SigninActivity;
import com.teltelix.passenger.main.SigninVerificationActivity;
import com.teltelix.passenger.main.SignupActivity;
import com.teltelix.passenger.main.SignupVerificationActivity;
import com.teltelix.passenger.main.SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/** J2 sign-in / sign-up by phone and code, J3 password sign-in and e-mail sign-up, J4 forgot password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppHost.CLOSING;

    /**
     * The five one-digit boxes on the sign-in and sign-up code screens. RESET_BOXES are the
     * matching boxes on the forgot-password code screen. typeCode reads indexes 0 to 4 of
     * whichever array it is given.
     */
    private static final int[] BOXES = {R.id.otp_edittext1, R.id.otp_edittext2, R.id.otp_edittext3, R.id.otp_edittext4, R.id.otp_edittext5};
    private static final int[] RESET_BOXES = {R.id.et_otp_1, R.id.et_otp_2, R.id.et_otp_3, R.id.et_otp_4, R.id.et_otp_5};

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Null until the first open; each later open pauses and stops it before replacing it.
     */
    private ActivityController<? extends Activity> top;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissionsAndLocation(25.2854, 51.531);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("qa");
    }

    // ---- J2: phone and code

    @Test
    public void newUserSignsUpWithPhoneAndCode() throws Exception {
        signUpByPhone("55100001", "Ann");
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        assertEquals("Ann", session.getUserName());
        // The stored phone number gains the country code: 55100001 is saved as +97455100001.
        assertEquals("+97455100001", session.getPhoneNumber());
    }

    @Test
    public void knownUserSignsInWithTheCodeReadFromTheSms() throws Exception {
        signUpByPhone("55100002", "Bob");
        String firstToken = new SessionManager(app).getSessionToken();
        // Marks the device as signed out while the account stays on the server, so the same number
        // now takes the sign-in path.
        new SessionManager(app).setIsLogin(false);
        Activity verify = sendPhone("55100002");
        // Leaving and returning before any SMS arrives checks that SMS reading still works after
        // the screen resumes.
        AppHost.leaveAndReturn(verify); // the user looks at the SMS app and comes back
        // A short SMS that arrives first must be ignored rather than typed into the boxes.
        receiveSms("Hi"); // some other, short SMS comes first
        receiveSms(StandInServer.lastSms("97455100002"));
        assertMainStarted();
        assertTrue(verify.isFinishing());
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        assertEquals("Bob", session.getUserName());
        assertEquals("55100002", session.getLoginId());
        // The new sign-in must give a non-empty session token that differs from the one the
        // sign-up gave.
        assertFalse(session.getSessionToken().isEmpty() || session.getSessionToken().equals(firstToken));
        // The other keys and channels from the sign-in answer must be stored too, none of them
        // empty.
        assertFalse(session.getSid().isEmpty() || session.getChannelName().isEmpty() || session.getServerChannel().isEmpty());
        assertFalse(session.getPublishKey().isEmpty() || session.getSubscribeKey().isEmpty() || session.getStripeKey().isEmpty());
    }

    @Test
    public void wrongCodeClearsTheBoxesAndResendSendsANewOne() throws Exception {
        Activity verify = sendPhone("55100003");
        String code = StandInServer.lastCode("97455100003");
        // A wrong code must bring up the popup and empty every box.
        typeCode(verify, BOXES, wrong(code));
        assertTrue(AppHost.waitFor(() -> popupText(R.id.text_ok_popup) != null, 10000));
        assertEquals("The verification code is not correct", popupText(R.id.text_ok_popup));
        for (int box : BOXES) assertEquals("", text(verify, box));
        verify.findViewById(R.id.resend_verification_code).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("A verification code has been sent to +97455100003", ShadowToast.getTextOfLatestToast());
        typeCode(verify, BOXES, StandInServer.lastCode("97455100003"));
        // The number has no account yet, so the correct code leads to MobileSigninActivity with
        // FROM set to "SIGNUP".
        Activity signup = next(MobileSigninActivity.class);
        assertEquals("SIGNUP", signup.getIntent().getStringExtra("FROM"));
    }

    @Test
    public void emptyPhoneOrNameTurnsTheDescriptionRedAndTheNameKeepsLettersOnly() throws Exception {
        Activity signin = open(MobileSigninActivity.class, new Intent().putExtra("FROM", "SIGNIN"));
        signin.findViewById(R.id.btn_continue).performClick();
        // Continue with no number turns the description under the phone field red.
        assertRed(signin, R.id.tv_registered_phone);
        Activity signup = open(MobileSigninActivity.class, new Intent().putExtra("FROM", "SIGNUP"));
        type(signup, R.id.et_fullname, "Mary Ann 2");
        // The name field drops spaces and digits, so "Mary Ann 2" becomes "MaryAnn".
        assertEquals("MaryAnn", text(signup, R.id.et_fullname));
        type(signup, R.id.et_fullname, "");
        signup.findViewById(R.id.btn_continue).performClick();
        assertRed(signup, R.id.tv_registered_phone);
        // The condition never holds, so this only lets 500 ms pass; after that no activity may
        // have started and no dialog may have shown.
        AppHost.waitFor(() -> false, 500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstHomePageAfterPhoneSignInOffersRideLater() throws Exception {
        // The account exists on the server, but this device has stored nothing from a sign-in yet.
        AppHost.signIn("55100010", "Gia"); // an account made elsewhere; this device has no config yet
        new SessionManager(app).setIsLogin(false);
        Activity verify = sendPhone("55100010");
        typeCode(verify, BOXES, StandInServer.lastCode("97455100010"));
        assertMainStarted();
        // On that first home page the ride-later button must be visible.
        assertEquals(View.VISIBLE, AppHost.startMain().findViewById(R.id.later_button).getVisibility());
    }

    @Test
    public void answerThatIsNotJsonEndsEachWait() throws Exception {
        Activity verify = sendPhone("55100011");
        // The app's server is stopped and a plain HTTP server on the same port answers every path
        // with 200 and an HTML page. Each request therefore gets a reply that is not JSON.
        AppHost.stopServer(); // a Wi-Fi sign-in page answers in the server's place
        HttpServer portal = HttpServer.create(new InetSocketAddress(AppHost.PORT), 0);
        portal.createContext("/", x -> {
            byte[] page = "<html>Sign in to the Wi-Fi</html>".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        portal.start();
        try {
            // Five digits typed start the code check; each waitsEnd then needs that request, and
            // the one started by the tapped view, to close its progress dialog.
            typeCode(verify, BOXES, "12345");
            waitsEnd(verify.findViewById(R.id.resend_verification_code));
            Activity signupVerify = open(SignupVerificationActivity.class, new Intent().putExtra("MOBILE", "55100011").putExtra("COUNTRY_CODE", "+974"));
            typeCode(signupVerify, BOXES, "12345");
            waitsEnd(signupVerify.findViewById(R.id.code_resend_lbl_id));
            typeCode(open(ForgotPassOtpActivity.class, new Intent().putExtra("NUMBER", "+97455100011")), RESET_BOXES, "12345");
            waitsEnd(null);
            Activity signup = open(MobileSigninActivity.class, new Intent().putExtra("FROM", "SIGNUP")
                    .putExtra("MOBILENO", "55100011").putExtra("COUNTRY_CODE", "+974").putExtra("OTP", "12345"));
            type(signup, R.id.et_fullname, "Nour");
            waitsEnd(signup.findViewById(R.id.btn_continue));
        } finally {
            // Stops the portal even when an assertion fails, so the port is free for the next
            // test.
            portal.stop(0);
        }
    }

    /** The request under way ends its progress dialog; then the view (if any) is tapped and its own request's dialog ends too. */
    private static void waitsEnd(View tap) {
        // Fails after 5 s if the latest dialog is still showing. With a view to tap it calls
        // itself once with null, so it waits for exactly two dialogs.
        assertTrue("the progress dialog ends", AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        if (tap != null) {
            tap.performClick();
            waitsEnd(null);
        }
    }

    // ---- J3: e-mail sign-up and password sign-in

    @Test
    public void signUpWithEmailPasswordAndAPickedPhoto() throws Exception {
        // The picked and cropped photo is written to external storage, which must report itself as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] cropped = signUpByEmail("55100004", "cara@example.com", "secret1", true);
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        assertEquals("Cara Diaz", session.getUserName());
        assertEquals("cara@example.com", session.getEmailId());
        String pic = AppHost.post("getProfile", new JSONObject().put("ent_sess_token", session.getSessionToken())).getString("pPic");
        // The profile picture must sit at the server's s3 path, named after the number with 974 in
        // front, and the bytes served there must equal the crop that pickPhoto returned.
        assertEquals("http://localhost:" + AppHost.PORT + "/s3/passenger-images/97455100004.jpg", pic);
        try (InputStream in = new URL(pic).openStream()) {
            assertArrayEquals(cropped, in.readAllBytes());
        }
    }

    @Test
    public void signInWithPhoneAndPassword() throws Exception {
        signUpByEmail("55100005", "dan@example.com", "secret1", false);
        new SessionManager(app).setIsLogin(false);
        Activity signin = openSignin();
        type(signin, R.id.et_signin_mobile, "55100005");
        signin.findViewById(R.id.btn_signin).performClick();
        // Tapping sign in without a password turns the description red and sends nothing.
        assertRed(signin, R.id.tv_description);
        type(signin, R.id.et_signin_password, "secret2");
        signin.findViewById(R.id.btn_signin).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        // A wrong password gets the server's refusal as a toast; the right one then reaches
        // MainActivity.
        assertEquals("The phone number or the password is not correct", ShadowToast.getTextOfLatestToast());
        type(signin, R.id.et_signin_password, "secret1");
        signin.findViewById(R.id.btn_signin).performClick();
        assertMainStarted();
        assertTrue(new SessionManager(app).isLoggedIn());
    }

    // ---- J4: forgot password

    @Test
    public void forgotPasswordFromSigninSetsANewPassword() throws Exception {
        signUpByEmail("55100007", "fay@example.com", "secret1", false);
        new SessionManager(app).setIsLogin(false);
        Activity signin = openSignin();
        signin.findViewById(R.id.tv_signin_forgot_password).performClick();
        Activity forgot = next(ForgotPwdActivity.class);
        forgot.findViewById(R.id.btn_frgtpwd).performClick();
        // With an empty field the description stays black, so an empty entry is not shown as an
        // error here.
        assertEquals(app.getResources().getColor(R.color.black_color), ((TextView) forgot.findViewById(R.id.tv_description)).getCurrentTextColor());
        type(forgot, R.id.et_email_mobile, "55100007");
        forgot.findViewById(R.id.btn_frgtpwd).performClick();
        Activity otp = next(ForgotPassOtpActivity.class);
        typeCode(otp, RESET_BOXES, StandInServer.lastCode("97455100007"));
        Activity newPass = next(ForgotpassNewPassActivity.class);
        type(newPass, R.id.et_new_password, "secret2");
        type(newPass, R.id.et_confirm_password, "secret2");
        newPass.findViewById(R.id.btn_save_password).performClick();
        signin = next(SigninActivity.class);
        // Saving the new password returns to SigninActivity with a toast, and the new password
        // then signs in.
        assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast());
        type(signin, R.id.et_signin_mobile, "55100007");
        type(signin, R.id.et_signin_password, "secret2");
        signin.findViewById(R.id.btn_signin).performClick();
        assertMainStarted();
    }

    @Test
    public void forgotPasswordFromProfileNeedsAChoiceAndTheRightCode() throws Exception {
        signUpByEmail("55100009", "hal@example.com", "secret1", false);
        Activity forgot = open(ForgotPwdActivity.class, new Intent().putExtra("FROM", "PROFILE")); // as the profile opens it
        forgot.findViewById(R.id.btn_frgtpwd).performClick();
        // From the profile, tapping with neither option chosen leaves the description black.
        assertEquals(app.getResources().getColor(R.color.black_color), ((TextView) forgot.findViewById(R.id.tv_description)).getCurrentTextColor());
        AppHost.waitFor(() -> false, 500);
        // After a 500 ms pause there is still no code for the number, which shows that nothing was
        // sent.
        assertNull(StandInServer.lastCode("97455100009"));
        ((RadioButton) forgot.findViewById(R.id.rbtn_forgotpass_email)).setChecked(true);
        forgot.findViewById(R.id.btn_frgtpwd).performClick();
        assertTrue(AppHost.waitFor(() -> popupText(R.id.message_layout) != null, 10000));
        // The e-mail option sends no code; it shows a popup naming the address, and its OK closes
        // the screen.
        assertEquals("We have sent the instructions to reset your password to hal@example.com", popupText(R.id.message_layout));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(forgot.isFinishing());

        forgot = open(ForgotPwdActivity.class, new Intent().putExtra("FROM", "PROFILE"));
        ((RadioButton) forgot.findViewById(R.id.rbtn_forgotpass_phone)).setChecked(true);
        forgot.findViewById(R.id.btn_frgtpwd).performClick();
        Activity otp = next(ForgotPassOtpActivity.class);
        // The phone option passes the full number with country code to the code screen as NUMBER.
        assertEquals("+97455100009", otp.getIntent().getStringExtra("NUMBER"));
        String code = StandInServer.lastCode("97455100009");
        typeCode(otp, RESET_BOXES, wrong(code));
        assertTrue(AppHost.waitFor(() -> "The verification code is not correct".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
        for (int box : RESET_BOXES) assertEquals("", text(otp, box));
        // Delete in the third box must move the focus back to the second.
        assertEquals(RESET_BOXES[1], pressDelete(otp, RESET_BOXES[2]));
        typeCode(otp, RESET_BOXES, code);
        Activity newPass = next(ForgotpassNewPassActivity.class);
        type(newPass, R.id.et_new_password, "secret3");
        type(newPass, R.id.et_confirm_password, "secret3");
        newPass.findViewById(R.id.btn_save_password).performClick();
        assertTrue(AppHost.waitFor(newPass::isFinishing, 10000));
        assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast());
    }

    // ---- the screens as a user goes through them

    private void signUpByPhone(String mobile, String name) throws Exception {
        Activity verify = sendPhone(mobile);
        typeCode(verify, BOXES, StandInServer.lastCode("974" + mobile));
        Activity signup = next(MobileSigninActivity.class);
        type(signup, R.id.et_fullname, name);
        signup.findViewById(R.id.btn_continue).performClick();
        assertMainStarted();
    }

    /** Splash's phone field, the number, and the code screen it leads to. */
    private Activity sendPhone(String mobile) throws Exception {
        Activity splash = open(SplashActivity.class, new Intent());
        splash.findViewById(R.id.et_pass).performClick();
        Activity signin = next(MobileSigninActivity.class);
        type(signin, R.id.et_mobileno, mobile);
        signin.findViewById(R.id.btn_continue).performClick();
        return next(SigninVerificationActivity.class);
    }

    /** Signs up by e-mail, with a photo picked from the gallery and cropped when asked; returns the crop. */
    private byte[] signUpByEmail(String mobile, String email, String password, boolean photo) throws Exception {
        Activity splash = open(SplashActivity.class, new Intent());
        splash.findViewById(R.id.register).performClick();
        Activity signup = next(SignupActivity.class);
        type(signup, R.id.et_signup_first_name, "Cara");
        type(signup, R.id.et_signup_last_name, "Diaz");
        type(signup, R.id.et_signup_email, email);
        type(signup, R.id.et_signup_password, password);
        type(signup, R.id.et_signup_mobile, mobile);
        byte[] cropped = photo ? AppHost.pickPhoto(signup, signup.findViewById(R.id.iv_signup_profile_pic)) : null;
        signup.findViewById(R.id.btn_signup).performClick();
        Activity verify = next(SignupVerificationActivity.class);
        // Every e-mail sign-up also checks that delete in the third code box moves the focus to
        // the second.
        assertEquals(BOXES[1], pressDelete(verify, BOXES[2]));
        // An SMS too short to hold a code arrives first and must change nothing.
        receiveSms("Hi");
        if (photo) { // the code read from the SMS, after a look at the SMS app
            AppHost.leaveAndReturn(verify);
            receiveSms(StandInServer.lastSms("974" + mobile));
        } else typeCode(verify, BOXES, StandInServer.lastCode("974" + mobile));
        assertMainStarted();
        return cropped;
    }

    private Activity openSignin() throws Exception {
        Activity splash = open(SplashActivity.class, new Intent());
        splash.findViewById(R.id.sign_in).performClick();
        return next(SigninActivity.class);
    }

    // ---- small helpers

    /** Starts a screen as Android does: the one it covers is paused and stopped. */
    private Activity open(Class<? extends Activity> type, Intent intent) {
        if (top != null) top.pause().stop();
        top = AppHost.track(Robolectric.buildActivity(type, intent.setClass(app, type)).setup());
        return top.get();
    }

    /** Waits for the activity the app starts next and starts it. */
    private Activity next(Class<? extends Activity> type) {
        Intent[] started = new Intent[1];
        assertTrue("waiting for " + type.getSimpleName(), AppHost.waitFor(() ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return open(type, started[0]);
    }

    /**
     * Only checks that the app started MainActivity; it does not open it, so top stays on the
     * screen before it.
     */
    private static void assertMainStarted() {
        Intent[] started = new Intent[1];
        assertTrue("waiting for MainActivity", AppHost.waitFor(() ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes exactly the first five characters, one per box; a code shorter than five throws
     * StringIndexOutOfBoundsException.
     */
    private static void typeCode(Activity a, int[] boxes, String code) {
        for (int i = 0; i < 5; i++) type(a, boxes[i], code.substring(i, i + 1));
    }

    /** The delete key in a box: down, then up to the box that has the focus then; returns the box focused at the end. */
    private static int pressDelete(Activity a, int box) {
        View root = a.findViewById(box).getRootView();
        a.findViewById(box).requestFocus();
        root.findFocus().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        root.findFocus().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        return root.findFocus().getId();
    }

    /**
     * Changes only the first digit, adding one modulo 10: "12345" becomes "22345" and "90000"
     * becomes "00000". The result always differs from a numeric code.
     */
    private static String wrong(String code) {
        return (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
    }

    private void assertRed(Activity a, int id) {
        // Compares the text color with the color_D91D1D resource.
        assertEquals(app.getResources().getColor(R.color.color_D91D1D), ((TextView) a.findViewById(id)).getCurrentTextColor());
    }

    /** The text of a view in the showing dialog, or null. */
    private static String popupText(int id) {
        // Gives null when there is no dialog, when it is hidden, or when it has no view with the
        // id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
                ? ((TextView) dialog.findViewById(id)).getText().toString() : null;
    }

    /** An SMS arrives as the phone delivers it: a GSM SMS-DELIVER PDU with the text in UCS-2. */
    private static void receiveSms(String text) {
        // UTF-16BE gives two bytes per character, so "Hi" is 4 bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0}, 0, 15);
        // write(int) keeps only the low eight bits, so this length byte holds the true byte count
        // only for texts up to 127 characters.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        // The PDU goes out as a broadcast with action SMS_RECEIVED, the pdus array and format
        // "3gpp", which any receiver the app registers for that action gets.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
    }
}
