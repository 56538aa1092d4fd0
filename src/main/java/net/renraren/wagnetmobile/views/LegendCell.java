/*
 * Builds rows for a legend list in code rather than from a layout. One getView overload adds a
 * large section title. The other adds an entry: a 50 dp icon square next to a description, drawn
 * in a white panel over a light grey backing. Each call appends to this cell and returns it, so a
 * new LegendCell is normally used for each row.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.LegendActivity;

public class LegendCell extends LinearLayout {

	public LegendCell(Context context) {
		super(context);
	}

	/**
	 * The title has a 12 dp left margin and 4 dp above and below, with no right margin.
	 */
	public LegendCell getView(String headerText) {
		final String header = headerText;

		//header
		TextView title = new TextView(this.getContext());
		title.setTextAppearance(this.getContext(), android.R.style.TextAppearance_Large);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setText(header);
		LinearLayout.LayoutParams titleLLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleLLP.setMargins(getDIP(12), getDIP(4), 0, getDIP(4));
		this.addView(title, titleLLP);

		return this;
	}

	/**
	 * imageIndex is either a drawable resource id, shown directly, or one of the LegendActivity
	 * DAY, YEAR and IRRIGATED values. Those three show a blank drop with a short text label laid
	 * on top.
	 */
	public LegendCell getView(int imageIndex, String description) {
		//the outer layout
		LinearLayout cellLayout = new LinearLayout(this.getContext());
		cellLayout.setBackgroundColor(Color.rgb(240,240,240));
		cellLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams cellLayoutLLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cellLayoutLLP.setMargins(getDIP(10), 0, getDIP(10), 0);
		this.addView(cellLayout, cellLayoutLLP);

		//the inner layout
		LinearLayout infoLayout = new LinearLayout(this.getContext());
		infoLayout.setBackgroundColor(Color.WHITE);
		infoLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams innerLayoutLLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// The white inner panel stops 1 dp short of the bottom, so the grey outer layout shows
		// through as a divider line under each entry.
		innerLayoutLLP.setMargins(0, 0, 0, getDIP(1));
		cellLayout.addView(infoLayout, innerLayoutLLP);

		//the container layout for the animation
		RelativeLayout animContainerLayout = new RelativeLayout(this.getContext());
		LinearLayout.LayoutParams animContainerLayoutLLP = new LinearLayout.LayoutParams(getDIP(50), getDIP(50));
		animContainerLayoutLLP.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
		animContainerLayoutLLP.gravity=Gravity.CENTER_VERTICAL;
		infoLayout.addView(animContainerLayout, animContainerLayoutLLP);

		//the covered image
		ImageView coveredAnim = new ImageView(this.getContext());
		if (imageIndex==LegendActivity.DAY || imageIndex==LegendActivity.YEAR || imageIndex==LegendActivity.IRRIGATED) {
			coveredAnim.setImageResource(R.drawable.lg_blank_drop);
		} else {
			coveredAnim.setImageResource(imageIndex);
		}
		RelativeLayout.LayoutParams coveredAnimRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		coveredAnimRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		animContainerLayout.addView(coveredAnim, coveredAnimRLP);

		// The same three-way test as above, so a text label is added only to the blank-drop image.
		if (imageIndex==LegendActivity.DAY || imageIndex==LegendActivity.YEAR || imageIndex==LegendActivity.IRRIGATED) {
			//the cover label
			TextView animLabel = new TextView(this.getContext());
			animLabel.setTextColor(Color.BLACK);
			animLabel.setGravity(Gravity.CENTER);
			if (imageIndex==LegendActivity.DAY) {
				// The day entry shows a literal "24" rather than a string resource.
				animLabel.setText("24");
			} else if (imageIndex==LegendActivity.YEAR){
				animLabel.setText(R.string.weather_abbreviation_season);
			} else if (imageIndex==LegendActivity.IRRIGATED) {
				animLabel.setText(R.string.weather_abbreviation_irrigated);
			}

			RelativeLayout.LayoutParams animLabelRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			animLabelRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
			animContainerLayout.addView(animLabel, animLabelRLP);
		}

		//the label
		TextView label = new TextView(this.getContext());
		label.setTextColor(Color.BLACK);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setText(description);
		LinearLayout.LayoutParams labelRLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		labelRLP.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
		labelRLP.gravity = Gravity.CENTER_VERTICAL;
		infoLayout.addView(label, labelRLP);

		return this;
	}

	/**
	 * Converts dp to pixels and drops the fraction. For example, at density 1.5, 12 dp becomes 18
	 * px and 1 dp becomes 1 px.
	 */
	public int getDIP(int value) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, this.getResources().getDisplayMetrics());
	}
}
