/*
 * Collects static and instance helpers used across the passenger screens: fonts, locale and layout
 * direction, status bar colour, dialog builders, date, time and distance formatting, connectivity
 * checks and two server calls. Several helpers cast their Context to Activity, so those callers
 * must pass an Activity. The class's own state is three static fields.
 * showCancellationReasonDialog sets session and reasons_list and clears cancel_adapter, then
 * gettingReasons reads session and fills reasons_list and cancel_adapter from its reply, and the
 * dialog's submit button uses that adapter. The dialog builders apply the stored language and
 * fonts, then return an unshown Dialog for the caller to fill and show.
 */
package com.dalvetra.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.Gson;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.adapter.Cancel_Adapter;
import com.teltelix.passenger.adapter.History_Adapter;
import com.teltelix.passenger.main.MainActivity;
import com.teltelix.passenger.main.SplashActivity;
import com.teltelix.passenger.pojo.AppointmentList;
import com.teltelix.passenger.pojo.Cancel_Pojo;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Utility}.Class used for handling utility activit
 */
@SuppressWarnings("ALL")
public class Utility {

    /**
     * Set by a successful reasons reply in gettingReasons and cleared each time
     * showCancellationReasonDialog opens. The submit button forwards to whichever adapter is
     * stored here at the moment of the click.
     */
    private static Cancel_Adapter cancel_adapter;
    /**
     * Holds the list of the most recently built cancellation dialog, so the reasons reply fills
     * whichever dialog set this field last.
     */
    private static RecyclerView reasons_list;
    /**
     * Written by showCancellationReasonDialog and getMapsApiDirectionsFromUrl. gettingReasons
     * reads it for the language code, so it must be set before that request is built.
     */
    private static SessionManager session;
    /**
     * {@link Utility#printLog(String)} used to print logs
     * @param message {@link String}
     */
    public static void printLog(String message) {

        // Every message shares the "TelteLix" tag.
        Log.i("TelteLix", message);

    }

    /**
     * {@link Utility#currentVersion(Context)} get the current version name
     * @param context {@link Context}
     * @return {@link String}
     */
    public static String currentVersion(Context context) {

        // Stays empty when the package lookup fails, so callers get "" rather than null.
        String strVersion = "";

        try {

            // Flags 0 asks for no extra package details, because only versionName is read.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            strVersion = packageInfo.versionName;

            Log.d("currentVersion", strVersion);

        } catch (PackageManager.NameNotFoundException e) {

            // A missing package is only logged, and the empty default is returned.
            e.printStackTrace();

        }

        return strVersion;

    }

    /**
     * {@link Utility#openPlaystore(Context)} used  to open the PlayStore
     *
     * @param context {@link Context}
     */
    private static void openPlaystore(Context context) {


        // Both store addresses below are keyed by this app's own package name.
        final String appName = context.getPackageName();

        // The market scheme is tried first, so an installed store app opens the page directly.
        Uri uri = Uri.parse("market://details?id=" + appName);

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {

            context.startActivity(goToMarket);

        } catch (ActivityNotFoundException e) {

            // Falls back to the web address of the same page when no app handles the market
            // scheme. If nothing handles that either, the ActivityNotFoundException from this call
            // propagates to the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));

        }

    }

    /**
     * {@link Utility#showToast(Context, String)} used for showing the toast
     *
     * @param context      {@link Context}
     * @param textToDisply {@link String}
     */

