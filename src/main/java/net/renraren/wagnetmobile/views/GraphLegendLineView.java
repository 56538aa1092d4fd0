/*
 * Shows one legend entry: a name label and a value label, inflated from a layout and both tinted
 * with the same colour. GraphLegendView creates these and fills in their text.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class GraphLegendLineView extends LinearLayout {
	
	public TextView nameLabel;
	public TextView valueLabel;
	
	public GraphLegendLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public GraphLegendLineView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		inflate(context, R.layout.view_graph_legend_line, this);
		this.nameLabel = (TextView) this.findViewById(R.id.nameLabel);
		this.valueLabel = (TextView) this.findViewById(R.id.valueLabel);
	}
	
	/**
	 * Both labels get the same gradient background from RenraRenApplication, so the whole entry
	 * reads as one coloured block.
	 */
	public void setColor(int thisColor) {
		RenraRenApplication.setViewBackgroundGradient(this.nameLabel, thisColor);
		RenraRenApplication.setViewBackgroundGradient(this.valueLabel, thisColor);
	}
}
