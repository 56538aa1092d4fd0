/*
 * Lays out a wrapping grid of legend entries. The caller fills the parallel lists nameLabels,
 * valueLabels and colors, then calls createLineViews. That method builds one GraphLegendLineView
 * per entry and packs them into centred horizontal rows inside lineLayout, putting as many in each
 * row as the width allows. updateLineViews later changes the text and colours of the existing
 * entries without rebuilding the rows. When the view has not been measured yet, the width comes
 * from the screen size through thisActivity.
 */
package net.renraren.wagnetmobile.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;

public class GraphLegendView extends LinearLayout {
	
	public Activity thisActivity;
	
	/**
	 * These sizes are set once in initView, in pixels converted from dp: each entry is 220x35 dp
	 * with 5 dp margins.
	 */
	public double LEGEND_LINE_VIEW_WIDTH;
	public double LEGEND_LINE_VIEW_HEIGHT;
	public double LEGEND_LINE_VIEW_DELTA_X;
	public double LEGEND_LINE_VIEW_DELTA_Y;

	public LinearLayout lineLayout;
	
	public ArrayList<GraphLegendLineView> lineViews = new ArrayList<GraphLegendLineView>();
	public ArrayList<String> nameLabels = new ArrayList<String>();
	public ArrayList<String> valueLabels = new ArrayList<String>();
	public ArrayList<Integer> colors = new ArrayList<Integer>();
	
	public GraphLegendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public GraphLegendView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		inflate(context, R.layout.view_graph_legend, this);
		
		this.lineLayout = (LinearLayout) this.findViewById(R.id.line_layout);
		
		this.LEGEND_LINE_VIEW_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220, getResources().getDisplayMetrics());
		this.LEGEND_LINE_VIEW_HEIGHT = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
		this.LEGEND_LINE_VIEW_DELTA_X = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		this.LEGEND_LINE_VIEW_DELTA_Y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
	}

	/**
	 * numberOfViews must not exceed the size of any of the three label/colour lists, because entry
	 * i reads index i from each. Each call discards the previous entries and rows.
	 */
	public void createLineViews(int numberOfViews) {
		this.lineLayout.removeAllViews();
		this.lineViews = new ArrayList<GraphLegendLineView>();
		for (int i=0; i<numberOfViews; i++) {
			GraphLegendLineView view = new GraphLegendLineView(this.getContext());
			view.nameLabel.setText(this.nameLabels.get(i));
			view.valueLabel.setText(this.valueLabels.get(i));
			view.setColor(this.colors.get(i));
			this.lineViews.add(view);
		}
		
		//Do layout checks and create subviews
		double availableWidth = this.getWidth()==0 ? this.getViewWidth()*getResources().getDisplayMetrics().density : this.getViewWidth();
		// For example, 1280 px available at density 2 gives entries of 440 px with 10 px margins,
		// so (1280-20)/450 = 2.8, which rounds down to 2 per row. Five entries then need ceil(5/2)
		// = 3 rows.
		int numberPerRow = (int) Math.floor((availableWidth-2*LEGEND_LINE_VIEW_DELTA_X)/(LEGEND_LINE_VIEW_WIDTH+LEGEND_LINE_VIEW_DELTA_X));
		int numberInLayout = this.lineViews.size();
		int neededRows = (int) Math.ceil(numberInLayout/((double) numberPerRow));
		
		LinearLayout.LayoutParams paramRow = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// One LayoutParams object is shared by every entry and another by every row.
		LinearLayout.LayoutParams paramLineView = new LinearLayout.LayoutParams((int) LEGEND_LINE_VIEW_WIDTH, (int) LEGEND_LINE_VIEW_HEIGHT);
		paramLineView.setMargins((int) LEGEND_LINE_VIEW_DELTA_X, (int) LEGEND_LINE_VIEW_DELTA_Y, (int) LEGEND_LINE_VIEW_DELTA_X, (int) LEGEND_LINE_VIEW_DELTA_Y);
		for (int k=0; k<neededRows; k++) {
			LinearLayout row = new LinearLayout(this.getContext());
			row.setOrientation(HORIZONTAL);
			row.setLayoutParams(paramRow);
			row.setGravity(Gravity.CENTER);
			for (int j=k*numberPerRow; j<(k+1)*numberPerRow; j++) {
				// The last row can have fewer entries than numberPerRow, so indexes past the end
				// are skipped.
				if (j<this.lineViews.size()) {
					GraphLegendLineView line = this.lineViews.get(j);
					line.setLayoutParams(paramLineView);
					row.addView(line);
				}
			}
			this.lineLayout.addView(row);
		}
	}

	/**
	 * The three lists need at least as many entries as lineViews. The row layout is left as it is.
	 */
	public void updateLineViews() {
		for (int i=0; i<this.lineViews.size(); i++) {
			GraphLegendLineView view = this.lineViews.get(i);
			view.nameLabel.setText(this.nameLabels.get(i));
			view.valueLabel.setText(this.valueLabels.get(i));
			view.setColor(this.colors.get(i));
		}
	}

	/**
	 * Without a measured width, thisActivity must already be set. The fallback uses the larger
	 * screen side in dp: a 360x640 dp screen gives 640, or 416 (65%) when not in portrait.
	 */
	public double getViewWidth() {
		double width = this.getWidth();
		if (width==0) {
			DisplayMetrics metrics = new DisplayMetrics();
			thisActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width_px = metrics.widthPixels;
			int height_px = metrics.heightPixels;
			float scaleFactor = metrics.density;
			float widthDp = width_px / scaleFactor;
			float heightDp = height_px / scaleFactor;
			float largestWidth = Math.max(widthDp, heightDp);
			width = largestWidth;
			if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				width = largestWidth*0.65;
			}
		}
		return width;
	}

}