    public static void showToast(Context context, String textToDisply) {

        // The cast requires an Activity context, and any other Context throws ClassCastException.
        // Posting through runOnUiThread lets callers on background threads, such as network
        // callbacks, show a toast.
        Activity activity = (Activity) context;

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Toast.makeText(context, textToDisply, Toast.LENGTH_LONG).show();

            }

        });

    }

    /**
     * {@link Utility#showSnackBar(View, Context, String)} used for showing the snackBar
     *
     * @param coordinatorLayout
     * @param context           {@link Context}
     * @param message           {@link String}
     */

    public static void showSnackBar(View coordinatorLayout, Context context, String message) {

        // The font file is read from assets on every call and is not cached. The path must exist
        // under assets, otherwise createFromAsset throws.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Hind-Regular.ttf");

        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);

        View snackbarView = snackbar.getView();

        // Replaces the default snackbar background. The message text below is then recoloured
        // white and given the regular font to match.
        snackbarView.setBackgroundResource(com.pinkdriver.passenger.R.drawable.back_btn_selector);

        // The message TextView is reached through the support design library's own snackbar_text
        // id.
        TextView textView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);

        textView.setTextColor(context.getResources().getColor(com.pinkdriver.passenger.R.color.white));

        textView.setTypeface(myTypeface);

        snackbar.show();

    }

    /**
     * {@link Utility#setTypefaceMuliRegular(Context, TextView)} sets normal typeface
     *
     * @param context {@link Context}
     * @param textview {@link TextView}
     */

    public static void setTypefaceMuliRegular(Context context, TextView textview) {

        // This setter and the four below differ only in the asset file they load. Each call
        // creates a new Typeface from the file rather than reusing one.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Hind-Regular.ttf");

        textview.setTypeface(myTypeface);

    }

    /**
     * {@link Utility#setTypefaceMuliBold(Context, TextView)} set bold type face
     *
     * @param context {@link Context}
     * @param textview {@link TextView}
     */
    public static void setTypefaceMuliBold(Context context, TextView textview) {

        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Hind-Bold.ttf");

        textview.setTypeface(myTypeface);

    }

    /**
     * {@link Utility#setTypefaceHindSemiBold(Context, TextView)} sets semibold typeface
     * @param context {@link Context}
     * @param textview {@link TextView}
     */
    public static void setTypefaceHindSemiBold(Context context, TextView textview) {

        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Hind-SemiBold.ttf");

        textview.setTypeface(myTypeface);

    }

    /**
     * {@link Utility#setTypefaceMuliLight(Context, TextView)} set light typeface
     * @param context {@link Context}
     * @param textview {@link TextView}
     */

    public static void setTypefaceMuliLight(Context context, TextView textview) {

        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Hind-Light.ttf");

        textview.setTypeface(myTypeface);

    }

    /**
     * {@link Utility#setTypefaceHindMedium(Context, TextView)} set medium typeface
     * @param context  {@link Context}
     * @param textview {@link TextView} {@link TextView}
     */
    public static void setTypefaceHindMedium(Context context, TextView textview) {

        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Hind-Medium.ttf");

        textview.setTypeface(myTypeface);

    }

    /**
     * {@link Utility#setLocale(String, Context)} set the required locale
     * @param lang    {@link String}
     * @param context {@link Context}
     */
    public static void setLocale(String lang, Context context) {
        try {
            printLog("Locale lang " + lang);
            // Builds the locale from a bare language code such as "ar" or "en", as
            // setLanguageSupport and setLanguageForDialog pass.
            Locale myLocale = new Locale(lang);
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // Assigning conf.locale and calling updateConfiguration changes these Resources in
            // place, so strings loaded afterwards come from the chosen language. Text already set
            // on existing views is not reloaded.
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        } catch (Exception e) {
            // Any failure is only logged, and the previous locale stays in effect.
            printLog("select_language inside Exception" + e.toString());
        }
    }

    /**
     * {@link Utility#returnDisplayWidth(Context)} return display width
     * @param context {@link Context}
     * @return
     */

    public int returnDisplayWidth(Context context) {

        // An instance method, so callers need a Utility object.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        Point size = new Point();

        // Below API 13 getSize is not called, so size stays at (0, 0) and the method returns 0.
        if (Build.VERSION.SDK_INT >= 13) {

            display.getSize(size);

        }

        return size.x;

    }

    /**
     * {@link Utility#returnDisplayHeight(Context)} return display height
     * @param context {@link Context}
     * @return
     */
    public int returnDisplayHeight(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        Point size = new Point();

        // As in returnDisplayWidth, the height is 0 below API 13.
        if (Build.VERSION.SDK_INT >= 13) {

            display.getSize(size);

        }

        return size.y;

    }

    /**
     * {@link Utility#setWidthToTypesScrollView(View, Context, int)} set width to type scrollview
     * @param context {@link Context}
     */
    public void setWidthToTypesScrollView(View view, Context context, int size) {

        // Divides the display width by size using integer division. A size of 1 gives the full
        // width, 2 gives half, and 3 or any other value gives a third. On a 1080-pixel display,
        // size 2 gives 540 and size 5 gives 360. The height is always WRAP_CONTENT, and the
        // LinearLayout params expect the view's parent to be a LinearLayout.
        switch (size) {

            case 1:

                view.setLayoutParams(new LinearLayout.LayoutParams(returnDisplayWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT));

                break;

            case 2:

                view.setLayoutParams(new LinearLayout.LayoutParams(returnDisplayWidth(context) / 2, LinearLayout.LayoutParams.WRAP_CONTENT));

                break;

            case 3:

                view.setLayoutParams(new LinearLayout.LayoutParams(returnDisplayWidth(context) / 3, LinearLayout.LayoutParams.WRAP_CONTENT));

                break;

            default:

                view.setLayoutParams(new LinearLayout.LayoutParams(returnDisplayWidth(context) / 3, LinearLayout.LayoutParams.WRAP_CONTENT));

                break;

        }


    }

    /**
     * {@link Utility#renameFile(String, String)} used to rename the file name
     * @param file_name {@link String}
     * @param newname {@link String}
     * @return {@link File}
     */
    public static File renameFile(String file_name, String newname) {

        // Both names are resolved under the external storage root, not as absolute paths.
        File sd = Environment.getExternalStorageDirectory();

        File yourRenamedFile = null;

        // If the storage root does not exist, the method returns null.
        if (sd.exists()) {

            File yourFile = new File(sd, file_name);

            yourRenamedFile = new File(sd, newname);

            if (yourFile.exists()) {

                // The result of renameTo is not checked, and a missing source skips the rename. In
                // both cases the File for the new name is still returned, so callers should test
                // exists() on it.
                yourFile.renameTo(yourRenamedFile);

            }

        }

        return yourRenamedFile;

    }

    /**
     * {@link Utility#resetAll(ArrayList, Context)} resets all
     * @param imageViews
     * @param context
     */
    public static void resetAll(ArrayList<ImageView> imageViews, Context context) {

        // Every view in the list gets the same down-arrow drawable. An empty list does nothing.
        for (int i = 0; i < imageViews.size(); i++) {

            imageViews.get(i).setImageDrawable(context.getResources().getDrawable(com.pinkdriver.passenger.R.drawable.down_arrow_icon));

        }

    }

    /**
     * {@link Utility#setLanguageSupport(Context)} sets the language support
     * @param context {@link Context}
     */


    public static void setLanguageSupport(Context context) {

        // The language code is read from SessionManager on each call. It must not be null, because
        // a switch on a null String throws NullPointerException.
        SessionManager sessionManager = new SessionManager(context);

        Utility.printLog("language in session utiltit " + sessionManager.getLanguageCode());

        String lang = sessionManager.getLanguageCode();

        // Only "ar" and "en" are handled. Any other code leaves both the locale and the layout
        // direction unchanged.
        switch (lang) {

            case "ar":

                setLocale("ar", context);

                // setLayoutDirection exists from API 17, so older devices only get the locale
                // change. The context must be an Activity for the window cast.
                if (Build.VERSION.SDK_INT >= 17) {

                    ((Activity)context).getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

                }

                break;

            case "en":

                setLocale("en", context);

                if (Build.VERSION.SDK_INT >= 17) {

                    ((Activity)context).getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                }

                break;

        }

    }

    /**
     * Same logic as setLanguageSupport, but the layout direction goes on the dialog's own window.
     * A dialog is a separate window and does not take the direction set on the activity's decor
     * view.
     */
    public static void setLanguageForDialog(Dialog dialog) {

        final SessionManager sessionManager = new SessionManager(dialog.getContext());

        Utility.printLog("language in session utiltit " + sessionManager.getLanguageCode());

        String lang = sessionManager.getLanguageCode();

        switch (lang) {

            case "ar":

                setLocale("ar", dialog.getContext());

                if (Build.VERSION.SDK_INT >= 17) {

                    dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

                }

                break;

            case "en":

                setLocale("en", dialog.getContext());

                if (Build.VERSION.SDK_INT >= 17) {

                    dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                }

                break;

        }

    }

    /**
     * {@link Utility#setStatusBarColor(Context)} sets status bar color
     * @param context {@link Context}
     */
    public static void setStatusBarColor(Context context) {

        // The context must be an Activity, because the colour belongs to its window.
        Window window = ((Activity) context).getWindow();

        if (Build.VERSION.SDK_INT >= 19) {

            // setStatusBarColor only takes effect when the status bar is not translucent and the
            // window draws system bar backgrounds. On API 19 and 20 the translucent flag is
            // cleared, but no colour is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }

        if (Build.VERSION.SDK_INT >= 21) {

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        }

        if (Build.VERSION.SDK_INT >= 21) {

            window.setStatusBarColor(context.getResources().getColor(com.pinkdriver.passenger.R.color.theme_color));

        }

    }

    /**
     * Method to get Distance between two points
     * @param lat1 latitude one
     * @param lon1 longitude one
     * @param lat2 latitude two
     * @param lon2 longitude two
     * @param unit String
     * @return double value
     */

    public static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {

        // haversine great circle distance, in statute miles unless another unit is asked for

        double R = 3958.75;

        // The differences are converted to radians because the Math trigonometric functions take
        // radians.
        double dLat = Math.toRadians((lat2 - lat1));

        double dLon = Math.toRadians((lon2 - lon1));

        // a is the haversine term: sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlon/2). For two points
        // one degree of latitude apart on the same meridian, Δlat is 0.0174533 rad and a is about
        // 0.0000762.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(Math.toRadians((lat1))) * Math.cos(Math.toRadians((lat2)));

        // c is the central angle in radians, and atan2 keeps it stable for very small and
        // near-antipodal separations. In the example c is about 0.0174533, so d is about 3958.75 ×
        // 0.0174533, or 69.09 miles.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        double d = R * c;

        // Unit names must match exactly and case-sensitively, so "kilometers" or null falls
        // through to miles. The one-degree example gives about 111.19 km, 60.0 nautical miles or
        // 111,190 m.
        if ("Kilometers".equals(unit)) {

            return d * 1.609344;
        } else if ("nauticalMiles".equals(unit)) {

            return d * 0.8684;

        } else if ("meters".equals(unit)) {

            return d * 1609.344;

        } else {

            return d;

        }

    }

    /**
     * Returns the dialog unshown, with no click listeners on either button. The caller sets the
     * texts and listeners and calls show(). The layout must contain the four ids looked up below.
     */
    public static Dialog showPopupWithTwoButtons(Context ctx) {

        final Dialog dialog = new Dialog(ctx);

        // requestWindowFeature must come before setContentView; the framework throws if a feature
        // is requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(com.pinkdriver.passenger.R.layout.dialogue_message);

        dialog.setCancelable(true);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Edits the window's attribute object directly, so the animation style applies when the
        // dialog shows.
        dialog.getWindow().getAttributes().windowAnimations = com.pinkdriver.passenger.R.style.DialogAnimation;

        Utility.setLanguageForDialog(dialog);

        TextView message_header = (TextView) dialog.findViewById(com.pinkdriver.passenger.R.id.message_header);

        TextView message_description = (TextView) dialog.findViewById(com.pinkdriver.passenger.R.id.message_description);

        TextView btn_left = (TextView) dialog.findViewById(com.pinkdriver.passenger.R.id.btn_left);

        TextView btn_right = (TextView) dialog.findViewById(com.pinkdriver.passenger.R.id.btn_right);

        Utility.setTypefaceMuliRegular(ctx, message_header);

        Utility.setTypefaceMuliRegular(ctx, message_description);

        Utility.setTypefaceMuliBold(ctx, btn_left);

        Utility.setTypefaceMuliBold(ctx, btn_right);

        return dialog;

    }

    /**
     * Each name is tested in turn and at most one can match. "visa", "MasterCard" and "American
     * Express" are compared ignoring case, so "VISA" matches. "Discover" and "JCB" must match
     * exactly. An unrecognised name returns 0, the null resource id. A null name throws
     * NullPointerException.
     */
    public static int setCreditCardLogo(String cardName) {

        int resource = 0;

        if (cardName.equalsIgnoreCase("visa")) {

            resource = com.pinkdriver.passenger.R.drawable.visa;

        }

        if (cardName.equalsIgnoreCase("MasterCard")) {

            resource = com.pinkdriver.passenger.R.drawable.master_card;

        }

        if (cardName.equalsIgnoreCase("American Express")) {

            resource = com.pinkdriver.passenger.R.drawable.amex;

        }

        if (cardName.equals("Discover")) {

            resource = com.pinkdriver.passenger.R.drawable.discover;

        }

        if (cardName.equals("JCB")) {

            resource = com.pinkdriver.passenger.R.drawable.diners_club;

        }

        return resource;

    }

    /**
     * Like showPopupWithTwoButtons, but its single button reads OK and dismisses the dialog by
     * default. A caller such as mandatoryUpdate can replace that listener. The dialog is returned
     * unshown.
     */
    public static Dialog showPopupWithOneButton(Context ctx) {

        final Dialog dialog = new Dialog(ctx);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(com.pinkdriver.passenger.R.layout.dialogue_message_with_one_button);

        dialog.setCancelable(true);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.getWindow().getAttributes().windowAnimations = com.pinkdriver.passenger.R.style.DialogAnimation;

        Utility.setLanguageForDialog(dialog);

        TextView header = (TextView) dialog.findViewById(com.pinkdriver.passenger.R.id.message_header);

        TextView description = (TextView) dialog.findViewById(com.pinkdriver.passenger.R.id.message_description);

        TextView btn_right = (TextView) dialog.findViewById(com.pinkdriver.passenger.R.id.btn_right);

        setTypefaceMuliRegular(ctx, header);

        setTypefaceMuliRegular(ctx, description);

        setTypefaceMuliBold(ctx, btn_right);

        btn_right.setText(R.string.ok);

        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // The dialog variable is final so this listener can capture it.
                dialog.dismiss();

            }

        });

        return dialog;

    }

    public static int getStatusBarHeight(Context context) {

        int result = 0;

        // Looks up the platform's own status_bar_height dimension by name in the android package.
        // getIdentifier returns 0 when no such resource exists, and the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {

            result = context.getResources().getDimensionPixelSize(resourceId);

        }

        return result;

    }

    /**
     * Convert integers with single place holder to double place holder, i.e "1" to "01"
     *
     * @param firstPart ONE TO TWO DIGIT CONVERTOR
     * @return String
     */
    public String oneToTwoDigitConvertor(int firstPart) {

        String placeHolderTime;

        // Pads values below 10 with a leading zero, so 7 becomes "07" while 12 stays "12".
        if (firstPart < 10) {

            placeHolderTime = "0" + firstPart;

        } else {

            placeHolderTime = "" + firstPart;

        }

        return placeHolderTime;

    }

    /**
     * <p>
     * Get the drawble resource id by the name given for that resource.
     * It generally search the resource in drawbale folder of the specified package.
     * </p>
     *
     * @param drawableName Name of the drawable resource.
     * @return Id of the drawable resource. -1 if no resource with the specified name is found.
     */
    public static int getResId(String drawableName) {

        try {

            Class<R.drawable> res = R.drawable.class;

            // Reflection finds the public static field of the generated R.drawable class whose
            // name matches exactly. getInt(null) reads its value because the field is static. Any
            // failure, such as an unknown name, is logged and gives -1.
            Field field = res.getField(drawableName);

            return field.getInt(null);

        } catch (Exception e) {

            Log.e("CountryCodePicker", "Failure to get drawable id.", e);

        }

        return -1;

    }


    public static ProgressDialog GetProcessDialog(Activity act) {

        // Returns the dialog unshown, with the app's loading text. setCancelable(false) stops the
        // back key from closing it, so the caller must dismiss it, as submitReviewAndRating does.
        ProgressDialog pd = new ProgressDialog(act, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        pd.setCancelable(false);

        pd.setMessage(act.getResources().getString(R.string.action_loading));

        return pd;

    }

    public static ProgressDialog GetProcessDialogNew(Activity act, String message) {

        // Same as GetProcessDialog, but with the caller's message.
        ProgressDialog pd = new ProgressDialog(act, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        pd.setCancelable(false);

        pd.setMessage(message);

        return pd;

    }

    /**
     * Checks whether Network is available.
     *
     * @return Returns 'true' if Network is Available else returns 'false'
     */

    public static boolean isNetworkAvailable(Context context) {

        try {

            ConnectivityManager connect = null;

            connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connect != null) {

                // Checks every network the manager reports and returns true at the first CONNECTED
                // one. A null array, no connected network or any exception gives false.
                NetworkInfo[] netInfo = connect.getAllNetworkInfo();

                if (netInfo != null)

                    for (NetworkInfo ni : netInfo) {

                        if (ni.getState() == NetworkInfo.State.CONNECTED) {

                            return true;

                        }

                    }

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return false;

    }

    public static void ShowAlert(String message, final Context context) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        alertDialogBuilder.setTitle(context.getString(R.string.app_name));

        // The alert is not cancelable, so only the OK button closes it. The title is always the
        // app name.
        alertDialogBuilder.setMessage(message).setCancelable(false).setNegativeButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();

            }

        });

        // Shown at once. Nothing is returned, so the caller cannot close the alert itself.
        alertDialogBuilder.create().show();

    }

    public String getCurrentGmtTime() {

        // No time zone is set on the formatter, so the text is in the device's default zone.
        // Locale.US fixes the digits. The yyyy-MM-dd HH:mm:ss shape matches what the conversion
        // methods below parse.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);

        return dateFormat.format(new Date());

    }

    /**
     * method to get the current date and return there it
     *
     * @return String
     */

    public static String getDate() {

        // The Calendar locale does not change the instant. The fixed pattern and English locale
        // keep the text the same whatever the device's default locale.
        Date currentLocalTime = Calendar.getInstance(Locale.US).getTime();

        DateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        return date.format(currentLocalTime);

    }

    public static String getTime() {

        Date currentLocalTime = Calendar.getInstance(Locale.US).getTime();

        // Uses a 24-hour clock, so 2:05:09 in the afternoon reads 14:05:09.
        SimpleDateFormat date = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

        return date.format(currentLocalTime);

    }

    public float getDistanceBetweenTwoPoints(double lat1, double lng1, double lat2, double lng2) {

        // Both points are wrapped in Location objects so that distanceTo can measure between them.
        // It returns the distance in metres as a float.
        Location loc1 = new Location("");

        loc1.setLatitude(lat1);

        loc1.setLongitude(lng1);

        Location loc2 = new Location("");

        loc2.setLatitude(lat2);

        loc2.setLongitude(lng2);

        return loc1.distanceTo(loc2);

    }

    public LatLng getCenterPointLatlong(GoogleMap mMap) {

        // farRight is the top-right corner and nearLeft the bottom-left corner of the visible
        // region. Their screen x and y are therefore the map view's width and height.
        VisibleRegion vRegion = mMap.getProjection().getVisibleRegion();

        Point ptRight = mMap.getProjection().toScreenLocation(vRegion.farRight);

        Point ptLeft = mMap.getProjection().toScreenLocation(vRegion.nearLeft);

        // Halving gives the view's centre: a 1080 by 1920 view gives (540, 960).
        // fromScreenLocation then turns that point back into a LatLng.
        Point midpoint = new Point(ptRight.x / 2, ptLeft.y / 2);

        LatLng latLng = mMap.getProjection().fromScreenLocation(midpoint);

        printLog("latlong from idle of map " + latLng.latitude + " long" + latLng.longitude);

        return latLng;

    }

    /**
     * Builds on the one-button popup, then hides the header and makes the dialog non-cancelable.
     * It also replaces the default dismiss listener, so pressing the button does not close the
     * dialog. The dialog is returned unshown.
     */
    public Dialog mandatoryUpdate(Context context) {

        Dialog dialog;

        dialog = showPopupWithOneButton(context);

        TextView message_description = (TextView) dialog.findViewById(com.pinkdriver.passenger.R.id.message_description);

        TextView message_header = (TextView) dialog.findViewById(com.pinkdriver.passenger.R.id.message_header);

        TextView btn_right = (TextView) dialog.findViewById(com.pinkdriver.passenger.R.id.btn_right);

        message_header.setVisibility(View.GONE);

        dialog.setCancelable(false);

        message_description.setText(context.getString(R.string.update_message));

        btn_right.setText(context.getString(R.string.update).toUpperCase());

        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // Connectivity is checked on each click, not when the dialog is built. Offline, an
                // alert appears on top and the update dialog stays open.
                if (isNetworkAvailable(context)) {

                    openPlaystore(context);

                } else {

                    ShowAlert(context.getString(R.string.no_network), context);

                }

            }

        });

        return dialog;

    }

    public static boolean isApplicationSentToBackground(final Context context) {

        // The app's own process tells whether one of its screens is in front: since API 21
        // getRunningTasks lists only the app's own tasks, whose top is always the app's. The
        // result is true when no screen of the app is in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // Fills the passed object with the calling process's state, including the importance value
        // compared below.
        ActivityManager.getMyMemoryState(process);

        return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

    }

    public boolean checkForPreviousDate(String date) {

        // The result is false only when the parsed date lies before now and is not today's date.
        // Today's date parses to midnight, which is already before now, so the date match keeps it
        // true. A ParseException also leaves the result true.
        boolean is_today = true;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);

        try {

            // parse reads only the leading date, so a full date-time string also parses and only
            // its day counts.
            Date parsedDate = simpleDateFormat.parse(date);

            if (new Date().after(parsedDate)) {

                printLog("exception in success " + parsedDate.getDate() + " " + new Date().getDate());

                if (!simpleDateFormat.format(new Date()).equals(simpleDateFormat.format(parsedDate))) {

                    return false;

                }

            }

        } catch (ParseException e) {

            printLog("exception in conversion " + e);

            e.printStackTrace();

        }

        return is_today;

    }

    /**
     * Splits the total seconds into hours, minutes and seconds. For example, 3725 gives 1, 2 and
     * 5, formatted as "01H:02M:05S". Hours are not capped, so 360000 seconds gives "100H:00M:00S".
     */
    public String getDurationString(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;

        return twoDigitString(hours) + "H:"
                + twoDigitString(minutes) + "M:"
                + twoDigitString(secs) + "S";
    }

    /**
     * Returns "00" for 0 and adds a leading zero for 1 to 9, where number / 10 is 0. Values from
     * 10 up are returned as they are.
     */
    private String twoDigitString(int number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    public String receiptTimeFormat(String ent_date_time) {
        // Each receipt and conversion method below parses the yyyy-MM-dd HH:mm:ss text with
        // Locale.US and reformats it; unparsable input gives null. This method outputs the full
        // month name, day, year and 12-hour time with seconds, so a time of 14:05:09 reads
        // 02:05:09 PM.
        SimpleDateFormat default_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        DateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy, hh:mm:ss a", Locale.US);
        String resultDate = null;
        try {
            resultDate = dateFormat.format(default_format.parse(ent_date_time));
            printLog("i ma inside time convert formated " + resultDate);
        } catch (ParseException e) {
            printLog("i ma inside time convert excetifod " + e.getMessage());
            e.printStackTrace();
        }
        return resultDate;
    }

    public String receiptDateFormatOnRequest(String ent_date_time) {
        SimpleDateFormat default_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        // Keeps only the day number and full month name, dropping the year and time.
        DateFormat dateFormat = new SimpleDateFormat("dd MMMM", Locale.US);
        String resultDate = null;
        try {
            resultDate = dateFormat.format(default_format.parse(ent_date_time));
            printLog("i ma inside time convert formated " + resultDate);
        } catch (ParseException e) {
            printLog("i ma inside time convert excetifod " + e.getMessage());
            e.printStackTrace();
        }
        return resultDate;
    }

    public String receiptTimeFormatOnRequest(String ent_date_time) {
        SimpleDateFormat default_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        // Keeps only the 12-hour time with AM/PM, so 14:05:00 becomes 02:05 PM.
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        String resultDate = null;
        try {
            resultDate = dateFormat.format(default_format.parse(ent_date_time));
            printLog("i ma inside time convert formated " + resultDate);
        } catch (ParseException e) {
            printLog("i ma inside time convert excetifod " + e.getMessage());
            e.printStackTrace();
        }
        return resultDate;
    }

    public String round(double valueToRound) {
        // %.2f rounds to two decimals and pads with zeros, so 3.14159 becomes "3.14" and 2.5
        // becomes "2.50". The separators follow the default locale.
        String strResult = String.format("%.2f", valueToRound);
        Utility.printLog("rounded value=" + strResult);
        return strResult;
    }

    /**
     * Sends the rating and review for the stored booking. On an accepted reply it clears the
     * booking state and restarts at MainActivity. The context must be an Activity, because it is
     * cast for the progress dialog and the finishing checks.
     */
    public void submitReviewAndRating(final Context context, float ratings, String category, String reason, String positiveReview, String subCategory, String description) {
        // The one-element arrays let the anonymous callback read and replace these values, since
        // captured locals must be effectively final. Index 0 holds the request body and later the
        // parsed reply.
        final JSONObject[] jsonObjectParams = {new JSONObject()};
        final ProgressDialog[] progressDialog = {null};
        Activity activity = (Activity) context;
        progressDialog[0] = Utility.GetProcessDialog(activity);
        final SessionManager session=new SessionManager(context);
        // Shown only while the activity is not finishing, because showing a dialog on a finishing
        // activity can throw.
        if(!activity.isFinishing() && progressDialog[0] != null) {progressDialog[0].show();
        }
        try{
            // A new Utility is created because getCurrentGmtTime is an instance method.
            String date=new Utility().getCurrentGmtTime();
            jsonObjectParams[0].put("ent_sess_token",session.getSessionToken());
            jsonObjectParams[0].put("ent_dev_id",session.getDeviceId());

            jsonObjectParams[0].put("ent_dri_email",session.getDriverEmail());
            jsonObjectParams[0].put("ent_booking_id",session.getBookingId());
            // The rating is sent as text, so 4.5f becomes "4.5".
            jsonObjectParams[0].put("ent_rating_num",""+ratings);
            jsonObjectParams[0].put("ent_mid",session.getMid());
            jsonObjectParams[0].put("ent_date_time",date);
            jsonObjectParams[0].put("ent_category",category);
            jsonObjectParams[0].put("ent_reason",reason);
            jsonObjectParams[0].put("ent_description",description);
            jsonObjectParams[0].put("ent_sub_category",subCategory);
            jsonObjectParams[0].put("ent_positive_review",positiveReview);
            // session token and device id are left out of the log
            printLog("params to submit review category=" + category + " rating=" + ratings);

        }
        catch (JSONException e) {
            // A JSONException while building the body is only logged. The request is still sent
            // with the fields added so far.
            e.printStackTrace();
        }
        // Posts to the configured base url plus updateSlaveReview. onError and a non-null
        // onSuccess both dismiss the progress dialog, but only if the activity is alive and the
        // dialog is showing.
        OkHttpRequestObject.postRequest(context.getString(com.pinkdriver.passenger.R.string.url) + "updateSlaveReview", jsonObjectParams[0], new OkHttpRequestObject.JsonRequestCallback() {

            @Override

            public void onSuccess(String result) {

                printLog("success for updated the language  review " + result);

                // A null result is reported with the no-network text.
                if (result != null) {

                    if(!((Activity) context).isFinishing()) {

                        if(progressDialog[0] != null) {

                            if(progressDialog[0].isShowing()) {

                                progressDialog[0].dismiss();

                            }

                        }

                    }
                    // Clears the booking push data and makes the stored non-booking response
                    // current. This runs before the reply is parsed, so it happens for error
                    // replies too.
                    session.setBookingReponseFromPubnub("");
                    session.setPubnubResponse(session.getPubnubResponseForNonbooking());
                    try {

                        jsonObjectParams[0] = new JSONObject(result);

                        // getString throws JSONException if errFlag, errMsg or errNum is missing.
                        // The catch below shows that exception's message as a toast.
                        String resultFlag = jsonObjectParams[0].getString("errFlag");

                        String errorMessage = jsonObjectParams[0].getString("errMsg");
                        String errorNumber= jsonObjectParams[0].getString("errNum");
                        // A reply without walletAmt, such as a session-expiry error, keeps the
                        // stored balance.
                        session.setWalletBal(jsonObjectParams[0].optString("walletAmt", session.getWalletBal()));
                        // These four error numbers show the message and restart at SplashActivity.
                        // This check is separate from the errFlag test, so such a reply with an
                        // errFlag other than "0" shows errMsg a second time.
                        if(errorNumber.equals("6") || errorNumber.equals("7") || errorNumber.equals("94")||errorNumber.equals("96")){

                            Utility.showToast(context,errorMessage);
                            Intent intent=new Intent(context, SplashActivity.class);
                            // NEW_TASK with CLEAR_TASK makes the started activity the root of a
                            // fresh task, removing every existing activity of the app from the
                            // back stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }

                        // On errFlag "0", every stored booking field is reset before MainActivity
                        // starts in a cleared task.
                        if(resultFlag.equals("0")){
                            session.setComments("");
                            session.storeAptDate(null);
                            session.storeApproximateFare("");
                            session.setInvoiceRaised(false);
                            session.setDriverArrived(false);
                            session.setTripBegin(false);
                            session.setDriverOnWay(false);
                            session.storeBookingId("");
                            Intent intent=new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                        else{
                            Utility.showToast(context,errorMessage);
                        }



                    } catch (JSONException e) {

                        e.printStackTrace();
                        Utility.showToast(context,e.getMessage());
                    }

                } else {

                    Utility.showToast(context,context.getString(com.pinkdriver.passenger.R.string.no_network));

                }

            }

            @Override

            public void onError(String error) {

                // Uses the same finishing, null and showing checks as the success branch before
                // dismissing.
                if(!((Activity) context).isFinishing()) {

                    if(progressDialog[0] != null) {

                        if(progressDialog[0].isShowing()) {

                            progressDialog[0].dismiss();

                        }

                    }

                }

                Utility.ShowAlert(context.getString(com.pinkdriver.passenger.R.string.no_network), context);

            }

        });
    }

    /**

     * <p>

     * Builds the Google Directions API URL between the given origin and destination.

     * </p>

     *

     * @return the direction map api url

     */

    public String getMapsApiDirectionsFromUrl(Activity ctx, String slatitude, String slongitude, String dlat, String dlong) {
        // Overwrites the static session field shared with the cancellation dialog. The server key
        // is read from it.
        session = new SessionManager(ctx);
        String origin = "origin=" + slatitude + "," + slongitude;

        String dest = "destination=" + dlat + "," + dlong;

        String sensor = "sensor=false";

        // For example, origin "1.5","2.5" and destination "3.5","4.5" give
        // origin=1.5,2.5&destination=3.5,4.5&sensor=false. The coordinates are inserted as given,
        // without encoding.
        String params = origin + "&" + dest + "&" + sensor;

        String output = "json";

        // "maps/api/directions/" is appended directly, so the host string resource must end with a
        // slash.
        return ctx.getString(com.pinkdriver.passenger.R.string.google_maps_host) + "maps/api/directions/" + output + "?" + params + "&key=" + session.getServerKey();
    }

    public String convertToRequiredFormat(String dateTime) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Keeps only the date, with slashes, and drops the time. Returns null if parsing fails.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        String resultDate = null;
        try {
            resultDate = dateFormat.format(f.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultDate;
    }

    public String convertToTime(String dateTime) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Uses a 12-hour clock with seconds and AM/PM, so 18:30:00 becomes 06:30:00 PM. Returns
        // null if parsing fails.
        DateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a", Locale.US);
        String resultDate = null;
        try {
            resultDate = dateFormat.format(f.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultDate;
    }

    public static void setCurrencyDirection(TextView payment_amt, Context context, String doller_fare) {
        SessionManager session = new SessionManager(context);
        // Currency type "0" puts the symbol after the amount and "1" puts it before, for example
        // "10.50 $" or "$ 10.50". Any other type leaves the TextView's text unchanged. A null type
        // throws in the switch.
        switch (session.getCurrencyType()) {
            case "0":
                payment_amt.setText(doller_fare + " " + session.getCurrencySymbol());
                break;

            case "1":
                payment_amt.setText(session.getCurrencySymbol() + " " + doller_fare);
                break;

        }


    }
    /**
     * function to show canellation reason dialog.
     */

    public static void showCancellationReasonDialog(final Activity activity, final Fragment fragment, final boolean check, final ArrayList<AppointmentList> appointments, final int position, final History_Adapter adapter) {

        final Dialog cancelReason = new Dialog(activity);
        // Must be set here, because gettingReasons, started below, reads the static session for
        // the language.
        session=new SessionManager(activity);
        // An adapter left from an earlier dialog must not answer this dialog's submit.
        cancel_adapter = null;
        cancelReason.requestWindowFeature(Window.FEATURE_NO_TITLE);

        cancelReason.setContentView(com.pinkdriver.passenger.R.layout.popup_cancellation_reason);

        cancelReason.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        cancelReason.getWindow().getAttributes().windowAnimations = com.pinkdriver.passenger.R.style.DialogAnimation;

        // Stored in the static field so the reasons reply can reach this list from its callback.
        reasons_list = (RecyclerView) cancelReason.findViewById(com.pinkdriver.passenger.R.id.reasons_list);

        Button submit_reason = (Button) cancelReason.findViewById(com.pinkdriver.passenger.R.id.submit_reason);

        TextView cancel_reservation = (TextView) cancelReason.findViewById(com.pinkdriver.passenger.R.id.cancel_reservation);

        TextView tittle_dialog = (TextView) cancelReason.findViewById(com.pinkdriver.passenger.R.id.tittle_dialog);

        ProgressBar progress_bar = (ProgressBar) cancelReason.findViewById(com.pinkdriver.passenger.R.id.progress_bar);

        // The custom fonts are applied only for English. Other languages keep the fonts from the
        // layout.
        if(session.getLanguageCode().equals("en")){
            setTypefaceHindMedium(activity,tittle_dialog);
            setTypefaceHindMedium(activity,cancel_reservation);
            setTypefaceMuliRegular(activity,submit_reason);
        }



        // Offline, no request is made, so the list stays empty and submit only dismisses the
        // dialog.
        if (isNetworkAvailable(activity)) {
            gettingReasons(progress_bar, activity);
        } else {
            showToast(activity, activity.getResources().getString(R.string.no_network));
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        reasons_list.setLayoutManager(linearLayoutManager);

        reasons_list.setItemAnimator(new DefaultItemAnimator());

        submit_reason.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // cancel_adapter is assigned only inside a successful reasons response, so before
                // that response has arrived (or offline) the click sends nothing. It uses whichever
                // adapter the latest response created.
                if (cancel_adapter != null)
                cancel_adapter.submitOnclick(check, appointments, position, adapter);

                // The dialog closes on every submit click, whether or not anything was sent.
                cancelReason.dismiss();

            }

        });

        // The dialog shows only while the fragment is attached. The reasons request above has been
        // made either way.
        if (fragment.isAdded()) {

            cancelReason.show();

        }

    }

    /**

     * <p>

     * Method that fetches the cancellation reasons from the server and shows them in the list.

     * </p>

     *

     */

    private static void gettingReasons(final ProgressBar progress_bar, final Activity activity) {

        JSONObject jsonObjectParams = new JSONObject();

        try {

            // Reads the static session, so the caller must set it first. ent_user_type is always
            // "2".
            jsonObjectParams.put("ent_lan", session.getLanguage());

            jsonObjectParams.put("ent_user_type", "2");

            printLog("params to login " + jsonObjectParams);

        } catch (JSONException e) {

            e.printStackTrace();

        }

        // The callback reaches the list through the static reasons_list field, not a parameter.
        OkHttpRequestObject.postRequest(activity.getResources().getString(R.string.url) + "getCancellationReson", jsonObjectParams, new OkHttpRequestObject.JsonRequestCallback() {

            @Override

            public void onSuccess(String result) {

                // The spinner is hidden and the list shown on every success callback, including a
                // null result.
                progress_bar.setVisibility(View.GONE);

                reasons_list.setVisibility(View.VISIBLE);

                printLog("Login Response getting reasons " + result);

                if (result != null) {

                    // Gson maps the reply onto Cancel_Pojo. getErrFlag and getErrNum are compared
                    // without null checks, so every reply is expected to carry both fields.
                    Cancel_Pojo cancel_pojo = new Gson().fromJson(result, Cancel_Pojo.class);

                    if(cancel_pojo.getErrFlag().equals("0")) {

                        ArrayList<String> reasons = new ArrayList<>();

                        reasons.addAll(cancel_pojo.getGetdata());

                        // The adapter takes the server's list directly and is stored in the static
                        // field that the submit button reads.
                        cancel_adapter = new Cancel_Adapter(activity, cancel_pojo.getGetdata());

                        reasons_list.setAdapter(cancel_adapter);

                    }

                    // The same four error numbers as in submitReviewAndRating restart at
                    // SplashActivity, here with a slide transition.
                    if(cancel_pojo.getErrNum().equals("6")||cancel_pojo.getErrNum().equals("7")||cancel_pojo.getErrNum().equals("94")||cancel_pojo.getErrNum().equals("96")){
                        Utility.showToast(activity,cancel_pojo.getErrMsg());
                        Intent intent=new Intent(activity, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.to_left_in, R.anim.from_right_out);

                    }



                } else {

                    showToast(activity, activity.getResources().getString(R.string.no_network));

                }

            }



            @Override

            public void onError(String error) {

                activity.runOnUiThread(new Runnable() {

                    @Override

                    public void run() {

                        showToast(activity, activity.getResources().getString(R.string.no_network));

                    }

                });

            }

        });

    }

    /**
     * The lint warning is suppressed because the method reads hardware identifiers.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context){
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The IMEI is preferred. ANDROID_ID is used when the IMEI is null, or when reading it
            // throws, for example a SecurityException without the phone-state permission.
            if(telephonyManager.getImei() != null) {
                deviceId = telephonyManager.getImei();
            }else {
                deviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }
        catch(Exception e){
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            e.printStackTrace();
        }
        return deviceId;
    }

    public static void show_Aleret_Denied_Permission_Permanantly(String tittle, String message, final Activity mactivity, boolean isotherPermision) {
        final SessionManager session=new SessionManager(mactivity);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mactivity, R.style.AlertDialogTheme);
        builder.setTitle(tittle);
        builder.setMessage(message);
        builder.setIcon(R.drawable.ic_launcher);

        // Opens this app's details page in system settings, so the user can grant the permission
        // there, and resets the isAppSettingDialogOpen flag.
        builder.setPositiveButton(mactivity.getString(R.string.go_settings), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", mactivity.getPackageName(), null));
                mactivity.startActivity(i);
                dialog.dismiss();
                session.setIsAppSettingDialogOpen(false);
                dialog.cancel();
            }
        });

        builder.setNegativeButton(mactivity.getString(R.string.not_now), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only records the refusal in the session as the string "true" and closes the
                // dialog.
                session.setPermissionDenied("true");
                dialog.cancel();
            }
        });
        android.support.v7.app.AlertDialog alert = builder.create();
        // Dialog buttons exist only once the dialog is shown, so their typeface is set in the show
        // listener rather than after create().
        alert.setOnShowListener( new DialogInterface.OnShowListener() {

            public void onShow(DialogInterface dialogInterface) {
                Button btnPositive = ((android.support.v7.app.AlertDialog)dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
                btnPositive.setTypeface(Typeface.DEFAULT_BOLD);
                Button btnNegative = ((android.support.v7.app.AlertDialog)dialogInterface).getButton(DialogInterface.BUTTON_NEGATIVE);
                btnNegative.setTypeface(Typeface.DEFAULT_BOLD);
            }
        });

        alert.show();
    }

}
