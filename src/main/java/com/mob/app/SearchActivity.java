/*
 * Builds the search filter screen: an age range from two spinners, the gender looked for, and a
 * location scope. onCreate restores earlier choices from several SharedPreferences files, each
 * named after its one key, and highlights the matching buttons. Button clicks update the fields
 * and swap backgrounds, and location clicks also save at once. Submit writes every choice back,
 * sets the searching flags, closes this screen and the running SearchListActivity, and starts a
 * fresh SearchListActivity with user_id.
 */
package com.mob.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsSpinner;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.mob.app.tools.GPSLocation;

public class SearchActivity extends Activity implements View.OnClickListener {
	private Button back,searchSubmit,searchMenBtn,searchWomenBtn,searchBothBtn,searchLocationNearMeBtn,searchLocationCityBtn;
	private View  searchLocationStateBtn,searchLocationCountryBtn,searchLocationWorldBtn;
	private AbsSpinner searchAgeFromSpinner,searchAgeToSpinner;
	private String  searchAgeFromStr,searchAgeToStr,searchLookingForStr="",searchLocationStr,
			searchCityLocationStr,searchStateLocationStr,searchCountryLocationStr,user_id;
	private GPSLocation gpsLocation;
	private SharedPreferences.Editor editor;
	private SharedPreferences pref;
	private ArrayAdapter<String> adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting value for the age list; each loop pass stores it as text and then bumps it, so
		// index 0 holds "18" and index 102 holds "120".
		int age=18;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_page);
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		gpsLocation = new GPSLocation(locationManager);
		Bundle extra=getIntent().getExtras();
		// The id from the launching intent is only kept here and forwarded in the extras of the
		// new SearchListActivity on submit.
		user_id=extra.getString("user_id");
		// Ages 18 to 120 for the age spinners
		String ageArray[]=new String[103];
		for(int i=0;i<ageArray.length;i++)
		{
			
			ageArray[i]=String.valueOf(age);
			age++;
		}
		// One adapter backs both spinners, so both offer the same list, and getPosition on it maps
		// saved strings back to positions.
		adapter=new ArrayAdapter<String>(this,R.layout.spinner_item,ageArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		//Buttons
		back=(Button)findViewById(R.id.BackOnSearchBtn);
		// setOnClickListener also makes a view clickable, which is why the city, state and country
		// buttons are only made unclickable further down, after their listeners are set.
		back.setOnClickListener(this);
		searchSubmit=(Button)findViewById(R.id.SearchSubmitBtn);
		searchSubmit.setOnClickListener(this);
		searchMenBtn=(Button)findViewById(R.id.SearchMenLookingForBtn);
		searchMenBtn.setOnClickListener(this);
		searchWomenBtn=(Button)findViewById(R.id.SearchWomenLookingForBtn);
		searchWomenBtn.setOnClickListener(this);
		searchBothBtn=(Button)findViewById(R.id.SearchBothLookingForBtn);
		searchBothBtn.setOnClickListener(this);

		searchLocationNearMeBtn=(Button)findViewById(R.id.SearchLocationNearMeBtn);
		searchLocationNearMeBtn.setOnClickListener(this);
		searchLocationCityBtn=(Button)findViewById(R.id.SearchLocationCityBtn);
		searchLocationCityBtn.setOnClickListener(this);
		searchLocationStateBtn=(Button)findViewById(R.id.SearchLocationStateBtn);
		searchLocationStateBtn.setOnClickListener(this);
		searchLocationCountryBtn=(Button)findViewById(R.id.SearchLocationCountryBtn);
		searchLocationCountryBtn.setOnClickListener(this);
		searchLocationWorldBtn=(Button)findViewById(R.id.SearchLocationWorldBtn);
		searchLocationWorldBtn.setOnClickListener(this);

		//SPINNER
		searchAgeFromSpinner=(Spinner)findViewById(R.id.SearchAgeFromSpinner);
		searchAgeFromSpinner.setAdapter(adapter);
		searchAgeToSpinner=(Spinner)findViewById(R.id.SearchAgeToSpinner);
		searchAgeToSpinner.setAdapter(adapter);
	
								// Fill-Up
		//age
		pref = getSharedPreferences("searchAgeFrom",MODE_PRIVATE);
		searchAgeFromStr = pref.getString("searchAgeFrom", "");
		// ArrayAdapter.getPosition returns -1 for an item not in the list, which is what the empty
		// default gives when no age has been saved yet.
		int from_pos = adapter.getPosition(searchAgeFromStr);
		searchAgeFromSpinner.setSelection(from_pos);
		pref = getSharedPreferences("searchAgeTo",MODE_PRIVATE);
		searchAgeToStr = pref.getString("searchAgeTo", "");
		int to_pos=adapter.getPosition(searchAgeToStr);
		searchAgeToSpinner.setSelection(to_pos);
		//location
		pref = getSharedPreferences("searchLocation",MODE_PRIVATE);
		// Seeds the current location choice from the saved one, so a submit without touching any
		// location button writes the earlier choice again.
		searchLocationStr = pref.getString("searchLocation", "");
		System.out.println("searchLocationStr--"+searchLocationStr);
		pref = getSharedPreferences("city",MODE_PRIVATE);
		searchCityLocationStr = pref.getString("city", "");
		System.out.println("searchCityLocationStr--"+searchCityLocationStr);
		// With no stored city the city button is greyed and made unclickable; the same rule
		// follows for state and country.
		if(searchCityLocationStr.equalsIgnoreCase("")){
			searchLocationCityBtn.setBackgroundResource(R.drawable.city_deselect);
			searchLocationCityBtn.setClickable(false);
		}
		pref = getSharedPreferences("state",MODE_PRIVATE);
		searchStateLocationStr = pref.getString("state", "");
		System.out.println("searchStateLocationStr--"+searchStateLocationStr);
		if(searchStateLocationStr.equalsIgnoreCase("")){
			searchLocationStateBtn.setBackgroundResource(R.drawable.state_deselect);
			searchLocationStateBtn.setClickable(false);
		}
		pref = getSharedPreferences("country",MODE_PRIVATE);
		searchCountryLocationStr = pref.getString("country", "");
		System.out.println("searchCountryLocationStr--"+searchCountryLocationStr);
		if(searchCountryLocationStr.equalsIgnoreCase("")){
			 searchLocationCountryBtn.setBackgroundResource(R.drawable.country_deselect);
			 searchLocationCountryBtn.setClickable(false);
		}
		
		//lookingFor
		pref = getSharedPreferences("searchLookingFor",MODE_PRIVATE);
		searchLookingForStr = pref.getString("searchLookingFor", "");
		// Only the saved gender gets a selected background; the other two keep the layout's own
		// backgrounds, and an empty or unknown value highlights none.
		if (searchLookingForStr.equalsIgnoreCase("male")) {
			searchMenBtn.setBackgroundResource(R.drawable.men_select);
		} else if (searchLookingForStr.equalsIgnoreCase("female")) {
			searchWomenBtn.setBackgroundResource(R.drawable.women_select);
		} else if (searchLookingForStr.equalsIgnoreCase("both")) {
			searchBothBtn.setBackgroundResource(R.drawable.both_select);
		}
		// Highlighting reads the "Location" file, not "searchLocation". Location clicks update
		// only "searchLocation" right away, so after leaving without submitting, the highlight
		// shows the last submitted scope while searchLocationStr holds the last clicked one.
		pref = getSharedPreferences("Location",MODE_PRIVATE);
		String locationstr = pref.getString("Location", "");
		if (locationstr.equalsIgnoreCase("nearme")) {
			searchLocationNearMeBtn.setBackgroundResource(R.drawable.near_me_select);
		} else if (locationstr.equalsIgnoreCase("city")) {
			// This runs after the empty-city check, so a saved "city" choice gets the selected
			// background even if the button was greyed above, though it stays unclickable.
			searchLocationCityBtn.setBackgroundResource(R.drawable.city_select);
		}  else if (locationstr.equalsIgnoreCase("state")) {
			searchLocationStateBtn.setBackgroundResource(R.drawable.state_select);
		} else if (locationstr.equalsIgnoreCase("country")) {
			searchLocationCountryBtn.setBackgroundResource(R.drawable.country_select);
		} else if (locationstr.equalsIgnoreCase("world")) {
			searchLocationWorldBtn.setBackgroundResource(R.drawable.world_select);
		} 
	}

	/**
	 * Dispatches on the clicked view's id; gender buttons only change the field and backgrounds,
	 * location buttons also save their choice immediately, and submit persists everything and
	 * opens the results.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BackOnSearchBtn:
			back.setVisibility(View.INVISIBLE);
			finish();
			break;
		case R.id.SearchSubmitBtn:
			 // Spinner items are the age strings from the adapter, so these hold values such as
			 // "25".
			 searchAgeFromStr=searchAgeFromSpinner.getSelectedItem().toString();
			 searchAgeToStr=searchAgeToSpinner.getSelectedItem().toString();
			// The submit flag is stored as the string "true", not as a boolean.
			editor = getSharedPreferences("searchSubmit",MODE_PRIVATE).edit();
			editor.putString("searchSubmit","true");
			editor.commit();
			editor = getSharedPreferences("searchAgeFrom",MODE_PRIVATE).edit();
			editor.putString("searchAgeFrom",searchAgeFromStr);
			editor.commit();
			editor = getSharedPreferences("searchAgeTo",MODE_PRIVATE).edit();
			editor.putString("searchAgeTo",searchAgeToStr);
			editor.commit();
	
			editor = getSharedPreferences("searchLookingFor",MODE_PRIVATE).edit();
			editor.putString("searchLookingFor", searchLookingForStr);
			editor.commit();
		
			editor = getSharedPreferences("searchLocation",MODE_PRIVATE).edit();
			editor.putString("searchLocation", searchLocationStr);
			editor.commit();
			// The same value goes to both keys so the next onCreate highlights the scope that was
			// actually submitted.
			editor = getSharedPreferences("Location",MODE_PRIVATE).edit();
			editor.putString("Location", searchLocationStr);
			editor.commit();
			Intent i=new Intent(this, SearchListActivity.class);
			// finish only marks this activity to close; the rest of the case still runs, including
			// startActivity below.
			finish();
			Bundle extras = new Bundle();
			extras.putString("user_id", user_id);
			i.putExtras(extras);
			editor = getSharedPreferences("isSearching", MODE_PRIVATE).edit();
			editor.putBoolean("isSearching", true);
			editor.commit();
			// Closes the list screen held in SearchListActivity's static field so the new one
			// started next takes its place instead of stacking on it.
			SearchListActivity.activity.finish();
			startActivity(i);
			
			break;
		case R.id.SearchMenLookingForBtn:
			// Gender is kept only in the field until submit; exactly one of the three buttons is
			// drawn selected.
			searchLookingForStr="male";
			searchMenBtn.setBackgroundResource(R.drawable.men_select);
			searchWomenBtn.setBackgroundResource(R.drawable.women_deselect);
			searchBothBtn.setBackgroundResource(R.drawable.both_deselect);
			break;
		case R.id.SearchWomenLookingForBtn:
			searchLookingForStr="female";
			 searchMenBtn.setBackgroundResource(R.drawable.men_deselect);
			 searchWomenBtn.setBackgroundResource(R.drawable.women_select);
			 searchBothBtn.setBackgroundResource(R.drawable.both_deselect);
			break;
		case R.id.SearchBothLookingForBtn:
			searchLookingForStr="both";
			searchMenBtn.setBackgroundResource(R.drawable.men_deselect);
			searchWomenBtn.setBackgroundResource(R.drawable.women_deselect);
			searchBothBtn.setBackgroundResource(R.drawable.both_select);
			break;
		case R.id.SearchLocationNearMeBtn:
			searchLocationStr="nearme";
			searchLocationNearMeBtn.setBackgroundResource(R.drawable.near_me_select);
			searchLocationCityBtn.setBackgroundResource(R.drawable.city_deselect);
			searchLocationStateBtn.setBackgroundResource(R.drawable.state_deselect);
			searchLocationCountryBtn.setBackgroundResource(R.drawable.country_deselect);
			searchLocationWorldBtn.setBackgroundResource(R.drawable.world_deselect);
			// Saved right away, so the choice survives leaving the screen even without submit, and
			// the next onCreate reads it into searchLocationStr.
			editor = getSharedPreferences("searchLocation",MODE_PRIVATE).edit();
			editor.putString("searchLocation", searchLocationStr);
			editor.commit();
			
			break;
		case R.id.SearchLocationCityBtn:
			searchLocationStr="city";
			searchLocationNearMeBtn.setBackgroundResource(R.drawable.near_me_deselct);
			searchLocationCityBtn.setBackgroundResource(R.drawable.city_select);
			searchLocationStateBtn.setBackgroundResource(R.drawable.state_deselect);
			searchLocationCountryBtn.setBackgroundResource(R.drawable.country_deselect);
			searchLocationWorldBtn.setBackgroundResource(R.drawable.world_deselect);
			editor = getSharedPreferences("searchLocation",MODE_PRIVATE).edit();
			editor.putString("searchLocation", searchLocationStr);
			editor.commit();
			
			break;
		case R.id.SearchLocationStateBtn:
			searchLocationStr="state";
			searchLocationNearMeBtn.setBackgroundResource(R.drawable.near_me_deselct);
			searchLocationCityBtn.setBackgroundResource(R.drawable.city_deselect);
			searchLocationStateBtn.setBackgroundResource(R.drawable.state_select);
			searchLocationCountryBtn.setBackgroundResource(R.drawable.country_deselect);
			searchLocationWorldBtn.setBackgroundResource(R.drawable.world_deselect);
			editor = getSharedPreferences("searchLocation",MODE_PRIVATE).edit();
			editor.putString("searchLocation", searchLocationStr);
			editor.commit();
			break;
		case R.id.SearchLocationCountryBtn:
			searchLocationStr="country";
			searchLocationNearMeBtn.setBackgroundResource(R.drawable.near_me_deselct);
			searchLocationCityBtn.setBackgroundResource(R.drawable.city_deselect);
			searchLocationStateBtn.setBackgroundResource(R.drawable.state_deselect);
			searchLocationCountryBtn.setBackgroundResource(R.drawable.country_select);
			searchLocationWorldBtn.setBackgroundResource(R.drawable.world_deselect);
			editor = getSharedPreferences("searchLocation",MODE_PRIVATE).edit();
			editor.putString("searchLocation", searchLocationStr);
			editor.commit();
			break;
		case R.id.SearchLocationWorldBtn:
			searchLocationStr="world";
			searchLocationNearMeBtn.setBackgroundResource(R.drawable.near_me_deselct);
			searchLocationCityBtn.setBackgroundResource(R.drawable.city_deselect);
			searchLocationStateBtn.setBackgroundResource(R.drawable.state_deselect);
			searchLocationCountryBtn.setBackgroundResource(R.drawable.country_deselect);
			searchLocationWorldBtn.setBackgroundResource(R.drawable.world_select);
			editor = getSharedPreferences("searchLocation",MODE_PRIVATE).edit();
			editor.putString("searchLocation", searchLocationStr);
			editor.commit();
			break;
		
		}
	}

}
