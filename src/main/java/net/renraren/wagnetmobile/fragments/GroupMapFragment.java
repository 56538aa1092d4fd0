/*
 * Shows the current unit's group on a hybrid Google map, drawing a marker for each unit that has a
 * pin location and a ground-overlay image for pivot-type units, and opens a popup callout when a
 * unit's info window is tapped. The map arrives asynchronously in onCreateView. Once it is ready,
 * updateMapRegion frames the group's region widened by dp margins and redraws markers and
 * overlays; reading and unit broadcasts also call it, throttled to once per 1.5 seconds. Selection
 * goes through the application object: a marker click sets the current unit and sends a broadcast,
 * and the unit-update receiver opens the current unit's info window. Tapping an info window either
 * shows the popup at once or first pans the camera so the popup fits, with onCameraChange
 * finishing the display. Markers are tied to units by the unit identifier stored as the marker
 * snippet.
 */
package net.renraren.wagnetmobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.archived.GroupActivity;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.GlanceGraphicView;
import net.renraren.wagnetmobile.views.MapCalloutView;

/**
 * Acts as its own camera-change, marker-click and info-window adapter; onMapReady registers it for
 * all three once the map exists.
 */
public class GroupMapFragment extends Fragment implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter
{
    /**
     * Hosts the map. The fragment's own lifecycle callbacks forward to it (create, resume, pause,
     * destroy, save state, low memory), which MapView needs in order to work.
     */
    private MapView mapView;
    /**
     * Null until onMapReady runs; updateMapRegion skips the camera move and the redraw while it is
     * null.
     */
    private GoogleMap groupMap;
    /**
     * Group last framed by updateMapRegion; shouldUpdateMapRegion compares the current unit's
     * group with it to detect a group switch, and updateMapOverlays reads units from it.
     */
    private int groupNumber;
    /**
     * Ground overlays added by drawMapOverlays; each redraw removes them from the map and clears
     * the list so they don't pile up.
     */
    private ArrayList<GroundOverlay> overlays = new ArrayList<GroundOverlay>();
    /**
     * One marker per drawn unit, in the group's unit order; getMarkerForUnit searches it linearly.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    /**
     * Zoom read after each framing and on every camera change; updateMapOverlays uses it to decide
     * marker visibility.
     */
    private double currentZoomLevel;
    /**
     * Camera saved in onDestroyView; the next updateMapRegion restores it once instead of
     * refitting the group, then sets it back to null.
     */
    private CameraPosition cameraPosition;
    /**
     * Marker whose info window was last tapped; onCameraChange shows the popup for it after a pan.
     */
    public Marker selectedMarker;

    /**
     * At most one callout at a time; it is dismissed before a new one is built, on marker click,
     * and when the view is destroyed or the fragment detaches.
     */
    public PopupWindow unitPopup;

    /**
     * Time in milliseconds of the last region update, used by the 1.5 second throttle in
     * updateMapRegion.
     */
    public long updateTime;

    /**
     * Margins in dp added around the group's region before framing; getRegionByAddingMargin turns
     * them into pixels and then degrees. The wide left and right margins keep room beside the
     * group's units.
     */
    public static int MAP_TOP_MARGIN = 180;
    public static int MAP_RIGHT_MARGIN = 220;
    public static int MAP_BOTTOM_MARGIN = 20;
    public static int MAP_LEFT_MARGIN = 220;

    /**
     * Popup size in dp, converted to pixels wherever used; POPUP_WIDTH also sets the info window
     * width.
     */
    public final int POPUP_HEIGHT = 275;
    public final int POPUP_WIDTH = 320;

