package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;

/**
 * Laid over a screen from its layout (R.id.loadingView1) and shown or hidden with setVisibility:
 * a dimmed cover with a centered spinner and a description. Being clickable, it keeps touches from
 * the views under it while shown.
 */
public class LoadingView extends LinearLayout {
	private TextView descriptionLabel;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.argb(136, 0, 0, 0));
		setClickable(true);

		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		addView(spinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		descriptionLabel = new TextView(context);
		descriptionLabel.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		descriptionLabel.setTextColor(Color.WHITE);
		descriptionLabel.setGravity(Gravity.CENTER);
		descriptionLabel.setText(context.getString(R.string.downloading_data_title));
		addView(descriptionLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setDescriptionText(String text) {
		descriptionLabel.setText(text);
	}
}
