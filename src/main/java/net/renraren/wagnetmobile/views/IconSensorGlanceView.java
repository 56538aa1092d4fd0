/*
 * Shows a one-line status for a unit: when its last reading arrived, optionally its type and
 * service level, and an icon for its power state. initView inflates the layout and stores the
 * child views, and updateUnitWithUnit fills them from a Unit. onDraw only defers to the parent.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class IconSensorGlanceView extends LinearLayout {
	
	public LinearLayout contentLayout;
	public TextView label;
	public ImageView imageView;
	public GlanceGraphicView glanceGraphicView;
	public Context mContext;

	public IconSensorGlanceView(Context context) {
		super(context);
		initView(context);
	}

	public IconSensorGlanceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public IconSensorGlanceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void initView(Context context) {
		this.mContext = context;
		inflate(context, R.layout.view_icon_sensor_glance, this);

		//Link our ui elements to variables
		this.contentLayout = (LinearLayout) this.findViewById(R.id.content_layout);
		this.label = (TextView) this.findViewById(R.id.textView);
		this.imageView = (ImageView) this.findViewById(R.id.imageView);
		this.glanceGraphicView = (GlanceGraphicView) this.findViewById(R.id.glanceGraphicView);

	}

	/**
	 * thisUnit must not be null. When useUnitName is true, unitType must be set, and every unit
	 * that is not a pivot controller must be a SerialUnit, because it is cast to one.
	 */
	public void updateUnitWithUnit(Unit thisUnit, boolean useUnitName) {
		//Set up Units
		Unit unit = thisUnit;
		boolean useUnitType = useUnitName;

		// Both formatters use the unit's own time zone, so the reading time shows in the unit's
		// local time rather than the phone's.
		DateFormat dateformatter = DateFormat.getDateInstance(DateFormat.SHORT);
		dateformatter.setTimeZone(unit.timezone);
		DateFormat timeformatter = DateFormat.getTimeInstance(DateFormat.SHORT);
		timeformatter.setTimeZone(unit.timezone);

		String separator = " \u2013 ";
		// If there is no last reading, this text stays empty and the label shows only the type
		// suffix, or nothing.
		String lastReadingText = "";

		//set the last reading
		if (unit.lastReading!=null) {
			// Produces the date text from getSemanticStringForDate, then an en dash, then the
			// short time.
			lastReadingText = RenraRenApplication.getSemanticStringForDate(this.mContext, unit.lastReading,dateformatter)+separator+timeformatter.format(unit.lastReading);
		}
		
		//set the connection and unit type
		String unitDisplay = "";
		if (useUnitType) {
			unitDisplay = " | "+unit.unitType.toShortenedString(); 
			// Pivot controllers show only the shortened type. Other units also get their service
			// level.
			if (!unit.isPivotController()) {
				unitDisplay += " "+((SerialUnit) unit).getServiceLevelString();
			}
		}
		
		//updateTheUnit
		this.label.setText(lastReadingText+unitDisplay);
		
		// The "behind" state takes priority over power, so a unit that is behind shows that icon
		// whatever its power status is.
		if (unit.behind) {
			this.imageView.setImageResource(R.drawable.power_behind);
		} else if (unit.power==RenraRenApplication.powerStatus.POWER_ON) {
			this.imageView.setImageResource(R.drawable.power_on);
		} else {
			this.imageView.setImageResource(R.drawable.power_off);
		}
	}
}
