/*
 * Swaps the view's contents between a loading state with a spinner and label, and an error state
 * with an alert icon and label, all built in code. Each show method first removes every child, so
 * only the latest state is visible and repeated calls do not stack. Both states use a centred
 * vertical inner layout with a 26dp-tall top item and large, black, centred text below it. The
 * fields point at the widgets from the most recent call of each method.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;

public class SimpleLoadingView extends LinearLayout {
	/**
	 * Spinner and label from the latest showAsLoading; replaced on each call and left detached
	 * after showError.
	 */
	ProgressBar loadingIndicator;
	TextView loadingLabel;
	/**
	 * Icon and label from the latest showError; replaced on each call and left detached after
	 * showAsLoading.
	 */
	ImageView errorImage;
	TextView errorLabel;

	public SimpleLoadingView(Context context) {
		super(context);
	}

	public void showAsLoading(String loadingText) {
		// Clears whatever state was shown before, including an error.
		this.removeAllViews();
		
		LinearLayout labelLayout = new LinearLayout(getContext());
		labelLayout.setOrientation(VERTICAL);
		LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Gravity on the layout params centres the inner layout within this view.
		labelLayoutParams.gravity = Gravity.CENTER;
		this.addView(labelLayout, labelLayoutParams);
		
		loadingIndicator = new ProgressBar(getContext());
		loadingIndicator.setIndeterminate(true);
		// Height is 26dp; the width fills the parent and the spinner draws centred within it.
		int progressBarSize = getDIP(26);
		LinearLayout.LayoutParams progLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, progressBarSize);
		progLayoutParams.gravity = Gravity.CENTER;
		labelLayout.addView(loadingIndicator, progLayoutParams);
		
		loadingLabel = new TextView(getContext());
		loadingLabel.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
		loadingLabel.setText(loadingText);
		// The colour is set after the text appearance so black overrides the style's colour.
		loadingLabel.setTextColor(Color.BLACK);
		loadingLabel.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		labelLayout.addView(loadingLabel, tvLayoutParams);
	}
	
	public void showError(String errorText) {
		this.removeAllViews();

		LinearLayout labelLayout = new LinearLayout(getContext());
		labelLayout.setOrientation(VERTICAL);
		LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		labelLayoutParams.gravity = Gravity.CENTER;
		this.addView(labelLayout, labelLayoutParams);

		errorImage = new ImageView(getContext());
		errorImage.setImageResource(R.drawable.yellow_alert);
		// Same 26dp height as the spinner, so both states take the same space for their top item.
		int iconSize = getDIP(26);
		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iconSize);
		iconLayoutParams.gravity = Gravity.CENTER;
		labelLayout.addView(errorImage, iconLayoutParams);

		errorLabel = new TextView(getContext());
		errorLabel.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
		errorLabel.setText(errorText);
		// Set after the appearance so the style does not override the black colour.
		errorLabel.setTextColor(Color.BLACK);
		errorLabel.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		labelLayout.addView(errorLabel, tvLayoutParams);
	}

	/**
	 * Converts dp to pixels despite the parameter name, truncating toward zero.
	 */
	public int getDIP(int pixels) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, getResources().getDisplayMetrics());
	}

}
