package com.teltelix.passenger.main;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.ServicesClass;
import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;
import com.squareup.picasso.Picasso;
import com.dalvetra.utilities.BitmapCustomMarker;
import com.dalvetra.utilities.HttpConnection;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OkHttpRequest;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.PicassoMarker;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	/**
	 * Map screen fragment that tracks the assigned driver, draws the route and shows ETA text. The
	 * map, session, dialog and title fields are used without null checks, so they must be set
	 * before these methods run.
	 */
	public class HomePageFragment extends Fragment implements
			DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
			View.OnClickListener, GoogleMap.OnCameraIdleListener,
			GoogleMap.OnCameraMoveStartedListener,
			OnMapReadyCallback, LocationUtil.GetLocationListener, OnClickOfDoneButtonForService,
			OnClickOfDoneButtonForVehicle {

		public GoogleMap googleMap;
		private double currentLatitude;
		private double currentLongitude;
		private Marker dropMarker;
		private BitmapCustomMarker driverOnTheWAyCustomMarker;
		private PicassoMarker driverMarker;
		private Marker driverOnTheWayMarker;
		private Timer etaTimer;
		private double driverCarWidth, driverCarHeight;
		private int durationOnTheWay;
		private SessionManager session;
		private Polyline polylineFinal;
		private ProgressDialog dialogL;
		int width;
		private TextView confirmation_title;
		String distanceMatrixLat = "";
		String distanceMatrixLong = "";
		private ServicesDataClass defaultServiceDetails;
		private int colourForPathPlot;
		private ArrayList<LatLng> pointsCordinatesPolyline = new ArrayList<LatLng>();
		List<List<HashMap<String, String>>> routesPolyline = null;
		private String eta_latitude = "", eta_longitude = "";
		private Timer myTimer_publish;
		private double driverCompareLat = 0, driverCompareLong = 0;
		private String etaUrl = "";
		private ArrayMap<Integer, TextView> sEtaTvOfAllTheTypes = new ArrayMap<>();

		/**
		 * Any download error leaves the result empty. The result, empty or not, is always handed
		 * to a new ParserTask on the main thread.
		 */
		private class ReadTask extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... url) {
				String data = "";
				try {
					HttpConnection http = new HttpConnection();
					data = http.readUrl(url[0]);
				} catch (Exception e) {
				}
				return data;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				new ParserTask().execute(result);
			}
		}

	/**
	 * When no driver is on the way, every ETA label shows the no-driver text. Publishing starts
	 * only when no fare estimate has run and no publish timer exists, so it starts at most once.
	 */
	void setDriverAvailability() {
		if (!session.isDriverOnWay()) {
			for (int i = 0; i < sEtaTvOfAllTheTypes.size(); i++) {
				sEtaTvOfAllTheTypes.get(sEtaTvOfAllTheTypes.keyAt(i)).setText(getResources().getString(R.string.no_driver_available));
			}
		}

		if (!VariableConstants.FARE_ESTIMATE_CALLED) {
			if (myTimer_publish == null) {
				Utility.printLog("time published from setDriverAvailability");
				startPublishingWithTimer(0);
			}
		}
	}



	/**
	 * Copies four fields; defaultServiceDetails must already exist.
	 */
	private void setDefaulteService(ServicesClass items) {
		defaultServiceDetails.setServiceType(items.getService_type());
        defaultServiceDetails.setId(items.getId());
		defaultServiceDetails.setPrice(items.getPrice());
		defaultServiceDetails.setServiceName(items.getName());
	}



    /**
     * Driver status "6" targets the pickup point and "8" the drop-off point. Any other status
     * keeps the previous target. Status "7" only adds the drop marker and removes the route line.
     */
    private void plotCarImageWithTrack(String eta_latitude, String eta_longitude,String driverStatus) {

				Utility.printLog("inside the plotCarImageWithTrack");
						if (driverStatus.equals("6")) {
						distanceMatrixLat = session.getPickuplat();
						distanceMatrixLong = session.getPickuplng();
				} else if (driverStatus.equals("8")) {
				distanceMatrixLat = session.getDropofflat();
				distanceMatrixLong = session.getDropofflng();
				}

			try {
				String driverImage = session.getSelectedImage();
				// A car marker is added only when a selected image is stored. A bad coordinate
				// string is caught and printed here, but the parses further down are not guarded.
				if (!driverImage.equals("")) {
					LatLng gps = new LatLng(Double.parseDouble(eta_latitude), Double.parseDouble(eta_longitude));
					driverMarker = new PicassoMarker(googleMap
							.addMarker(new MarkerOptions().position(gps)), getActivity());
					// Use resize, to set size
					Picasso.with(getActivity()).load(R.drawable.isometriccar)
							.resize((int) (driverCarWidth * 0.7), (int) (driverCarHeight)).into(driverMarker);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

				// Only the first driver position is stored; later positions never replace it.
				if (session.getLat_DOW() == null || session.getLon_DOW() == null) {
				session.storeLat_DOW(eta_latitude);
				session.storeLon_DOW(eta_longitude);
				}

				if(driverStatus.equals("6") || driverStatus.equals("8")) {
				LatLng gps_drop;
				Utility.printLog("lat long from driver "+currentLatitude + " "
				+ currentLongitude+" pub "+eta_latitude + " " + eta_longitude);

				String url = "https://maps.googleapis.com/maps/api/distancematrix/json?origins="
				+eta_latitude + "," + eta_longitude + "&destinations="
                +distanceMatrixLat + "," + distanceMatrixLong + "&mode=driving&key="+session.getServerKey();

						// A zero latitude means no reference point yet. After that, the reference
						// moves only when the driver has gone more than 1000 m. A 600 m move keeps
						// the old point. The HERE request starts from this reference, so its
						// origin can lag the driver by up to 1 km.
						if (driverCompareLat == 0) {
								driverCompareLat = Double.parseDouble(eta_latitude);
								driverCompareLong = Double.parseDouble(eta_longitude);
						} else {
								double dis = Utility.distance(driverCompareLat, driverCompareLong, Double.parseDouble(eta_latitude), Double.parseDouble(eta_longitude), "meters");
								if (dis > 1000) // if driver move distance is
								// more than 1 km
								{
										driverCompareLat = Double.parseDouble(eta_latitude);
										driverCompareLong = Double.parseDouble(eta_longitude);
								}
						}

						// The timer task reads etaUrl on every run, so updating it here changes
						// the next request without rescheduling.
						this.eta_latitude = eta_latitude;
						this.eta_longitude = eta_longitude;
						etaUrl = url;

						if (getActivity() != null && isAdded()) {
							if(Utility.isNetworkAvailable(getActivity())) {
							// the API key is left out of the log
							Utility.printLog("On the way eta url  " + etaUrl.substring(0, etaUrl.indexOf("&key=")));

							// Only one ETA timer is created. Later calls take the else branch and
							// redraw the ETA marker. The first run is immediate, then it repeats
							// every getEtaIntervalForTracking() seconds, e.g. 10 gives 10000 ms.
							// Runs happen on the Timer thread.
							if (etaTimer == null) {
							Utility.printLog("DISPATCH timer null for on the way ");
							etaTimer = new Timer();
							TimerTask updateETA = new TimerTask() {
							@Override
							public void run() {
							System.out.println("ETA Timer executed");
							// "1" selects the Google distance matrix; any other value selects the
							// HERE API. Each call is reported to the server under its own label.
							if (session.getUseGoogleDistanceMatrixOption().equals("1")) {
							Utility.printLog("Distance matrix call executed for Google API distance_matrix_android_googleapi_crash3");
							getEta(etaUrl);
							UpdateGoogleCallsOnServer("distance_matrix_android_googleapi_crash3", session.getBookingId());
							} else {
							getETAHereAPI();
							UpdateGoogleCallsOnServer("distance_matrix_android_here_api", session.getBookingId());
							}
							}
							};
							etaTimer.schedule(updateETA, 0, session.getEtaIntervalForTracking() * 1000L);
							} else {
							// The ETA marker waits until a duration is known. It sits on the
							// target point, not on the driver. A duration of 5 is labelled
							// "5\nMin".
							if (durationOnTheWay > 0) {
							LatLng driverPointToRemove = new LatLng(Double.parseDouble(distanceMatrixLat), Double.parseDouble(distanceMatrixLong));
							driverOnTheWAyCustomMarker = new BitmapCustomMarker(getActivity(), durationOnTheWay + "\nMin");
							if (driverOnTheWAyCustomMarker.createBitmap() != null) {
							String tag;
							if (session.isTripBegin()) {
							tag = "DROP";
							} else {
							tag = "PICK";
							}
							driverOnTheWayMarker = googleMap
							.addMarker(new MarkerOptions()
							.position(driverPointToRemove).title(tag).flat(false)
							.icon(BitmapDescriptorFactory
							.fromBitmap(driverOnTheWAyCustomMarker.createBitmap())));
							}

							if (driverStatus.equals("8")) {
							if (dropMarker != null) {
							dropMarker.remove();
							}
							}
							if (driverStatus.equals("6") && session.getDropofflat() != null) {
							gps_drop = new LatLng(Double.parseDouble(session.getDropofflat()), Double.parseDouble(session.getDropofflng()));
							dropMarker = googleMap.addMarker(new MarkerOptions()
							.position(gps_drop)
							.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.home_markers_dropoff)));
							}
							}
							}
							} else
							{
									Utility.showToast(getActivity(), getString(R.string.no_network_available));
							}
						}
				} else if (driverStatus.equals("7") && googleMap != null && session.getDropofflat() != null) {
						LatLng gps_drop = new LatLng(Double.parseDouble(session.getDropofflat()), Double.parseDouble(session.getDropofflng()));
						dropMarker = googleMap.addMarker(new MarkerOptions()
								.position(gps_drop)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.home_markers_dropoff)));
				}

				if (!driverStatus.equals("7"))
				{
				Utility.printLog("inside the status !=7 ");
				// With a route already drawn, status "8" keeps it unchanged.
				if (pointsCordinatesPolyline.size() != 0) {
				if(driverStatus.equals("8")) {
						return;
				} else {
				String plotUrl = getMapsApiDirectionsFromTourl(eta_latitude,eta_longitude,"6");

				System.out.println(plotUrl);
						LatLng validateCurrentLatLng = new LatLng(
						Double.parseDouble(eta_latitude),
						Double.parseDouble(eta_longitude));
						boolean match = false;
						LatLng matchingPosition = null;
						ArrayList<LatLng> points = null;
						PolylineOptions lineOptions = null;
						// find the route point just before the first one within 200 m of the driver
						for (int i = 0; i < routesPolyline.size(); i++) {
						List<HashMap<String, String>> path = routesPolyline
						.get(i);
						for (int id = 0; id < path.size(); id++) {
						HashMap<String, String> point = path.get(id);

						double lat = Double.parseDouble(point.get("lat"));
						double lng = Double.parseDouble(point.get("lng"));
						LatLng position = new LatLng(lat, lng);
						double distanceBetSource = Utility.distance(
						validateCurrentLatLng.latitude,
						validateCurrentLatLng.longitude,
						position.latitude, position.longitude,
						"meters");
						// Takes the point one before the first point within 200 m of the driver,
						// or point 0 when that is index 0 or 1. For example, a hit at index 5
						// gives index 4. The break only leaves the inner loop, so a match in a
						// later route overwrites this one.
						if (distanceBetSource < 200) {
						id = id - 1;
						match = true;
						if (id > 0) {
						HashMap<String, String> LatLongofMatchPosition = path.get(id);
						matchingPosition = new LatLng(Double
						.parseDouble(LatLongofMatchPosition
						.get("lat")), Double
						.parseDouble(LatLongofMatchPosition
						.get("lng")));
						} else {
						HashMap<String, String> LatLongofMatchPosition = path.get(0);
						matchingPosition = new LatLng(Double
						.parseDouble(LatLongofMatchPosition
						.get("lat")), Double
						.parseDouble(LatLongofMatchPosition
						.get("lng")));
						}
						break;

						}

						}

				}

				// The old route is reused from the point after matchingPosition onward. With the
				// match at index 4, points 5 and later are drawn. first_coord is not reset per
				// route, and only the last route's lineOptions is kept.
				if (routesPolyline != null && match) {
				  boolean first_coord = false;
					points = new ArrayList<LatLng>();

					// traversing through routes
					for (int i = 0; i < routesPolyline.size(); i++) {
							points = new ArrayList<LatLng>();
							lineOptions = new PolylineOptions();

							// Fetching i-th route
							List<HashMap<String, String>> path = routesPolyline
									.get(i);

							// Fetching all the points in i-th route
							for (int j = 0; j < path.size(); j++) {
									HashMap<String, String> point = path.get(j);

									double lat = Double.parseDouble(point.get("lat"));
									double lng = Double.parseDouble(point.get("lng"));
									LatLng position = new LatLng(lat, lng);



							if (!first_coord) {
									if (position.equals(matchingPosition)) {
											first_coord = true;
									}
							} else {
									points.add(position);
							}
							}

							// Adding all the points in the route to LineOptions
							lineOptions.addAll(points);
							lineOptions.width(8);
							lineOptions.geodesic(true);
							lineOptions.color(colourForPathPlot);

					}

					// Drawing polyline in the Google Map
					if (lineOptions != null) {

							if (polylineFinal != null)
									polylineFinal.remove();

							// These calls override the width 8 and colourForPathPlot set in the
							// loop, so the line is drawn 5 wide in black.
							polylineFinal = googleMap.addPolyline(lineOptions
									.width(5).color(Color.BLACK));
					}
					Utility.printLog("distance_matrix_Using existing line for tracking");
				} else {
						// No route point lies within 200 m of the driver, so a fresh directions
						// request is made.
						String url = "";
						if (driverStatus.equals("8")) {
								Utility.printLog("inside the status ==8 ");
								if (session.isTripBegin()) {
									url = getMapsApiDirectionsFromTourl(eta_latitude,eta_longitude,"8");
								}
						} else {
								url = getMapsApiDirectionsFromTourl(eta_latitude,eta_longitude,"6");
						}
						Utility.printLog("getMapsApiDirectionsFromTourl =" + url);
						if (!url.equals("")) {
								ReadTask downloadTask = new ReadTask();
								downloadTask.execute(url);
						}
						Utility.printLog("distance_matrix_Using new line for tracking 1");
						UpdateGoogleCallsOnServer("distance_matrix_direction_call_android1", session.getBookingId());
				}
				}
				} else {
						// With no route drawn yet, status "8" requests nothing; other statuses
						// request a route toward the pickup.
						if (driverStatus.equals("8")) {
								return;
						}
						String url = getMapsApiDirectionsFromTourl(eta_latitude,eta_longitude,"6");
						Utility.printLog("getMapsApiDirectionsFromTourl =" + url);
						if (!url.equals("")) {
								ReadTask downloadTask = new ReadTask();
								downloadTask.execute(url);
						}
								Utility.printLog("distance_matrix_Using new line for tracking 2");
								UpdateGoogleCallsOnServer("distance_matrix_direction_call_android2", session.getBookingId());

						}

				} else {
				if (polylineFinal != null)
				polylineFinal.remove();
				}

				}

			/**
			 * Reports each maps API call to the server under the given label. The error callback
			 * dismisses dialogL, so it must be initialised before any report is sent.
			 */
			private void UpdateGoogleCallsOnServer(String url,String bookingId) {

			JSONObject jobj = new JSONObject();

			try {
					Utility utility = new Utility();
					String gmtTime = utility.getCurrentGmtTime();

					jobj.put("url", url);
					jobj.put("dev_type", "1");
					jobj.put("sid", session.getLoginId());
					jobj.put("mid", bookingId);
			} catch (JSONException e) {
					e.printStackTrace();
			}
			OkHttpRequestObject.postRequest(getString(R.string.BASE_URL_V3)+"updateGooogleCalls", jobj,
				new OkHttpRequestObject.JsonRequestCallback() {

						@Override
						public void onSuccess(String result) {
						

						}

						@Override
						public void onError(String error) {
								if (dialogL.isShowing()) {
										dialogL.dismiss();
								}
								Utility.printLog("on error for the login " + error);
								Utility.showToast(getActivity(),
												getString(R.string.no_network_available));
						}
				});
				
			}


		/**
		 * The origin is the 1 km reference point and the destination is the current
		 * distance-matrix target.
		 */
		private void getETAHereAPI() {
			currentLatitude = session.getCurrentLat();
			currentLongitude = session.getCurrentLong();

			final String hereAPiUrl = "https://route.api.here.com/routing/7.2/calculateroute.json?"
					+ "waypoint0="
					+ driverCompareLat
					+ ","
					+ driverCompareLong
					+ "&waypoint1="
					+ distanceMatrixLat
					+ ","
					+ distanceMatrixLong
					+ "&mode=fastest%3Bcar%3Btraffic%3Aenabled&app_id=YOUR_HERE_APP_ID&app_code=YOUR_HERE_APP_CODE&departure=now";


			// the app credentials are left out of the log
			Utility.printLog(hereAPiUrl.substring(0, hereAPiUrl.indexOf("&app_id=")));

			OkHttpRequest.doJsonRequest(hereAPiUrl, new OkHttpRequest.JsonRequestCallback() {
				@Override
				public void onSuccess(String result) {
					// A null result is ignored with no fallback request.
					if (result != null) {
						try {
							Utility.printLog("Distance matrix call executed for here API");
							JSONObject eta_time = new JSONObject(result);
							JSONArray Results = eta_time.getJSONObject("response").getJSONArray("route");
							JSONObject routes_Obj = Results.getJSONObject(0).getJSONObject("summary");
							String travelTime = routes_Obj.getString("travelTime");

							// travelTime is in seconds and is divided down to whole minutes: 150 s
							// gives 2. Anything under 60 s gives 0, which is raised to 1 so the
							// ETA marker, which needs a value above 0, still appears.
							durationOnTheWay = Integer.parseInt(travelTime) / 60;
							if(durationOnTheWay==0)
							{
								durationOnTheWay=1;
							}

							Utility.printLog("distance_matrix_android_here_api travelTime = "+travelTime+" and durationOnTheWay =  "+ durationOnTheWay+
									" and driver lat-long = "+ driverCompareLat +","+driverCompareLong+" and drop point = "+ distanceMatrixLat +","+distanceMatrixLong);

							if (session.isTripBegin()) {
								// Above 10 the longer "minutes" string is used, otherwise the
								// short "min" one.
								if (durationOnTheWay > 10) {
									confirmation_title.setText(getString(R.string.you_are_away_to_destination) + " "
											+ durationOnTheWay + " " + getString(R.string.minutes));
								} else {
									confirmation_title.setText(getString(R.string.you_are_away_to_destination) + " "
											+ durationOnTheWay + " " + getString(R.string.min));
								}
							} else {
								if (durationOnTheWay > 10) {
									confirmation_title
											.setText(getString(R.string.your_driver_will_arrive)
													+ " " + durationOnTheWay + " "
													+ getString(R.string.minutes));
								} else {
									confirmation_title
											.setText(getString(R.string.your_driver_will_arrive)
													+ " " + durationOnTheWay + " "
													+ getString(R.string.min));
								}
							}


						} catch (Exception e) {
							// A malformed HERE response falls back to the Google distance matrix
							// with the last etaUrl.
							e.printStackTrace();
							Utility.printLog("Distance matrix call executed for Google API distance_matrix_android_googleapi_crash1");
							getEta(etaUrl);
							UpdateGoogleCallsOnServer("distance_matrix_android_googleapi_crash1", session.getBookingId());


						}
					}
				}

				@Override
				public void onError(String error) {
					// A failed HERE request falls back the same way, under a different report
					// label.
					Utility.printLog("Here API error "+error);
					Utility.printLog("Distance matrix call executed for Google API distance_matrix_android_googleapi_crash2");
					getEta(etaUrl);
					UpdateGoogleCallsOnServer("distance_matrix_android_googleapi_crash2", session.getBookingId());

				}
			});

		}
}
