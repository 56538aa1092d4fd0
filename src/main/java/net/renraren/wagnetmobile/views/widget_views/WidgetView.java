/*
 * Base class for the unit control widgets. It holds the unit's original state (thisUnit), an
 * edited copy (tempUnit), the pending-command adapter, the context, and the Activity when the
 * context is one. setUnitandTempUnit stores these and then calls initView, which each subclass
 * overrides to inflate and fill its layout; the units must therefore be set before the view is
 * built. The styling helpers map small integer states to backgrounds, colours, enabled state and
 * alpha, and leave the view unchanged for states they do not list.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public abstract class WidgetView extends LinearLayout {

	/**
	 * -1 means no layout; each subclass assigns its layout in initView before checking this.
	 */
	public int layoutResourceID = -1;

	/**
	 * Subclasses compare the original with the edited copy to decide which fields look changed and
	 * which commands to queue.
	 */
	public PivotController thisUnit;
	public PivotController tempUnit;

	public View parentView;
	public Context mContext;
	public Activity thisActivity;
	public PendingCommandAdapter pendingCommandAdapter;


	public WidgetView(Context context) {
		super(context);
		mContext = context;
		if (context instanceof Activity) {
			// Left null for non-Activity contexts, so code using thisActivity needs an Activity
			// context.
			thisActivity = (Activity) context;
		}
	}

	public WidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		if (context instanceof Activity) {
			thisActivity = (Activity) context;
		}
	}

	/**
	 * Stores the unit without rebuilding the view; setUnitandTempUnit is the setter that also
	 * calls initView.
	 */
	public void setUnit(PivotController unit) {
		thisUnit = unit;
	}

	public void setTempUnit(PivotController tempUnit) {
		this.tempUnit = tempUnit;
	}

	public void setUnitandTempUnit(PivotController unit, PivotController tempUnit, PendingCommandAdapter adapter) {
		thisUnit = unit;
		this.tempUnit = tempUnit;
		pendingCommandAdapter = adapter;
		initView(mContext);
	}

	public void initView(Context context) {
		// Overridden by each subclass to inflate and set up its own layout
	}

	/**
	 * 0 and 1 are the on and off drawables; 2 and 3 are their "change" variants, which
	 * WFPWidgetView uses when the copy differs from the original.
	 */
	public void setSwitchButtonState(Button button, int state) {
		switch (state) {
			case 0:
				RenraRenApplication.setViewBackgroundDrawable(button, ContextCompat.getDrawable(mContext, R.drawable.on_switch));
				break;
			case 1:
				RenraRenApplication.setViewBackgroundDrawable(button, ContextCompat.getDrawable(mContext, R.drawable.off_switch));
				break;
			case 2:
				RenraRenApplication.setViewBackgroundDrawable(button, ContextCompat.getDrawable(mContext, R.drawable.on_change));
				break;
			case 3:
				RenraRenApplication.setViewBackgroundDrawable(button, ContextCompat.getDrawable(mContext, R.drawable.off_change));
				break;
			default:
				break;
		}
	}

	/**
	 * -1 is a disabled, half-transparent white button; 0 is an enabled white button; 1 is an
	 * enabled filled button with white text; 2 is white text over a hatched drawable.
	 */
	public void setSelectionButtonState(Button button, int state) {
		switch (state) {
			case -1:
				button.setTextColor(mContext.getResources().getColor(R.color.agsense_green));
				button.setBackgroundColor(0xffffffff);
				button.setEnabled(false);
				button.setAlpha(0.5f);
				break;
			case 0:
				button.setTextColor(mContext.getResources().getColor(R.color.agsense_green));
				button.setBackgroundColor(0xffffffff);
				button.setEnabled(true);
				button.setAlpha(1.f);
				break;
			case 1:
				button.setTextColor(0xffffffff);
				button.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
				button.setEnabled(true);
				button.setAlpha(1.f);
				break;
			case 2:
				button.setTextColor(0xffffffff);
				RenraRenApplication.setViewBackgroundDrawable(button, ContextCompat.getDrawable(mContext, R.drawable.agsense_green_hatch_background));
				button.setEnabled(true);
				button.setAlpha(1.f);
				break;
			default:
				break;
		}
	}

	/**
	 * 0 is a plain white background and 1 is the hatched input background; VFDWidgetView uses 1
	 * for a field whose value differs from the original.
	 */
	public void setTextFieldState(EditText textField, int state) {
		switch (state) {
			case 0:
				textField.setBackgroundColor(0xffffffff);
				break;
			case 1:
				RenraRenApplication.setViewBackgroundDrawable(textField, ContextCompat.getDrawable(mContext, R.drawable.input_hatch_background));
				break;
			default:
				break;
		}
	}

	public void setViewOpacity(View view, float opacity) {
		// View.setAlpha needs API level 11, so older versions instead get a zero-length
		// AlphaAnimation, which holds the alpha because setFillAfter keeps its end state.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(opacity, opacity);
			alphaAnimation.setDuration(0);
			alphaAnimation.setFillAfter(true);
			view.startAnimation(alphaAnimation);
		} else {
			view.setAlpha(opacity);
		}
	}

}
