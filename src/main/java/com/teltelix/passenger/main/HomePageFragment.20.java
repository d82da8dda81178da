package com.teltelix.passenger.main;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.teltelix.passenger.R;
import com.teltelix.passenger.pojo.DriverMarkerData;
import com.teltelix.passenger.pojo.EtaPojo;
import com.teltelix.passenger.pubnu.pojo.PubnubResponseNew;
import com.squareup.picasso.Picasso;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OkHttpRequest;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.PicassoMarker;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * Implements the date, time, map camera, location and done-button listeners so that booking
 * screens, map events and ETA updates are all handled by this fragment.
 */
public class HomePageFragment extends Fragment implements
		DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener, View.OnClickListener, GoogleMap.OnCameraIdleListener,
		GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback, LocationUtil.GetLocationListener,OnClickOfDoneButtonForService
		,OnClickOfDoneButtonForVehicle{

	// for timer
	private  Timer myTimer_publish;
	private  SessionManager session;
	/**
	 * Size of a driver car icon; markers load the type's map icon resized to 1.5 times these
	 * values.
	 */
	private  double driverCarWidth = 0.0f, driverCarHeight = 0.0f;
	/**
	 * One entry per driver mid, holding that driver's map marker and the last position it was
	 * moved to, so the next update can animate from there.
	 */
	private ArrayMap<String, DriverMarkerData> driverMarkerDataHashMap= new ArrayMap<>();

	public GoogleMap googleMap;
	private PicassoMarker driverMarker;
	Location mCurrentLoc;

	/**
	 * Stays null until a later booking date is chosen; the confirmation check in getEta reads null
	 * as no date set.
	 */
	private String laterBookingDate = null;
	private boolean isNow_button_clicked = false;
	private ArrayList<String> nearestDrivers = new ArrayList<>();

	private TextView confirmation_title;
	/**
	 * Compared as a string with each type's tid; "-1" keeps driver markers from being drawn until
	 * a real type id is stored.
	 */
	private String current_master_type_id = "-1";
	private Button later_button, now_button;
	private int durationOnTheWay=0;
	private LinearLayout allTypeLinearLayout;
	private PubnubResponseNew filterResponse= new PubnubResponseNew();
	private String etaUrl="";
	/**
	 * The ETA text view of each vehicle type, keyed by type index. Entry i is read against row i
	 * of the distance matrix response, and its key also indexes getMasArr() and getTypes().
	 */
	private ArrayMap<Integer, TextView> sEtaTvOfAllTheTypes = new ArrayMap<>();

	/* GETTING ETA FOR THE DIFFERENT KIND OF TAXI TYPES IF LOCATIONS ARE GIVEN */

	public void getEta(String url) {
		Utility.printLog("Using new line for tracking with distance calculation");

		OkHttpRequest.doJsonRequest(url,new OkHttpRequest.JsonRequestCallback() {
			@Override
			public void onSuccess(String res) {
				Utility.printLog("successcallback for distancematrix "+url);
				// A null body is ignored, so labels and markers keep their previous state.
				if (res != null) {

					Gson gson = new Gson();
					final EtaPojo etaTimeDataDistanceDataFetch = gson.fromJson(res,EtaPojo.class);

					if(!session.isDriverOnWay() && !session.isTripBegin()){
						if (etaTimeDataDistanceDataFetch.getStatus().equals("OK")) {

							try {
								for (int i = 0; i < sEtaTvOfAllTheTypes.size(); i++) {
									// Rows with ZERO_RESULTS are skipped and leave that type's
									// label unchanged.
									if (!etaTimeDataDistanceDataFetch.getRows().get(i).getElements().get(0).getStatus().equals("ZERO_RESULTS")) {
									String etaTimeToBeChecked = etaTimeDataDistanceDataFetch.getRows().get(i).getElements().get(0).getDuration().getValue();
									// Integer division truncates seconds to whole minutes, for
									// example 119 s gives 1 and 59 s gives 0.
									int d = Integer.parseInt(etaTimeToBeChecked) / 60;
									Utility.printLog("eta time to be checked divided time " + d);

									if (isAdded()) {
									// An ETA of 0, or an empty threshold, falls through to the
									// else branch and is shown as available. Only a nonzero ETA
									// above the threshold counts as no driver.
									if (!(d == 0) && !(session.getEtaThreshold().equals("")) && (d > Integer.parseInt(session.getEtaThreshold()))) {

										int indexToClearEtaOfDrivers = 0;

										Utility.printLog("eta time to be checked else 3 ");

										// An empty TYPE means type index 0.
										if (!VariableConstants.TYPE.equals("")) {
											indexToClearEtaOfDrivers = Integer
													.parseInt(VariableConstants.TYPE);
										}
										Utility.printLog("eta text index clicked "
												+ indexToClearEtaOfDrivers);
										if (sEtaTvOfAllTheTypes.containsKey(indexToClearEtaOfDrivers)) {

											sEtaTvOfAllTheTypes.get(sEtaTvOfAllTheTypes.keyAt(i))
													.setText(getString(R.string.no_driver_text));
											if (sEtaTvOfAllTheTypes.keyAt(i).intValue() == indexToClearEtaOfDrivers) {
												Utility.printLog("eta text view after containsKey"+sEtaTvOfAllTheTypes.keyAt(indexToClearEtaOfDrivers));
												try{
												if(googleMap  != null){
													googleMap.clear();
												}

												}catch (IllegalArgumentException ex){
													Utility.printLog("exception  "+ex);

												}

												sEtaTvOfAllTheTypes.get(indexToClearEtaOfDrivers)
														.setText(getString(R.string.no_driver_text));

												nearestDrivers.clear();
												now_button.setTextColor(getResources().getColor(R.color.hpf_grey));
												now_button.setEnabled(false);
												((TextView) allTypeLinearLayout.getChildAt(i).findViewById(2131297019))
														.setText(getString(R.string.no_driver_text));
												if (VariableConstants.CONFIRMATION_CALLED) {

													// With later selected, now not selected and a date
													// already chosen, the confirmation screen is left
													// open.
													if (later_button.isSelected()
															&& !(now_button.isSelected() || laterBookingDate == null)) {

														/* DO NOTHING */
													} else {
														clearConfirmationScreen();
														Utility.showToast(getActivity(),
																getString(R.string.home_page_driver_not_available));
													}

												}

											}
										}

									} else {

										// A 0-minute ETA shows a fixed string resource instead of
										// "0 mins".
										if (d == 0) {
											sEtaTvOfAllTheTypes.get(sEtaTvOfAllTheTypes.keyAt(i)).setText(getResources().getString(2131689485));
										} else {
											sEtaTvOfAllTheTypes.get(sEtaTvOfAllTheTypes.keyAt(i)).setText(d + " " + getString(R.string.mins));
										}
										Utility.printLog("eta time to be checked else if 2 ");

										Utility.printLog("eta time current "+current_master_type_id+" "+filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getTid());

										// Markers are drawn only for the currently selected type,
										// and only when it has at least one driver.
										if(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getTid().equals(current_master_type_id) && filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().size() > 0){
											Utility.printLog("inside size is 0 ");
											nearestDrivers.clear();
											now_button.setTextColor(getResources().getColor(R.color.history_title_grey));
											now_button.setEnabled(true);
											now_button.setSelected(true);

// adding markers for near to me option available

										for(int j=0;j<filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().size();j++){

											if (googleMap != null) {
												Utility.printLog("TRACK inside size is bfbf ");

												LatLng driver_l_lat_lng = new LatLng(Double.parseDouble(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().get(j).getLt()), Double.parseDouble(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().get(j).getLg()));

												try {
													// A driver seen for the first time gets a new
													// marker. A known driver's marker is animated from
													// its stored position to the new one.
													if (!driverMarkerDataHashMap.containsKey(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().get(j).getMid())) {
														Utility.printLog("TRACK inside the not containsKey ");

														PicassoMarker driverMarker = new PicassoMarker(googleMap.addMarker(new MarkerOptions().position(driver_l_lat_lng)), HomePageFragment.this.getActivity());
														Picasso.with(HomePageFragment.this.getActivity()).load((filterResponse.getTypes().get(sEtaTvOfAllTheTypes.keyAt(i).intValue())).getMapIcon()).resize((int) (driverCarWidth * 1.5), (int) (driverCarHeight * 1.5)).into(driverMarker);

														DriverMarkerData driverMarkerData1 = new DriverMarkerData();
														driverMarkerData1.setDriverMarker(driverMarker);
														driverMarkerData1.setDriverLatLong(driver_l_lat_lng);

														driverMarkerDataHashMap.put(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().get(j).getMid(), driverMarkerData1);

													} else {

														Utility.printLog("TRACK inside the containsKey ");

														PicassoMarker markerDriver = driverMarkerDataHashMap.get(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().get(j).getMid()).getDriverMarker();

														Location endLocation = new Location("current_location");
														Location startLocation = new Location("previous_location");

														endLocation.setLatitude(driver_l_lat_lng.latitude);
														endLocation.setLongitude(driver_l_lat_lng.longitude);

														startLocation.setLatitude(driverMarkerDataHashMap.get(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().get(j).getMid()).getDriverLatLong().latitude);
														startLocation.setLongitude(driverMarkerDataHashMap.get(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().get(j).getMid()).getDriverLatLong().longitude);

														// then calculate the bearing of the two markers and set it to the map marker

														float bearing = startLocation.bearingTo(endLocation);

														Projection projection = googleMap.getProjection();
														final Location mCurrentLoc = endLocation;
														// The start point goes to screen coordinates and
														// back, which snaps it to the current projection.
														Point markerScreenPosition = projection.toScreenLocation(new LatLng(startLocation.getLatitude(), startLocation.getLongitude()));
														final LatLng startLatLng = projection.fromScreenLocation(markerScreenPosition);
														final long duration = 1000;

														final Handler handler = new Handler();
														final long start = SystemClock.uptimeMillis();
														final Interpolator interpolator = new LinearInterpolator();
														final float fBearing = bearing;
														final PicassoMarker driverMarker = markerDriver;
														// Moves the marker in a straight line over 1000 ms,
														// reposting every 16 ms until t reaches 1. Rotation
														// is set to the bearing from the old position to the
														// new one.
														handler.post(new Runnable() {
															@Override
															public void run() {

																Utility.printLog("TRACK marker inside run " + driverMarker);
																long elapsed = SystemClock.uptimeMillis() - start;
																float t = interpolator.getInterpolation((float) elapsed / duration);
																double lng = t * mCurrentLoc.getLongitude() + (1 - t) * startLatLng.longitude;
																double lat = t * mCurrentLoc.getLatitude() + (1 - t) * startLatLng.latitude;
																driverMarker.getmMarker().setPosition(new LatLng(lat, lng));
																driverMarker.getmMarker().setAnchor(0.5f, 0.5f);
																driverMarker.getmMarker().setRotation(fBearing);
																driverMarker.getmMarker().setFlat(true);
																Utility.printLog("TRACK marker inside setFlat " + driverMarker);
																if (t < 1.0) {
																	// Post again 16ms later.
																	handler.postDelayed(this, 16);
																}
															}
														});
														// The new position is stored so the next update
														// starts its animation from here.
														DriverMarkerData driverMarkerData1 = new DriverMarkerData();
														driverMarkerData1.setDriverMarker(markerDriver);
														driverMarkerData1.setDriverLatLong(driver_l_lat_lng);
														driverMarkerDataHashMap.put(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().get(j).getMid(), driverMarkerData1);

													}
												} catch (IllegalArgumentException ex) {
													Utility.printLog("TRACK exception in loading map image "+ex);
												}

											}

											// Mids gathered here are the ones kept by the removal
											// loop below, which depends on the clear() just before
											// this loop.
											nearestDrivers.add(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i).intValue()).getMas().get(j).getMid());
											Utility.printLog("driverMarkerDataHashMap drivrs "+   nearestDrivers.get(j));
										}

										// remove the markers of drivers that are no longer among the nearest ones
										Utility.printLog("driverMarkerDataHashMap size "+driverMarkerDataHashMap.size());
										for(int k=0;k<driverMarkerDataHashMap.size();k++){

											Utility.printLog("driverMarkerDataHashMap mid "+driverMarkerDataHashMap.keyAt(k));

											// ArrayMap.remove shifts later entries down, so k--
											// re-reads the same index instead of skipping the
											// entry that moved into it.
											if(!  nearestDrivers.contains(driverMarkerDataHashMap.keyAt(k))) {
												Utility.printLog("driverMarkerDataHashMap contains  ");

												// Assigns the field driverMarker, not the local
												// marker used in the loop above.
												driverMarker =driverMarkerDataHashMap.get(driverMarkerDataHashMap.keyAt(k)).getDriverMarker();
												if(driverMarker!= null){
													driverMarker.getmMarker().remove();
												}
												driverMarkerDataHashMap.remove(driverMarkerDataHashMap.keyAt(k));
												k--;

											}
										}
										}
									}
									}

									}
								}


							} catch (Exception e) {
								e.printStackTrace();
							}
							// Cleared after every OK response, including one that threw, so the
							// labels must be registered again before the next call.
							sEtaTvOfAllTheTypes.clear();
						} else {

							// Key rotation: drop the first stored key and use the next one. For
							// ["k1","k2","k3"] the server key becomes "k2" and ["k2","k3"] is
							// saved. When none remain, new keys are requested if online.
							Gson gson1 = new Gson();
							String serverkeyData = session.getGoogleMatrixData();
							String[] obj1 = gson1.fromJson(serverkeyData, String[].class);
							if (obj1.length > 0) {

								List<String> arrayList = new LinkedList<>(Arrays.asList(obj1));
								arrayList.remove(0);
								if (!arrayList.isEmpty()) {
									session.setServerKey(arrayList.get(0));
									String jsonKeysToBeSaved = gson1.toJson(arrayList);
									session.setGoogleMatrixData(jsonKeysToBeSaved);
								} else {
									if (Utility.isNetworkAvailable(getActivity())) {
										updateKeysIfExpired(2);
									} else if (isAdded() && getActivity() != null) {
										Utility.showToast(getActivity(), getString(R.string.add_normal_check_internet_connection));
									}
								}
								// The publish timer is cancelled and restarted with no delay so
								// the next request uses the rotated key.
								if (myTimer_publish != null) {
									myTimer_publish.cancel();
									myTimer_publish = null;
								}
								startPublishingWithTimer(0);
							} else {
								if (Utility.isNetworkAvailable(getActivity())) {
									updateKeysIfExpired(2);
								} else {
									Utility.showToast(getActivity(),
											getString(R.string.add_normal_check_internet_connection));
								}
							}
						}


						if (!isNow_button_clicked) {
							// Booking Service View
							setUpBookingView();
						} else {
							// Update ETA Navigation Bar
							updateETANavigationBar();
						}

					}else {
						if(isAdded()){
							if (etaTimeDataDistanceDataFetch.getStatus().equals("OK")) {
								if(!etaTimeDataDistanceDataFetch.getRows().get(0).getElements().get(0).getStatus().equals("ZERO_RESULTS")){
								String etaTimeToBeChecked = etaTimeDataDistanceDataFetch.getRows().get(0).getElements().get(0).getDuration().getValue();
								// Rounds to the nearest minute, so 90 s gives 2. A 0 result is
								// raised to 1 below so the title never reads 0.
								int d = (int) Math.round(Double.parseDouble(etaTimeToBeChecked) / 60.0);
								durationOnTheWay = d;
								Utility.printLog("Using new line for tracking with distance calculated "+durationOnTheWay);

								Utility.printLog("duration to be set on the pick marker "+d+" "+durationOnTheWay);

								if(durationOnTheWay == 0){
									durationOnTheWay = 1;
								}

								// The title view is only touched on the main thread.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {

										// A trip that has begun uses arriving_in; otherwise, with
										// the driver on the way, arriving_in_trip_begin is used.
										if(session.isTripBegin())
										{
											// More than 10 minutes uses min_desc; 10 or less uses
											// min.
											if(durationOnTheWay>10)
											confirmation_title.setText(getString(R.string.arriving_in)+" "+durationOnTheWay+" "+getString(R.string.min_desc));
											else
												confirmation_title.setText(getString(R.string.arriving_in)+" "+durationOnTheWay+" "+getString(R.string.min));

										}else {

											if(durationOnTheWay>10)
											confirmation_title.setText(getString(R.string.arriving_in_trip_begin)+" "+durationOnTheWay+" "+getString(R.string.min_desc));
											else
												confirmation_title.setText(getString(R.string.arriving_in_trip_begin)+" "+durationOnTheWay+" "+getString(R.string.min));

										}

									}
								});

								Double distanceCalculated = Double.parseDouble(etaTimeDataDistanceDataFetch.getRows().get(0).getElements().get(0).getDistance().getValue());


								}
							}else{
								// The stored ETA url is emptied before rotating to the next key.
								etaUrl="";
								Gson gson1 = new Gson();
								String serverkeyData = session.getGoogleMatrixData();
								String[] obj1 = gson1.fromJson(serverkeyData, String[].class);
								if(obj1.length>0) {
									List<String> arrayList = new LinkedList<>(Arrays.asList(obj1));
									arrayList.remove(0);
									if (!arrayList.isEmpty()) {
										session.setServerKey(arrayList.get(0));
										String jsonKeysToBeSaved=gson1.toJson(arrayList);
										session.setGoogleMatrixData(jsonKeysToBeSaved);
									}else {

										if (Utility.isNetworkAvailable(getActivity())) {
											updateKeysIfExpired(2);
										} else {
											Utility.showToast(getActivity(), getString(R.string.add_normal_check_internet_connection));
										}
									}
									if (myTimer_publish != null) {
										myTimer_publish.cancel();
										myTimer_publish = null;
									}
									if (myTimer_publish == null) {
										startPublishingWithTimer(0);
									}
								}else {
									if (Utility.isNetworkAvailable(getActivity())) {
										updateKeysIfExpired(2);
									} else {
										Utility.showToast(getActivity(), getString(R.string.add_normal_check_internet_connection));
									}
								}

							}
						}
					}


				}

			}

			@Override
			public void onError(String error) {
				// Errors are only logged; there is no retry here.
				if(isAdded()) {

					Utility.printLog("error in getting dist marix " + error);
				}
			}
		});

	}

}
