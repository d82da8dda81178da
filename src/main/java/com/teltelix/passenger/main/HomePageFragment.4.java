package com.teltelix.passenger.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.DriverMarkerData;
import com.teltelix.passenger.pubnu.pojo.PubnubResponseNew;
import com.squareup.picasso.Picasso;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OkHttpRequest;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;
import java.util.ArrayList;
import java.util.Timer;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class HomePageFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,View.OnClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback, LocationUtil.GetLocationListener, OnClickOfDoneButtonForService, OnClickOfDoneButtonForVehicle {
    /**
     * Colors are resolved through this static activity. It must be set before the bar is built.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity mActivity;
    /**
     * This list is static, so it is shared by all instances of this fragment and is rebuilt on
     * every call to addScrollView.
     */
    public static ArrayList<Boolean> markerPlotingFirstTime = new ArrayList<>();

    static int isTypeTapped = 1;
    private LinearLayout allTypeLinearLayout;
    private double carTypeWidth, carTypeHeight, driverCarWidth, driverCarHeight;
    private Utility utility;
    private SessionManager session;

    private Timer myTimer_publish;
    public GoogleMap googleMap;
    @SuppressLint("StaticFieldLeak")
    private static View view;
    HorizontalScrollView scrollView;
    private int durationOnTheWay;
    String distanceMatrixLat = "", distanceMatrixLong = "";
    String originLatlongs = "";


    private String Car_Type_Id =null;
    private double currentLatitude, currentLongitude;


    /**
     * This map is cleared on every type tap and again when the type changes, so it only holds
     * drivers for the current type.
     */
    private ArrayMap<String, DriverMarkerData> driverMarkerDataHashMap = new ArrayMap<>();
    private String surgePrice = "";
    private String subPrice = "";

    private TextView confirmation_title;

    String imageUrlToSendToSurge;

    int typeSize = 0;


    private boolean isNow_button_clicked = false;
    private String current_master_type_id = "-1";
    private String from_latitude, from_longitude, to_latitude, to_longitude;

    private PubnubResponseNew filterResponse = new PubnubResponseNew();

    private int clickedPos = 0;
    private double driverCompareLat = 0.0;
    private double driverCompareLong = 0.0;


    /**
     * Builds the horizontal bar of service types from the filter response.
     */

    private void addScrollView() {
        // Each call adds one child per type, so old children must go first. Otherwise the child
        // count no longer matches the type count and the check in the saved-type branch never
        // holds.
        allTypeLinearLayout.removeAllViews();

        /**
         * Clear the arraylist which is responsible for first time drawing the marker or updating the marker,
         * Since arraylist will be reinitialize on the basis of type size.
         */
        markerPlotingFirstTime.clear();
        // With null or no types, the bar stays empty, markerPlotingFirstTime stays empty and
        // Car_Type_Id keeps its previous value.
        if (filterResponse.getTypes() != null && filterResponse.getTypes().size() > 0) {
            Car_Type_Id = (filterResponse.getTypes().get(0)).getServiceId();

            allTypeLinearLayout.setWeightSum(filterResponse.getTypes().size());
            for (int i = 0; i < filterResponse.getTypes().size(); i++) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.sub_structure_of_services, null, false);
                ImageView typeImage = v.findViewById(R.id.image);
                TextView type_name = v.findViewById(R.id.text);
                TextView tv_homepage_eta = v.findViewById(R.id.tv_homepage_eta);
                TextView tv_mastertype_id = v.findViewById(R.id.tv_mastertype_id);
                final TextView tv_type_clicked_position = v.findViewById(R.id.tv_type_clicked_position);


                /***
                 * Setting the typeface for the fonts;
                 */

                Utility.setTypefaceHindSemiBold(getActivity(), type_name);
                Utility.setTypefaceHindSemiBold(getActivity(), tv_homepage_eta);
                type_name.setSelected(true);

                /***
                 * Fetching the off and on image of the vehicle.
                 * */


                Picasso.with(getActivity()).load(filterResponse.getTypes().get(i).getVehicle_img_off()).resize((int) carTypeWidth, (int) carTypeHeight).fetch();
                Picasso.with(getActivity()).load(filterResponse.getTypes().get(i).getVehicle_img()).resize((int) carTypeWidth, (int) carTypeHeight).fetch();
                Picasso.with(getActivity()).load(filterResponse.getTypes().get(i).getMapIcon()).resize((int) driverCarWidth, (int) driverCarHeight).fetch();


                /**
                 * Set width and height to the type scroll view.
                 */
                utility.setWidthToTypesScrollView(v, getActivity(), filterResponse.getTypes().size());

                /***
                 * Setting the off and on image to the vehicle types.
                 * */

                if (VariableConstants.TYPE.equals("")) {
                    if (filterResponse.getTypes() != null && filterResponse.getTypes().size() > 0) {
                        String off_image = filterResponse.getTypes().get(i).getVehicle_img_off();
                        Picasso.with(getActivity()).load(off_image).resize((int) (carTypeWidth * 2), (int) (carTypeHeight * 2)).into(typeImage);
                        typeImage.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.grey));
                    }

                    allTypeLinearLayout.addView(v);
                    final View hor_scroll_inner_view = allTypeLinearLayout.getChildAt(0);

                    final ImageView typeImage1 = hor_scroll_inner_view.findViewById(R.id.image);
                    final TextView type_name1 = hor_scroll_inner_view.findViewById(R.id.text);
                    final TextView tv_homepage_eta1 = hor_scroll_inner_view.findViewById(R.id.tv_homepage_eta);

                    String on_image = filterResponse.getTypes().get(0).getVehicle_img();
                    type_name1.setTextColor(getResources().getColor(R.color.black));
                    tv_homepage_eta1.setTextColor(getResources().getColor(R.color.black));
                    imageUrlToSendToSurge = on_image;
                    Picasso.with(getActivity()).load(on_image).resize((int) (carTypeWidth * 2), (int) (carTypeHeight * 2)).into(typeImage1);
                    typeImage1.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.transparent));
                    // A surge price takes precedence over a sub price. At most one of surgePrice
                    // and subPrice is non-empty, and both are empty when the type has neither.
                    if (!filterResponse.getTypes().get(0).getSurg_price().isEmpty()) {
                        surgePrice = (filterResponse.getTypes().get(0).getSurg_price());
                        subPrice = "";
                    } else if (!filterResponse.getTypes().get(0).getSub_price().isEmpty()) {
                        subPrice = (filterResponse.getTypes().get(0).getSub_price());
                        surgePrice = "";
                    } else {
                        surgePrice = "";
                        subPrice = "";
                    }

                    setServicesBar(0);
                } else {
                    if (filterResponse.getTypes() != null && filterResponse.getTypes().size() > 0) {
                        String off_image = filterResponse.getTypes().get(i).getVehicle_img_off();
                        Picasso.with(getActivity()).load(off_image).resize((int) (carTypeWidth * 2), (int) (carTypeHeight * 2)).into(typeImage);
                        typeImage.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.grey));
                    }

                    allTypeLinearLayout.addView(v);

                    try {

                        // The child at the saved index exists only after the last type view has
                        // been added, so earlier passes of the loop skip this lookup. A
                        // non-numeric or out-of-range TYPE throws inside the try and is swallowed,
                        // which leaves the off image in place.
                        if (allTypeLinearLayout.getChildCount() == filterResponse.getTypes().size()) {
                            final View hor_scroll_inner_view = allTypeLinearLayout.getChildAt(Integer.parseInt(VariableConstants.TYPE));

                            final ImageView typeImage1 = hor_scroll_inner_view.findViewById(R.id.image);

                            String on_image = filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getVehicle_img();
                            imageUrlToSendToSurge = on_image;

                            Picasso.with(getActivity()).load(on_image).resize((int) (carTypeWidth * 2), (int) (carTypeHeight * 2)).into(typeImage1);
                        }
                    } catch (Exception e) {

                    }
                    if (!(filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getSurg_price()).isEmpty()) {
                        surgePrice = (filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getSurg_price());
                        subPrice = "";
                    } else if (!filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getSub_price().isEmpty()) {
                        subPrice = (filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getSub_price());
                        surgePrice = "";
                    } else {
                        subPrice = "";
                        surgePrice = "";
                    }


                    setServicesBar(Integer.parseInt(VariableConstants.TYPE));

                }

                // Appending at index i keeps one entry per type, in bar order. True means the
                // markers for that type have not yet been plotted.
                markerPlotingFirstTime.add(i, true);


                tv_mastertype_id.setText((filterResponse.getTypes().get(i).getServiceId()));

                // English names longer than 13 characters are split onto two lines at character
                // 13. For example, "Premium Sedan XL" (16 characters) becomes "Premium Sedan" and
                // " XL". Arabic names are used unsplit, whatever their length.
                if(!StringUtils.isEmpty(filterResponse.getTypes().get(i).getServiceName())&&filterResponse.getTypes().get(i).getServiceName().length()>13) {
                    String serviceNameText;
                    if(session.getLanguageCode().equals("ar"))
                         serviceNameText=filterResponse.getTypes().get(i).getServiceNameArabic();
                    else {
                        String serviceName = filterResponse.getTypes().get(i).getServiceName();
                        serviceNameText = serviceName.substring(0, 13) + "\n" + serviceName.substring(13, serviceName.length());
                    }

                    type_name.setText(serviceNameText);
                }else
                {
                    if(session.getLanguageCode().equals("ar"))
                        type_name.setText(filterResponse.getTypes().get(i).getServiceNameArabic());

                    else
                        type_name.setText(filterResponse.getTypes().get(i).getServiceName());
                }
                // The type's index is kept as text in this view. The click listener reads it back
                // to learn which position was tapped.
                tv_type_clicked_position.setText("" + i);

                // Final copies let the anonymous listener below capture these views.
                final TextView finalType_name3 = type_name;
                final TextView finalTv_homepage_eta1 = tv_homepage_eta;
                /***
                 * Setting the listener on the type tapping.
                 * */
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //if the timer is not null then cancel the timer and recreate the timer.
                        if (myTimer_publish != null) {
                            myTimer_publish.cancel();
                            myTimer_publish = null;
                            startPublishingWithTimer(0);
                        }


                        //Clearing the list of previously available data from previous selected service.
                        driverMarkerDataHashMap.clear();


                        // Cached responses are replayed so the driver data is rebuilt for the new
                        // type after the map was cleared. The general response is applied only
                        // when no driver is on the way or arrived. The booking response is then
                        // preferred over the non-booking one.
                        if(!session.getPubnubResponse().equals("") && !session.isDriverOnWay() && !session.isDriverOnArrived())
                        methodAfterGettingResponse(session.getPubnubResponse());

                        if (!session.getBookingReponseFromPubnub().equals("")) {
                            methodAfterGettingResponse(session.getBookingReponseFromPubnub());
                        }
                        else {

                            if(!session.getPubnubResponseForNonbooking().equals(""))
                            {
                                methodAfterGettingResponse(session.getPubnubResponseForNonbooking());

                            }
                        }

                        int position = Integer.parseInt(tv_type_clicked_position.getText().toString());
                        clickedPos = position;

                        /**
                         * Count repeated taps on the same type; a tap on another type resets the count.
                         */

                        if (current_master_type_id.equals(tv_mastertype_id.getText().toString())) {
                            isTypeTapped++;
                        } else {
                            isTypeTapped = 1;
                        }

                        if (isTypeTapped == 1) {

                            if (filterResponse.getTypes() != null) {
                                if (!filterResponse.getTypes().get(position).getSurg_price().equals("")) {
                                    surgePrice = (filterResponse.getTypes().get(position).getSurg_price());
                                    subPrice = "";
                                } else if (!filterResponse.getTypes().get(position).getSub_price().equals("")) {
                                    subPrice = (filterResponse.getTypes().get(position).getSub_price());
                                    surgePrice = "";
                                } else {
                                    subPrice = surgePrice = "";
                                }


                                setServicesBar(position);
                            }


                        }

                        Utility.printLog("tapped the tab " + isTypeTapped);
                        if (isTypeTapped == 2) {
                            isTypeTapped = 1;
                        }

                        // Whatever this count is, the first pass of the loop sets
                        // current_master_type_id to the tapped id. Any second pass therefore takes
                        // the else branch and only logs.
                        int forLoopSize=2;

                        /***
                         * If the marker of this type has not been plotted yet then forLoopSize=2, otherwise
                         * forLoopSize=1.
                         */

                        if(markerPlotingFirstTime.get(Integer.parseInt(tv_type_clicked_position.getText().toString()))){
                            markerPlotingFirstTime.add(Integer.parseInt(tv_type_clicked_position.getText().toString()), false);
                        }
                        else{
                            forLoopSize=1;
                        }

                        /******* UnPlot previous selected type car  *************/
                        if (typeSize > 0) {
                            for (int i = 0; i < typeSize; i++) {
                                if (!tv_type_clicked_position.getText().toString().equals(i + "")) {
                                    plotImageForUnselectType(i);
                                }
                            }

                        }

                        for(int i= 0; i<forLoopSize; i++){
                            /****** do not take action if user tap the already selected car type *****/
                            if (!current_master_type_id.equals(tv_mastertype_id.getText().toString())) {
                                Utility.printLog("addScrollView clicked new item");

                                driverMarkerDataHashMap.clear();

                                try {
                                    if (googleMap != null) {
                                        // clear() removes every marker and shape from the map. The
                                        // pick and drop bounds are redrawn only on the
                                        // confirmation screen and only when all four coordinates
                                        // are set.
                                        googleMap.clear();
                                        if (from_latitude != null && from_longitude != null && to_latitude != null && to_longitude != null)
                                            if (VariableConstants.CONFIRMATION_CALLED) {
                                                Utility.printLog("bound calling method 1");
                                                setThePickDropPostionBound(200);
                                            }
                                    }
                                } catch (IllegalArgumentException e) {
                                    Utility.printLog("exception in catch for clearing google" + e);
                                }
                                Utility.printLog("googleMap.clear 4");
                                final String mastertype_id = tv_mastertype_id.getText().toString();
                                current_master_type_id = mastertype_id;
                                session.setCarTypeId(current_master_type_id);


                                finalType_name3.setTextColor(getResources().getColor(R.color.black));
                                finalTv_homepage_eta1.setTextColor(getResources().getColor(R.color.black));
                                // Saving the position lets a later rebuild of the bar reselect
                                // this type.
                                VariableConstants.TYPE = tv_type_clicked_position.getText().toString();

                                plotImageForType(tv_type_clicked_position.getText().toString());

                                // This relies on getMasArr() being in the same order as
                                // getTypes(), since the same position indexes both lists.
                                if (filterResponse.getTypes() != null && filterResponse.getTypes().size() > 0)
                                    Car_Type_Id = (filterResponse.getMasArr().get(Integer.parseInt(tv_type_clicked_position.getText().toString()))).getTid();
                                try {
                                    // On a matching tid this assigns the same value as the line
                                    // above. An exception here is only logged.
                                    for (int carTypeIndex = 0; carTypeIndex < filterResponse.getMasArr().size(); carTypeIndex++) {
                                        if ((filterResponse.getMasArr().get(carTypeIndex)).getTid().equals(mastertype_id)) {

                                            Utility.printLog("clearing the list 1");
                                            Car_Type_Id = (filterResponse.getMasArr().get(Integer.parseInt(tv_type_clicked_position.getText().toString()))).getTid();
                                        }
                                    }
                                } catch (Exception e) {
                                    Utility.printLog("exception=" + e);
                                    e.printStackTrace();
                                }

                            }
                            else{
                                Utility.printLog("sView clicked selected item");
                            }
                        }

                    }
                });
            }
        }
        /*** For Arabic, scroll the type bar to its right end. */

        if (session.getLanguageCode().equals("ar")) {
            // Posting defers the scroll until after layout, when the bar's full width is known.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            });

        }


    }

    /**
     * Calculates the ETA using the HERE routing API.
     */

    private void getETAHomePageHereAPI() {
        // The route request is made only after the Now button; otherwise only the booking view is
        // set up.
        if (!isNow_button_clicked) {
            setUpBookingView();

        } else {

            // waypoint0 is the origin and waypoint1 the current location. %3B and %3A are
            // URL-encoded ';' and ':', which gives "fastest;car;traffic:enabled".
            String url = "https://route.api.here.com/routing/7.2/calculateroute.json?" +
                         "waypoint0=" + originLatlongs + "&waypoint1=" + currentLatitude + "," + currentLongitude + "&mode=fastest" +
                         "%3Bcar%3Btraffic%3Aenabled&app_id=YOUR_HERE_APP_ID&app_code=YOUR_HERE_APP_CODE&departure=now";

            // Credentials are masked in the log.
            Utility.printLog(url.replaceAll("app_code=[^&]*", "app_code=****"));
            OkHttpRequest.doJsonRequest(url, new OkHttpRequest.JsonRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {

                        try {
                            Utility.printLog("Distance matrix call executed for here API");
                            JSONObject jsonObject = new JSONObject(result);

                            // Only the first route's summary is used, and travelTime is in
                            // seconds. Integer division rounds down: 150 s gives 2 min. Anything
                            // under 60 s gives 0, which is raised to 1 so the title never shows 0.
                            JSONObject getJsonResponseObject = jsonObject.getJSONObject("response").getJSONArray("route").getJSONObject(0);
                            JSONObject getJsonSummayObject = getJsonResponseObject.getJSONObject("summary");

                            String travelTime = getJsonSummayObject.getString("travelTime");
                            durationOnTheWay = Integer.parseInt(travelTime);
                            durationOnTheWay = durationOnTheWay / 60;
                            if (durationOnTheWay == 0) {
                                durationOnTheWay = 1;
                            }

                            Utility.printLog("home page distance_matrix_android_here_api travelTime = "+travelTime+" and durationOnTheWay =  "+durationOnTheWay+" and driver lat-long = "+
                            driverCompareLat+","+driverCompareLong+" and drop point = "+distanceMatrixLat+","+distanceMatrixLong);

                                    // After the trip has begun the title shows the drop-off time;
                                    // before that it shows the pickup time.
                                    if (session.isTripBegin()) {
                                        // The "mins" string is used only above 10; values from 1
                                        // to 10 use "min".
                                        if (durationOnTheWay > 10) {
                                            confirmation_title.setText(getString(R.string.drop_off) + " " + durationOnTheWay + " " + getString(R.string.mins));
                                        } else {
                                            confirmation_title.setText(getString(R.string.drop_off) + " " + durationOnTheWay + " " + getString(R.string.min));
                                        }

                                    } else {
                                        if (durationOnTheWay > 10) {
                                            confirmation_title.setText(getString(R.string.pick) + " " + durationOnTheWay + " " + getString(R.string.mins));
                                        } else {
                                            confirmation_title.setText(getString(R.string.pick) + " " + durationOnTheWay + " " + getString(R.string.min));
                                        }
                                    }
                        } catch (Exception e) {
                            // Any parse failure falls back to getEtaHomePage and reports the event
                            // to the server. A null result does neither.
                            e.printStackTrace();
                            Utility.printLog("Distance matrix call executed for Google API distance_matrix_android_googleapi_crash1");
                            getEtaHomePage();
                            HomePageFragment.this.UpdateGoogleCallsOnServer("distance_matrix_android_googleapi_crash1", session.getBookingId());
                        }
                    }
                }
                @Override
                public void onError(String error) {
                    Utility.printLog("Here API error " + error);
                    Utility.printLog("Distance matrix call executed for Google API distance_matrix_android_googleapi_crash2");

                    // A request error takes the same fallback as a parse failure, under its own
                    // reported tag.
                    getEtaHomePage();
                    UpdateGoogleCallsOnServer("distance_matrix_android_googleapi_crash2",session.getBookingId());
                }
            });
        }
    }
}
