/*
 * Shows a coloured top bar with a message, an optional close button, a progress spinner and a
 * status image, and slides it in and out with view animations. setViewModel stores the display
 * settings in public fields and calls updateView to push them onto the child views found in
 * initView. show and dismiss share the isActive, isAnimating and shouldDismiss flags. A dismiss
 * requested while the slide-in is still running only sets shouldDismiss, and the slide-in's end
 * callback then starts the slide-out after a 1000 ms delay. dismissImmediately skips the animation
 * and hides the bar with GONE.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;

/**
 * The LoadingBarView class is the top bar that appears on the screens of the
 * application to provide visual notification of syncing, uploading, and other
 * events in the app that require some time and are/or/can be done in the
 * background.<br/>
 * <br/>
 * It can be configured to display a few different ways.<br/>
 * <br/>
 * The class handles the loading, showing, and hiding of the bar, complete with
 * animations which take place asynchronously.
 * 
 */
public class LoadingBarView extends LinearLayout {

	/**
	 * Kept so animations can be loaded and the background colour resource resolved after
	 * construction.
	 */
	private Context mContext;
	/**
	 * True from show until the slide-out ends or dismissImmediately runs; show returns early while
	 * it is set, so repeated calls do not restart the slide-in.
	 */
	public boolean isActive;
	/**
	 * True only while the slide-in animation runs; dismiss defers while it is set.
	 */
	public boolean isAnimating;
	/**
	 * Records a pending dismiss request so the slide-in end callback can carry it out.
	 */
	public boolean shouldDismiss;
	public ImageButton xButton;
	private ProgressBar progressBar;
	private TextView messageLabel;
	/**
	 * Read only by updateView, so assigning it directly changes nothing on screen until
	 * setViewModel runs.
	 */
	public String messageText;
	public boolean showCloseButton = true;
	public boolean showProgressBar = true;
	public boolean showStatusImage = false;
	/**
	 * Both defaults are resource IDs, not drawable or colour values; updateView resolves the
	 * colour through the context's resources.
	 */
	public int statusImageResource = R.drawable.green_checkmark;
	public int backgroundColorResource = R.color.agsense_light_green;
	private ImageView statusImageView;

	public LoadingBarView(Context context) {
		super(context);
		initView(context);
	}

	public LoadingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Inflates the layout into this view, looks up the children and applies the field defaults, so
	 * a new bar shows the downloading message, close button and progress bar, with the status
	 * image hidden.
	 */
	private void initView(Context context) {
		mContext = context;

		View theView = inflate(context, R.layout.view_loading_bar, this);
		xButton = (ImageButton) theView.findViewById(R.id.image_button);
		progressBar = (ProgressBar) theView.findViewById(R.id.progress_bar);
		messageLabel = (TextView) theView.findViewById(R.id.message_label);
		messageText = context.getString(R.string.downloading_data_title);
		statusImageView = (ImageView) theView.findViewById(R.id.status_image_view);

		updateView();
	}

	/**
	 * Hidden children use INVISIBLE rather than GONE, so they keep their space and the bar's
	 * layout does not shift between configurations. The image resource is set only when the status
	 * image will be shown.
	 */
	private void updateView() {
		messageLabel.setText(messageText);
		xButton.setVisibility(showCloseButton ? View.VISIBLE : View.INVISIBLE);
		progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.INVISIBLE);
		statusImageView.setVisibility(showStatusImage ? View.VISIBLE : View.INVISIBLE);
		if (showStatusImage) {
			statusImageView.setImageResource(statusImageResource);
		}
		setBackgroundColor(mContext.getResources().getColor(backgroundColorResource));
	}

	/**
	 * statusImageResource is ignored when shouldShowStatusImage is false, so the previous image ID
	 * stays stored; the other arguments always overwrite their fields before the refresh.
	 */
	public void setViewModel(String messageText, boolean shouldShowCloseButton, boolean shouldShowProgressBar, boolean shouldShowStatusImage,
			int statusImageResource, int backgroundColorResource) {
		this.messageText = messageText;
		this.showCloseButton = shouldShowCloseButton;
		this.showProgressBar = shouldShowProgressBar;
		this.showStatusImage = shouldShowStatusImage;
		if (shouldShowStatusImage) {
			this.statusImageResource = statusImageResource;
		}
		this.backgroundColorResource = backgroundColorResource;
		updateView();
	}

	/**
	 * Makes the bar visible before animating and clears any leftover shouldDismiss, so an old
	 * request does not close the new bar.
	 */
	public void show() {
		if (isActive) {
			return;
		}
		setVisibility(View.VISIBLE);
		isActive = true;
		shouldDismiss = false;
		isAnimating = true;
		Animation slideInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_left);
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimating = false;
				// A dismiss made during the slide-in is carried out here with a fixed 1000 ms
				// start offset, whatever delay that caller passed.
				if (shouldDismiss) {
					dismiss(1000);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		startAnimation(slideInAnimation);
	}

	/**
	 * Always records the request; the slide-out starts only when the bar is active and not mid
	 * slide-in. The delay becomes the animation's start offset, e.g. 500 holds the bar for half a
	 * second before it slides. On an inactive bar the flag stays set until the next show clears
	 * it.
	 */
	public void dismiss(long delayInMilliseconds) {
		shouldDismiss = true;
		if (!isAnimating && isActive) {
			Animation slideOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left);
			slideOutAnimation.setStartOffset(delayInMilliseconds);
			slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					// Only here does an animated dismiss mark the bar inactive, so show stays a
					// no-op until the slide-out finishes.
					shouldDismiss = false;
					isActive = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			startAnimation(slideOutAnimation);
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Does nothing when the bar is inactive; GONE also removes the bar's space from the parent
	 * layout.
	 */
	public void dismissImmediately() {
		if (isActive) {
			setVisibility(View.GONE);
			shouldDismiss = false;
			isActive = false;
		}
	}

}
