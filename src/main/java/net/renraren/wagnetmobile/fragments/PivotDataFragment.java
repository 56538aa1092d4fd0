/*
 * Shows a pivot controller's live data: labels in a UnitDataPageView plus a non-interactive hybrid
 * map framed on the unit and covered by a ground overlay drawn from the unit's bitmap. The unit is
 * reloaded from the application on view creation and on every data-refresh broadcast, and each
 * reload starts any request types the unit has not yet executed, on background threads. The
 * MapView needs the fragment's lifecycle calls forwarded to it, which the overrides here do
 * whenever it exists. The receiver is registered in onCreateView and unregistered in
 * onDestroyView.
 */
package net.renraren.wagnetmobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.UnitDataPageView;

public class PivotDataFragment extends Fragment {

	public PivotController thisUnit;

	public UnitDataPageView pivotDataPageView;

	private MapView mapView;	
	private GoogleMap pivotMap;

	public GroundOverlay pivotOverlay;

	/**
	 * Each refresh reloads the unit, relabels the page and rebuilds the map framing and overlay,
	 * in that order.
	 */
	private BroadcastReceiver dataRefreshedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			updateUnit();
			pivotDataPageView.setLabelsForUnit(thisUnit);
			updateMapRegion();
		}		
	};

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the layout for this fragment
		View mainView = inflater.inflate(R.layout.fragment_pivot_data, container, false);

		RenraRenApplication app = (RenraRenApplication) getActivity().getApplicationContext();
		if (app.getCurrentUnit() == null) {

			// Without a current unit the map, page view and receiver are never set up, so the
			// lifecycle overrides see a null mapView.
			return mainView;
		}

		updateUnit();

		// Make sure the Waiting For Pressure label is showing/hidden appropriately
		TextView wfpLabel = (TextView) mainView.findViewById(R.id.wfp_label);
		if (thisUnit.wfpFlag) {

			wfpLabel.setText(getActivity().getString(R.string.waiting_for_pressure_title).toUpperCase());
			wfpLabel.setVisibility(View.VISIBLE);

		} else {

			wfpLabel.setVisibility(View.GONE);
		}

		mapView = (MapView) mainView.findViewById(R.id.pivot_map);
		// The MapView needs onCreate with the saved state before getMapAsync; that state is what
		// onSaveInstanceState stores.
		mapView.onCreate(savedInstanceState);

		// Sets the map type to be "hybrid"
		mapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				pivotMap = googleMap;

				if (pivotMap != null) {

					pivotMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					// All gestures are off so the map stays fixed on the region that
					// updateMapRegion sets.
					pivotMap.getUiSettings().setAllGesturesEnabled(false);
					pivotMap.getUiSettings().setCompassEnabled(false);
					pivotMap.getUiSettings().setZoomControlsEnabled(false);
					pivotMap.getUiSettings().setZoomGesturesEnabled(false);
					pivotMap.getUiSettings().setScrollGesturesEnabled(false);

					updateMapRegion();
				}
			}
		});

		pivotDataPageView = (UnitDataPageView) mainView.findViewById(R.id.pivotDataPageView1);
		pivotDataPageView.setLabelsForUnit(thisUnit);

		// This is registered on each view creation and unregistered in onDestroyView.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataRefreshedReceiver, new IntentFilter(getString(R.string.kDataRefreshedBroadcast)));

		return mainView;
	}

	@Override
	public final void onResume() {

		super.onResume();

		if (mapView != null) {

			mapView.onResume();
		}
	}

	@Override
	public final void onPause() {

		super.onPause();

		if (mapView != null) {

			mapView.onPause();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataRefreshedReceiver);

		if (mapView != null) {

			mapView.onDestroy();
		}

		super.onDestroyView();
	}

	@Override
	public final void onDetach() {

		super.onDetach();

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataRefreshedReceiver);
	}

	@Override
	public final void onSaveInstanceState(Bundle bundle) {

		super.onSaveInstanceState(bundle);

		if (mapView != null) {

			mapView.onSaveInstanceState(bundle);
		}
	}

	@Override 
	public final void onLowMemory() {

		super.onLowMemory();

		if (mapView != null) {

			mapView.onLowMemory();
		}
	}	

	public void updateMapRegion() {

		// Guards broadcasts or map callbacks that arrive after detach, since MapsInitializer needs
		// the activity.
		if (getActivity() == null) {

			return;
		}

		// A one-member UnitGroup is used only to get map bounds for this unit.
		final UnitGroup thisGroup = new UnitGroup(thisUnit.context, 0);
		thisGroup.insertUnit(thisUnit);

		if (pivotMap != null) {

			MapsInitializer.initialize(getActivity());

			try {

				// newLatLngBounds with a 30 pixel padding throws IllegalStateException if the map
				// has not been laid out yet, which triggers the retry below.
				CameraUpdate newCamera = CameraUpdateFactory.newLatLngBounds(thisGroup.getMapRegion(), 30);
				pivotMap.moveCamera(newCamera);

			} catch (IllegalStateException e) {

				// The map has no size yet, so retry once it has been laid out
				@SuppressWarnings("deprecation")
				final ViewTreeObserver observer = mapView.getViewTreeObserver();
				if (observer.isAlive()) {

					observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {

							// The listener removes itself before retrying, so the camera is moved
							// at most once per layout pass; the removal method was renamed at API
							// 16.
							if (Build.VERSION.SDK_INT < 16) {

								mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

							} else {

								mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}

							try {

								CameraUpdate newCamera = CameraUpdateFactory.newLatLngBounds(thisGroup.getMapRegion(), 30);
								pivotMap.moveCamera(newCamera);

							} catch (IllegalStateException e) {

								// If layout is still not enough, framing waits until the map
								// reports it has finished loading.
								pivotMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

									@Override
									public void onMapLoaded() {

										CameraUpdate newCamera = CameraUpdateFactory.newLatLngBounds(thisGroup.getMapRegion(), 30);
										pivotMap.moveCamera(newCamera);
									}
								});
							}
						}
					});
				}
			}

			// The previous overlay is removed first so refreshes don't stack overlays.
			if (pivotOverlay != null) {

				pivotOverlay.remove();
				pivotOverlay = null;
			}

			double radiusMeters = 0.0;
			if(thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) { 

				// A circle uses a 1300 foot length when pivotLength is zero, then adds one eighth:
				// a 1000 foot pivot gives a radius of 1125 feet in meters, an overlay 2250 feet
				// across.
				radiusMeters = 1300.0 * RenraRenApplication.FEET2METERS;
				if(thisUnit.pivotLength != 0.0) {

					radiusMeters = thisUnit.pivotLength * RenraRenApplication.FEET2METERS;
				}
				radiusMeters = radiusMeters * 1.125; // 9/8
			} else {

				if (thisUnit.lateral == RenraRenApplication.lateralType.LATERAL_NS) {

					// For laterals the radius is half the field's span, so the overlay width below
					// equals the full span.
					radiusMeters = Math.abs((thisUnit.getMaxLatitude() - thisUnit.getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE) / 2.0;

				} else {

					double maxLat = thisUnit.getMaxLatitude();
					// Meters per degree of longitude depend on latitude; the maximum latitude is
					// used for the whole span.
					double metersPerDegLng = RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(maxLat); 
					radiusMeters = Math.abs((thisUnit.getMaxLongitude() - thisUnit.getMinLongitude()) * metersPerDegLng ) / 2.0;
				}
			}

			Location loc = thisUnit.getOverlayLocation();

			// The second position argument is the overlay width in meters; the height follows the
			// bitmap's aspect ratio and the overlay is centered on loc.
			pivotOverlay = pivotMap.addGroundOverlay(new GroundOverlayOptions()
			.image(BitmapDescriptorFactory.fromBitmap(thisUnit.drawOverlayBitmap()))
			.position(new LatLng(loc.getLatitude(), loc.getLongitude()), (float) (radiusMeters * 2)));
		}
	}	

	public void updateUnit() {

		RenraRenApplication app = (RenraRenApplication) getActivity().getApplicationContext();
		// The cast requires the current unit to be a PivotController.
		thisUnit = (PivotController) app.getCurrentUnit();
		executeDataRequests();
	}

	/**
	 * Each of the five request types starts on its own thread only if the unit has not executed it
	 * yet; their completion order is not fixed.
	 */
	public void executeDataRequests() {

		if (!thisUnit.hasExecutedRequest(RenraRenApplication.requestType.FAST_READING_REQUEST)) {

			RenraRenApplication.FastReadingRequestTask requestTask = new RenraRenApplication.FastReadingRequestTask(thisUnit);
			new Thread(requestTask).start();
		}

		if (!thisUnit.hasExecutedRequest(RenraRenApplication.requestType.LONG_READING_REQUEST)) {

			RenraRenApplication.LongReadingRequestTask requestTask = new RenraRenApplication.LongReadingRequestTask(thisUnit);
			new Thread(requestTask).start();
		}

		if (!thisUnit.hasExecutedRequest(RenraRenApplication.requestType.FIVE_CMDS_REQUEST)) {

			RenraRenApplication.FiveCmdsRequestTask requestTask = new RenraRenApplication.FiveCmdsRequestTask(thisUnit);
			new Thread(requestTask).start();
		}

		if (!thisUnit.hasExecutedRequest(RenraRenApplication.requestType.TIMED_CMDS_REQUEST)) {

			RenraRenApplication.TimedCmdsRequestTask requestTask = new RenraRenApplication.TimedCmdsRequestTask(thisUnit);
			new Thread(requestTask).start();
		}

		if (!thisUnit.hasExecutedRequest(RenraRenApplication.requestType.NOTES_REQUEST)) {

			RenraRenApplication.NotesRequestTask requestTask = new RenraRenApplication.NotesRequestTask(thisUnit);
			new Thread(requestTask).start();
		}
	}	
}
