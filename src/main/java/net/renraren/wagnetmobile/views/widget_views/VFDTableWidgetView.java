/*
 * Shows one VFD table that belongs to a crop link unit, along with a button that jumps to that
 * crop link. initView inflates the layout and checks whether the application knows a unit with
 * cropLinkSerial. It then reads the crop link's alias from thisUnit.linkedCLs and calls setupView
 * to fill the title, the table graphic and the labels. cropLinkSerial and thisUnit must be set
 * before initView runs, because both lookups use them. Tapping the table stores tempUnit on the
 * application and broadcasts a table-list request. Tapping the crop link button makes that unit
 * current and broadcasts a unit-selected event.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.VFDTable;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.TableGraphicButton;

@SuppressWarnings("FieldCanBeLocal")
public class VFDTableWidgetView extends WidgetView {

	/**
	 * Serial of the crop link that this table belongs to; it is the key for the application's unit
	 * lookup, for linkedCLs and for the broadcast extras.
	 */
	public String cropLinkSerial;
	public String cropLinkAlias;
	public VFDTable thisTable;

	public TextView titleLabel;
	public TableGraphicButton tableButton;
	public TextView tableLabel;
	public FrameLayout cropLinkLayout;
	public Button cropLinkButton;

	public VFDTableWidgetView(Context context) {
		super(context);
	}

	public VFDTableWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {

		super.initView(context);

		layoutResourceID = R.layout.view_vfd_table_widget;

		RenraRenApplication application = (RenraRenApplication) context.getApplicationContext();

		if (layoutResourceID != -1) {

			// Passing this as the root attaches the inflated layout directly under this widget, so
			// the findViewById calls below search it.
			View view = View.inflate(context, layoutResourceID, this);

			titleLabel = view.findViewById(R.id.title_label);
			tableButton = view.findViewById(R.id.table_button);
			tableLabel = view.findViewById(R.id.table_label);
			cropLinkLayout = view.findViewById(R.id.crop_link_layout);
			cropLinkButton = view.findViewById(R.id.crop_link_button);
			tableButton.setOnClickListener(v -> tableButtonAction());

			// Only offer the jump to the crop link if that unit is known to the application
			if (application.getUnitWithSerial(cropLinkSerial) != null) {

				cropLinkLayout.setVisibility(VISIBLE);
				cropLinkButton.setOnClickListener(v -> {

					// Switches the application to the crop link's unit and clears currentTable and
					// tempUnit, so no table or edited copy from the previous unit carries over
					// before the unit-selected broadcast goes out.
					RenraRenApplication application1 = (RenraRenApplication) mContext.getApplicationContext();
					application1.setCurrentUnit(application1.getUnitWithSerial(cropLinkSerial).identifier);
					application1.currentTable = null;
					application1.tempUnit = null;

					Intent intent = new Intent(mContext.getString(R.string.kUnitSelectedBroadcast));
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				});

			} else {
				cropLinkLayout.setVisibility(GONE);
			}

			// linkedCLs maps a serial to a map whose "alias" entry is the crop link's display
			// name; the cast and get throw if the serial has no entry.
			HashMap<String, Object> cropLink = (HashMap<String, Object>) thisUnit.linkedCLs.get(cropLinkSerial);
			cropLinkAlias = (String) cropLink.get("alias");

			setupView();
		}

	}

	public void setupView() {

		String title = cropLinkAlias + " - " + mContext.getString(R.string.vfd_title);
		titleLabel.setText(title);

		// The graphic draws from tempUnit, the edited copy, so it shows the table currently chosen
		// for this crop link; invalidate forces a redraw with it.
		tableButton.thisUnit = tempUnit;
		tableButton.thisTable = tempUnit.getCurrentVFDTable(cropLinkSerial);
		tableButton.invalidate();

		tableLabel.setText(thisTable.name);

		cropLinkButton.setText(mContext.getString(R.string.go_to_unit_title, cropLinkAlias));
	}

	public void tableButtonAction() {

		// thisActivity is set by WidgetView only when it was constructed with an Activity context.
		RenraRenApplication application = (RenraRenApplication) thisActivity.getApplication();

		application.tempUnit = tempUnit;

		Intent intent = new Intent(thisActivity.getString(R.string.kTableListBroadcast));
		// The receiver gets the table type plus the crop link's serial and alias, so it can list
		// the matching tables for this crop link.
		intent.putExtra("tableType", thisTable.type);
		intent.putExtra("cropLinkSerial", cropLinkSerial);
		intent.putExtra("cropLinkAlias", cropLinkAlias);

		LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
	}
}
