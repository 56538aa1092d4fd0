/*
 * Inflates the master/detail header layout into this view and exposes its unit list label, arrow
 * image and detail section label as public fields; the view sets no text or images itself, so
 * callers fill them directly.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;

/**
 * The master/detail header view that is displayed at the top of the
 * master/detail screens.
 */
public class MasterHeaderView extends LinearLayout {

	public TextView unitListLabel;
	public ImageView arrowImage;
	public TextView detailSectionLabel;

	public MasterHeaderView(Context context) {
		super(context);
		initView(context);
	}

	public MasterHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Both constructors route here, so headers created in code and from XML get the same child
	 * references.
	 */
	private void initView(Context context) {
		View theView = inflate(context, R.layout.view_master_header, this);
		unitListLabel = (TextView) theView.findViewById(R.id.unit_list_label);
		arrowImage = (ImageView) theView.findViewById(R.id.arrow_image);
		detailSectionLabel = (TextView) theView.findViewById(R.id.detail_section_label);
	}

}
