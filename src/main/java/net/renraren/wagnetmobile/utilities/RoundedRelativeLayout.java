package net.renraren.wagnetmobile.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Clips children to the view's bounds with all four corners rounded, as RoundedLinearLayout does.
 */
public class RoundedRelativeLayout extends RelativeLayout {
	public Path clippingPath = new Path();
	/**
	 * In dp; a negative value uses RenraRenApplication.DEFAULT_CORNER_RADIUS. It only takes effect
	 * at the next size change.
	 */
	public float cornerRadius = -1.f;

	public RoundedRelativeLayout(Context context) {
		super(context);
	}

	public RoundedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		RoundedLinearLayout.roundAllCorners(this, clippingPath, cornerRadius, w, h);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int save = canvas.save();
		canvas.clipPath(clippingPath);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(save);
	}
}
