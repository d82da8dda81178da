package com.teltelix.passenger.main;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pubnub.api.PubNub;
import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;
import com.dalvetra.utilities.DB_Fav_Locations;
import com.dalvetra.utilities.DatabasePickupHandler;
import com.dalvetra.utilities.HttpConnection;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.PathJSONParser;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

public class HomePageFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener, View.OnClickListener, GoogleMap.OnCameraIdleListener,
		GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback, LocationUtil.GetLocationListener,
		OnClickOfDoneButtonForService, OnClickOfDoneButtonForVehicle {
	private TextView current_address;
	private TextView current_address_for_confirmation, Appointment_location;
	private ImageView fav_icon;

	private ServicesDataClass defaultServiceDetails;

	private SessionManager session;
	List<DB_Fav_Locations> dbFavLocations = new ArrayList<DB_Fav_Locations>();
	private DatabasePickupHandler dbPickup;
	private String databaseId;
	private String to_latitude;

	private String mPICKUP_ADDRESS;
	public GoogleMap googleMap;
	private Geocoder geocoder;
	private PubNub pubnub;
	private int colourForPathPlot;
	private Polyline polylineFinal;
	private ArrayList<LatLng> pointsCordinatesPolyline = new ArrayList<LatLng>();
	List<List<HashMap<String, String>>> routesPolyline = null;
	int width;

	@Override
	public void location_Error(String s) {
	}

	/**
	 * Looks up a street address for a lat/lng pair off the UI thread and shows it as the pickup
	 * address, marking the favourite icon when the address matches a stored favourite.
	 */
	class BackgroundGetAddress extends AsyncTask<String, Void, String> {

		String lat, lng;
		List<Address> address;

		@Override
		protected String doInBackground(String... params) {
			// To get the current address in background
			try {
				// Expects params[0] as latitude and params[1] as longitude, both as decimal
				// strings.
				lat = params[0];
				lng = params[1];
				if ((lat != null) && (lng != null)) {
					// The Geocoder is kept in a field, so once created it is reused even if no
					// activity is attached later.
					if (getActivity() != null)
						geocoder = new Geocoder(getActivity());

					// Here 1 represent max location result to returned,
					// by documents it recommended 1 to 5
					if (geocoder != null) {
						// Requests at most one result. A parse failure of either string is not
						// caught here.
						address = geocoder.getFromLocation(Double.parseDouble(params[0]),Double.parseDouble(params[1]), 1);
					} else if (getActivity() != null && isAdded()) {
						Utility.printLog("is added in getting address "+ isAdded());
						if (Utility.isNetworkAvailable(getActivity())) {
							// With no Geocoder, falls back to geocoding over the network, called
							// from the background thread.
							getAddressGeocoding();
						} else
							Utility.showToast(getActivity(),getString(R.string.NOINTERNET));
					}
				}
			} catch (IOException e) {
				Utility.printLog("exception in getting address "+e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String status) {
			super.onPostExecute(status);
			// A null or empty result leads to the network geocoding fallback in the else branch
			// below.
			if (address != null && address.size() > 0) {
				// The displayed pickup address is replaced only while no destination latitude is
				// set.
				if (to_latitude==null) {
					current_address.setText(removeNullFromAddress(address.get(0).getAddressLine(0) + ", "+ address.get(0).getAddressLine(1)));
					current_address_for_confirmation.setText(removeNullFromAddress(address.get(0).getAddressLine(0) + ", "	+ address.get(0).getAddressLine(1)));
					mPICKUP_ADDRESS=current_address.getText().toString();
				}
				Utility.printLog("FAV ADDRESS robin:location"+mPICKUP_ADDRESS);
				// Favourites are matched to the pickup by exact string equality of the formatted
				// address, so any difference in punctuation or spacing counts as no match.
				dbFavLocations = dbPickup.getFavAddress();
				List<String> getFavAddress=new ArrayList<String>();
				for (int j = 0; j < dbFavLocations.size(); j++) {
					Utility.printLog("FAV ADDRESS FAV LOC stored pick location "+dbFavLocations.get(j).get_formattedAddress());
					getFavAddress.add(dbFavLocations.get(j).get_formattedAddress());
				}
				if (getFavAddress.contains(mPICKUP_ADDRESS)) {
					// Entries before the match set the default label, and the matching entry then
					// overrides it and stops the loop.
					for (int j = 0; j < getFavAddress.size(); j++) {
						if (mPICKUP_ADDRESS.equals(getFavAddress.get(j))) {
							if (getActivity() != null && isAdded()) {
								Utility.printLog("i am inside if for fav ");
								Appointment_location.setText(dbFavLocations.get(j).get_description());
								databaseId = dbFavLocations.get(j).getID();
								fav_icon.setSelected(true);
							}
							break;
						} else {
							if (getActivity() != null && isAdded()) {
								Utility.printLog("i am inside else for fav ");
								// A non-empty service id selects the home appointment label. A
								// null or empty id selects the generic one.
								if(defaultServiceDetails.getId()!=null && !defaultServiceDetails.getId().equals( "")){
									Appointment_location.setText(getResources().getString(R.string.appointment_loc_home));
								}else {
									Appointment_location.setText(getResources().getString(R.string.appointment_loc));
								}
								fav_icon.setSelected(false);
							}
						}
					}
				}else{
					if (getActivity() != null && isAdded()) {
                        Log.d("onPostExecute: ","defaultServiceDetails");
						if(defaultServiceDetails.getId()!=null && !defaultServiceDetails.getId().equals( "")){
							Appointment_location.setText(getResources().getString(R.string.appointment_loc_home));
						}else {
							Appointment_location.setText(getResources().getString(R.string.appointment_loc));
						}
						fav_icon.setSelected(false);
					}
				}

			} else {
				// Means Lat Lng and Address are not match
				// So that for accurate data try to fetch address using geocoding
				if (getActivity() != null && isAdded()) {
					// The fallback runs on the UI thread because it may show a toast.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (Utility.isNetworkAvailable(getActivity()))
								getAddressGeocoding();
							else
								Utility.showToast(getActivity(),getString(R.string.NOINTERNET));

						}
					});
				}

			}
		}
	}

	class EtaThread extends Thread
	{					
		public void run() {
			getEta(getEtaUrl);
		}		

	};
	private String getEtaUrl="";
	class BackgroundSubscribeMyChannel extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Subscribes only when the session channel is not already subscribed, so repeated runs
			// do not add duplicate subscriptions.
			if (!pubnub.getSubscribedChannels().contains(
					session.getChannelName())) {
				pubnub.subscribe()
						.channels(
								Arrays.asList(session
										.getChannelName()))
						.withPresence().execute();
			}
			return null;
		}
	}
	private class PhoneCallListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

				}
			}
		/**
		 * A class to parse the route JSON into path points and draw it on the map
		 */
		class ParserTask extends
				AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

			// Parsing the data in non-ui thread
			@Override
			protected List<List<HashMap<String, String>>> doInBackground(
					String... jsonData) {

				// Any parse failure is swallowed and yields null, so no route is drawn.
				JSONObject jObject;
				List<List<HashMap<String, String>>> routes = null;

				try {
					jObject = new JSONObject(jsonData[0]);
					PathJSONParser parser = new PathJSONParser();
					routes = parser.parse(jObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return routes;
			}

			// Executes in UI thread, after the parsing process
			@Override
			protected void onPostExecute(
					List<List<HashMap<String, String>>> result) {

				// On empty input from ReadTask, JSONObject throws, the result is null and the
				// drawing step is skipped.
				Utility.printLog("HomePageFragment Driver on the way onPostExecute "+colourForPathPlot);
				routesPolyline = result;
				if (routesPolyline != null) {

					drawPolyLine(routesPolyline);

				}
				Log.d("", "Direction call executed");
			}

			private void drawPolyLine(
					List<List<HashMap<String, String>>> routesPolyline) {

				// Lines instance which is one of the Map Class instances
				// Lines for path.Set Width to the line.
				ArrayList<LatLng> points = null;
				// Stays null when there are no routes, which skips drawing.
				PolylineOptions lineOptions = null;

				// Traversing through all the routes
				for (int i = 0; i < routesPolyline.size(); i++) {
					points = new ArrayList<LatLng>();
					lineOptions = new PolylineOptions();

					// Fetching i-th route
					List<HashMap<String, String>> path = routesPolyline.get(i);

					// Fetching all the points in i-th route
					for (int j = 0; j < path.size(); j++) {
						HashMap<String, String> point = path.get(j);

						// Each point must hold numeric strings under "lat" and "lng".
						double lat = Double.parseDouble(point.get("lat"));
						double lng = Double.parseDouble(point.get("lng"));
						LatLng position = new LatLng(lat, lng);

						points.add(position);
					}

					// After the loop this holds only the last route's points.
					pointsCordinatesPolyline = points;
					// Adding all the points in the route to LineOptions
					lineOptions.addAll(points);
					// Only the last route's options survive the loop, and width 5 and black set
					// below replace this width and colourForPathPlot.
					lineOptions.width(8);
					lineOptions.geodesic(true);
					lineOptions.color(colourForPathPlot);

				}
                if (lineOptions != null) {
                    if (polylineFinal != null) {
                        // Removing the previous line first keeps at most one route polyline on the
                        // map.
                        polylineFinal.remove();
                    }
					polylineFinal = googleMap.addPolyline(lineOptions
							.width(5).color(
									Color.BLACK));

                }
			}

		}

		/**
		 * Downloads the route JSON and passes it to a new ParserTask.
		 */
		private class ReadTask extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... url) {
				// Any download error leaves this empty, so the parser gets "".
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

				ParserTask parserTask = new ParserTask();

				// Invokes the thread for parsing the JSON data
				parserTask.execute(result);

			}
		}

}
