/*
 * Builds the device screen by inflating view_device and wiring an ExpandableListView to a
 * DeviceAdapter, with every group kept expanded. It also hosts a PendingCommandView panel that
 * slides between a stowed and a displayed position by changing the bottom margin of frame_layout.
 * initView needs deviceFragment set before it runs, because it writes the fragment's
 * pivotMapWidgetView and reads its activity; only the three-argument constructor sets it. The
 * scroll listener saves the list position into fields of the hosting GlanceActivity, and
 * setupAdapter restores it after each rebind. The margin fields are static, so every instance
 * shares the values from the latest initView.
 */
package net.renraren.wagnetmobile.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.adapters.DeviceAdapter;
import net.renraren.wagnetmobile.fragments.DeviceFragment;
import net.renraren.wagnetmobile.views.widget_views.PivotMapWidgetView;

public class DeviceView extends RelativeLayout {
    public Context mContext;
    public ExpandableListView deviceList;
    public DeviceAdapter deviceAdapter;
    public FrameLayout checkingDataLayout;
    public LinearLayout loadControlLayout, overrideLayout;
    /**
     * Owning fragment; its activity must be a GlanceActivity, since the scroll listener and
     * animatePendingCommandView cast it to one.
     */
    public DeviceFragment deviceFragment;
    public Button animateButton;
    public PendingCommandView pendingCommandView;

    public DeviceView(Context context) {
        super(context);
        initView(context);
    }

    public DeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceView(Context context, DeviceFragment deviceFragment) {
        super(context);
        this.deviceFragment = deviceFragment;
        initView(context);
    }


    /**
     * Bottom margins of frame_layout in pixels for the shown and stowed panel;
     * animatePendingCommandView compares the live margin with STOWED_BOTTOM_MARGIN to decide which
     * state the panel is in.
     */
    public static int DISPLAYED_BOTTOM_MARGIN;
    public static int STOWED_BOTTOM_MARGIN;

    public void initView(Context context) {
        mContext = context;
        // applyDimension converts dp to pixels using the screen density: 0 dp is 0 px at any
        // density, while -200 dp at density 2.0 becomes -400 px.
        DISPLAYED_BOTTOM_MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
        STOWED_BOTTOM_MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -200, getResources().getDisplayMetrics());

        View thisView = View.inflate(context, R.layout.view_device, this);
        checkingDataLayout = (FrameLayout) thisView.findViewById(R.id.checking_data_layout);
        loadControlLayout = (LinearLayout) thisView.findViewById(R.id.load_control_layout);
        overrideLayout = (LinearLayout) thisView.findViewById(R.id.override_layout);

        // Hands the freshly inflated pivot map widget to the fragment, replacing any reference
        // left from an earlier inflation.
        deviceFragment.pivotMapWidgetView = null;
        deviceFragment.pivotMapWidgetView = (PivotMapWidgetView) thisView.findViewById(R.id.pivot_map_widget_view);
        pendingCommandView = (PendingCommandView) thisView.findViewById(R.id.pending_command_view);
        // Must be set before setupAdapter below, which calls pendingCommandView.initView.
        pendingCommandView.thisActivity = deviceFragment.getActivity();

        // The panel starts stowed, and animate_button and stowPendingCommandView toggle it from
        // this state.
        FrameLayout frameLayout = (FrameLayout)this.findViewById(R.id.frame_layout);
        RelativeLayout.LayoutParams layoutParamsSmall = (RelativeLayout.LayoutParams)frameLayout.getLayoutParams();
        layoutParamsSmall.bottomMargin = STOWED_BOTTOM_MARGIN;
        frameLayout.setLayoutParams(layoutParamsSmall);

