/*
 * Lets the user place a pivot's center (for circular units) or its four corners (for every other
 * lateral type) by moving a hybrid satellite map under a fixed crosshair and pressing confirm.
 * onCreateView reads the application's temporary unit, wires both buttons and requests the map
 * asynchronously. Once the map arrives, the camera is framed on the unit and a camera listener
 * keeps the crosshair's pixel radius matched to the pivot length. onClick then runs a small state
 * machine: mConfirm toggles between picking and confirming a center, while mMode counts placed
 * corners and cancel steps back one stage. Results are written into tempUnit before the activity
 * finishes, and corner mode also sends a local broadcast.
 */
package net.renraren.wagnetmobile.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.CrossHairView;

public class NewSetCenterFragment extends Fragment implements View.OnClickListener
{
    /**
     * Needs every host lifecycle event forwarded to it; stays null when onCreateView returns early
     * for lack of a current unit.
     */
    private MapView mapView;
    /**
     * Assigned only in onMapReady, so it is null until the map arrives; onClick and the helpers
     * use it without a null check.
     */
    private GoogleMap setCenterMap;

    private CrossHairView crossHairView;
    private TextView instructions;

    private Button confirmButton;
    private Button cancelButton;

    /**
     * Circle mode only: placed on the first confirm press and dropped again by cancel.
     */
    private Marker mCenterMarker;
    /**
     * Keeps at most five decimals and drops trailing zeros, so 41.1234567 prints as 41.12346 and
     * 41.5 prints as 41.5.
     */
    private DecimalFormat mLatlonFormater = new DecimalFormat("#.#####");
    /**
     * Title of the center marker; replaced with the unit's alias once a unit is loaded.
     */
    private String mName = " ";
    /**
     * Pivot length in whole meters, truncated toward zero by the int cast.
     */
    private int mPivotLength;

    /**
     * Localized in onCreateView and reused as the instruction texts for each step.
     */
    private String SELECT_STRING;
    private String CONFIRM_STRING;
    private String CORNER_1_STRING;
    private String CORNER_2_STRING;
    private String CORNER_3_STRING;
    private String CORNER_4_STRING;
    private String CONFIRM_CORNERS_STRING;

    /**
     * Zoom at which the crosshair radius was last computed; starting at 0.0 makes the first camera
     * change at any other zoom compute it.
     */
    private float mZoomOld = 0.0F;

    /**
     * Circle mode only: false while picking a center, true while waiting for the second confirm
     * press.
     */
    private boolean mConfirm = false;

    /**
     * Equatorial radius, used for a flat meters-to-degrees conversion around the camera target.
     */
    private final static double EARTH_RADIUS = 6378100.0; // meters
    /**
     * Outline segments now on the map, kept so that clearPolylines can remove them before each
     * redraw.
     */
    public ArrayList<Polyline> polylines = new ArrayList<>();
    /**
     * Markers for the unit's previously saved corners; hidden when a new NW corner is placed and
     * shown again when cancel returns to mode 0.
     */
    public ArrayList<Marker> cornerMarkers;
    public PivotController tempUnit; // use the application's temporary unit

    /**
     * Corners placed in this session, set in order as mMode reaches 1, 2, 3 and 4.
     */
    Marker nwMarker;
    Marker neMarker;
    Marker seMarker;
    Marker swMarker;

    /**
     * Corner mode step: 0 means nothing placed, 1 to 4 count placed corners (4 also means waiting
     * for confirmation), 5 saves; cancel decrements it.
     */
    int mMode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // localize the strings
        SELECT_STRING = getActivity().getString(R.string.select_string);
        CONFIRM_STRING = getActivity().getString(R.string.confirm_string_2);
        CORNER_1_STRING = getActivity().getString(R.string.corner_1_message);
        CORNER_2_STRING = getActivity().getString(R.string.corner_2_message);
        CORNER_3_STRING = getActivity().getString(R.string.corner_3_message);
        CORNER_4_STRING = getActivity().getString(R.string.corner_4_message);
        CONFIRM_CORNERS_STRING = getActivity().getString(R.string.confirm_corners_string);

