/*
 * Runs the passenger app's main screen: a navigation drawer whose entries swap fragments into one
 * container, with the home page placed there on creation. onCreate fills the drawer header from
 * the stored session (name, phone, and a profile photo cropped to a circle through a Picasso
 * target) and sets locale and layout direction from the stored language code. onStart, onResume,
 * onActivityResult and the location callbacks share a stored "permission denied" flag. It decides
 * whether location permission is requested again and whether a fixed position is stored in place
 * of a live fix. Back returns to home first, and leaves only on a second press within two seconds.
 */
package com.teltelix.passenger.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pinkdriver.passenger.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import java.util.List;

/**
 * Acts as its own listener for drawer item selection, the menu button click, and LocationUtil's
 * location results, which it writes into the session.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,View.OnClickListener,LocationUtil.GetLocationListener {
    public TextView fragment_title;
    /**
     * Holds the fragment most recently placed by the header click, the wallet entry or most drawer
     * entries; the home entry and the back button replace the container without updating it.
     */
    private Fragment fragment;
    /**
     * True only when the launching intent carried COMING_FROM_SPLASH as true; the extra defaults
     * to false when absent.
     */
    public boolean isFromSplash;
    public DrawerLayout drawer;
    public ImageView user_image;
    /**
     * Drawer wallet entry; setWallet derives its visibility and title from the stored payment
     * mode, so it must be looked up before setWallet runs.
     */
    public MenuItem menu_wallet;
    public RelativeLayout action_bar;
    /**
     * Stays null until onStart's permission check reports both permissions granted; later starts
     * reuse it and only re-check the location settings.
     */
    private LocationUtil locationUtil;
    /**
     * Armed by the first back press on the home page and cleared by a delayed task 2000 ms later.
     */
    private boolean backPressedToExitOnce = false;
    public TextView user_name,mobile,edit_profile;
    /**
     * Static, so it holds the error view of whichever MainActivity instance was created last.
     */
    public static RelativeLayout network_error_layout;
    SessionManager sessionManager;
    public Window window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        window = getWindow();
        sessionManager = new SessionManager(this);
        // The session manager is created before anything else because nearly every later step
        // reads stored values from it.
        Utility.setStatusBarColor(this);

        drawer = (DrawerLayout) findViewById(R.id.drawer);
        edit_profile = (TextView) findViewById(R.id.edit_profile);
        fragment_title = (TextView) findViewById(R.id.fragment_title);
        action_bar = (RelativeLayout)findViewById(R.id.action_bar);
        network_error_layout = (RelativeLayout)findViewById(R.id.network_error_layout);
        RelativeLayout menu_button = (RelativeLayout)findViewById(R.id.menu_button);
        TextView book_a_ride = (TextView)findViewById(R.id.book_a_ride);

        drawer.setBackgroundColor(getResources().getColor(R.color.colorPrimary_dark));

        // Read once at creation; it is not updated if a new intent arrives later.
        isFromSplash = getIntent().getBooleanExtra("COMING_FROM_SPLASH",false);

        // Initiating the HomePage Fragment
        fragment = new HomePageFragment();
        // Runs on every creation, including recreation after a configuration change, so the
        // container always restarts on a new home page.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu menu_nav = navigationView.getMenu();
        navigationView.setBackgroundResource(R.drawable.menubackground);
        menu_wallet = menu_nav.findItem(R.id.wallet);
        // menu_wallet is assigned on the line above, and setWallet dereferences it, so these two
        // lines must stay in this order.
        setWallet();

        // Only the exact code "ar" selects Arabic with right-to-left layout. Any other stored
        // value, including "en", selects English and left-to-right. Layout direction needs API 17
        // or later, so older devices keep the locale change only.
        if(sessionManager.getLanguageCode().equals("ar")){
            Utility.setLocale("ar",this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        } else {
            Utility.setLocale("en",this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }

    //code for header in navigationbar........

        navigationView.getHeaderView(0);
        CardView container = (CardView) navigationView.findViewById(R.id.container);
        user_name = (TextView)navigationView.findViewById(R.id.user_name);
        mobile = (TextView)navigationView.findViewById(R.id.mobile);
        ProgressBar image_progress = (ProgressBar)navigationView.findViewById(R.id.image_progress);
        user_image = (ImageView)navigationView.findViewById(R.id.user_image);

        menu_button.setOnClickListener(this);

        // toUpperCase without an argument uses the device's default locale.
        user_name.setText(sessionManager.getUserName().toUpperCase());
        mobile.setText(sessionManager.getPhoneNumber());

        // The custom typefaces are applied only for exactly "en"; under Arabic the layout's
        // default fonts remain.
        if(sessionManager.getLanguageCode().equals("en")){
            Utility.setTypefaceHindSemiBold(this,fragment_title);
            Utility.setTypefaceMuliRegular(this,book_a_ride);
            Utility.setTypefaceMuliRegular(this,edit_profile);
            Utility.setTypefaceHindMedium(this,user_name);
            Utility.setTypefaceMuliRegular(this,mobile);
        }

        // The target is kept as the view's tag so something holds a strong reference to it while
        // Picasso loads, since Picasso keeps targets only weakly. The load below reads it back
        // from the tag.
        user_image.setTag(setTarget(image_progress,user_image));

        Utility.printLog("image in main activity "+sessionManager.getProfileImage());

        // A photo is loaded only for a non-null, non-empty stored URL; otherwise the header keeps
        // the image from the layout and the progress bar's initial state.
        if(sessionManager.getProfileImage() != null && !sessionManager.getProfileImage().isEmpty()) {
            Picasso.with(this).load(sessionManager.getProfileImage()).into((Target) user_image.getTag());
        }

        // From Lollipop on, the header card gets a top margin equal to the status bar height so it
        // is not drawn under the bar, plus a bottom margin of 5 pixels.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            int top_margin = Utility.getStatusBarHeight(this);

            params.setMargins(0,top_margin,0,5);
            container.setLayoutParams(params);
        }

        // Tapping the header card shows the profile screen in the shared container, records it in
        // fragment, and closes the drawer.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragment = new ProfileFragment();
                fragmentTransaction.replace(R.id.fragment_container, fragment, null);
                fragmentTransaction.commit();
                drawer.closeDrawer(GravityCompat.START);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // An empty flag means location is not known to be refused, so both permissions are
        // requested; so they are when location was refused once only (Android would show the
        // rationale), since onResume sets the flag for any refusal. Otherwise location is not
        // asked for at all; only READ_PHONE_STATE is checked.
        if (TextUtils.isEmpty(sessionManager.getPermissionDenied())
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Dexter.withActivity(MainActivity.this)
                    .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // The device id is stored only when both permissions are granted. The
                            // first grant creates LocationUtil with this activity as its listener,
                            // and later grants re-check the location settings on the existing one.
                            if (report.areAllPermissionsGranted()) {
                                sessionManager.storeDeviceId(Utility.getDeviceId(MainActivity.this));
                                if (locationUtil == null) {
                                    locationUtil = new LocationUtil(MainActivity.this, MainActivity.this);
                                } else {
                                    locationUtil.checkLocationSettings();
                                }
                            }
                            // Setting the flag here sends the next onStart to the else branch, so
                            // a permanent refusal is not requested again.
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                sessionManager.setPermissionDenied("true");
                            }
                        }
                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // The request continues without showing any rationale of this app's
                            // own.
                            token.continuePermissionRequest();
                        }
                    }).onSameThread().check();
        } else {
            // Location is not requested in this branch. The phone state permission is still needed
            // to read the device id, so its absence only raises an alert instead of a request.
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                Utility.show_Aleret_Denied_Permission_Permanantly(getString(R.string.title_permission_error),
                        getString(R.string.READ_PHONE_STATE),this,false);
            } else {
               sessionManager.storeDeviceId(Utility.getDeviceId(MainActivity.this));

                // Without location, these fixed coordinates become the stored current position.
                // They are narrowed to float because the session stores floats.
                double lat = 25.2854;
                double longi = 51.531;

                Utility.printLog("current lat long "+lat+" "+longi);
                sessionManager.setCurrentLat((float)lat);
                sessionManager.setCurrentLong((float)longi);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When no registration id is stored, onTokenRefresh is called directly on a newly
        // constructed service object rather than through the system.
        if(sessionManager.getRegistrationId() == null) {
            new FirebaseInstanceIdService().onTokenRefresh();
        }

        // The current token is written on every resume, overwriting whatever was stored before.
        sessionManager.storeRegistrationId(FirebaseInstanceId.getInstance().getToken());

        // This runs on every resume, so a permission granted later in system settings clears the
        // flag. While location is not granted the flag stays set, so the screens use the fixed
        // position; onStart still asks again unless the refusal was for good. onStart runs before
        // onResume, so onStart reads the flag written by the previous resume or by a permission
        // callback.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            sessionManager.setPermissionDenied("true");
        } else {
            sessionManager.setPermissionDenied("");
        }
    }

    @Override
    public void updateLocation(Location location) {

        // A null location is ignored and the stored position keeps its previous value. A real fix
        // clears the denied flag, because receiving a fix means location is available.
        if (location != null) {
            sessionManager.setPermissionDenied("");
            double lat = location.getLatitude();
            double longi = location.getLongitude();

            Utility.printLog("current lat long " + lat + " " + longi);
            // Narrowing to float keeps about seven significant digits. For example, a latitude of
            // 25.28541234 is stored as roughly 25.285412.
            sessionManager.setCurrentLat((float) lat);
            sessionManager.setCurrentLong((float) longi);
        }
    }

    @Override
    public void location_Error(String error) {
        // Errors are only logged; the stored coordinates stay as they were.
        Utility.printLog("error in getting location MainActivity " + error);
    }

    public void setWallet(){
        // The mode is compared as a string: "1" hides the entry, "2" and "3" show it titled with
        // the cash text, and "4" and "5" show the wallet. Any other value leaves the entry exactly
        // as it was.
        switch (sessionManager.getPaymentMode()){
            case "1":
                menu_wallet.setVisible(false);
                break;
            case "2":
                menu_wallet.setVisible(true);
                menu_wallet.setTitle(getResources().getString(R.string.cash));
                break;
            case "3":
                menu_wallet.setVisible(true);
                menu_wallet.setTitle(getResources().getString(R.string.cash));
                break;
            case "4":
            case "5":
                menu_wallet.setVisible(true);
                // An empty balance gives the plain wallet text. Otherwise the currency type places
                // the symbol. For example, a balance of "12.50" with symbol "$" yields "(12.50 $)"
                // for type "0" and "($ 12.50)" for type "1", each after the wallet text. Any other
                // type leaves the previous title.
                if (!sessionManager.getWalletBal().equals("")) {
                    switch (sessionManager.getCurrencyType()) {
                        case "0": // symbol after the balance
                            menu_wallet.setTitle(getResources().getString(R.string.wallet) + " (" + sessionManager.getWalletBal() + " " + sessionManager.getCurrencySymbol() + ")");
                            break;
                        case "1": // symbol before the balance

                            menu_wallet.setTitle(getResources().getString(R.string.wallet) + " (" + sessionManager.getCurrencySymbol() + " " + sessionManager.getWalletBal() + ")");
                            break;
                    }
                } else {
                    menu_wallet.setTitle(getResources().getString(R.string.wallet));
                }
                break;
        }
    }

    /**
     * Builds the Picasso callback for the header photo. The progress bar is shown when loading
     * starts and hidden on success or failure, and on success the bitmap is replaced by a circular
     * copy.
     */
    public Target setTarget(ProgressBar progress_bar,ImageView user_image){
        return new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                if(progress_bar != null) {
                    progress_bar.setVisibility(View.GONE);
                }

                // The photo is scaled to the default profile drawable's minimum size, ignoring its
                // own aspect ratio. With a 120×120 drawable, a 400×300 photo becomes 120×120, so
                // the result always matches the placeholder's size.
                Bitmap b = Bitmap.createScaledBitmap(bitmap,getResources().getDrawable(R.drawable.new_profile_default_image).getMinimumWidth(),getResources().getDrawable(R.drawable.new_profile_default_image).getMinimumHeight(),true);

                // crop the scaled image into a circle
                Bitmap imageRounded = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
                BitmapShader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setShader(shader);
                paint.setAntiAlias(true);
                Canvas canvas = new Canvas(imageRounded);
                // The circle uses the scaled image as its fill and has radius width/2 with integer
                // division. At 120×120 it is centred at (60, 60) with radius 60. Pixels outside
                // the circle stay transparent because the new ARGB_8888 bitmap starts empty.
                canvas.drawCircle(b.getWidth() / 2, b.getHeight() / 2, b.getWidth() / 2, paint);

                user_image.setImageBitmap(imageRounded);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                if(progress_bar != null) {
                    progress_bar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Picasso calls this before the load begins, so the bar is visible while the photo
                // downloads.
                progress_bar.setVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    public void onBackPressed() {

        // An open drawer takes priority: back only closes it.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // HomePageFragment.visibleStatus is a static check. Because no transaction here is
            // added to the back stack, leaving any other screen means placing a new home page
            // rather than popping.
            if (!HomePageFragment.visibleStatus()) {
                HomePageFragment homeFragment = new HomePageFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, homeFragment);
                fragmentTransaction.commit();
            } else {
                // Moving the task to the back keeps the activity alive instead of finishing it.
                // The override gives it a slide-down exit.
                if (backPressedToExitOnce) {
                    moveTaskToBack(true);
                    overridePendingTransition(R.anim.no_animation,R.anim.slide_out_down);
                } else {
                    this.backPressedToExitOnce = true;
                    Utility.showToast(this,getResources().getString(R.string.press_back_again));
                    // Example: a press at 0 s shows the toast, and a press at 1.5 s moves the app
                    // back. If the second press comes at 2.5 s, the flag has been cleared, so the
                    // toast appears again.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            backPressedToExitOnce = false;
                        }
                    }, 2000);
                }
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Utility.printLog("clicked the navigation item "+id);

        // A transaction is begun for every item, but the legal and chat entries never commit it,
        // so for them it has no effect.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (id) {
            case R.id.booking_history:
                fragment = new BookingHistoryFragment();
                fragmentTransaction.replace(R.id.fragment_container, fragment, null);
                fragmentTransaction.commit();
                drawer.closeDrawer(GravityCompat.START);
                break;
            // Unlike the other entries, this one does not update the fragment field.
            case R.id.nav_home:
                fragmentTransaction.replace(R.id.fragment_container, new HomePageFragment(), null);
                fragmentTransaction.commit();
                break;
            case R.id.legal:
                // The privacy page opens in an external viewer only when a network is available;
                // otherwise an alert is shown and nothing is opened.
                if (Utility.isNetworkAvailable(this)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://passenger-app.example/Privacy%20Policy.html"));
                    startActivity(intent);
                } else {
                    Utility.ShowAlert(getResources().getString(R.string.no_network), MainActivity.this);
                }
                break;
            case R.id.invite:
                fragment = new InviteFragment();
                fragmentTransaction.replace(R.id.fragment_container, fragment, null);
                fragmentTransaction.commit();
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.about:
                fragment = new AboutFragment();
                fragmentTransaction.replace(R.id.fragment_container, fragment, null);
                fragmentTransaction.commit();
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.help:
                fragment = new SupportFragment();
                fragmentTransaction.replace(R.id.fragment_container,fragment,null);
                fragmentTransaction.commit();
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.wallet:
                Bundle bundle = new Bundle();
                // The wallet screen receives REMOVE_RESTRICTION as false in its arguments.
                bundle.putBoolean("REMOVE_RESTRICTION",false);
                fragment = new WalletFragment();
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.fragment_container,fragment,null);
                fragmentTransaction.commit();
                drawer.closeDrawer(GravityCompat.START);
                break;
            // Opens a chat link in whatever external app handles it; no network check is made
            // first.
            case R.id.whatsapp:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://api.whatsapp.com/send?phone=+10000000000&text="));
                startActivity(intent);
                break;


        }
        // After the switch the drawer is looked up again by id and closed for every item.
        // Returning true marks the tapped entry as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utility.printLog("on activitye result 1111 ");
        // VehiclesDialog starts AddVehicles on this activity (1111); the shown fragment handles that result.
        if (requestCode == 1111) getSupportFragmentManager().findFragmentById(R.id.fragment_container).onActivityResult(requestCode, resultCode, data);
        // Otherwise only request code 1123 is handled here. Other results reach only the super call.
        if (requestCode == 1123) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // An empty flag means location was not refused for good. Both permissions are
                    // requested again, and the existing LocationUtil starts updates once they are
                    // granted.
                    if (TextUtils.isEmpty(sessionManager.getPermissionDenied())) {
                        Dexter.withActivity(this).withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE).withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    locationUtil.startLocationUpdates();
                                }
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    sessionManager.setPermissionDenied("true");
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).onSameThread().check();
                    } else {
                        // With the flag set, the same fixed coordinates used in onStart become the
                        // stored position.
                        double lat = 25.2854;
                        double longi = 51.531;

                        Utility.printLog("current lat long " + lat + " " + longi);
                        sessionManager.setCurrentLat((float) lat);
                        sessionManager.setCurrentLong((float) longi);
                    }

                    break;
                case Activity.RESULT_CANCELED:
                    // On cancel the location settings are checked again. An activity made anew
                    // while the settings were open has no locationUtil until onStart's permission
                    // check grants; creating it then checks the settings.
                    if (locationUtil != null)
                        locationUtil.checkLocationSettings();
                    break;
                default:
                    // any other result: broadcast a trigger for adding a vehicle
                    Intent intent = new Intent("com.pinkdriver.passenger.push");
                    intent.putExtra("TRIGGER_FOR_ADD_VEHICLE",true);
                    sendBroadcast(intent);
                    break;
            }
        }
    }
    @Override
    public void onClick(View view) {
        // Only the menu button is handled; clicks on any other view do nothing.
        switch (view.getId()) {
            case R.id.menu_button:
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    // The keyboard is hidden before the drawer opens so it does not stay over the
                    // drawer. It is hidden only when a view holds focus, because the window token
                    // comes from that view.
                    View v = getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    drawer.openDrawer(Gravity.START);
                }
        }
    }
}
