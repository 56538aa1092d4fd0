/*
 * Lets the user pick a pivot's center point, or the four corners of its field, by panning a map
 * under a fixed crosshair overlay, then writes the picked coordinates into the application's
 * temporary unit. onCreateView reads that unit, starts the MapView asynchronously and chooses
 * circle or corner mode from the unit's lateral type. The map-ready callback frames the unit via
 * updateMapRegion and resizes the crosshair ring whenever the zoom changes. onClick runs the state
 * machine: circle mode is a two-tap set-then-confirm tracked by mConfirm, and corner mode steps
 * mMode through NW, NE, SE, SW, a review step and a save. Lifecycle callbacks are forwarded to the
 * MapView, as an embedded MapView requires.
 */
package net.renraren.wagnetmobile.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.CrossHairView;

/**
 * Acts as the click listener for both buttons; onClick tells them apart by comparing object
 * references.
 */
public class SetCenterFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Radius in meters, used to turn the pivot length in meters into latitude and longitude
	 * offsets in degrees.
	 */
	private static final double EARTH_RADIUS = 6378100.0;

	/**
	 * Shows up to five decimal places, dropping trailing zeros; for example 41.1234567 becomes
	 * "41.12346".
	 */
	private DecimalFormat mLatlonFormater = new DecimalFormat("#.#####");           // for displaying coordinates
	
	/**
	 * The unit taken from the application's tempUnit; the picked center or corners are written
	 * straight into this object.
	 */
	public PivotController tempUnit;
	/**
	 * Pivot length in meters, truncated to an int, which the camera listener turns into the
	 * crosshair ring radius.
	 */
	private int mPivotLength;
	
	private Button confirmButton;
	private Button cancelButton;
    private MapView mapView;
    private GoogleMap setCenterMap;
	private TextView instructions;

	/**
	 * Instruction and prompt texts, resolved from resources in onCreateView and swapped into the
	 * help text at each step.
	 */
	private String SELECT_STRING;
	private String CONFIRM_STRING;
	private String NE_STRING;
	private String NW_STRING;
	private String SE_STRING;
	private String SW_STRING;
	private String CONFIRM_CORNERS_STRING;
	
	/**
	 * Title of the center marker; it stays a single space if no unit was loaded.
	 */
	private String mName = " ";
	/**
	 * Last zoom the camera listener handled; it starts at 0, so the first callback at a real zoom
	 * level computes a radius.
	 */
	private float mZoomOld = 0;
	
	/**
	 * Circle mode only: false while the user is still aiming, true once a marker is placed and
	 * awaits confirmation.
	 */
	private boolean mConfirm = false;
    private CrossHairView crossHairView;
    /**
     * Markers for corners the unit already had; hidden while new corners are picked and shown
     * again when the user backs out to the first step. Null for circle units or units without
     * stored corners.
     */
    public ArrayList<Marker> cornerMarkers;
    private Marker mCenterMarker;
	
	/**
	 * These match the values of mMode, though onClick switches on the literal numbers;
	 * MODE_CONFIRM (4) is the review step after the SW corner is placed.
	 */
	static int MODE_NW = 0;
	static int MODE_NE = 1;
	static int MODE_SE = 2;
	static int MODE_SW = 3;
	static int MODE_CONFIRM = 4;
	
	/**
	 * Counts the new corners placed: 0 means none, 4 means all four are down and the review is
	 * showing, and a tap on 4 moves to 5, which saves.
	 */
	int mMode = MODE_NW;
      
    /**
     * The newly placed corner markers; cancel removes them one at a time in reverse order.
     */
    Marker nwMarker;
    Marker neMarker;
    Marker seMarker;
    Marker swMarker;
	
	boolean mHasMap = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
   		// Strings come from the hosting activity, so this needs the fragment to be attached.
   		SELECT_STRING = getActivity().getString(R.string.select_string);
		CONFIRM_STRING = getActivity().getString(R.string.confirm_string_2);
		NW_STRING = getActivity().getString(R.string.nw_string);
		NE_STRING = getActivity().getString(R.string.ne_string);
		SE_STRING = getActivity().getString(R.string.se_string);
		SW_STRING = getActivity().getString(R.string.sw_string);
    	CONFIRM_CORNERS_STRING = getActivity().getString(R.string.confirm_corners_string);
		
        View rootView = inflater.inflate(R.layout.fragment_set_center, container, false);
        
        RenraRenApplication app = (RenraRenApplication) getActivity().getApplicationContext();
        // With no current unit, the bare layout is returned without buttons, map or crosshair
        // being set up; the lifecycle methods check mapView for null because of this.
        if(app.getCurrentUnit() == null) {
        	return rootView;
        }
        else {
        	tempUnit = (PivotController)app.tempUnit;
        	// The pivot length is in feet and is converted to meters, with the fraction dropped.
        	mPivotLength = (int) (tempUnit.pivotLength * RenraRenApplication.FEET2METERS);
        	if(mPivotLength == 0) {
        		// A zero length falls back to 1300 feet, so the crosshair ring still gets a
        		// nonzero radius.
        		mPivotLength = (int) (1300.0 * RenraRenApplication.FEET2METERS); 
        	}
        	mName = tempUnit.alias;
        }

        confirmButton = (Button) rootView.findViewById(R.id.confirm_button);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_button);
        
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
       
        mapView = (MapView) rootView.findViewById(R.id.set_center_map);
        // The MapView must receive onCreate with the saved state before the map is requested.
        mapView.onCreate(savedInstanceState);
        // The camera listener set up in this callback uses crossHairView, which is assigned
        // further down in this method.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                setCenterMap = map;

                if (setCenterMap != null) {

                    //initialize the google map
                    setCenterMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                    //disable certain functionality by default
                    setCenterMap.getUiSettings().setAllGesturesEnabled(false);
                    // All gestures are turned off first and then only zoom and scroll are turned
                    // back on, so rotate and tilt stay disabled.
                    setCenterMap.getUiSettings().setCompassEnabled(false);
                    setCenterMap.getUiSettings().setZoomControlsEnabled(false);

                    //reenable zoom and drag capabilities
                    setCenterMap.getUiSettings().setZoomGesturesEnabled(true);
                    setCenterMap.getUiSettings().setScrollGesturesEnabled(true);

                    //enable location-specific features
                    enableLocationOnMap(true);

                    //update map region according to pivot
                    updateMapRegion();

                    //define behavior for when the camera changes
                    setCenterMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            // The radius depends only on zoom and latitude, so panning at the same
                            // zoom skips the projection work.
                            if(mZoomOld != cameraPosition.zoom){
                                mZoomOld = cameraPosition.zoom;

                                CameraPosition cp1 = cameraPosition;
                                // Builds a point one pivot length north and east of the camera
                                // target. For 400 m at latitude 40°, dlat = 400/6378100 rad ≈
                                // 0.003593°, and dlon = 400/(6378100·cos 40°) ≈ 400/4885905 rad ≈
                                // 0.004691°.
                                double dlat = mPivotLength; // pivot length as a latitude offset
                                double dlon = mPivotLength; // pivot length as a longitude offset
                                dlat/=EARTH_RADIUS;
                                // Radius of the circle of latitude at the camera target; longitude
                                // degrees shrink with cos(latitude).
                                double OneDegreeCircum = EARTH_RADIUS*Math.cos(cp1.target.latitude*Math.PI/180);
                                dlon/=OneDegreeCircum;
                                dlat*=180/Math.PI;
                                dlon*=180/Math.PI;
                                LatLng radiusPoint = new LatLng(cp1.target.latitude + dlat, cp1.target.longitude + dlon);

                                Projection projection = setCenterMap.getProjection();
                                Point centerPoint = projection.toScreenLocation(new LatLng(cp1.target.latitude,cp1.target.longitude));
                                Point radPoint = projection.toScreenLocation(radiusPoint);

                                // Only the horizontal pixel distance is used, so the ring radius
                                // comes from the east offset alone and the north offset has no
                                // effect.
                                int radius=Math.abs(centerPoint.x - radPoint.x);
                                crossHairView.setRadius(radius);
                            }
                        }
                    });
                }
            }
        });


        crossHairView = (CrossHairView) rootView.findViewById(R.id.sc_crosshairs);
        
        instructions = (TextView) rootView.findViewById(R.id.sc_texthelp);
        
        // Circle units get the round crosshair and center prompts; every other lateral type goes
        // through the four-corner sequence, starting with NW.
        if(tempUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
        	crossHairView.circleCrossHair(true);
        	instructions.setText(SELECT_STRING);
        	confirmButton.setText(getActivity().getString(R.string.set_center_title));
        }
        else {
        	crossHairView.circleCrossHair(false);
        	instructions.setText(NW_STRING);
        	confirmButton.setText(getActivity().getString(R.string.set_corner_title));
        }
        
    	return rootView;
    }
      
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }     
    
    @Override
    public final void onResume() {
        super.onResume();
        // mapView is null when onCreateView returned early, so each forward is guarded.
        if(mapView != null) mapView.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if(mapView != null) mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView is part of the view hierarchy, so it is destroyed together with the view
        // rather than in onDestroy.
        if(mapView != null) mapView.onDestroy();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        if(mapView != null) mapView.onLowMemory();
    }

    /**
     * Wraps the single unit in a UnitGroup so that group's getMapRegion bounds can frame the
     * camera with 150 px padding. For non-circle units with stored corners it also adds the four
     * corner markers.
     */
    public void updateMapRegion() {
        // Returns if the fragment is detached, since the marker texts below need the activity.
        if(getActivity() == null) {
            return;
        }

        final UnitGroup newGroup = new UnitGroup(tempUnit.context, 0);
        newGroup.insertUnit(tempUnit);

        if(setCenterMap != null) {

            //initialize the map view with all relevant info
            MapsInitializer.initialize(this.getActivity());

            //set the camera to point at this unit
            try {
                // newLatLngBounds with padding throws IllegalStateException if the map has not
                // been laid out yet.
                setCenterMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newGroup.getMapRegion(), 150));
            } catch(IllegalStateException e) {

                //this is a fix to handle errors received if the camera is positioned prior to map layout completion
                if (mapView.getViewTreeObserver().isAlive()) {
                    // Retries once the view has been laid out; if that still throws, the last
                    // attempt waits for the map-loaded callback.
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            // The listener is removed before the retry so it runs only once; older
                            // APIs only offer the removeGlobalOnLayoutListener name.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            try {
                                setCenterMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newGroup.getMapRegion(), 150));
                            } catch (IllegalStateException e) {

                                //this is a last resort
                                setCenterMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                    @Override
                                    public void onMapLoaded() {
                                        setCenterMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newGroup.getMapRegion(), 150));
                                    }
                                });
                            }
                        }
                    });
                }
            }

            // cornerCoords is read by index as 0 NW, 1 NE, 2 SE, 3 SW, the same order the save
            // step in onClick writes.
            if(tempUnit.lateral != RenraRenApplication.lateralType.CIRCLE && tempUnit.hasCornerCoordsDefined()) {
                cornerMarkers = new ArrayList<Marker>();

                Marker nw = setCenterMap.addMarker(new MarkerOptions()
                        .position(new LatLng(tempUnit.cornerCoords[0].getLatitude(), tempUnit.cornerCoords[0].getLongitude()))
                        .title(getActivity().getString(R.string.northwest_abbreviation))
                        .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(tempUnit.cornerCoords[0].getLatitude()) + "\u00b0 "
                                + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(tempUnit.cornerCoords[0].getLongitude()) + "\u00b0"));

                Marker ne = setCenterMap.addMarker(new MarkerOptions()
                        .position(new LatLng(tempUnit.cornerCoords[1].getLatitude(), tempUnit.cornerCoords[1].getLongitude()))
                        .title(getActivity().getString(R.string.northeast_abbreviation))
                        .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(tempUnit.cornerCoords[1].getLatitude()) + "\u00b0 "
                                + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(tempUnit.cornerCoords[1].getLongitude()) + "\u00b0"));

                Marker se = setCenterMap.addMarker(new MarkerOptions()
                        .position(new LatLng(tempUnit.cornerCoords[2].getLatitude(), tempUnit.cornerCoords[2].getLongitude()))
                        .title(getActivity().getString(R.string.southeast_abbreviation))
                        .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(tempUnit.cornerCoords[2].getLatitude()) + "\u00b0 "
                                + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(tempUnit.cornerCoords[2].getLongitude()) + "\u00b0"));

                Marker sw = setCenterMap.addMarker(new MarkerOptions()
                        .position(new LatLng(tempUnit.cornerCoords[3].getLatitude(), tempUnit.cornerCoords[3].getLongitude()))
                        .title(getActivity().getString(R.string.southwest_abbreviation))
                        .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(tempUnit.cornerCoords[3].getLatitude()) + "\u00b0 "
                                + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(tempUnit.cornerCoords[3].getLongitude()) + "\u00b0"));

                cornerMarkers.add(nw);
                cornerMarkers.add(ne);
                cornerMarkers.add(se);
                cornerMarkers.add(sw);

            }
        }
    }

	@Override
	public void onClick(View v) {
		// A second tap in circle mode saves, and taps in corner mode advance the step.
		if(v == confirmButton) {
			if(tempUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {	// Singular Center Set
				// Second tap: stores the camera target as the unit's center and closes the
				// activity without sending the broadcast the corner save sends.
				if(mConfirm) {
					tempUnit.latitude = setCenterMap.getCameraPosition().target.latitude;
					tempUnit.longitude = setCenterMap.getCameraPosition().target.longitude;
					getActivity().finish();
				}
				else {
					// First tap: freezes zoom, scroll and the location button, hides the crosshair
					// and pins a marker with its coordinates at the camera target, so the user
					// confirms exactly that point.
					mConfirm = true;
					crossHairView.setVisibility(View.INVISIBLE);
					confirmButton.setText(getActivity().getString(R.string.confirm_title));
					confirmButton.setBackgroundColor(getActivity().getResources().getColor(R.color.agsense_green));
					setCenterMap.getUiSettings().setZoomGesturesEnabled(false);
					setCenterMap.getUiSettings().setScrollGesturesEnabled(false);
                    setCenterMap.getUiSettings().setMyLocationButtonEnabled(false);
					mCenterMarker = setCenterMap.addMarker(new MarkerOptions()
				    .position(setCenterMap.getCameraPosition().target)
				    .title(mName)
				    .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude) + "\u00b0 "
											+ getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "\u00b0"));
					mCenterMarker.showInfoWindow();
					instructions.setText(CONFIRM_STRING);
					instructions.setBackgroundColor(getActivity().getResources().getColor(R.color.agsense_green));
				}
			}
			else {			// Arbitrary Corner Set
				// Incremented before the switch, so each case number is the count of corners
				// placed after this tap; case 1 places NW.
				mMode += 1;
				switch(mMode) {
				case 1:	// set the NW corner
	                // Hides the stored corners so they cannot be confused with the new ones.
	                hideCornerMarkers();
	                
					nwMarker = setCenterMap.addMarker(new MarkerOptions()
				    .position(setCenterMap.getCameraPosition().target)
				    .title(getActivity().getString(R.string.northwest_abbreviation))
				    .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude) + "\u00b0 "
											+ getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "\u00b0"));
					instructions.setText(NE_STRING);
					// Passes the number of corners placed so far to the crosshair.
					crossHairView.squareCrossHair(1);
					break;
				case 2:	// set the NE corner
					neMarker = setCenterMap.addMarker(new MarkerOptions()
				    .position(setCenterMap.getCameraPosition().target)
				    .title(getActivity().getString(R.string.northeast_abbreviation))
				    .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude) + "\u00b0 "
											+ getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "\u00b0"));
					instructions.setText(SE_STRING);
					crossHairView.squareCrossHair(2);
					break;
				case 3:	// set the SE Corner
					seMarker = setCenterMap.addMarker(new MarkerOptions()
				    .position(setCenterMap.getCameraPosition().target)
				    .title(getActivity().getString(R.string.southeast_abbreviation))
				    .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude) + "\u00b0 "
											+ getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "\u00b0"));
					instructions.setText(SW_STRING);
					crossHairView.squareCrossHair(3);
					break;
				case 4: // set the SW corner
					swMarker = setCenterMap.addMarker(new MarkerOptions()
				    .position(setCenterMap.getCameraPosition().target)
				    .title(getActivity().getString(R.string.southwest_abbreviation))
				    .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude) + "\u00b0 "
									+ getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "\u00b0"));
					// At the review step zoom and scroll stay enabled; only the crosshair and
					// location button are removed.
					instructions.setText(CONFIRM_CORNERS_STRING);
					crossHairView.setVisibility(View.INVISIBLE);
					confirmButton.setText(getActivity().getString(R.string.confirm_title));
					confirmButton.setBackgroundColor(getActivity().getResources().getColor(R.color.agsense_green));
                    setCenterMap.getUiSettings().setMyLocationButtonEnabled(false);
					instructions.setBackgroundColor(getActivity().getResources().getColor(R.color.agsense_green));
					
					// zoom to the corners
		            setCenterMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(nwMarker.getPosition()).include(neMarker.getPosition()).include(seMarker.getPosition()).include(swMarker.getPosition()).build(), 150));
					
					break;
				case 5:	// save the corners
					// Replaces the corner array with a new one; each Location uses its direction
					// abbreviation as the provider name.
					tempUnit.cornerCoords = new Location[4];
					
					// setup NW corner
					Location newNW = new Location(getActivity().getString(R.string.northwest_abbreviation));
					newNW.setLatitude(nwMarker.getPosition().latitude);
					newNW.setLongitude(nwMarker.getPosition().longitude);
					
					// setup the NE corner
					Location newNE = new Location(getActivity().getString(R.string.northeast_abbreviation));
					newNE.setLatitude(neMarker.getPosition().latitude);
					newNE.setLongitude(neMarker.getPosition().longitude);	

					// setup the SE corner
					Location newSE = new Location(getActivity().getString(R.string.southeast_abbreviation));
					newSE.setLatitude(seMarker.getPosition().latitude);
					newSE.setLongitude(seMarker.getPosition().longitude);	
					
					// setup the SW corner
					Location newSW = new Location(getActivity().getString(R.string.southwest_abbreviation));
					newSW.setLatitude(swMarker.getPosition().latitude);
					newSW.setLongitude(swMarker.getPosition().longitude);	

					// Save the corners to the Field
					tempUnit.cornerCoords[0] = newNW;
					tempUnit.cornerCoords[1] = newNE;
					tempUnit.cornerCoords[2] = newSE;
					tempUnit.cornerCoords[3] = newSW;
					
					// Sends a local broadcast whose action comes from a string resource, flagged
					// didChangeCoords = true, before the activity closes.
					Intent intent = new Intent(getActivity().getString(R.string.kDismissSetCenterBroadcast));
					intent.putExtra("didChangeCoords", true);
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
					getActivity().finish();
					break;
				}
			}
		}
		else if(v == cancelButton) {
			if(tempUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {	// Singular Center Set
				// Cancel while confirming returns to aiming: it turns the gestures back on, shows
				// the crosshair and restores the prompt; otherwise cancel closes the activity.
				if(mConfirm) {
					mConfirm = false;
					crossHairView.setVisibility(View.VISIBLE);
					confirmButton.setText(getActivity().getString(R.string.set_center_title));
					confirmButton.setBackgroundColor(getActivity().getResources().getColor(R.color.agsense_green));
					setCenterMap.getUiSettings().setZoomGesturesEnabled(true);
					setCenterMap.getUiSettings().setScrollGesturesEnabled(true);
                    setCenterMap.getUiSettings().setMyLocationButtonEnabled(true);
					// clear() removes every marker on the map; in circle mode the only one is the
					// center marker.
					setCenterMap.clear();
					mCenterMarker = null;
					instructions.setText(SELECT_STRING);
					// 0x88000000 is black with alpha 0x88, the translucent prompt background used
					// outside the confirm states.
					instructions.setBackgroundColor(0x88000000);
				}
				else {
					getActivity().finish();
				}
			}
			else {	// Arbitrary Corner Set
				// Stepping below 0 closes the activity; finish() does not return from this method,
				// and -1 matches none of the cases below.
				mMode -= 1;
				if(mMode < 0) {	// Abort the Corner Set
					getActivity().finish();
				}
				// Turns the controls back on that the review step (4) turned off; it has no effect
				// when backing out from earlier steps.
				crossHairView.setVisibility(View.VISIBLE);
				setCenterMap.getUiSettings().setZoomGesturesEnabled(true);
				setCenterMap.getUiSettings().setScrollGesturesEnabled(true);
                setCenterMap.getUiSettings().setMyLocationButtonEnabled(true);
				crossHairView.setVisibility(View.VISIBLE);
				instructions.setBackgroundColor(0x88000000);
				// Removes the marker placed last and asks for that corner again. For example,
				// going from 2 (NW and NE placed) to 1 removes neMarker and shows the NE prompt.
				switch(mMode) {
				case 0:	
					instructions.setText(NW_STRING);
					nwMarker.remove();
					crossHairView.squareCrossHair(0);
                    // Back at the start, so the stored corners hidden in step 1 are shown again.
                    showCornerMarkers();
					break;
				case 1:	
					instructions.setText(NE_STRING);
					neMarker.remove();
					crossHairView.squareCrossHair(1);
					break;
				case 2:
					instructions.setText(SE_STRING);
					seMarker.remove();
					crossHairView.squareCrossHair(2);
					break;
				case 3:	
					instructions.setText(SW_STRING);
					// Leaving the review step, so the button goes back from the confirm label to
					// the set-corner label.
					confirmButton.setText(getActivity().getString(R.string.set_corner_title));
					swMarker.remove();
					crossHairView.squareCrossHair(3);
					break;
				}
			}
		}
	}


    /**
     * Does nothing when the unit had no stored corners.
     */
    public void showCornerMarkers() {
        if(cornerMarkers != null) {
            for(int i=0; i < cornerMarkers.size(); i++) {
                cornerMarkers.get(i).setVisible(true);
            }
        }
    }

    public void hideCornerMarkers() {
        if(cornerMarkers != null) {
            for(int i=0; i < cornerMarkers.size(); i++) {
                cornerMarkers.get(i).setVisible(false);
            }
        }
    }

    /**
     * Turns the my-location layer on for API 23 and above only if both fine and coarse location
     * are granted; otherwise, and always below API 23, it is off. setCenterMap must already be
     * set, as it is when called from onMapReady.
     */
    public void enableLocationOnMap(boolean enabled) {

        //enable location-specific features
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this.getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED) {
                setCenterMap.setMyLocationEnabled(enabled);
            } else {
                setCenterMap.setMyLocationEnabled(false);
            }
        } else {
            setCenterMap.setMyLocationEnabled(false);
        }
    }

}