        animateButton = (Button) thisView.findViewById(R.id.animate_button);
        animateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animatePendingCommandView();
            }
        });

        deviceList = (ExpandableListView) thisView.findViewById(R.id.device_list);
        // FOCUS_AFTER_DESCENDANTS lets focusable widgets inside rows take focus before the list
        // itself does.
        deviceList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        deviceList.setDividerHeight(0);
        deviceList.setGroupIndicator(null);
        // Returning true consumes every group click, so a tap never collapses a group; with the
        // expand loop at the end of initView, all groups stay open.
        deviceList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener () {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                return true;
            }
        });

        deviceList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                GlanceActivity glanceActivity = (GlanceActivity)deviceFragment.getActivity();
                // Item 0 is saved only when the stored position is 1. For example, stored 5 with
                // first visible 0 returns early and keeps 5, while stored 1 with first visible 0
                // saves 0. Any nonzero first item is saved.
                if (firstVisibleItem == 0 && glanceActivity.deviceViewVisiblePosition != 1 ) {
                    return;
                }
                saveDeviceScrollPosition(firstVisibleItem);
            }
        });

        // Expansion runs after this call so the group count comes from the bound adapter.
        setupAdapter();

        for (int index = 0; index < deviceAdapter.getGroupCount(); index++) {
            deviceList.expandGroup(index);
        }
    }

    /**
     * Creates the adapter once. The first call also initializes the pending-command panel with the
     * adapter's thisUnit and tempUnit and shares the panel's pendingCommandAdapter with the
     * fragment; later calls only rebind the existing adapter. Both paths then refresh the data and
     * reapply the saved scroll position.
     */
    public void setupAdapter() {
        if (deviceAdapter == null) {
            // mContext must be an Activity here, and restoreDeviceScrollPosition further requires
            // it to be a GlanceActivity.
            deviceAdapter = new DeviceAdapter((Activity) mContext, deviceFragment);
            pendingCommandView.initView(mContext, deviceAdapter.thisUnit, deviceAdapter.tempUnit);
            deviceFragment.pendingCommandAdapter = pendingCommandView.pendingCommandAdapter;
            deviceList.setAdapter(deviceAdapter);
        }
        else {
            deviceList.setAdapter(deviceAdapter);
        }
        deviceAdapter.notifyDataSetChanged();
        restoreDeviceScrollPosition();

    }

    /**
     * Toggles only when the margin differs from the stowed value, so calling it on an already
     * stowed panel does nothing.
     */
    public void stowPendingCommandView() {
        FrameLayout frameLayout = (FrameLayout)this.findViewById(R.id.frame_layout);
        RelativeLayout.LayoutParams layoutParamsSmall = (RelativeLayout.LayoutParams)frameLayout.getLayoutParams();

        if (layoutParamsSmall.bottomMargin != STOWED_BOTTOM_MARGIN) {
             animatePendingCommandView();
        }
    }


    /**
     * Flips the panel: a margin equal to STOWED_BOTTOM_MARGIN becomes DISPLAYED_BOTTOM_MARGIN, and
     * any other margin becomes stowed. The arrow image follows the state. An active loading bar is
     * hidden while the panel is shown and made visible again when it is stowed.
     */
    public void animatePendingCommandView() {
        FrameLayout frameLayout = (FrameLayout)this.findViewById(R.id.frame_layout);
        RelativeLayout.LayoutParams layoutParamsSmall = (RelativeLayout.LayoutParams)frameLayout.getLayoutParams();
        GlanceActivity glanceActivity = (GlanceActivity)deviceFragment.getActivity();


        if (layoutParamsSmall.bottomMargin == STOWED_BOTTOM_MARGIN) {
            layoutParamsSmall.bottomMargin = DISPLAYED_BOTTOM_MARGIN;
            pendingCommandView.arrowImage.setImageDrawable(getResources().getDrawable(R.drawable.command_list_arrow_dwn));
            if (glanceActivity.loadingBarView.isActive) {
                glanceActivity.loadingBarView.setVisibility(View.INVISIBLE);
            }
        }
        else {
            layoutParamsSmall.bottomMargin = STOWED_BOTTOM_MARGIN;
            pendingCommandView.arrowImage.setImageDrawable(getResources().getDrawable(R.drawable.command_list_arrow));
            if (glanceActivity.loadingBarView.isActive) {
                glanceActivity.loadingBarView.setVisibility(View.VISIBLE);
            }
        }
        // Reassigning the layout params requests a new layout, which is what applies the changed
        // margin.
        frameLayout.setLayoutParams(layoutParamsSmall);
    }


    /**
     * Scrolls to the saved first visible item. For item 0 the offset is the list's top padding, so
     * the row sits just below it; any other item is placed flush at the top.
     */
    public void restoreDeviceScrollPosition() {
        GlanceActivity glanceActivity = (GlanceActivity)mContext;
        deviceList.setSelectionFromTop(
                glanceActivity.deviceViewVisiblePosition,
         (glanceActivity.deviceViewVisiblePosition == 0 ? deviceList.getPaddingTop() : 0) );

    }

    /**
     * Records the first item on screen and the pixel top of the first child row. For item 0 the
     * top padding is subtracted, so a row at top 16 with padding 16 stores 0. With no child rows
     * the top is stored as 0.
     */
    public void saveDeviceScrollPosition(int firstVisibleItem) {
        GlanceActivity glanceActivity = (GlanceActivity)mContext;
        glanceActivity.deviceViewVisiblePosition = firstVisibleItem;
        View firstVisibleView = deviceList.getChildAt(0);
        int paddingOffset = (glanceActivity.deviceViewVisiblePosition == 0 ? deviceList.getPaddingTop() : 0);
        glanceActivity.deviceViewTop = (firstVisibleView == null ? 0 : firstVisibleView.getTop() - paddingOffset);

    }


}
