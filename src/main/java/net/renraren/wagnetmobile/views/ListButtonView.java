/*
 * Provides a two-button toggle between a list section and a map section, inflated from a layout.
 * highlightButtonAtIndex takes a section key and styles one button as selected and the other as
 * inactive.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.renraren.wagnetmobile.R;

public class ListButtonView extends LinearLayout {
	
	public Button listButton;
	public Button mapButton;
	public Context mContext;
	public View spacerView1;

	/**
	 * mContext is set before initView, so the button styling methods can use its resources.
	 */
	public ListButtonView(Context context) {
		super(context);
		this.mContext = context;
		this.initView(context);
	}
	
	public ListButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.initView(context);
	}
	
	private void initView(Context context) {
		inflate(context, R.layout.view_list_button, this);
		this.listButton = (Button) this.findViewById(R.id.list_button);
		this.mapButton = (Button) this.findViewById(R.id.map_button);
		this.spacerView1 = this.findViewById(R.id.view1);
	}

	/**
	 * The keys are the string resource ids R.string.kListViewSection and
	 * R.string.kGroupMapSection, not positions. Any other value leaves both buttons as they are.
	 */
	public void highlightButtonAtIndex(int buttonNumber) {
		switch (buttonNumber) {
		case R.string.kListViewSection:
			this.setButtonAsSelected(this.listButton);
			this.setButtonAsInactive(this.mapButton);
			break;
		case R.string.kGroupMapSection:
			this.setButtonAsSelected(this.mapButton);
			this.setButtonAsInactive(this.listButton);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A selected button has a solid green background with white text.
	 */
	public void setButtonAsSelected(Button btn) {
		btn.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
		btn.setTextColor(Color.WHITE);
	}
	
	/**
	 * An inactive button has the stroked background drawable and green text, the reverse of the
	 * selected look.
	 */
	public void setButtonAsInactive(Button btn) {
		btn.setBackground(mContext.getResources().getDrawable(R.drawable.agsense_button_bg_stroke));
		btn.setTextColor(mContext.getResources().getColor(R.color.agsense_green));
	}
}
