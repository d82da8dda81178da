/*
 * Lets the user choose a pickup or drop-off address and returns it to the caller through setResult
 * with LATITUDE_SEARCH, LONGITUDE_SEARCH and SearchAddress extras. onCreate reads the chooser
 * extra, loads history and favourites from the matching local handlers, and builds two row lists:
 * favourites in ll_saved_address and recent addresses in ll_recent_address. Each keystroke starts
 * PlacesTask, which downloads autocomplete JSON and hands it to ParserTask(PLACES); that task
 * refills address_list and reference_id_list and puts search rows at the top of ll_recent_address.
 * Tapping a search row records clicked_index and runs DownloadTask, then
 * ParserTask(PLACES_DETAILS), which saves the address to history if it is new and finishes with
 * its coordinates. Favourites can be returned directly or deleted on the server and then locally,
 * and manual entry and favourite creation run as child activities handled in onActivityResult.
 */
package com.teltelix.passenger.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.dalvetra.utilities.DBLocations;
import com.dalvetra.utilities.DB_Fav_Locations;
import com.dalvetra.utilities.DatabaseDropHandler;
import com.dalvetra.utilities.DatabasePickupHandler;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.PlaceDetailsJSONParser;
import com.dalvetra.utilities.PlaceJSONParser;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAddressGooglePlacesActivity extends Activity {

/**
 * A new PlacesTask is created on every text change, so this field only ever refers to the latest
 * one.
 */
PlacesTask placesTask;
ParserTask parserTask;
	AutoCompleteTextView atvPlaces;
	 double currentLatitude,currentLongitude;
	/**
	 * Starts as the history addresses shown at launch; the details parser later appends history
	 * matches to it and checks it before inserting a new history row.
	 */
	private List<String> resultDataList = new ArrayList<String>();
	/**
	 * Taken from the chooser extra and compared with the Pickup and Dropoff strings to pick the
	 * tables; equals is called on it in onCreate, so callers must pass chooser.
	 */
	private String HintText;
	private DatabasePickupHandler dbPickup;
	private DatabaseDropHandler dbDrop;
	/**
	 * Non-favourite history rows; a history row built at index i reads its coordinates from the
	 * entry at index i here.
	 */
	private List<DBLocations> dbLocations;
	/**
	 * Favourites are always read from the pickup handler, in drop-off mode as well.
	 */
	private List<DB_Fav_Locations> dbFavLocations;
	private LinearLayout ll_recent_address,ll_saved_address;
	TextView title_recent_loc;
	private RelativeLayout saved_addr_layout;
	/**
	 * These two constants are used as switch case labels in the parser and download tasks, so they
	 * must stay compile-time constants.
	 */
	final int PLACES = 0;
	final int PLACES_DETAILS = 1;
	private DownloadTask placeDetailsDownloadTask;
	private ParserTask placeDetailsParserTask;
	private ParserTask placesParserTask;
	/**
	 * Kept parallel to address_list: entry i of each belongs to the same autocomplete prediction.
	 */
	private ArrayList<String> reference_id_list=new ArrayList<String>();
	private ArrayList<String> address_list=new ArrayList<String>();
	/**
	 * Set by a row tap and read later, when the details parser finishes, to know which prediction
	 * was chosen; it is static, so it is shared by every instance of the activity.
	 */
	private static int clicked_index;
	
	
	private SessionManager sessionManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, or Android rejects the feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_gplaces_activity);
		sessionManager = new SessionManager(this);
		
		Utility.setLanguageSupport(this);
		Utility.setStatusBarColor(this);
		

		
		atvPlaces = (AutoCompleteTextView) findViewById(R.id.atv_places);
		atvPlaces.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		ll_saved_address = (LinearLayout) findViewById(R.id.ll_saved_address);
		ll_recent_address = (LinearLayout) findViewById(R.id.ll_recent_address);
		
		RelativeLayout back_layout=(RelativeLayout) findViewById(R.id.back_layout);
		AppCompatImageView back_img=(AppCompatImageView) findViewById(R.id.back_img);
		TextView title_header=(TextView) findViewById(R.id.title);
		TextView fav_title=(TextView) findViewById(R.id.fav_title);
		title_recent_loc=(TextView) findViewById(R.id.title_recent_loc);
		TextView title_saved_addr=(TextView) findViewById(R.id.title_saved_addr);
		saved_addr_layout=(RelativeLayout) findViewById(R.id.saved_addr_layout);
		
		RelativeLayout manual_layout=(RelativeLayout) findViewById(R.id.manual_layout);
		
		
		//check the language
		SessionManager session = new SessionManager(this);
		// Arabic layouts mirror the back arrow horizontally so it points the right way in
		// right-to-left text.
		if(session.getLanguageCode().equals("ar")){
			back_img.setScaleX(-1);
		}
		// The custom typefaces are applied only for English; other languages keep the layout
		// fonts.
		if(session.getLanguageCode().equals("en")){
			Utility.setTypefaceMuliRegular(this, title_header);
			Utility.setTypefaceMuliRegular(this, fav_title);
			Utility.setTypefaceMuliRegular(this, atvPlaces);
			Utility.setTypefaceMuliBold(this, title_recent_loc);
			Utility.setTypefaceMuliBold(this, title_saved_addr);
		}
		
		title_header.setText(getResources().getString(R.string.str_enter_address));
		
		back_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out_left);
				
			}
		});
		
		back_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out_left);
				
			}
		});
		
		//open manual address activity
				manual_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent manual_address=new Intent(SearchAddressGooglePlacesActivity.this,ManualDropoffActivity.class);
						// The manual screen learns which kind of address to collect; its answer
						// comes back with request code 7861 and is forwarded in onActivityResult.
						if(HintText.equals(getResources().getString(R.string.Pickup))){
							manual_address.putExtra("address_type", "pickup");
						}else{
							manual_address.putExtra("address_type", "dropoff");
						}
						
						startActivityForResult(manual_address,7861);
						overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
					}
				});

		atvPlaces.setThreshold(0);

		// Missing CURR_LAT or CURR_LONG give 0.0 from Bundle.getDouble; these values become the
		// location bias of every autocomplete query.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			HintText = b.getString("chooser");
			currentLatitude=b.getDouble("CURR_LAT");
			currentLongitude=b.getDouble("CURR_LONG");
			Utility.printLog("current latlong in search  "+currentLatitude+" "+currentLongitude);
			
		}
		atvPlaces.setHint(HintText);
		// This call replaces the threshold of 0 set above, so the built-in dropdown waits for one
		// character; the visible result rows are built by the text watcher below.
		atvPlaces.setThreshold(1);
	
		

		// Pickup mode shows at most the first seven history entries: with ten stored rows, only
		// indexes 0 to 6 reach resultDataList.
		if (HintText.equals(getResources().getString(R.string.Pickup))) {
			
			dbPickup = new DatabasePickupHandler(
					SearchAddressGooglePlacesActivity.this);
			dbLocations = dbPickup.getNonfavAddress();
			dbFavLocations=dbPickup.getFavAddress();
		
			
			for (int i = 0; i < dbLocations.size(); i++) {
				if(i<7){
				resultDataList.add(dbLocations.get(i).getFormattedAddress());
				}
			}
			// The manual-entry row is made visible in both pickup and drop-off modes.
			manual_layout.setVisibility(View.VISIBLE);
			
			if(dbFavLocations.size()>0){
			Utility.printLog("ParserTask dbLocations saved size = "+ dbFavLocations.size());
			
			populateSavedAddress();
		
			}
			else{
				// With no favourites, the title_recent_loc heading is hidden.
				title_recent_loc.setVisibility(View.GONE);
			}
			
		} else if (HintText.equals(getResources().getString(R.string.Dropoff))) {
			// Drop-off history has no seven-entry cap; dbPickup is still created because
			// favourites and the text watcher's refresh both read from it.
			dbDrop = new DatabaseDropHandler(
				SearchAddressGooglePlacesActivity.this);
			
			dbPickup = new DatabasePickupHandler(
					SearchAddressGooglePlacesActivity.this);
		
			dbLocations = dbDrop.getNonFavAddressForDrop();
			manual_layout.setVisibility(View.VISIBLE);
			for (int i = 0; i < dbLocations.size(); i++) {
				Utility.printLog("ParserTask dbLocations size = "
						+ dbLocations.size() + " emlements "
						+ dbLocations.get(i).getFormattedAddress());
				resultDataList.add(dbLocations.get(i).getFormattedAddress());
			}
			dbFavLocations=dbPickup.getFavAddress();
			if(dbFavLocations.size()>0){
			Utility.printLog("ParserTask dbLocations saved size = "+ dbFavLocations.size());
			
			populateSavedAddress();
			
			}
			else{
				title_recent_loc.setVisibility(View.GONE);
			}
			
			
		}
		
		// History rows are built with isDbRecent true, so each gets the add-to-favourites arrow;
		// with no history the title_saved_addr heading is hidden.
		if(resultDataList.size()>0){
			Utility.printLog("ParserTask dbLocations size = "
					+ dbLocations.size());
			
			populateRecentAddress(resultDataList,true);
			
		}else{
			title_saved_addr.setVisibility(View.GONE);
		}
		
		
		// Earlier tasks are never cancelled, so each response that parses replaces the search rows
		// when it arrives. Clearing the field still sends a query, then restores the saved-address
		// section.
		atvPlaces.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				placesTask = new PlacesTask();
				placesTask.execute(s.toString());
				
				if(s.toString().length()>0){
					saved_addr_layout.setVisibility(View.GONE);
					title_saved_addr.setText(getResources().getString(R.string.Results));
				}else{
					saved_addr_layout.setVisibility(View.VISIBLE);
					title_saved_addr.setText(getResources().getString(R.string.enter_address_txt));
					//populate db saved locations
					dbFavLocations=dbPickup.getFavAddress();
					if(dbFavLocations.size()>0){
					Utility.printLog("ParserTask dbLocations saved size = "+ dbFavLocations.size());
					
					// The old favourite rows are removed first because populateSavedAddress only
					// appends.
					ll_saved_address.removeAllViews();
					populateSavedAddress();
					
					}
					else{
						title_recent_loc.setVisibility(View.GONE);
					}
					
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
				
			}
		});

	}


	/**
	 * Appends one row per favourite in dbFavLocations order; callers must empty ll_saved_address
	 * first or the rows are duplicated. Each row captures its index, so after the list changes the
	 * rows must be rebuilt to keep taps pointing at the right entry.
	 */
	private void populateSavedAddress() {
		
		LayoutInflater layoutInflater=LayoutInflater.from(SearchAddressGooglePlacesActivity.this);
		
		View view_saved_address;
		

		for (int i = 0; i < dbFavLocations.size(); i++) {

			view_saved_address = layoutInflater.inflate(R.layout.single_text_view_adapter, ll_saved_address, false);
			
			TextView txvFavAddress = (TextView) view_saved_address.findViewById(R.id.txv_address_item);
			TextView txvFavType=(TextView) view_saved_address.findViewById(R.id.txv_fav_type);
			AppCompatImageView img_arrow = (AppCompatImageView) view_saved_address.findViewById(R.id.img_fav_loc_arrow);
			LinearLayout fav_location_layout=(LinearLayout) view_saved_address.findViewById(R.id.favLocation_layout);
			RelativeLayout view_fav_layout=(RelativeLayout) view_saved_address.findViewById(R.id.relFavoriteLocations);
			
			img_arrow.setImageResource(R.drawable.ic_home_star_icon_on);
			
			txvFavAddress.setText(dbFavLocations.get(i).get_formattedAddress());
			txvFavType.setText(dbFavLocations.get(i).get_description());
			
			if(sessionManager.getLanguageCode().equals("en")){
			Utility.setTypefaceMuliRegular(this, txvFavAddress);
			Utility.setTypefaceMuliRegular(this, txvFavType);
			
			}
			
			final int finalI=i;
			// Tapping the text part returns the favourite's coordinates, address, name,
			// description and ID as the result and closes the screen.
			fav_location_layout.setOnClickListener(new  View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dbFavLocations.size()>0){
						Utility.printLog("clicked indez fav loc "+finalI);
						Intent returnIntet=new Intent();
						returnIntet.putExtra("LATITUDE_SEARCH",dbFavLocations.get(finalI).get_latitude());
						returnIntet.putExtra("LONGITUDE_SEARCH",dbFavLocations.get(finalI).getLongitude());
						returnIntet.putExtra("SearchAddress",dbFavLocations.get(finalI).getFormattedAddress());
						returnIntet.putExtra("ADDRESS_NAME",dbFavLocations.get(finalI).getAddressName());
						returnIntet.putExtra("DESCRIPTION", dbFavLocations.get(finalI).get_description());
						returnIntet.putExtra("ID", dbFavLocations.get(finalI).getID());
						setResult(RESULT_OK, returnIntet);
						finish();
						overridePendingTransition(R.anim.slide_in, R.anim.slide_out_left);
						}
				}
			});
			
			// The star area does not return the address; it asks to delete this favourite.
			view_fav_layout.setOnClickListener(new  View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//show alert for deleting fav address
					
					showAlertForDelete(finalI);
				}
			});

			ll_saved_address.addView(view_saved_address, i);
		}
	}
	
	
	/**
	 * Inserts one row per address at positions 0 to n-1, ahead of any rows already in
	 * ll_recent_address. With isDbRecent true a row is a history entry that resolves from
	 * dbLocations; with false it is an autocomplete prediction that needs a details download.
	 */
	private void populateRecentAddress(List<String> addressList,boolean isDbRecent) {
	LayoutInflater layoutInflater=LayoutInflater.from(SearchAddressGooglePlacesActivity.this);
		
		View view_recent_address;
		Utility.printLog("size of recent locations "+addressList.size()+" "+dbLocations.size());
		for (int i = 0; i < addressList.size(); i++) {

			view_recent_address = layoutInflater.inflate(R.layout.single_text_view_adapter, ll_recent_address, false);
			
			TextView txvpickup_Address = (TextView) view_recent_address.findViewById(R.id.txv_address_item);
			TextView txvDescription = (TextView) view_recent_address.findViewById(R.id.txv_fav_type);
			AppCompatImageView img_arrow = (AppCompatImageView) view_recent_address.findViewById(R.id.img_fav_loc_arrow);
			RelativeLayout arrow_layout=(RelativeLayout) view_recent_address.findViewById(R.id.relFavoriteLocations);
			LinearLayout fav_location_layout=(LinearLayout) view_recent_address.findViewById(R.id.favLocation_layout);
			
			if(isDbRecent){
				arrow_layout.setVisibility(View.VISIBLE);
			}else{
				arrow_layout.setVisibility(View.GONE);
				 
			}
			
			if(sessionManager.getLanguageCode().equals("en")){
			Utility.setTypefaceMuliRegular(this, txvpickup_Address);
			Utility.setTypefaceMuliRegular(this, txvDescription);
			
			}
			
			
			//set the address
			String []	addressname=addressList.get(i).split(",");
			img_arrow.setImageResource(R.drawable.fav_start_icon_selector);
			// The array is empty only when the text consists solely of commas, and then both text
			// views keep their layout defaults.
			if(addressname.length>0){
				String Address=addressname[0];
				String Description="";
				for(int k=1;k<addressname.length;k++){
					Description = Description+addressname[k];
					}
		
			txvpickup_Address.setText(Address);
			txvDescription.setText(Description);
		
			
			}
			
			final int finalI=i;
			// Opens the favourite editor for the history entry at the same index, with coordinates
			// parsed from its stored strings; the answer returns with request code 786.
			arrow_layout.setOnClickListener(new  View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent add_fav=new Intent(SearchAddressGooglePlacesActivity.this,FavAddressActivity.class);
					
					add_fav.putExtra("CURRENT_ADDRESS", dbLocations.get(finalI).getFormattedAddress());
					add_fav.putExtra("CURRENT_LAT", Double.parseDouble(dbLocations.get(finalI).getLatitude()));
					add_fav.putExtra("CURRENT_LONG", Double.parseDouble(dbLocations.get(finalI).getLongitude()));
					add_fav.putExtra("TYPE", "1");
					
					startActivityForResult(add_fav, 786);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			});
			
			fav_location_layout.setOnClickListener(new  View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Utility.printLog("clicked indez recent loc "+finalI);
					// Stored in the shared field because the details parser that uses it runs only
					// after the download finishes.
					clicked_index=finalI;
					placeDetailsDownloadTask = new DownloadTask(PLACES_DETAILS);
					
					// Getting place details from the reference
					if(!isDbRecent && reference_id_list.get(finalI)!=null)
					{
					
						
					String url = getPlaceDetailsUrl(reference_id_list.get(finalI));

					Utility.printLog("ParserTask url="+url);
					
					// Start downloading google place details data
					placeDetailsDownloadTask.execute(url);
					}
					else
					{
						//get it from db
						if(dbLocations.size()>0){
						Intent returnIntet=new Intent();
						returnIntet.putExtra("LATITUDE_SEARCH",dbLocations.get(finalI).getLatitude());
						returnIntet.putExtra("LONGITUDE_SEARCH",dbLocations.get(finalI).getLongitude());
						returnIntet.putExtra("SearchAddress",dbLocations.get(finalI).getFormattedAddress());
						returnIntet.putExtra("ADDRESS_NAME",dbLocations.get(finalI).getAddressName());
						
						setResult(RESULT_OK, returnIntet);
						finish();
					}
						
					}
					
					
				}
			});

			Utility.printLog("count to be added " + i);
			ll_recent_address.addView(view_recent_address, i);
		}
		
	}
	
	
	/** placesTask AsynTask Class **/
	private class PlacesTask extends AsyncTask<String, Void, String> {

		// Fetching places from google places api
		@Override
		protected String doInBackground(String... place) {
			// For storing data from web service
			String data = "";
			// The API key comes from the session each time a query is built.
			String key = "key=" + sessionManager.getServerKey();
			
			String input = "";
			try {
				input = "input=" + URLEncoder.encode(place[0], "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// place type to be searched
			String types = "establishment%7Cgeocode";

			String location="location="+currentLatitude+","+currentLongitude;
			String radius = "radius=500";
			String language="amplanguage=en";
			// Building the parameters to the web service
			String parameters = input+"&"+types+"&"+location+"&"+radius+"&"+language + "&" + key+"&"+"components=country:QA";

			// Output format
			String output = "json";

			// Building the url to the web service
			String url = getString(R.string.google_maps_host) + "maps/api/place/autocomplete/" + output + "?" + parameters;
			Utility.printLog("SearchAddressGooglePlacesActivity url = "+ url );
			try {
				// Fetching the data from web service in background
				data = downloadUrl(url);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}

			// On a failed download this is an empty string, which the parser cannot read as JSON,
			// so it yields null and the rows stay as they were.
			return data;
		}

		// Executed after the complete execution of doInBackground() method
		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread and starts a separate task for parsing, so both the network
			// read and the JSON parsing stay off the UI thread.
			super.onPostExecute(result);
			
			// Creating ParserTask
			parserTask = new ParserTask(PLACES);
				
			 // Starting Parsing the JSON string returned by Web Service
			parserTask.execute(result);
			
			

		}

	}

	/** Parser Task **/
	private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

		JSONObject jObject;
		
		// Type of parser
		int parserType = 0;

		/** Constructor **/
		ParserTask(int type) {
			this.parserType = type;
		}

		@Override
		protected List<HashMap<String, String>> doInBackground( String... jsonData) {

			List<HashMap<String, String>> results = null;

			try {
				if (jsonData[0] != null) {
					jObject = new JSONObject(jsonData[0]);
				
				switch (parserType) {
				case PLACES:
					PlaceJSONParser placeJsonParser = new PlaceJSONParser();
					// Getting the parsed data as a List construct
					results = placeJsonParser.parse(jObject);
					break;
				// As the last case it needs no break.
				case PLACES_DETAILS:
					PlaceDetailsJSONParser placeDetailsJsonParser = new PlaceDetailsJSONParser();
					// Getting the parsed data as a List construct
					results = placeDetailsJsonParser.parse(jObject);
				}
				}
			} catch (JSONException e) {
				Utility.printLog("ParserTask Exception: "+ e.toString());
			}
			return results;
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {
			
			switch (parserType) {
			case PLACES:

				if (result != null) {
					
					// Both lists are cleared and refilled in the same order, so index i in each
					// refers to the same prediction. The row tap handlers rely on that when they
					// use their captured index. The previous answer's rows (the first
					// address_list.size() rows) go first.
					ll_recent_address.removeViews(0, address_list.size());
					reference_id_list.clear();
					address_list.clear();
					
					for (int i = 0; i < result.size(); i++) {
						address_list
								.add(result.get(i).get("description"));

						reference_id_list.add(result.get(i).get("reference"));
					}

					// Rows are inserted at index i, ahead of the history rows in
					// ll_recent_address. Search rows pass false, so they get no add-to-favourites
					// arrow.
					populateRecentAddress(address_list, false);
					
				}

				break;
			case PLACES_DETAILS:
				
				
				Utility.printLog("ParserTask inside PLACES_DETAILS");
				
				// Coordinates come only from the first parsed entry, as strings converted to
				// double.
				if(result!=null && result.size()>0){
					
					Utility.printLog("ParserTask inside PLACES_DETAILS result.size()>0");
					
					
					double placeLatitude=Double.parseDouble(result.get(0).get("lat"));
					double placeLongitude=Double.parseDouble(result.get(0).get("lng"));
					
					// Both branches reload history and collect entries equal to the chosen address
					// into resultDataList; a new history row is inserted only if the address is
					// not already there, so choosing the same place twice stores it once.
					if (HintText.equals(getResources().getString(R.string.Pickup))) {
						dbLocations=dbPickup.getNonfavAddress();
						
						for (int i = 0; i < dbLocations.size(); i++) {
							if (address_list.get(clicked_index).equals(dbLocations.get(i).getFormattedAddress())) {
								resultDataList.add(dbLocations.get(i).getFormattedAddress());
							}
						}
						
						
						
						
						if (!resultDataList.contains(address_list.get(clicked_index))) {
							Utility.printLog("inside not contains ");

							dbPickup.addPickupLocation("", "",
									address_list.get(clicked_index), placeLatitude + "", placeLongitude + "","", "1");
						}
					} else if (HintText.equals(getResources().getString(R.string.Dropoff))) {

						dbLocations = dbDrop.getNonFavAddressForDrop();
						
						for (int i = 0; i < dbLocations.size(); i++) {
							if (address_list.get(clicked_index).equals(dbLocations.get(i).getFormattedAddress())) {
								resultDataList.add(dbLocations.get(i).getFormattedAddress());
							}
						}
						Utility.printLog("inside onItemClick DROP");
						
						if (!resultDataList.contains(address_list.get(clicked_index))) {
							dbDrop.addDropLocation("", address_list.get(clicked_index), placeLatitude + "", placeLongitude + "", "","1");
						}
					}
					// The details path returns coordinates as strings of the parsed doubles and an
					// empty ADDRESS_NAME.
					Intent returnIntet=new Intent();
					returnIntet.putExtra("SearchAddress", address_list.get(clicked_index));
					returnIntet.putExtra("ADDRESS_NAME", "");
					returnIntet.putExtra("LATITUDE_SEARCH", ""+placeLatitude);
					returnIntet.putExtra("LONGITUDE_SEARCH",""+placeLongitude );
					
					setResult(RESULT_OK, returnIntet);
					finish();
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out_left);
					
				}
				// Without details, the tapped search row is answered from history only when the
				// history entry at its index is the same address.
				else if(clicked_index<dbLocations.size() && dbLocations.get(clicked_index).getFormattedAddress().equals(address_list.get(clicked_index))){
					
					Utility.printLog("ParserTask inside PLACES_DETAILS dbLocations.size()>0");
					
					Utility.printLog("inside listResult size < 0");
					Utility.printLog("inside dbLocations PICKUP index="+clicked_index+"  "+dbLocations.get(clicked_index).getAddressName());

					
					
					Intent returnIntet=new Intent();
					returnIntet.putExtra("LATITUDE_SEARCH", dbLocations.get(clicked_index).getLatitude());
					returnIntet.putExtra("LONGITUDE_SEARCH", dbLocations.get(clicked_index).getLongitude());
					returnIntet.putExtra("SearchAddress", dbLocations.get(clicked_index).getFormattedAddress());
					returnIntet.putExtra("ADDRESS_NAME", dbLocations.get(clicked_index).getAddressName());
					
					setResult(RESULT_OK, returnIntet);
					finish();
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out_left);

					
					
				}
				break;
				}

		}
	}

	// //END OF PARSER TASK
	
	/** A class, to download Google Places **/

	private class DownloadTask extends AsyncTask<String, Void, String> {

		private int downloadType = 0;

		// Constructor
		DownloadTask(int type) {
			this.downloadType = type;
		}

		@Override
		protected String doInBackground(String... url) {
			String data = "";
			try {
				data = downloadUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			

			switch (downloadType) {
			case PLACES:
				// Creating ParserTask
				 placesParserTask = new ParserTask(PLACES);

				// Starting Parsing the JSON string returned by Web Service
				placesParserTask.execute(result);
				
				break;
			case PLACES_DETAILS:
				// Creating ParserTask
				 placeDetailsParserTask= new ParserTask(PLACES_DETAILS);

				// Starting Parsing the JSON string returned by Web Service
				placeDetailsParserTask.execute(result);
			}



		}
	}

	
	/**
	 * Builds the place-details request from a prediction's reference: for reference R and key K it
	 * gives the google_maps_host string followed by
	 * maps/api/place/details/json?reference=R&sensor=false&key=K.
	 */
	private String getPlaceDetailsUrl(String ref) {

		// reference of place
		
		
		String key = "key=" + sessionManager.getServerKey();

		String reference = "reference=" + ref;

		// Sensor disabled
		String sensor = "sensor=false";

		// Building the parameters to the web service
		String parameters = reference + "&" + sensor + "&" + key;

		// Output format
		String output = "json";

		// Building the url to the web service
		return getString(R.string.google_maps_host) + "maps/api/place/details/"
				+ output + "?" + parameters;
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 786 && resultCode == RESULT_OK)
		{
			String type = data.getStringExtra("TYPE");
			
			Utility.printLog("on activity result fav type "+type);
			if(type.equals("1"))
			{
				ll_saved_address.removeAllViews();
				// The list is replaced by the reload below in any case; clearing it first leaves
				// nothing of the old list behind.
				dbFavLocations.clear();
				dbFavLocations = dbPickup.getFavAddress();
				
				if(dbFavLocations.size()>0){
					Utility.printLog("ParserTask dbLocations saved size = "+ dbFavLocations.size());
					
					populateSavedAddress();
					
					}
					else{
						title_recent_loc.setVisibility(View.GONE);
					}
				
				
			}
			
			
		}
		
		if (requestCode == 7861 && resultCode == RESULT_OK)
		{
			Intent returnIntet=new Intent();
			returnIntet.putExtra("LATITUDE_SEARCH", data.getStringExtra("LATITUDE_SEARCH"));
			returnIntet.putExtra("LONGITUDE_SEARCH", data.getStringExtra("LONGITUDE_SEARCH"));
			returnIntet.putExtra("SearchAddress", data.getStringExtra("SearchAddress"));
			
			setResult(RESULT_OK, returnIntet);
			finish();
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out_left);
			
		}
	}

	
	/**
	 * Reads the whole response body line by line and joins the lines without separators, which is
	 * enough for JSON. Exceptions inside the try are swallowed, so a failed request returns an
	 * empty string.
	 */
	private String downloadUrl(String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);

			// Creating an http connection to communicate with url
			urlConnection = (HttpURLConnection) url.openConnection();

			// Connecting to url
			urlConnection.connect();

			// Reading data from url
			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(
					new InputStreamReader(iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch (Exception e) {
		} finally {
			// The stream and connection are released whether or not reading succeeded.
			iStream.close();
			urlConnection.disconnect();
		}
		return data;
	}
	
	
		
	/**
	 * Shows a two-button confirmation that cannot be dismissed by tapping outside; the no button
	 * only closes it and the yes button closes it and starts deleteAddress for this favourite
	 * position.
	 */
	private void showAlertForDelete(final int position){
		
		final Dialog dialog=Utility.showPopupWithTwoButtons(this);
		dialog.setCancelable(false);
		
		TextView title_text=(TextView) dialog.findViewById(R.id.txv_dy_dropdown_title);
		TextView message=(TextView) dialog.findViewById(R.id.txv_dy_tracking_text);
		TextView record1_text=(TextView) dialog.findViewById(R.id.txv_dy_record_5);
		TextView record2_text=(TextView) dialog.findViewById(R.id.txv_dy_record_6);

		title_text.setVisibility(View.GONE);
		record2_text.setText(getResources().getString(R.string.string_yes));
		record1_text.setText(getResources().getString(R.string.string_no));
		message.setText(getResources().getString(R.string.delete_fav_alert));
		
		
		
		record1_text.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		record2_text.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteAddress(position);
			}
		});
		
		dialog.show();
		
	}
	/**
	 * Posts action "2" with the favourite's ID and the session token, device ID and sid to the
	 * favourateAdresss endpoint, showing a blocking progress dialog until the reply arrives. The
	 * local row is deleted only when the server answers errFlag "0"; otherwise the server's errMsg
	 * is shown.
	 */
	private void deleteAddress(final int position){
		
		 SessionManager session=new SessionManager(this);
			
			final ProgressDialog dialog = Utility.GetProcessDialog(this);
			dialog.setCancelable(false);
			 dialog.show();
				JSONObject jsonParams = new JSONObject();
				try {
					jsonParams.put("ent_sess_token", session.getSessionToken());
					jsonParams.put("ent_dev_id", session.getDeviceId());
					jsonParams.put("ent_action", "2");
					jsonParams.put("ent_aid", dbFavLocations.get(position).getID());
					jsonParams.put("ent_sid", session.getSid());
					Utility.printLog("params to delete fav address  "+jsonParams);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				String url = getResources().getString(R.string.production_url)+"favourateAdresss";
				OkHttpRequestObject.postRequest(url, jsonParams,
						new OkHttpRequestObject.JsonRequestCallback() {
							@Override
							public void onSuccess(String response) {
								dialog.cancel();
								if (response != null) {
									Utility.printLog("resposne from delete address " + response);
									try {
											JSONObject jsonObject = new JSONObject(response);
											String errFlag=jsonObject.getString("errFlag");
											String errMsg=jsonObject.getString("errMsg");
											if(errFlag.equals("0")){
												// The success toast appears only when the local
												// delete reports at least one affected row.
												int result=dbPickup.favoriteDelete(dbFavLocations.get(position).getID());
												if(result>0){
													Utility.showToast(SearchAddressGooglePlacesActivity.this, getResources().getString(R.string.address_deleted));
												}
												
												//remove the address from the layout and update the size of list
												dbFavLocations.remove(position);
												//remove all the views in linear layout
												ll_saved_address.removeAllViews();
												//repopulate the list again
												populateSavedAddress();
												// When the last favourite is gone its heading is
												// hidden, matching the empty case in onCreate.
												if(dbFavLocations.size()==0){
													title_recent_loc.setVisibility(View.GONE);
												}
											}else{
												Utility.showToast(SearchAddressGooglePlacesActivity.this, errMsg);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
								} else {
									Utility.showToast(SearchAddressGooglePlacesActivity.this,getResources().getString(R.string.serverdown));
								}
							}
								
							@Override
							public void onError(String response) {
								dialog.cancel();
								Utility.printLog("on error for the login "+ response);
								Utility.showToast(SearchAddressGooglePlacesActivity.this,getResources().getString(R.string.serverdown));
							}
						});
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out_left);
	}
}
