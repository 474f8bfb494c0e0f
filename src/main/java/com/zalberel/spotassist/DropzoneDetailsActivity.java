/*
 * Shows one dropzone on a hybrid Google map, with a wind-sock marker and an optional
 * landing-corridor marker, and lists its details in read-only labels that a toggle swaps for
 * editable fields. onCreate wires the views and asks for the map. onMapReady then loads the
 * dropzone selected in UIFlowDelegate and hands it to setDropzone, which redraws the markers,
 * fills the labels and records currentDzId and currentDzManual. Leaving edit mode saves the edits
 * as a UserDropzone row when they differ from the stored record. deleteDropzone removes that user
 * row, or the manual dropzone, and falls back to the original record when one exists. setDropzone
 * and adjustDropzoneFieldsVisibility dereference mMap and dzMarker, so they rely on onMapReady
 * having run first.
 */
package com.zalberel.spotassist;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalberel.mobile.AnalyticsReporter;
import com.zalberel.spotassist.crossdata.WeatherRequester;
import com.zalberel.spotassist.db.DropzoneDbReader;
import com.zalberel.spotassist.json.Dropzone;
import com.zalberel.spotassist.json.UserDropzone;
import com.zalberel.spotassist.library.SpotassistAnalyticsHelper;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.db.IDropzoneDbReader;
import com.zalberel.spotassist.library.json.AltitudeUnitSystem;
import com.zalberel.spotassist.library.json.IDropzone;
import com.zalberel.spotassist.library.math.PatternStrategy;
import com.zalberel.spotassist.library.tools.LocalityTools;
import com.zalberel.spotassist.library.tools.UnitSystemTools;

import de.mrapp.android.dialog.MaterialDialog;

import java.util.List;

/**
 * An activity that displays detailed information about a single dropzone.
 */
