/*
 * Wraps a row of four image buttons and three spacer views inflated from one layout and exposes
 * them as public fields. highlightButtonAtIndex marks one selected button by giving it the dark
 * green background and resetting the other three to the regular green. After a call with 1 to 4,
 * exactly one of the four is dark.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import net.renraren.wagnetmobile.R;

public class DeviceButtonView extends LinearLayout {

	public Context mContext;
	public ImageButton imageButton1;
	public ImageButton imageButton2;
	public ImageButton imageButton3;
	public ImageButton imageButton4;
	public View spacerView1;
	public View spacerView2;
	public View spacerView3;
	
	public DeviceButtonView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}
	
	public DeviceButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}
	
	/**
	 * Called from both constructors after mContext is set; the views are looked up once here and
	 * kept in fields, so later calls do not search the hierarchy.
	 */
	private void initView(Context context) {
		View.inflate(context, R.layout.view_device_button, this);
		imageButton1 = (ImageButton)findViewById(R.id.image_button_1);
		imageButton2 = (ImageButton)findViewById(R.id.image_button_2);
		imageButton3 = (ImageButton)findViewById(R.id.image_button_3);
		imageButton4 = (ImageButton)findViewById(R.id.image_button_4);
		spacerView1 = findViewById(R.id.view1);
		spacerView2 = findViewById(R.id.view2);
		spacerView3 = findViewById(R.id.view3);
	}
	
	/**
	 * The index is 1-based: 1 selects imageButton1 and 4 selects imageButton4. Any other value,
	 * including 0, matches no case and leaves all four colours as they were.
	 */
	public void highlightButtonAtIndex(int buttonIndex) {
		switch (buttonIndex) {
		case 1:
		{
			// Every case sets all four buttons, not only the new one, so the previous selection is
			// cleared without tracking which button it was.
			imageButton1.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_dark_green));
			imageButton2.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
			imageButton3.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
			imageButton4.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
		} break;
		case 2:
		{
			imageButton1.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
			imageButton2.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_dark_green));
			imageButton3.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
			imageButton4.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
		} break;
		case 3:
		{
			imageButton1.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
			imageButton2.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
			imageButton3.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_dark_green));
			imageButton4.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
		} break;
		case 4:
		{
			imageButton1.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
			imageButton2.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
			imageButton3.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
			imageButton4.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_dark_green));
		} break;
		}
	}
}