        // The layout is inflated before the unit check, so the early return still hands back a
        // valid view.
        View view = inflater.inflate(R.layout.fragment_set_center, container, false);

        RenraRenApplication appState = ((RenraRenApplication) getActivity().getApplicationContext());
        // On this early return tempUnit, the buttons and mapView are never set up, so the
        // lifecycle methods below must guard against a null mapView.
        if (appState.getCurrentUnit() == null) // without a current unit there is nothing to set center or corner coordinates for
            return view;
        tempUnit = (PivotController) appState.tempUnit;
        // The length is scaled by FEET2METERS and then truncated; with a factor of 0.3048, for
        // example, 1300 ft gives 396.24, which becomes 396 m.
        mPivotLength = (int)((tempUnit.pivotLength * RenraRenApplication.FEET2METERS));

        // Any length that truncates below 1 m also lands here, so the crosshair always has a
        // nonzero radius to size.
        if (mPivotLength == 0)
            mPivotLength = (int)(1300 * RenraRenApplication.FEET2METERS); // just a visual aid

        mName = tempUnit.alias;

        // set up the buttons at the bottom of the screen
        confirmButton = (Button) view.findViewById(R.id.confirm_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);

        // The fragment handles both buttons in onClick and tells them apart by identity.
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // get the map view
        mapView = (MapView) view.findViewById(R.id.set_center_map); // set up the map view
        // MapView must receive onCreate before getMapAsync, together with the saved state it may
        // have stored in onSaveInstanceState.
        mapView.onCreate(savedInstanceState);

