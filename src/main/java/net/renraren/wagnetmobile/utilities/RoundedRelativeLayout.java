package net.renraren.wagnetmobile.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Clips children to the view's bounds with all four corners rounded, with the same radius rules
 * as RoundedFrameLayout.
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

		Resources r = getResources();
		float radius = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, cornerRadius < 0.f ? RenraRenApplication.DEFAULT_CORNER_RADIUS : cornerRadius, r.getDisplayMetrics());

		clippingPath.reset();
		clippingPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
		clippingPath.close();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int save = canvas.save();
		canvas.clipPath(clippingPath);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(save);
	}
}
