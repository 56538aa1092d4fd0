/*
 * Holds a title and up to seven selection buttons from a single layout, and shows only as many
 * buttons as a caller asks for. Both constructors inflate the layout at once, so the button fields
 * are ready for the caller to fill in right after construction.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;

public class GenericSelectionWidgetView extends WidgetView
{
	public TextView titleLabel;
	public Button selection1Button;
	public Button selection2Button;
	public Button selection3Button;
	public Button selection4Button;
	public Button selection5Button;
	public Button selection6Button;
	public Button selection7Button;

	public GenericSelectionWidgetView(Context context) {
		super(context);
		// initView is called with the base class's mContext rather than the constructor's
		// argument, so WidgetView's constructor must set mContext first.
		initView(mContext);
	}

	public GenericSelectionWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(mContext);
	}
	
	@Override
	public void initView(Context context) {
		super.initView(context);
		
		layoutResourceID = R.layout.view_generic_selection_widget;

		View mainView = View.inflate(context, layoutResourceID, this);
		titleLabel = (TextView)mainView.findViewById(R.id.title_label);
		selection1Button = (Button)mainView.findViewById(R.id.selection_1_button);
		selection2Button = (Button)mainView.findViewById(R.id.selection_2_button);
		selection3Button = (Button)mainView.findViewById(R.id.selection_3_button);
		selection4Button = (Button)mainView.findViewById(R.id.selection_4_button);
		selection5Button = (Button)mainView.findViewById(R.id.selection_5_button);
		selection6Button = (Button)mainView.findViewById(R.id.selection_6_button);
		selection7Button = (Button)mainView.findViewById(R.id.selection_7_button);
	}

	/**
	 * Shows the first numSelections buttons and sets the rest to GONE, so hidden buttons take no
	 * layout space. Example: 3 shows buttons 1 to 3 and hides 4 to 7. Zero or a negative number
	 * hides all of them, and any value of 7 or more shows all of them.
	 */
	public void setVisibleSelections(int numSelections)
	{
		if (numSelections > 6)
		{
			selection7Button.setVisibility(View.VISIBLE);
		} else {
			selection7Button.setVisibility(View.GONE);
		}
		
		if (numSelections > 5)
		{
			selection6Button.setVisibility(View.VISIBLE);
		} else {
			selection6Button.setVisibility(View.GONE);
		}
		
		if (numSelections > 4)
		{
			selection5Button.setVisibility(View.VISIBLE);
		} else {
			selection5Button.setVisibility(View.GONE);
		}

		if (numSelections > 3)
		{
			selection4Button.setVisibility(View.VISIBLE);
		} else {
			selection4Button.setVisibility(View.GONE);
		}

		if (numSelections > 2)
		{
			selection3Button.setVisibility(View.VISIBLE);
		} else {
			selection3Button.setVisibility(View.GONE);
		}

		if (numSelections > 1)
		{
			selection2Button.setVisibility(View.VISIBLE);
		} else {
			selection2Button.setVisibility(View.GONE);
		}

		if (numSelections > 0)
		{
			selection1Button.setVisibility(View.VISIBLE);
		} else {
			selection1Button.setVisibility(View.GONE);
		}
	}	
}