        // The callback uses crossHairView and instructions, which are assigned further down this
        // method.
        mapView.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap googleMap)
            {
                setCenterMap = googleMap;
                if (setCenterMap != null)
                {
                    setCenterMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    // Disabling every gesture and then re-enabling zoom and scroll leaves tilt and
                    // rotate off, so only panning and zooming move the point under the crosshair.
                    setCenterMap.getUiSettings().setAllGesturesEnabled(false);
                    setCenterMap.getUiSettings().setCompassEnabled(false);
                    setCenterMap.getUiSettings().setZoomControlsEnabled(false);
                    setCenterMap.getUiSettings().setZoomGesturesEnabled(true);
                    setCenterMap.getUiSettings().setScrollGesturesEnabled(true);
                    // Shows the device location only if a location permission allows it.
                    enableLocationOnMap(true);
                    // Frames the camera on the unit and draws any saved corners; this is the first
                    // camera move that reaches the listener below.
                    updateMapRegion();

                    // Fires after each camera move, both the programmatic ones and the user's pans
                    // and zooms.
                    setCenterMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
                    {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition)
                        {
                            // The pixel scale only changes with zoom, so panning at the same zoom
                            // skips the recomputation.
                            if (mZoomOld != cameraPosition.zoom)
                            {
                                mZoomOld = cameraPosition.zoom;

                                // convert the pivot length into an on-screen radius for the crosshairs
                                double lat = mPivotLength;
                                lat = lat / EARTH_RADIUS;
                                lat = 180.0 * lat / Math.PI;
                                double lon = mPivotLength;
                                double distance = EARTH_RADIUS * Math.cos(cameraPosition.target.latitude * Math.PI / 180.0);
                                lon = lon / distance;
                                lon = 180.0 * lon / Math.PI;

                                double newLat = cameraPosition.target.latitude + lat;
                                double newLon = cameraPosition.target.longitude + lon;

                                // Both the target and the offset point are projected to screen
                                // pixels, and only their horizontal distance is taken as the
                                // radius.
                                Point p1 = setCenterMap.getProjection().toScreenLocation(new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude));
                                Point p2 = setCenterMap.getProjection().toScreenLocation(new LatLng(newLat, newLon));

                                int radiusX = Math.abs(p1.x - p2.x);
                                crossHairView.setRadius(radiusX);
                            }

                            // After the fourth corner, onClick sets shouldClearMap to false and
                            // moves the camera; that first change only flips the flag. Any later
                            // pan or zoom wipes the map and restarts corner picking at mode 0.
                            if (tempUnit.lateral != RenraRenApplication.lateralType.CIRCLE && mMode == 4)
                            {
                                if (shouldClearMap)
                                {
                                    // clear() removes every marker and polyline from the map,
                                    // including the saved-corner markers.
                                    setCenterMap.clear();
                                    confirmButton.setText(getActivity().getString(R.string.set_corner_title));
                                    instructions.setText(CORNER_1_STRING);
                                    instructions.setBackgroundColor(0x88000000);
                                    mMode = 0;
                                    setCenterMap.getUiSettings().setMyLocationButtonEnabled(true);
                                    crossHairView.setVisibility(View.VISIBLE);
                                }
                                else
                                    shouldClearMap = true;
                            }

                        }
                    });
                }
            }
        });

        // Both views are looked up after getMapAsync is called but before its callback can use
        // them.
        crossHairView = (CrossHairView) view.findViewById(R.id.sc_crosshairs);
        instructions = (TextView) view.findViewById(R.id.sc_texthelp);

        // The unit's lateral type chooses between the circular crosshair with center instructions
        // and the square crosshair with corner instructions.
        if (tempUnit.lateral == RenraRenApplication.lateralType.CIRCLE)
        {
            crossHairView.circleCrossHair(true);
            instructions.setText(SELECT_STRING);
            confirmButton.setText(getActivity().getString(R.string.set_center_title));
        } else
        {
            crossHairView.circleCrossHair(false);
            crossHairView.squareCrossHair(-1);
            instructions.setText(CORNER_1_STRING);
            confirmButton.setText(getActivity().getString(R.string.set_corner_title));
        }
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * The MapView cannot see the fragment's lifecycle, so onResume, onPause, onDestroy,
     * onSaveInstanceState and onLowMemory each forward their event to it, each skipping a null
     * mapView; these methods are final.
     */
    @Override
    public final void onResume()
    {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public final void onDestroy()
    {
        // The map is torn down before the fragment's own onDestroy runs.
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    @Override
    public final void onLowMemory()
    {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    /**
     * Frames the camera on the region of a one-unit group holding tempUnit, with 150 px of
     * padding. newLatLngBounds throws IllegalStateException when the map view has no size yet, so
     * a failed first try waits for layout. A second failure defers framing to the map-loaded
     * callback.
     */
    public void updateMapRegion()
    {
        // A detached fragment has no activity to initialize the map with.
        if (getActivity() == null)
            return;

        // The group exists only to obtain getMapRegion for this single unit.
        final UnitGroup newGroup = new UnitGroup(tempUnit.context, 0);
        newGroup.insertUnit(tempUnit);

        if (setCenterMap != null)
        {
            // Initializes the maps library so that CameraUpdateFactory can be used.
            MapsInitializer.initialize(getActivity());
            try
            {

                setCenterMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newGroup.getMapRegion(), 150));
                // Saved corners are drawn here only when the first framing succeeds; the retry
                // path below draws its own copy.
                drawExistingCorners();
            } catch (java.lang.IllegalStateException e)
            {
                // the map can't be framed yet, so retry once the layout is done
                if (mapView.getViewTreeObserver().isAlive())
                {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener()
                            {
                                @Override
                                public void onGlobalLayout()
                                {
                                    // The listener removes itself so it runs once;
                                    // removeGlobalOnLayoutListener is the name used before API 16.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    else
                                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                    try
                                    {
                                        setCenterMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newGroup.getMapRegion(), 150));
                                    }
                                    catch (java.lang.IllegalStateException e)
                                    {
                                        // set a callback for getting the map region to frame the map once it has loaded
                                        setCenterMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
                                        {
                                            @Override
                                            public void onMapLoaded()
                                            {
                                                setCenterMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newGroup.getMapRegion(), 150));
                                            }
                                        });
                                    }

                                    // draw the markers and polylines for the existing corners
                                    if (tempUnit.lateral != RenraRenApplication.lateralType.CIRCLE && tempUnit.hasCornerCoordsDefined())
                                    {
                                        cornerMarkers = new ArrayList<>();

                                        Marker nwMarker = setCenterMap.addMarker(new MarkerOptions().position(new LatLng(tempUnit.cornerCoords[0].getLatitude(), tempUnit.cornerCoords[0].getLongitude())).title(getActivity().getString(R.string.northwest_abbreviation))
                                                .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(tempUnit.cornerCoords[0].getLatitude()) + "° " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(tempUnit.cornerCoords[0].getLongitude()) + "°"));
                                        Marker neMarker = setCenterMap.addMarker(new MarkerOptions().position(new LatLng(tempUnit.cornerCoords[1].getLatitude(), tempUnit.cornerCoords[1].getLongitude())).title(getActivity().getString(R.string.northeast_abbreviation))
                                                .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(tempUnit.cornerCoords[1].getLatitude()) + "° " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(tempUnit.cornerCoords[1].getLongitude()) + "°"));
                                        Marker seMarker = setCenterMap.addMarker(new MarkerOptions().position(new LatLng(tempUnit.cornerCoords[2].getLatitude(), tempUnit.cornerCoords[2].getLongitude())).title(getActivity().getString(R.string.southeast_abbreviation))
                                                .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(tempUnit.cornerCoords[2].getLatitude()) + "° " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(tempUnit.cornerCoords[2].getLongitude()) + "°"));
                                        Marker swMarker = setCenterMap.addMarker(new MarkerOptions().position(new LatLng(tempUnit.cornerCoords[3].getLatitude(), tempUnit.cornerCoords[3].getLongitude())).title(getActivity().getString(R.string.southwest_abbreviation))
                                                .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(tempUnit.cornerCoords[3].getLatitude()) + "° " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(tempUnit.cornerCoords[3].getLongitude()) + "°"));

                                        // The list order NW, NE, SE, SW matches cornerCoords
                                        // indices 0 to 3.
                                        cornerMarkers.add(nwMarker);
                                        cornerMarkers.add(neMarker);
                                        cornerMarkers.add(seMarker);
                                        cornerMarkers.add(swMarker);

                                        // drawPolylinesForCoords accepts null, in which case it
                                        // only clears the old outline.
                                        drawPolylinesForCoords(tempUnit.getOrderedCoordsForSetCornersGraphic(cornerMarkers));
                                    }
                                }
                            });
                }

            }

        }

    }

    // draw the markers and polylines for the existing corners
    private void drawExistingCorners()
    {
        // Reads cornerCoords[0] to [3] when the unit is not circular and reports corner
        // coordinates as defined.
        if (tempUnit.lateral != RenraRenApplication.lateralType.CIRCLE && tempUnit.hasCornerCoordsDefined())
        {
            // The titles are listed in the same order as cornerCoords, so index i labels corner i.
            int[] titles = {R.string.northwest_abbreviation, R.string.northeast_abbreviation, R.string.southeast_abbreviation, R.string.southwest_abbreviation};
            cornerMarkers = new ArrayList<>();
            for (int i = 0; i < titles.length; i++)
            {
                Location corner = tempUnit.cornerCoords[i];
                // The snippet reads as the latitude label, then the value with a degree sign, then
                // the longitude label and its value, each value formatted by mLatlonFormater.
                cornerMarkers.add(setCenterMap.addMarker(new MarkerOptions().position(new LatLng(corner.getLatitude(), corner.getLongitude())).title(getActivity().getString(titles[i]))
                        .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(corner.getLatitude()) + "° " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(corner.getLongitude()) + "°")));
            }
            drawPolylinesForCoords(tempUnit.getOrderedCoordsForSetCornersGraphic(cornerMarkers));
        }
    }

    /**
     * Replaces the outline with segments joining the given markers in list order, all 25 px wide
     * and drawn straight rather than geodesic. The first segment (0→1) is green and the others are
     * white. With four markers the ring closes 3→0, so 2 markers give 1 segment, 3 give 2 and 4
     * give 4; 0 or 1 marker draw nothing.
     */
    public void drawPolylinesForCoords(ArrayList<Marker> coords)
    {
        // The old outline is removed first, so a null list just erases it.
        clearPolylines();

        if (coords == null)
            return;

        if (coords.size() > 1)
        {
            Marker startCoord = coords.get(0);
            Marker endCoord = coords.get(1);

            Polyline polyline = setCenterMap.addPolyline(new PolylineOptions().add(new LatLng(startCoord.getPosition().latitude, startCoord.getPosition().longitude), new LatLng(endCoord.getPosition().latitude, endCoord.getPosition().longitude)).width(25).color(Color.GREEN).geodesic(false));
            polylines.add(polyline);
        }

        if (coords.size() > 2)
        {
            Marker startCoord = coords.get(1);
            Marker endCoord = coords.get(2);

            Polyline polyline = setCenterMap.addPolyline(new PolylineOptions().add(new LatLng(startCoord.getPosition().latitude, startCoord.getPosition().longitude), new LatLng(endCoord.getPosition().latitude, endCoord.getPosition().longitude)).width(25).color(Color.WHITE).geodesic(false));
            polylines.add(polyline);
        }

        // Only at four markers is the closing edge added, from the last marker back to the first.
        if (coords.size() > 3)
        {
            Marker firstOfCoords = coords.get(0);
            Marker startCoord = coords.get(2);
            Marker endCoord = coords.get(3);

            Polyline polylineOne = setCenterMap.addPolyline(new PolylineOptions().add(new LatLng(startCoord.getPosition().latitude,startCoord.getPosition().longitude), new LatLng(endCoord.getPosition().latitude, endCoord.getPosition().longitude)).width(25).color(Color.WHITE).geodesic(false));
            polylines.add(polylineOne);
            Polyline polylineTwo = setCenterMap.addPolyline(new PolylineOptions().add(new LatLng(endCoord.getPosition().latitude, endCoord.getPosition().longitude), new LatLng(firstOfCoords.getPosition().latitude, firstOfCoords.getPosition().longitude)).width(25).color(Color.WHITE).geodesic(false));
            polylines.add(polylineTwo);
        }
    }

    // Keeps the camera move made after the fourth corner from clearing the map right away
    boolean shouldClearMap = false;

    /**
     * In circle mode confirm is pressed twice (pick, then save), and cancel undoes the pick or
     * leaves. In corner mode each confirm press moves mMode forward one step, and cancel moves it
     * back one step, reversing that step's markers and lines.
     */
    @Override
    public void onClick(View v)
    {
        if (v == confirmButton)
        {
            if (tempUnit.lateral == RenraRenApplication.lateralType.CIRCLE) // confirming a circular set center
            {
                if (mConfirm) // hit confirm
                {
                    // set the lat and lon to mapcenter
                    tempUnit.latitude = setCenterMap.getCameraPosition().target.latitude;
                    tempUnit.longitude = setCenterMap.getCameraPosition().target.longitude;

                    // done here
                    getActivity().finish();
                } else // setting center but haven't first confirmed it
                {
                    mConfirm = true;

                    // Gestures and the location button are turned off below, so the target cannot
                    // move between the two presses.
                    crossHairView.setVisibility(View.INVISIBLE); // hide crosshairs
                    confirmButton.setText(getActivity().getString(R.string.confirm_title)); // replace button title
                    confirmButton.setBackgroundColor(getActivity().getResources().getColor(R.color.agsense_green)); // change color of button

                    setCenterMap.getUiSettings().setZoomGesturesEnabled(false); // disable zoom/pan while here
                    setCenterMap.getUiSettings().setScrollGesturesEnabled(false);
                    setCenterMap.getUiSettings().setMyLocationButtonEnabled(false);

                    // add a marker at the chosen lat/lon
                    mCenterMarker = setCenterMap.addMarker(new MarkerOptions().position(setCenterMap.getCameraPosition().target).title(mName).snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude) + "° " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "°"));
                    // The info window opens right away so the user can read the coordinates being
                    // confirmed.
                    mCenterMarker.showInfoWindow();

                    instructions.setText(CONFIRM_STRING); // set the new instructions
                    instructions.setBackgroundColor(getActivity().getResources().getColor(R.color.agsense_green));
                }
            } else // mode where we are setting ne, nw, se, sw corners
            {
                // mMode is incremented before the switch, so each case number equals the number of
                // corners placed after this press.
                mMode++;

                switch (mMode)
                {
                    case 1:
                        // The saved corners and their outline are hidden so they do not mix with
                        // the new NW marker.
                        hideCornerMarkers();
                        nwMarker = setCenterMap.addMarker(new MarkerOptions().position(setCenterMap.getCameraPosition().target).title(getActivity().getString(R.string.northwest_abbreviation))
                                .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude) + "° " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "°"));
                        instructions.setText(CORNER_2_STRING); // set the new instructions
                        break;
                    case 2:
                        neMarker = setCenterMap.addMarker(new MarkerOptions().position(setCenterMap.getCameraPosition().target).title(getActivity().getString(R.string.northeast_abbreviation))
                                .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude) + "° " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "°"));
                        instructions.setText(CORNER_3_STRING); // set the new instructions
                        // With two points only the green NW→NE segment is drawn.
                        drawPolylinesForCoords(new ArrayList<Marker>(Arrays.asList(nwMarker, neMarker)));
                        break;
                    case 3:
                        seMarker = setCenterMap.addMarker(new MarkerOptions().position(setCenterMap.getCameraPosition().target).title(getActivity().getString(R.string.southeast_abbreviation))
                                .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude) + "° " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "°"));
                        instructions.setText(CORNER_4_STRING); // set the new instructions
                        drawPolylinesForCoords(new ArrayList<Marker>(Arrays.asList(nwMarker, neMarker, seMarker)));
                        break;
                    case 4:
                        swMarker = setCenterMap.addMarker(new MarkerOptions().position(setCenterMap.getCameraPosition().target).title(getActivity().getString(R.string.southwest_abbreviation))
                                .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude) + "° " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "°"));
                        instructions.setText(CONFIRM_CORNERS_STRING); // set the new instructions

                        crossHairView.setVisibility(View.INVISIBLE); // hide crosshairs

                        drawPolylinesForCoords(new ArrayList<Marker>(Arrays.asList(nwMarker, neMarker, seMarker, swMarker)));
                        confirmButton.setText(getActivity().getString(R.string.confirm_title)); // replace button title
                        confirmButton.setBackgroundColor(getActivity().getResources().getColor(R.color.agsense_green)); // change color of button

                        setCenterMap.getUiSettings().setMyLocationButtonEnabled(false);

                        instructions.setBackgroundColor(getActivity().getResources().getColor(R.color.agsense_green));

                        // Must be set to false before moveCamera: the camera change caused by the
                        // next line then only sets it to true instead of clearing the new corners.
                        shouldClearMap = false;

                        // Frames all four new corners with 150 px of padding so the user can check
                        // them before saving.
                        setCenterMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBoundsForCoords(), 150));
                        break;
                    case 5:

                        // A fresh four-element array replaces the old corners in the order NW, NE,
                        // SE, SW, the same order drawExistingCorners reads.
                        tempUnit.cornerCoords = new Location[4];
                        // The Location constructor takes a provider name, here the localized
                        // corner abbreviation.
                        Location nwLocation = new Location(getActivity().getString(R.string.northwest_abbreviation));
                        nwLocation.setLatitude(nwMarker.getPosition().latitude);
                        nwLocation.setLongitude(nwMarker.getPosition().longitude);

                        Location neLocation = new Location(getActivity().getString(R.string.northeast_abbreviation));
                        neLocation.setLatitude(neMarker.getPosition().latitude);
                        neLocation.setLongitude(neMarker.getPosition().longitude);

                        Location seLocation = new Location(getActivity().getString(R.string.southeast_abbreviation));
                        seLocation.setLatitude(seMarker.getPosition().latitude);
                        seLocation.setLongitude(seMarker.getPosition().longitude);

                        Location swLocation = new Location(getActivity().getString(R.string.southwest_abbreviation));
                        swLocation.setLatitude(swMarker.getPosition().latitude);
                        swLocation.setLongitude(swMarker.getPosition().longitude);

                        tempUnit.cornerCoords[0] = nwLocation;
                        tempUnit.cornerCoords[1] = neLocation;
                        tempUnit.cornerCoords[2] = seLocation;
                        tempUnit.cornerCoords[3] = swLocation;

                        // The action name comes from a string resource, and the didChangeCoords
                        // extra reports that corners were changed.
                        Intent broadcastIntent = new Intent(getActivity().getString(R.string.kDismissSetCenterBroadcast));
                        broadcastIntent.putExtra("didChangeCoords", true);

                        // The broadcast is sent before finish() so listeners can react to the new
                        // corners.
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
                        getActivity().finish();
                        break;
                }
            }
        } else if (v == cancelButton)
        {
            if (tempUnit.lateral == RenraRenApplication.lateralType.CIRCLE) // fiddling with circular set center
            {
                if (mConfirm) // cancel a set center
                {
                    mConfirm = false; // cancelled

                    crossHairView.setVisibility(View.VISIBLE); // show the crosshairs
                    confirmButton.setText(getActivity().getString(R.string.set_center_title)); // replace button title
                    confirmButton.setBackgroundColor(getActivity().getResources().getColor(R.color.agsense_green)); // change color of button

                    setCenterMap.getUiSettings().setZoomGesturesEnabled(true); // enable zoom/pan again
                    setCenterMap.getUiSettings().setScrollGesturesEnabled(true);
                    setCenterMap.getUiSettings().setMyLocationButtonEnabled(true);

                    // This removes the center marker; the saved-corner markers are only drawn in
                    // corner mode.
                    setCenterMap.clear(); // clear the marker and whatever polylines you had

                    mCenterMarker = null;

                    instructions.setText(SELECT_STRING); // set the new instructions
                    instructions.setBackgroundColor(0x88000000);

                } else // backed all the way out
                {
                    getActivity().finish();
                }
            } else // undoing setting square corners
            {
                // finish() does not return from this method, so at mMode -1 the lines below still
                // run and the switch falls to default.
                if (--mMode < 0)
                {
                    // hit cancel from nothing selected (mode -1)
                    getActivity().finish();
                }

                // the mode we are entering:
                // mode 0: nothing selected, remove the nw marker and show the old corner markers again
                // mode 1: nw selected, remove the ne marker and clear the polylines
                // mode 2: ne selected, remove the se marker and draw nw -> ne
                // mode 3: se selected, remove the sw marker and draw nw -> ne -> se

                crossHairView.setVisibility(View.VISIBLE); // show crosshairs

                // Restores gestures and the location button for picking, which matters when
                // backing out of the mode-4 confirmation view.
                setCenterMap.getUiSettings().setZoomGesturesEnabled(true);
                setCenterMap.getUiSettings().setScrollGesturesEnabled(true);
                setCenterMap.getUiSettings().setMyLocationButtonEnabled(true);

                crossHairView.setVisibility(View.VISIBLE); // show the crosshairs
                // Resets the instructions to the translucent black used while picking.
                instructions.setBackgroundColor(0x88000000);

                switch (mMode)
                {
                    // Back to nothing placed: the saved corners and their outline come back
                    // (drawPolylinesForCoords just clears when cornerMarkers is null), and the
                    // camera is framed on the unit again.
                    case 0:
                        instructions.setText(CORNER_1_STRING); // reset instructions
                        nwMarker.remove();

                        showCornerMarkers();
                        drawPolylinesForCoords(cornerMarkers);

                        UnitGroup newGroup = new UnitGroup(tempUnit.context, 0);
                        newGroup.insertUnit(tempUnit);
                        setCenterMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newGroup.getMapRegion(), 150));

                        confirmButton.setText(getActivity().getString(R.string.set_corner_title)); // replace button title
                        instructions.setText(CORNER_1_STRING); // reset instructions
                        break;
                    case 1:
                        instructions.setText(CORNER_2_STRING); // reset instructions
                        neMarker.remove();
                        // With only NW left there is no segment to draw, so the outline is
                        // cleared.
                        drawPolylinesForCoords(null);
                        break;
                    case 2:
                        instructions.setText(CORNER_3_STRING); // reset instructions
                        seMarker.remove();

                        drawPolylinesForCoords(new ArrayList<Marker>(Arrays.asList(nwMarker, neMarker)));
                        break;
                    // Leaving the confirmation view: the SW marker goes away, the NW→NE→SE outline
                    // is restored and the button goes back to the set-corner title.
                    case 3:
                        instructions.setText(CORNER_4_STRING); // reset instructions
                        confirmButton.setText(getActivity().getString(R.string.set_corner_title)); // replace button title
                        swMarker.remove();
                        drawPolylinesForCoords(new ArrayList<Marker>(Arrays.asList(nwMarker, neMarker, seMarker)));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * The variable names swap axes: leftMostLat and rightMostLat hold the minimum and maximum
     * latitude, while topMostLon and bottomMostLon hold the minimum and maximum longitude. For
     * example, NW (41.01, -96.02), NE (41.01, -96.00), SE (40.99, -96.00) and SW (40.99, -96.02)
     * give a southwest bound of (40.99, -96.02) and a northeast bound of (41.01, -96.00). All four
     * corner marker fields must be set.
     */
    public LatLngBounds getBoundsForCoords()
    {
        double leftMostLat = nwMarker.getPosition().latitude;
        double rightMostLat = nwMarker.getPosition().latitude;

        double topMostLon = nwMarker.getPosition().longitude;
        double bottomMostLon = nwMarker.getPosition().longitude;

        // now see if neMarker is more extreme
        leftMostLat = Math.min(leftMostLat, neMarker.getPosition().latitude);
        rightMostLat = Math.max(rightMostLat, neMarker.getPosition().latitude);

        topMostLon = Math.min(topMostLon, neMarker.getPosition().longitude);
        bottomMostLon = Math.max(bottomMostLon, neMarker.getPosition().longitude);

        // now see if SE marker is more extreme
        leftMostLat = Math.min(leftMostLat, seMarker.getPosition().latitude);
        rightMostLat = Math.max(rightMostLat, seMarker.getPosition().latitude);

        topMostLon = Math.min(topMostLon, seMarker.getPosition().longitude);
        bottomMostLon = Math.max(bottomMostLon, seMarker.getPosition().longitude);

        // now see if the SW marker is the most left (or bottom)
        leftMostLat = Math.min(leftMostLat, swMarker.getPosition().latitude);
        rightMostLat = Math.max(rightMostLat, swMarker.getPosition().latitude);

        topMostLon = Math.min(topMostLon, swMarker.getPosition().longitude);
        bottomMostLon = Math.max(bottomMostLon, swMarker.getPosition().longitude);

        LatLng startCoord = new LatLng(leftMostLat, topMostLon);
        LatLng endCoord = new LatLng(rightMostLat, bottomMostLon);

        // The first argument is the minimum latitude and longitude and the second the maximum,
        // which is the southwest/northeast order LatLngBounds expects.
        return new LatLngBounds(startCoord, endCoord);
    }

    public void showCornerMarkers()
    {
        // cornerMarkers is null when the unit had no saved corners, so there is nothing to show.
        if (cornerMarkers != null)
        {
            for (int i = 0; i < cornerMarkers.size(); i++)
            {
                cornerMarkers.get(i).setVisible(true);
            }
        }
    }

    public void hideCornerMarkers()
    {
        if (cornerMarkers != null)
        {
            for (int i = 0; i < cornerMarkers.size(); i++)
            {
                cornerMarkers.get(i).setVisible(false);
            }
        }

        // The outline is cleared along with the markers, because the lines belong to the corners
        // being hidden.
        clearPolylines();
    }

    public void clearPolylines()
    {
        // Each line is removed from the map before the list is emptied; emptying the list alone
        // would leave the lines drawn.
        for (int i = 0; i < polylines.size(); i++)
            polylines.get(i).remove();

        polylines.clear();
    }

    /**
     * From API 23 location permissions are granted at runtime, so location is switched off unless
     * fine or coarse permission has been granted; setMyLocationEnabled throws SecurityException
     * without one. Below API 23, permissions declared in the manifest are granted at install.
     */
    public void enableLocationOnMap(boolean enabled)
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
            {
                setCenterMap.setMyLocationEnabled(false);
            } else
            {
                setCenterMap.setMyLocationEnabled(enabled);
            }
        } else
        {
            setCenterMap.setMyLocationEnabled(enabled);
        }
    }
}