    /**
     * Set when updateMapRegionForCallout starts a camera animation; the next onCameraChange
     * displays the popup and clears it.
     */
    public boolean waitingToShowPopup = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_group_map, container, false);

        ((RenraRenApplication) getActivity().getApplicationContext()).getCurrentUnit();

        mapView = (MapView) view.findViewById(R.id.group_map);
        // MapView must receive onCreate with the saved state before the map is requested.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap googleMap)
            {
                groupMap = googleMap;
                if (groupMap != null)
                {
                    groupMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    // All gestures are turned off and then zoom and scroll are turned back on, so
                    // only zooming and panning remain; rotate and tilt stay disabled.
                    groupMap.getUiSettings().setAllGesturesEnabled(false);
                    groupMap.getUiSettings().setCompassEnabled(false);
                    groupMap.getUiSettings().setZoomControlsEnabled(false);
                    groupMap.getUiSettings().setZoomGesturesEnabled(true);
                    groupMap.getUiSettings().setScrollGesturesEnabled(true);

                    // Resets the throttle stamp that onCreateView set moments earlier, so this
                    // first framing is not skipped.
                    updateTime = 0;
                    updateMapRegion();
                    // Listeners are attached after the first framing and redraw.
                    groupMap.setOnCameraChangeListener(GroupMapFragment.this);
                    groupMap.setOnMarkerClickListener(GroupMapFragment.this);
                    groupMap.setInfoWindowAdapter(GroupMapFragment.this);

                    // Tapping the info window records the marker. If no pan is needed, the popup
                    // shows now and the info window is hidden so only the popup is visible;
                    // otherwise onCameraChange shows it once the pan animation moves the camera.
                    groupMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
                    {
                        @Override
                        public void onInfoWindowClick(Marker marker)
                        {
                            selectedMarker = marker;
                            boolean needsAdjust = updateMapRegionForCallout(marker);
                            if (!needsAdjust)
                            {
                                displayUnitPopup(marker);
                                marker.hideInfoWindow();
                            }
                        }
                    });

                }
            }
        });



        // Stamped now so region updates triggered by broadcasts in the next 1.5 seconds return
        // early; onMapReady resets it to 0 for its own first call.
        updateTime = System.currentTimeMillis();
        // The same receiver is registered for four actions; the single unregister in onDestroyView
        // removes all of them.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(readingReceiver, new IntentFilter(getActivity().getString(R.string.kFastReadingBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(readingReceiver, new IntentFilter(getActivity().getString(R.string.kLongReadingBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(readingReceiver, new IntentFilter(getActivity().getString(R.string.kCurrentEndgunTableBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(readingReceiver, new IntentFilter(getActivity().getString(R.string.kCurrentEndgun2TableBroadcast)));
        // Separate receiver for the unit-update action, which also opens the current unit's info
        // window.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(unitSelectedReceiver, new IntentFilter(getActivity().getString(R.string.kUpdateUnitBroadcast)));
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        if (mapView != null)
        {
            mapView.onResume();
        }

        // Reopens the current unit's info window on return; before markers are drawn
        // getMarkerForUnit returns null and nothing happens.
        Unit currentUnit = ((RenraRenApplication) getActivity().getApplication()).getCurrentUnit();

        Marker m = getMarkerForUnit(currentUnit);
        if (m != null)
        {
            m.showInfoWindow();
        }
    }


    @Override
    public final void onPause()
    {
        super.onPause();
        if (mapView != null)
        {
            mapView.onPause();
        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The popup is shown over this fragment's view, so it is dismissed while that view is torn
        // down.
        if (unitPopup != null && unitPopup.isShowing())
        {
            unitPopup.dismiss();
        }

        // Keeps the user's pan and zoom so a recreated view restores them instead of refitting the
        // group; updateMapRegion consumes the value.
        if (groupMap != null && groupMap.getCameraPosition() != null)
        {
            cameraPosition = groupMap.getCameraPosition();
        }

        if (mapView != null)
        {
            mapView.onDestroy();
        }

        // Unregistering here matches the registrations in onCreateView, so each new view starts
        // with exactly one registration of each receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(readingReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unitSelectedReceiver);
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();
        if (unitPopup != null && unitPopup.isShowing())
        {
            unitPopup.dismiss();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (mapView != null)
        {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public final void onLowMemory()
    {
        super.onLowMemory();
        if (mapView != null)
        {
            mapView.onLowMemory();
        }
    }

    /**
     * Reading and endgun table broadcasts only reframe and redraw the map while initial readings
     * are incomplete or the current unit's group has changed; otherwise they are ignored.
     */
    private BroadcastReceiver readingReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (shouldUpdateMapRegion())
            {
                updateMapRegion();
            }
        }
    };

    /**
     * Reads the unit from the application rather than the intent. It reframes when needed, then
     * opens that unit's info window if the unit has a marker and the window isn't already open.
     */
    private BroadcastReceiver unitSelectedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Unit unitToSelect = ((RenraRenApplication) getActivity().getApplication()).getCurrentUnit();
            if (shouldUpdateMapRegion())
            {
                updateMapRegion();
            }


            Marker m = getMarkerForUnit(unitToSelect);
            if (m != null && !m.isInfoWindowShown())
            {
                m.showInfoWindow();
            }
        }
    };

    /**
     * Frames the current unit's group and redraws markers and overlays. It returns early when
     * detached, when called within 1.5 seconds of the last run (calls at 0 ms and 1600 ms run, one
     * at 1000 ms is skipped), or when there are no groups. The stamp is taken before the group
     * check, so a call that finds no groups still counts for the throttle.
     */
    public void updateMapRegion()
    {
        if (getActivity() == null)
        {
            return;
        }

        // throttle region updates to one every 1.5 seconds
        if ((System.currentTimeMillis() - updateTime) < 1500)
        {
            return;
        }

        updateTime = System.currentTimeMillis();

        RenraRenApplication appDelegate = (RenraRenApplication) getActivity().getApplication();

        List<UnitGroup> groupsList = appDelegate.userGroups;

        if (groupsList == null || groupsList.size() == 0)
        {
            return;
        }

        Unit currentUnit = appDelegate.getCurrentUnit();

        // The group is looked up by the current unit's group index; groupNumber records it so
        // shouldUpdateMapRegion can later detect a switch.
        final UnitGroup thisGroup = appDelegate.getGroupWithIndex(currentUnit.groupNumber);
        groupNumber = currentUnit.groupNumber;

        if (groupMap != null)
        {
            // Prepares the maps factories such as CameraUpdateFactory before camera updates are
            // built.
            MapsInitializer.initialize(getActivity());

            try
            {
                // A restored camera wins once; clearing it makes later updates fit the group
                // again.
                if (cameraPosition != null)
                {
                    groupMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    cameraPosition = null;
                }
                else
                {
                    // Padding is 0 because the margins are already built into the bounds.
                    groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getRegionByAddingMargin(thisGroup.getMapRegion()), 0));
                }
            }
            catch (IllegalStateException e)
            {
                // the map has no size yet; retry once it has been laid out
                if (mapView.getViewTreeObserver().isAlive())
                {
                    // The listener removes itself first so the retry runs only once; the older
                    // method name is used below API 16, where the newer one does not exist.
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                            {
                                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            else
                            {
                                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                            try
                            {
                                groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getRegionByAddingMargin(thisGroup.getMapRegion()), 0));
                            }
                            catch (IllegalStateException e1)
                            {
                                // If the map still has no size after layout, the move waits until
                                // the map reports it has loaded.
                                groupMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
                                {
                                    @Override
                                    public void onMapLoaded()
                                    {
                                        groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getRegionByAddingMargin(thisGroup.getMapRegion()), 0));
                                    }
                                });
                            }
                        }
                    });
                }
            }

            // Read right after the camera move; when the move was deferred to a listener, this is
            // the zoom from before the move.
            currentZoomLevel = groupMap.getCameraPosition().zoom;

            // Markers and overlays are redrawn on every update that passes the throttle, whichever
            // camera branch was taken.
            drawMapOverlays();
        }
    }

    /**
     * True while the host activity has not finished its initial readings, or when the current
     * unit's group differs from the last one framed. The host must be a GroupActivity for the
     * cast; when detached it returns false.
     */
    public boolean shouldUpdateMapRegion()
    {
        GroupActivity groupActivity = (GroupActivity) getActivity();
        if (groupActivity == null)
        {
            return false;
        }

        return (groupActivity.hasCompletedInitialReadings == false || (((RenraRenApplication) getActivity().getApplication()).getCurrentUnit().groupNumber != groupNumber));
    }

    /**
     * Widens the bounds by the four dp margins, converted to degrees at the scale the region would
     * have in this view. Example: a 1000x500 px view and a region 0.01° tall by 0.04° wide. The
     * fitted width is 2000 px, which exceeds 1000, so the height becomes 250 px. Both axes then
     * run at 0.00004° per pixel, and a 360 px top margin adds 0.0144° to the north edge.
     */
    public LatLngBounds getRegionByAddingMargin(LatLngBounds currentRegion)
    {
        double currentNELat = currentRegion.northeast.latitude;
        double currentNELng = currentRegion.northeast.longitude;
        double currentSWLat = currentRegion.southwest.latitude;
        double currentSWLng = currentRegion.southwest.longitude;

        int mapWidth = mapView.getWidth();
        int mapHeight = mapView.getHeight();

        double latDelta = Math.abs(currentNELat - currentSWLat);
        // The +360 modulo keeps the width positive when the region spans the 180° meridian: with
        // SW at 179 and NE at -179 it gives 2 degrees.
        double lngDelta = (currentNELng - currentSWLng + 360) % 360;
        double width = (double) mapWidth;
        double height = (double) mapHeight;

        // fit the region's aspect ratio into the map view
        double fittedWidth = (lngDelta / latDelta) * height;

        // Shrinks the dimension that the region's aspect ratio cannot fill, so degrees per pixel
        // come out equal on both axes.
        if (width >= fittedWidth)
        {
            width = fittedWidth;
        }
        else
        {
            height = (latDelta / lngDelta) * width;
        }

        double topPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAP_TOP_MARGIN, getResources().getDisplayMetrics());
        double rightPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAP_RIGHT_MARGIN, getResources().getDisplayMetrics());
        double bottomPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAP_BOTTOM_MARGIN, getResources().getDisplayMetrics());
        double leftPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAP_LEFT_MARGIN, getResources().getDisplayMetrics());

        double degreesPerPixelLat = latDelta / height;
        double degreesPerPixelLng = lngDelta / width;

        double newNELat = currentNELat + (topPixels * degreesPerPixelLat);
        // Each new edge is clamped to valid latitude or longitude ranges.
        newNELat = Math.min(90, Math.max(-90, newNELat));
        double newNELng = currentNELng + (rightPixels * degreesPerPixelLng);
        newNELng = Math.min(180, Math.max(-180, newNELng));

        double newSWLat = currentSWLat - (bottomPixels * degreesPerPixelLat);
        newSWLat = Math.min(90, Math.max(-90, newSWLat));
        double newSWLng = currentSWLng - (leftPixels * degreesPerPixelLng);
        newSWLng = Math.min(180, Math.max(-180, newSWLng));

        LatLng newNE = new LatLng(newNELat, newNELng);
        LatLng newSW = new LatLng(newSWLat, newSWLng);

        return new LatLngBounds(newSW, newNE);
    }

    /**
     * Finds where the popup's edges would land inside this fragment's view and returns false if
     * every edge is more than 20 dp from the view's border. Otherwise it pans the camera by the
     * shortfall, sets waitingToShowPopup and returns true. Example: a 1080 px wide display and
     * view, a 640 px popup and an x offset of 300 give xInView 520 and goalRight -80. With a 40 px
     * margin, adjustRight is 120, so the map shifts 120 px left and the popup ends 40 px from the
     * right edge.
     */
    public boolean updateMapRegionForCallout(Marker marker)
    {
        int popupHeightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, POPUP_HEIGHT, getResources().getDisplayMetrics());
        int popupWidthPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, POPUP_WIDTH, getResources().getDisplayMetrics());
        int[] location = new int[2];
        getView().getLocationOnScreen(location);

        int widthPixels = mapView.getWidth();
        int heightPixels = mapView.getHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = getActivity().getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int displayWidthPixels = metrics.widthPixels;
        int displayHeightPixels = metrics.heightPixels;

        Point whereToAnimate = getUnitPopupPosition(marker);
        int marginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        // The popup's left and top edges relative to the view: the screen center plus the popup's
        // offset, minus half the popup, minus the view's screen origin.
        int xInView = (displayWidthPixels / 2) + whereToAnimate.x - (popupWidthPixels / 2) - location[0];
        int yInView = (displayHeightPixels / 2) + whereToAnimate.y - (popupHeightPixels / 2) - location[1];
        // The gap between the popup's right and bottom edges and the view's right and bottom
        // edges.
        int goalRight = location[0] + widthPixels - (displayWidthPixels / 2) - whereToAnimate.x - (popupWidthPixels / 2);
        int goalBottom = location[1] + heightPixels - (displayHeightPixels / 2) - whereToAnimate.y - (popupHeightPixels / 2);

        if (xInView > marginPixels && yInView > marginPixels && goalRight > marginPixels && goalBottom > marginPixels)
        { //if there is plenty of margin, don't bother animating
            return false;
        }

        int adjustLeft = 0;
        int adjustRight = 0;
        int adjustTop = 0;
        int adjustBottom = 0;

        if (xInView < marginPixels)
        {
            adjustLeft = -Math.max(0, (marginPixels) - xInView);
        }
        if (yInView < marginPixels)
        {
            adjustTop = -Math.max(0, (marginPixels) - yInView);
        }
        if (goalRight < marginPixels)
        {
            adjustRight = Math.max(0, (marginPixels) - goalRight);

        }
        if (goalBottom < marginPixels)
        {
            adjustBottom = Math.max(0, (marginPixels) - goalBottom);

        }

        // When both opposite sides fall short, for example when the popup is wider than the view,
        // the right and bottom corrections win and the left and top ones are dropped.
        adjustLeft = (adjustRight != 0) ? 0 : adjustLeft;
        adjustTop = (adjustBottom != 0) ? 0 : adjustTop;

        Projection proj = groupMap.getProjection();
        Point currentCenter = proj.toScreenLocation(groupMap.getCameraPosition().target);
        // Moving the camera center by a pixel amount slides the content by the opposite amount on
        // screen, which pulls the popup back inside the view.
        Point newCenter = new Point(currentCenter.x + (adjustLeft) + (adjustRight),currentCenter.y + (adjustTop) + (adjustBottom));
        LatLng newCenterLatLng = proj.fromScreenLocation(newCenter);

        groupMap.animateCamera(CameraUpdateFactory.newLatLng(newCenterLatLng));

        waitingToShowPopup = true;
        return true;
    }

    /**
     * Removes every old marker and overlay, then adds a marker for each located unit in the
     * current unit's group. Pivot-type units also get a ground overlay sized to their footprint.
     * It needs groupMap to be set; updateMapRegion only calls it inside its groupMap check.
     */
    public void drawMapOverlays()
    {
        if (getActivity() == null)
        {
            return;
        }

        RenraRenApplication appDelegate = (RenraRenApplication) getActivity().getApplication();

        List<UnitGroup> groupsList = appDelegate.userGroups;

        if (groupsList == null || groupsList.size() == 0)
        {
            return;
        }

        UnitGroup thisGroup = appDelegate.getGroupWithIndex(appDelegate.getCurrentUnit().groupNumber);

        for (int i = 0; i < overlays.size(); i++)
        {
            GroundOverlay go = overlays.get(i);
            go.remove();
        }

        overlays.clear();

        for (int i = 0; i < markers.size(); i++)
        {
            Marker m = markers.get(i);
            m.remove();
        }

        markers.clear();

        Unit u;

        for (int i = 0; i < thisGroup.units.size(); i++)
        {
            u = thisGroup.units.get(i);

            Location location = u.getPinLocation();

            // A latitude or longitude of exactly 0 is treated as no location, and that unit gets
            // no marker.
            if (location.getLatitude() == 0 || location.getLongitude() == 0)
            {
                continue;
            }

            MarkerOptions mo = new MarkerOptions();

            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            mo.position(new LatLng(latitude, longitude));
            mo.title(u.alias);
            // The snippet holds the unit identifier as text; getMarkerForUnit and
            // getUnitWithMarkerId use it to link markers and units.
            mo.snippet(String.valueOf(u.identifier));

            Marker marker = groupMap.addMarker(mo);

            if (u.getMarkerIcon() != null)
            {
                marker.setIcon(u.getMarkerIcon());
            }

            switch (u.unitType)
            {
                case PIVOT_POINT_UNIT_TYPE:
                case FIELD_COMMANDER_UNIT_TYPE:
                case PRECISION_LINK_UNIT_TYPE:
                case TRACKER_SP_UNIT_TYPE:
                case COMMANDER_VP_UNIT_TYPE:

                    // Half the overlay's width in meters.
                    double boundsRadius = 0;

                    PivotController endgunUnit = (PivotController) u;
                    // Circles use 1300 when pivotLength is 0; with that value the radius is 1300 ×
                    // FEET2METERS × 1.125 and the overlay width is twice that.
                    double pivotLength = 1300.0;

                    if (endgunUnit.lateral == RenraRenApplication.lateralType.CIRCLE)
                    {
                        if (endgunUnit.pivotLength != 0.0)
                        {
                            pivotLength = endgunUnit.pivotLength;
                        }
                        pivotLength *= RenraRenApplication.FEET2METERS;
                        boundsRadius = (pivotLength * 1.125);
                    }
                    else if (endgunUnit.lateral == RenraRenApplication.lateralType.LATERAL_NS)
                    {
                        // North-south laterals take half their latitude span converted to meters.
                        double largestLat = endgunUnit.getMaxLatitude();
                        double smallestLat = endgunUnit.getMinLatitude();
                        boundsRadius = Math.abs((largestLat - smallestLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE) / 2.0;
                    }
                    else
                    {
                        // Other laterals take half their longitude span, converted at the maximum
                        // latitude's meters per degree.
                        double largestLon = endgunUnit.getMaxLongitude();
                        double smallestLon = endgunUnit.getMinLongitude();
                        double lonRange = (largestLon - smallestLon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(endgunUnit.getMaxLatitude());
                        boundsRadius = Math.abs(lonRange) / 2.0;
                    }

                    Location mapLocation = u.getOverlayLocation();

                    LatLng pivotLatLng = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());

                    // GroundOverlayOptions.position takes the width in meters and takes the height
                    // from the bitmap's aspect ratio, centered on pivotLatLng by default.
                    float width = (float) (boundsRadius * 2.0);

                    Bitmap b = endgunUnit.drawOverlayBitmap();


                    GroundOverlay groundOverlay = groupMap.addGroundOverlay(new GroundOverlayOptions()
                            .image(BitmapDescriptorFactory.fromBitmap(b))
                            .position(pivotLatLng, width));

                    overlays.add(groundOverlay);

                    endgunUnit.shouldShowMarkerForZoomLevel(groupMap.getCameraPosition().zoom);

                    break;

                default:

                    break;
            }

            // Every unit with a location keeps its marker, pivot type or not.
            markers.add(marker);
        }
    }

    /**
     * Shows or hides each pivot-type unit's marker for currentZoomLevel, reading units from the
     * last framed group. Units without a marker are skipped, and other unit types are left
     * unchanged.
     */
    public void updateMapOverlays()
    {
        if (getActivity() == null)
        {
            return;
        }

        RenraRenApplication appDelegate = (RenraRenApplication) getActivity().getApplication();

        List<UnitGroup> groupsList = appDelegate.userGroups;

        if (groupsList == null || groupsList.size() == 0)
        {
            return;
        }

        UnitGroup thisGroup = appDelegate.getGroupWithIndex(groupNumber);

        Unit u;

        for (int i = 0; i < thisGroup.units.size(); i++)
        {
            u = thisGroup.units.get(i);
            Marker marker = getMarkerForUnit(u);
            if (marker == null)
            {
                continue;
            }

            switch (u.unitType)
            {
                case PIVOT_POINT_UNIT_TYPE:
                case FIELD_COMMANDER_UNIT_TYPE:
                case PRECISION_LINK_UNIT_TYPE:
                case TRACKER_SP_UNIT_TYPE:
                case COMMANDER_VP_UNIT_TYPE:

                    PivotController endgunUnit = (PivotController) u;

                    if (endgunUnit.shouldShowMarkerForZoomLevel(currentZoomLevel))
                    {
                        marker.setVisible(true);
                    }
                    else
                    {
                        marker.setVisible(false);
                    }

                    break;

                default:

                    break;
            }
        }
    }

    /**
     * Linear search matching each marker's snippet, parsed as an integer, against the unit
     * identifier. Snippets that don't parse are skipped; it returns the first match, or null when
     * there is none.
     */
    public Marker getMarkerForUnit(Unit thisUnit)
    {
        Marker m;

        for (int j = 0; j < markers.size(); j++)
        {
            m =  markers.get(j);
            try
            {
                if (Integer.parseInt(m.getSnippet()) == thisUnit.identifier)
                {
                    return m;
                }
            }
            catch (NumberFormatException e)
            {
                continue;
            }
        }

        return null;
    }

    /**
     * Tracks zoom and, when a pan for a callout is pending, shows the popup for selectedMarker and
     * hides its info window. Clearing the flag stops later camera moves from reopening it.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {
        if (cameraPosition.zoom != currentZoomLevel)
        {
            currentZoomLevel = cameraPosition.zoom;
        }

        if (waitingToShowPopup)
        {
            displayUnitPopup(selectedMarker);
            selectedMarker.hideInfoWindow();
            waitingToShowPopup = false;
        }

    }

    /**
     * Returning true consumes the click, so the map's default behavior of centering on the marker
     * and opening its info window does not occur. The selection is instead stored in the
     * application and announced by broadcast.
     */
    @Override
    public boolean onMarkerClick(final Marker marker)
    {
        if (unitPopup != null)
        {
            unitPopup.dismiss();
        }

        unitPopup = null;

        RenraRenApplication appDelegate = (RenraRenApplication) getActivity().getApplication();

        Unit u = appDelegate.getUnitWithMarkerId(marker.getSnippet());

        appDelegate.setCurrentUnit(u.identifier);

        Intent unitSelected = new Intent(getString(R.string.kUnitSelectedBroadcast));
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(unitSelected);

        return true;
    }

    /**
     * Builds a callout for the marker's unit and shows it over the fragment's view at the offset
     * from getUnitPopupPosition, after dismissing any popup already showing.
     */
    public void displayUnitPopup(final Marker marker)
    {
        MapCalloutView calloutView = new MapCalloutView(getActivity());

        RenraRenApplication appDelegate = ((RenraRenApplication) getActivity().getApplicationContext());

        Unit unitForCallout = appDelegate.getUnitWithMarkerId(marker.getSnippet());

        calloutView.setLabelsForUnit(unitForCallout);

        int popupHeightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, POPUP_HEIGHT, getResources().getDisplayMetrics());
        int popupWidthPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, POPUP_WIDTH, getResources().getDisplayMetrics());

        if (unitPopup != null && unitPopup.isShowing())
        {
            unitPopup.dismiss();
        }

        calloutView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Outside touches arrive as ACTION_OUTSIDE because the popup is outside-touchable.
                // They close the popup and reopen the marker's info window; returning false leaves
                // the touch unconsumed.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE && unitPopup != null)
                {
                    unitPopup.dismiss();
                    marker.showInfoWindow();
                }

                return false;
            }
        });

        calloutView.unitMarker = marker;

        // The last argument makes the popup non-focusable.
        unitPopup = new PopupWindow(calloutView, popupWidthPixels, popupHeightPixels, false);
        unitPopup.setTouchable(true);
        unitPopup.setOutsideTouchable(true);

        Point whereToAnimate = getUnitPopupPosition(marker);

        unitPopup.showAtLocation(getView(), Gravity.CENTER, whereToAnimate.x, whereToAnimate.y);
    }

    /**
     * Returns the popup center's offset from the display center, which showAtLocation with
     * Gravity.CENTER expects. Example: a 1080x1920 display, a view at (0, 200), a marker at (500,
     * 800) in the map, a 550 px popup and a 60 px marker give x = 0 + 500 - 540 = -40 and y = 200
     * + 800 - 960 - 275 - 60 = -235.
     */
    public Point getUnitPopupPosition(Marker marker)
    {
        int popupHeightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, POPUP_HEIGHT, getResources().getDisplayMetrics());
        int[] location = new int[2];
        getView().getLocationOnScreen(location);

        DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = getActivity().getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        int markerHeight = 0;

        // toScreenLocation gives pixels relative to the map view; adding the view's screen origin
        // puts them in screen coordinates.
        Point pixels = groupMap.getProjection().toScreenLocation(marker.getPosition());

        Unit u = ((RenraRenApplication) getActivity().getApplicationContext()).getUnitWithMarkerId(marker.getSnippet());

        // Pivot types use the default marker height and all others the custom height, so the
        // popup's bottom edge clears the marker icon.
        switch (u.unitType)
        {
            case PIVOT_POINT_UNIT_TYPE:
            case FIELD_COMMANDER_UNIT_TYPE:
            case PRECISION_LINK_UNIT_TYPE:
            case TRACKER_SP_UNIT_TYPE:
            case COMMANDER_VP_UNIT_TYPE:
                markerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_DEFAULT, getResources().getDisplayMetrics());
                break;
            default:
                markerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_CUSTOM, getResources().getDisplayMetrics());
                break;
        }

        // offset from the screen center, with the popup sitting above the marker
        int x = location[0] + pixels.x - (widthPixels / 2);
        int y = location[1] + pixels.y - (heightPixels / 2) - (popupHeightPixels/2) - markerHeight;

        return new Point(x, y);
    }

    /**
     * Builds the whole info window view each time the map asks for one. The map draws the returned
     * view as a snapshot, so the glance view gets its unit before the view is returned.
     */
    @Override
    public View getInfoWindow(Marker marker)
    {
        RenraRenApplication renraRenApp = ((RenraRenApplication) getActivity().getApplicationContext());

        Unit unitForCallout = renraRenApp.getUnitWithMarkerId(marker.getSnippet());

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_info_window, null);

        int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, POPUP_WIDTH, getResources().getDisplayMetrics());
        v.setLayoutParams(new RelativeLayout.LayoutParams(dimension, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView aliasLabel = (TextView) v.findViewById(R.id.unitAlias);
        TextView typeLabel = (TextView) v.findViewById(R.id.unitTypeLabel);
        GlanceGraphicView glanceView = (GlanceGraphicView) v.findViewById(R.id.glanceGraphicView);

        aliasLabel.setText(unitForCallout.alias);
        String typeLabelString = unitForCallout.getSerialForDisplay() + " - " + unitForCallout.unitType.toString();
        typeLabel.setText(typeLabelString);

        glanceView.thisUnit = unitForCallout;

        return v;
    }

    /**
     * Consulted only when getInfoWindow returns null, and getInfoWindow returns a view here.
     */
    @Override
    public View getInfoContents(Marker marker)
    {
        return null;
    }
}