public class DropzoneDetailsActivity extends AppCompatActivity implements
		GoogleMap.OnMarkerDragListener, OnMapReadyCallback {
	private static final String TAG = DropzoneDetailsActivity.class
			.getSimpleName();

	

	/**
	 * Read-mode labels, filled by setDropzone; each one has an edit-mode counterpart below, and
	 * adjustDropzoneFieldsVisibility shows exactly one of each pair.
	 */
	private TextView dzNameLabel;
	private TextView dzAddressLabel;
	private TextView dzElevationLabel;
	private TextView dzPatternStrategyLabel;
	private TextView dzPhoneLabel;
	private TextView dzEmailLabel;
	private TextView dzUrlLabel;

	/**
	 * Edit-mode inputs; editDropzone copies the label text into them on entering edit mode and
	 * reads them back on leaving it.
	 */
	private EditText dzNameEdit;
	private EditText dzAddressEdit;
	private EditText dzElevationEdit;
	private Spinner dzPatternStrategyEdit;
	private EditText dzPhoneEdit;
	private EditText dzEmailEdit;
	private EditText dzUrlEdit;

	private TextView editHint;
	private ToggleButton editDropzoneToggle;
	private Button deleteDropzoneButton;
	
	/**
	 * Used by editDropzone to fetch the stored record that supplies the fields the form cannot
	 * edit.
	 */
	protected IDropzoneDbReader dropzoneDbReader;
	
	/**
	 * Id of the dropzone on screen, set only by setDropzone; it is the key for every "dzid=?"
	 * query in edit, delete and save.
	 */
	private int currentDzId;
	/**
	 * True when the displayed dropzone is the manual one held by the drawing tools rather than a
	 * database row.
	 */
	private boolean currentDzManual;

	/**
	 * Replaced on each setDropzone; its position supplies the latitude and longitude saved by
	 * editDropzone, so dragging it in edit mode moves the dropzone.
	 */
	private Marker dzMarker;
	/**
	 * Flat, translucent marker rotated to the landing corridor; absent when the dropzone has a
	 * negative corridor.
	 */
	private Marker corridorMarker;
	/**
	 * Holds PatternStrategy titles in enum order, so looking up a title gives the matching spinner
	 * position.
	 */
	private ArrayAdapter<CharSequence> patternStrategyAdapter;

	private SearchView searchView;
	private Menu optionsMenu;

	/**
	 * Set in onMapReady; null until the map is ready.
	 */
	private GoogleMap mMap;
	
	

	/**
	 * Reports the screen as opened; onStop reports the close under the same screen name.
	 */
	@Override
	protected void onStart() {
        super.onStart();
        
        if (SpotassistAnalyticsHelper.getInstance().getLogReporter()!=null)
        	SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage(this.getClass().getName()+": onStart");
        AnalyticsReporter.getInstance(this).reportScreenOpen("Dropzone Details");
	}
	
	/**
	 * Points the weather requester's JSON tools and the products provider at this activity, since
	 * they take their context from the most recently resumed screen.
	 */
	public void onResume() {
		super.onResume();
		
		if (SpotassistAnalyticsHelper.getInstance().getLogReporter()!=null)
        	SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage(this.getClass().getName()+": onResume");
		((WeatherRequester)UIFlowDelegate.getInstance().getWeatherRequester()).getJsonTools().setContext(this);
		SpotassistApp.getInstance().getProductsProvider().setContext(this);
		
		setStatusActionButtonState();
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (SpotassistAnalyticsHelper.getInstance().getLogReporter()!=null)
        	SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage(this.getClass().getName()+": onStop");
		AnalyticsReporter.getInstance(this).reportScreenClose("Dropzone Details");

	}
	
	/**
	 * Map setup is the first point at which markers can be drawn, so the initial dropzone is shown
	 * here rather than in onCreate.
	 */
	@Override
	public void onMapReady(GoogleMap mMap) {
		this.mMap = mMap;
		
		mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		
		if (UIFlowDelegate.getInstance().getSelectedDropzone()!=null) {
			IDropzone selectedDzObj = UIFlowDelegate.getInstance().getSelectedDropzone();
			// A non-manual dropzone is re-read through findDropzone so that a saved user edit
			// overrides the in-memory copy; a manual one is shown as held.
			if ((selectedDzObj!=null) && !selectedDzObj.isManual())
				selectedDzObj = findDropzone(UIFlowDelegate.getInstance().getSelectedDropzone().getDz_id());
			// True animates the camera onto the dropzone on first display.
			setDropzone(selectedDzObj, true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (SpotassistAnalyticsHelper.getInstance().getLogReporter()!=null)
        	SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage(this.getClass().getName()+": onCreate");
		
        setContentView(R.layout.target_details);
        
        setTitle(getString(R.string.app_name)+" - Dropzone Details");

        dropzoneDbReader = new DropzoneDbReader();
	
		// Obtain the SupportMapFragment and get notified when the map is ready to be used.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.targetMapFragment);
		// Asynchronous; onMapReady is called later on this activity.
		mapFragment.getMapAsync(this);
		
		editHint = (TextView) findViewById(R.id.edit_mode_view);

		dzNameLabel = (TextView)findViewById(R.id.dz_name);
		dzAddressLabel = (TextView) findViewById(R.id.dz_address);
		dzElevationLabel = (TextView) findViewById(R.id.dz_elevation);
		dzPatternStrategyLabel = (TextView) findViewById(R.id.dz_pattern_strategy);
		dzPhoneLabel = (TextView) findViewById(R.id.dz_phone);
		dzEmailLabel = (TextView) findViewById(R.id.dz_email);
		dzUrlLabel = (TextView) findViewById(R.id.dz_url);
		
		dzNameEdit = (EditText)findViewById(R.id.dz_name_edit);
		dzAddressEdit = (EditText) findViewById(R.id.dz_address_edit);
		dzElevationEdit = (EditText) findViewById(R.id.dz_elevation_edit);
		dzPatternStrategyEdit = (Spinner) findViewById(R.id.dz_pattern_strategy_edit);
		
		// The spinner lists each PatternStrategy title in enum order; editDropzone maps a selected
		// title back to its enum name.
		PatternStrategy[] patterns = PatternStrategy.values();
		CharSequence[] strs = new CharSequence[patterns.length];
		int i = 0;
		for (PatternStrategy pattern : patterns)
			strs[i++] = pattern.getTitle();
		patternStrategyAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, strs);
		patternStrategyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dzPatternStrategyEdit.setAdapter(patternStrategyAdapter);
		dzPhoneEdit = (EditText) findViewById(R.id.dz_phone_edit);
		dzEmailEdit = (EditText) findViewById(R.id.dz_email_edit);
		dzUrlEdit = (EditText) findViewById(R.id.dz_url_edit);
		
		
		// Starts in read mode with the edit inputs hidden; setDropzone later applies the full
		// read-mode layout through adjustDropzoneFieldsVisibility.
		dzNameEdit.setVisibility(View.GONE);
		dzAddressEdit.setVisibility(View.GONE);
		dzElevationEdit.setVisibility(View.GONE);
		dzPhoneEdit.setVisibility(View.GONE);
		dzEmailEdit.setVisibility(View.GONE);
		dzUrlEdit.setVisibility(View.GONE);
		
		editDropzoneToggle = (ToggleButton) findViewById(R.id.edit_dz_toggle);
		
		// Disables the toggle while the name is empty, so edit mode cannot be left (and the
		// dropzone saved) with a blank name.
		dzNameEdit.addTextChangedListener(new TextWatcher() {
			  public void afterTextChanged(Editable s) {
			  }

			  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			  }

			  public void onTextChanged(CharSequence s, int start, int before, int count) {
			     System.out.println("");
			     editDropzoneToggle.setEnabled(!(TextUtils.isEmpty(s)));
			  }
			});

		
		deleteDropzoneButton = (Button) findViewById(R.id.delete_dz_button);
		
		// The home button is handled in onOptionsItemSelected as a back press.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (SpotassistAnalyticsHelper.getInstance().getLogReporter()!=null)
        	SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage(this.getClass().getName()+": onDestroy");
	}

	@Override
	public void onMarkerDrag(Marker marker) {
    	
    }

	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	/**
	 * Only logs the new position; the saved coordinates are read from dzMarker when edit mode is
	 * left.
	 */
	@Override
	public void onMarkerDragEnd(Marker marker) {
    	System.out.println(marker.getPosition().latitude+":"+marker.getPosition().longitude);
    }

	/**
	 * The toggle has already changed state when this runs, so unchecked means leaving edit mode
	 * (save) and checked means entering it (copy the labels into the inputs).
	 */
	public void editDropzone(View view) {
		boolean isChecked = editDropzoneToggle.isChecked();
		
		
		if (isChecked == false) {
			editHint.setVisibility(View.GONE);
			
			IDropzone thisDz = dropzoneDbReader.findDropzone(currentDzId);
			
			// The stored elevation is kept when the typed text cannot be parsed; it is 0 when no
			// stored record is found.
			double elevation = thisDz==null?0.0:thisDz.getDz_elevation_m();
			try {
				// strip the unit suffix and convert feet to meters
				String tmpVal = dzElevationEdit.getText().toString().toLowerCase();
				double tmpElevationM = 0.0;
				
				// indexOf > 0 strips a unit suffix only when something precedes it. For example,
				// "1500 ft" becomes "1500 ", then 1500, then 457.2 m in feet mode.
				if ((tmpVal.indexOf("ft")>0))
					tmpVal = tmpVal.split("ft")[0];
				if ((tmpVal.indexOf("m")>0))
					tmpVal = tmpVal.split("m")[0];
				tmpElevationM = Double.parseDouble(tmpVal.trim());
				// The number is read in the app's current altitude unit, whichever suffix was
				// typed, and feet are converted at 0.3048 m each.
				if (SpotassistApp.getInstance().getAltitudeUnitSystem()==AltitudeUnitSystem.ALTITUDE_FT)
					tmpElevationM = tmpElevationM * 0.3048;
				elevation = tmpElevationM;
			}
			catch (NumberFormatException ex) {
				
			}
			
			// Turns the spinner title back into the enum name; stays null if no title matches.
			String patternStrategy = null;
		    String selectedItemValue = dzPatternStrategyEdit.getSelectedItem().toString();
		    for (PatternStrategy strategy : PatternStrategy.values())
		        if (strategy.getTitle().equals(selectedItemValue)) {
		            patternStrategy = strategy.toString();
		            break;
		        }
			
			// Fields the form cannot edit come from the stored record. Without one, the corridor
			// is -1 (none) and the downwind, base and final legs default to 1000, 600 and 300 ft.
			UserDropzone newDz = new UserDropzone(currentDzId, dzNameEdit.getText().toString(), 
					dzMarker.getPosition().latitude, dzMarker.getPosition().longitude, 
					(thisDz!=null)?thisDz.getDz_ident():null,
					(thisDz!=null)?thisDz.getDz_location():null,
					dzAddressEdit.getText().toString(), dzPhoneEdit.getText().toString(), dzEmailEdit.getText().toString(), 
							dzUrlEdit.getText().toString(), elevation, (thisDz!=null)?thisDz.getDz_landing_corridor():-1, 
							patternStrategy, 
							(thisDz!=null)?thisDz.getDz_downwind_ft():1000, (thisDz!=null)?thisDz.getDz_base_ft():600, 
									(thisDz!=null)?thisDz.getDz_final_ft():300);
			
			// Saves only when something changed, so toggling without edits writes nothing.
			if (newDz.equals(thisDz) == false) {
				// Reuses the id of any existing user row for this dzid, so save updates that row
				// instead of adding a second one.
				List<UserDropzone> originalDzs = UserDropzone.find(UserDropzone.class, "dzid=?", Integer.valueOf(currentDzId).toString());
				if (originalDzs.size()>0)
					newDz.setId(originalDzs.get(0).getId());
				newDz.save();
				
				// Once a manual dropzone is saved as a user row, the drawing tools stop holding it
				// as manual.
				if (currentDzManual)
					UIFlowDelegate.getInstance().getDrawingTools().setManualDropzone(null);
				
				// Redraws the markers and labels from the saved values and returns the screen to
				// read mode.
				setDropzone(newDz, false);
				
				// Only the currently selected dropzone triggers a refresh elsewhere in the app.
				if ((UIFlowDelegate.getInstance().getSelectedDropzone()!=null) && (newDz.getDz_id() == UIFlowDelegate.getInstance().getSelectedDropzone().getDz_id()))
					UIFlowDelegate.getInstance().processDropzoneRefreshed(newDz);
				
				SpotassistAnalyticsHelper.getInstance().reportDropzoneEdited(newDz.getDz_name());
			}

		}
		else {
			dzNameEdit.setText(dzNameLabel.getText());
			dzAddressEdit.setText(dzAddressLabel.getText());
			dzElevationEdit.setText(dzElevationLabel.getText());
			int position = patternStrategyAdapter.getPosition(dzPatternStrategyLabel.getText());
			dzPatternStrategyEdit.setSelection(position);
			dzPhoneEdit.setText(dzPhoneLabel.getText());
			dzEmailEdit.setText(dzEmailLabel.getText());
			dzUrlEdit.setText(dzUrlLabel.getText());
		}
		
		// On the save path, setDropzone has already applied read mode; this call covers the cases
		// where nothing changed and where edit mode is entered.
		adjustDropzoneFieldsVisibility(isChecked);
	}
	
	/**
	 * The action is "Reset" when an original Dropzone row exists (removing the user edit reveals
	 * it) and "Delete" otherwise; the word replaces ACTION in the localized title and message.
	 */
	public void deleteDropzone(View v) {
		List<Dropzone> originalDzs = Dropzone.find(Dropzone.class, "dzid=?", Integer.valueOf(currentDzId).toString());
		
		String resetDelete = "Delete";
		if (originalDzs.size()>0)
			resetDelete = "Reset";

		MaterialDialog.Builder builder = new MaterialDialog.Builder(this, R.style.MaterialDialog_Light);
		
		builder.setTitle(LocalityTools.getLocalString("delete_dropzone_title").replace("ACTION", resetDelete))
		 .setMessage(LocalityTools.getLocalString("delete_dropzone_message").replace("ACTION", resetDelete))
		 .setPositiveButton(resetDelete, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A manual dropzone is released from the drawing tools;
									// otherwise the first user row for this id is deleted, and
									// deletedDz stays null if there is none.
									IDropzone deletedDz = null;
									if (currentDzManual) {
										deletedDz = UIFlowDelegate.getInstance().getDrawingTools().getManualDropzone();
										UIFlowDelegate.getInstance().getDrawingTools().setManualDropzone(null);
									}
									else {
										List<UserDropzone> userDzs = UserDropzone.find(UserDropzone.class, "dzid=?", Integer.valueOf(currentDzId).toString());
										if (userDzs.size()>0) {
											deletedDz = userDzs.get(0);
											((UserDropzone)deletedDz).delete();
										}
									}
									
									// Clears the selected METAR landing direction, since it
									// belonged to the removed dropzone.
									SpotassistApp.getInstance().setSelectedLandingDirectionMetarWind(-1);
									UIFlowDelegate.getInstance().processDropzoneDeleted(deletedDz);
									SpotassistAnalyticsHelper.getInstance().reportDropzoneDeleted(deletedDz.getDz_name());
									
						            // After a reset, the original record is shown; after a delete,
						            // nothing remains to show, so the screen closes.
						            if (originalDzs.size()>0)
										setDropzone(originalDzs.get(0), false);
						            else
						            	onBackPressed();
								}
							})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int id) {
		       
		            }
		        });
		builder.create().show();
	}
	
	/**
	 * True shows the inputs and hides the labels, false does the reverse; the marker is draggable
	 * only in edit mode.
	 */
	private void adjustDropzoneFieldsVisibility(boolean isChecked) {
		dzNameEdit.setVisibility(isChecked?View.VISIBLE:View.GONE);
		dzAddressEdit.setVisibility(isChecked?View.VISIBLE:View.GONE);
		dzElevationEdit.setVisibility(isChecked?View.VISIBLE:View.GONE);
		dzPatternStrategyEdit.setVisibility(isChecked?View.VISIBLE:View.GONE);
		dzPhoneEdit.setVisibility(isChecked?View.VISIBLE:View.GONE);
		dzEmailEdit.setVisibility(isChecked?View.VISIBLE:View.GONE);
		dzUrlEdit.setVisibility(isChecked?View.VISIBLE:View.GONE);
		
		dzNameLabel.setVisibility(isChecked?View.GONE:View.VISIBLE);
		dzAddressLabel.setVisibility(isChecked?View.GONE:View.VISIBLE);
		dzElevationLabel.setVisibility(isChecked?View.GONE:View.VISIBLE);
		dzPatternStrategyLabel.setVisibility(isChecked?View.GONE:View.VISIBLE);
		dzPhoneLabel.setVisibility(isChecked?View.GONE:View.VISIBLE);
		dzEmailLabel.setVisibility(isChecked?View.GONE:View.VISIBLE);
		dzUrlLabel.setVisibility(isChecked?View.GONE:View.VISIBLE);
		
		dzMarker.setDraggable(isChecked);
		if (isChecked)
			mMap.setOnMarkerDragListener(this);
		
		editHint.setVisibility(isChecked?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Rebuilds all map and label state for dz, resets the toggle to read mode and makes dz the
	 * app-wide selection if it is not already.
	 */
	private void setDropzone(IDropzone dz, boolean animateCamera) {
		LatLng dzPos = new LatLng(dz.getTargetLatLng().latitude, dz.getTargetLatLng().longitude);

		if (animateCamera) {
			// Zooms to 15.1 over 500 ms.
			CameraUpdate cameraUpdate = CameraUpdateFactory
	                .newLatLngZoom(dzPos, 15.1f);
			mMap.animateCamera(cameraUpdate, 500, null);
		}

		MarkerOptions dzMarkerOptions = (new MarkerOptions().position(new LatLng(dzPos.latitude, dzPos.longitude))
	            .title(dz.getDz_name()).snippet(dz.getDz_location()))
	            .draggable(false)
	            .icon(BitmapDescriptorFactory.fromResource(R.drawable.dropzone_sock));
		
		// Old markers are removed first so the map holds at most one dropzone marker and one
		// corridor marker.
		if (dzMarker!=null)
			dzMarker.remove();
		dzMarker = mMap.addMarker(dzMarkerOptions);
		
		if (corridorMarker!=null)
			corridorMarker.remove();
		// A negative corridor means none; otherwise the flat, centred icon is rotated by the
		// corridor value.
		if ((dz.getDz_landing_corridor()>=0)) {
			MarkerOptions corridorMarkerOptions = (new MarkerOptions().position(new LatLng(dzPos.latitude, dzPos.longitude)))
					.draggable(false)
			        .rotation(dz.getDz_landing_corridor())
			       	.flat(true)
			        .alpha(0.3f)
			       	.anchor(0.5f, 0.5f)
			        .icon(BitmapDescriptorFactory.fromResource(R.drawable.landing_corridor_white));
			
			corridorMarker = mMap.addMarker(corridorMarkerOptions);
		}
		
		currentDzId = dz.getDz_id();
		currentDzManual = dz.isManual();
		
		dzNameLabel.setText(dz.getDz_name());
		dzAddressLabel.setText(dz.getDz_address());
		Linkify.addLinks(dzAddressLabel, Linkify.MAP_ADDRESSES);
		// Elevation is stored in metres and formatted from feet, so 457.2 m is passed as about
		// 1500 ft.
		double altFt = dz.getDz_elevation_m() * 3.28084;
		dzElevationLabel.setText(UnitSystemTools.getAltitudeString(altFt, SpotassistApp.getInstance().getAltitudeUnitSystem()));
		PatternStrategy pattern = dz.getDz_pattern_strategy();
		// A missing pattern strategy shows the no-strategy title, so the spinner lookup in
		// editDropzone still finds a position.
		if (pattern==null)
			pattern = PatternStrategy.PATTERN_NO_STRATEGY;
		dzPatternStrategyLabel.setText(pattern.getTitle());
		dzPhoneLabel.setText(dz.getDz_phone());
		Linkify.addLinks(dzPhoneLabel, Linkify.PHONE_NUMBERS);
		dzEmailLabel.setText(dz.getDz_email());
		Linkify.addLinks(dzEmailLabel, Linkify.EMAIL_ADDRESSES);
		dzUrlLabel.setText(dz.getDz_url());
		Linkify.addLinks(dzUrlLabel, Linkify.WEB_URLS);
		
		editDropzoneToggle.setChecked(false);
		adjustDropzoneFieldsVisibility(false);
		
		// The delete button appears only for a user-edited or manual dropzone, and reads "Reset"
		// when an original record sits underneath.
		List<Dropzone> originalDzs = Dropzone.find(Dropzone.class, "dzid=?", Integer.valueOf(dz.getDz_id()).toString());
		List<UserDropzone> userDzs = UserDropzone.find(UserDropzone.class, "dzid=?", Integer.valueOf(dz.getDz_id()).toString());
		
		if ((userDzs.size()>0) || (dz.isManual())) {
			deleteDropzoneButton.setVisibility(View.VISIBLE);
			
			if (originalDzs.size()>0)
				deleteDropzoneButton.setText("Reset");
			else
				deleteDropzoneButton.setText("Delete");
		}
		else
			deleteDropzoneButton.setVisibility(View.GONE);
		
		// Keeps the global selection in sync without re-selecting an equal dropzone.
		if (dz.equals(UIFlowDelegate.getInstance().getSelectedDropzone())==false)
			UIFlowDelegate.getInstance().setSelectedDropzone(dz, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dropzone_details, menu);
		
		initSearch(menu);
		
		return true;
	}
	
	/**
	 * Binds the action-bar search view to this activity's searchable configuration, so suggestions
	 * come back through onNewIntent.
	 */
	protected void initSearch(Menu menu) {
		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
	    MenuItem searchItem = menu.findItem(R.id.action_search);
	    
	    searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
	    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		setStatusActionButtonState();
		
		return super.onPrepareOptionsMenu(menu);
    }

	@Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }
	
	private void handleIntent(Intent intent) {
		// Stays -1 unless a suggestion carries a third field, in which case nothing is shown.
		int dzId = -1;
		
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
        	String query = intent.getStringExtra(SearchManager.QUERY);
        	String extraData = null;
        	
        	if (query==null) {
            	extraData = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
        	}

            // handles a click on a search suggestion: "lat:lon[:dzId]"
            if (extraData != null) {
            	if (SpotassistAnalyticsHelper.getInstance().getLogReporter()!=null)
            		SpotassistAnalyticsHelper.getInstance().getLogReporter().logMessage("DropzoneDetailsActivity:handleIntent. extraData="+extraData);
            	
            	// Only the optional third field, the dropzone id, is used; a non-numeric latitude
            	// or longitude throws NumberFormatException.
            	String[] dzData = extraData.split(":");
            	
            	@SuppressWarnings("unused")
            	double lat = Double.parseDouble(dzData[0]);
            	@SuppressWarnings("unused")
            	double lon = Double.parseDouble(dzData[1]);
            	if (dzData.length>2)
            		dzId = Integer.parseInt(dzData[2]);       	
            }
        }
        
        // Shows the chosen dropzone with a camera animation, then clears and collapses the search
        // view.
        if (dzId>=0) {
        	IDropzone dz = findDropzone(dzId);
	        setDropzone(dz, true);
	        if (searchView!=null) {
				searchView.setQuery("", false);
				searchView.clearFocus();
				searchView.setIconified(true);
	        }
	        	
        }
    }
	
	private IDropzone findDropzone(int dzId) {
		// user-edited dropzones take precedence over the original ones
		IDropzone dz = null;
		
		// Returns the first matching row, or null when neither table holds the id.
		List<UserDropzone> userDzs = UserDropzone.find(UserDropzone.class, "dzid=?", Integer.valueOf(dzId).toString());
        if (userDzs.size()>0)
        	dz = userDzs.get(0);
        else {
        	List<Dropzone> originalDzs = Dropzone.find(Dropzone.class, "dzid=?", Integer.valueOf(dzId).toString());
        	if (originalDzs.size()>0)
        		dz = originalDzs.get(0);
        }
		
		return dz;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		
		// The action-bar home button behaves like the back button.
		case android.R.id.home:
			onBackPressed();
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void setStatusActionButtonState() {
	}
	
}
