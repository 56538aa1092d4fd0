/*
 * Fills an inflated map callout with one unit's alias, serial and type, and hands the same unit to
 * its glance graphic and data page child views. Callers create the view, then call
 * setLabelsForUnit each time the callout shows a different unit.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Unit;

public class MapCalloutView extends LinearLayout {

	public Unit thisUnit;
	public Marker unitMarker;
	public TextView aliasView, unitTypeView;
	public GlanceGraphicView glanceGraphicView;
	public UnitDataPageView unitDataPageView;
	public Context mContext;

	public MapCalloutView(Context context) {
		super(context);
		initView(context);
	}

	public MapCalloutView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		inflate(context, R.layout.view_map_callout, this);
		aliasView = (TextView) findViewById(R.id.unitAlias);
		unitTypeView = (TextView) findViewById(R.id.unitTypeLabel);
		glanceGraphicView = (GlanceGraphicView) findViewById(R.id.glanceGraphicView);
		unitDataPageView = (UnitDataPageView) findViewById(R.id.unitDataPageView1);
	}

	/**
	 * The type line is the display serial and the unit type joined by " - "; glanceGraphicView
	 * only has its field assigned here, while unitDataPageView fills its own labels.
	 */
	public void setLabelsForUnit(Unit theUnit) {
		thisUnit = theUnit;
		aliasView.setText(thisUnit.alias);
		unitTypeView.setText(thisUnit.getSerialForDisplay() + " - " + thisUnit.unitType.toString());
		glanceGraphicView.thisUnit = theUnit;
		unitDataPageView.setLabelsForUnit(theUnit);
	}

}
