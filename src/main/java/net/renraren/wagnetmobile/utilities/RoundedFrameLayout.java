/*
 * Frame layout that clips its children to a rectangle with rounded corners. onSizeChanged rebuilds
 * clippingPath from the new size, cornerRadius and cornersToRound, and dispatchDraw clips the
 * canvas to that path while the children draw, so a change to either setting shows only after the
 * next size change.
 */
package net.renraren.wagnetmobile.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class RoundedFrameLayout extends FrameLayout {
	public Path clippingPath = new Path();
	/**
	 * In dp and converted to pixels; any negative value means
	 * RenraRenApplication.DEFAULT_CORNER_RADIUS is used.
	 */
	public float cornerRadius = -1.f;

	public enum CornersToRound {
		None,
		All,
		Top,
		Bottom
	}
	public CornersToRound cornersToRound = CornersToRound.All;


	public RoundedFrameLayout(Context context) {
		super(context);
	}

	public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		Resources r = getResources();
		// applyDimension turns dp into pixels by screen density: 8 dp at density 2 gives 16 px. A
		// negative cornerRadius is replaced by the application default, converted the same way.
		float radius = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, cornerRadius, r.getDisplayMetrics());

		if (cornerRadius < 0.f) {
			radius = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.DEFAULT_CORNER_RADIUS, r.getDisplayMetrics());
		}

		clippingPath.reset();
		RectF rect = new RectF(0, 0, w, h);
		switch (cornersToRound) {
			case None:
				clippingPath.addRect(rect, Path.Direction.CW);
				break;
			case All:
				clippingPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
				break;
			case Top:
				// Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left,
				// so the first four values round the two top corners.
				float[] topRadii = new float[] {radius, radius, radius, radius, 0, 0, 0, 0};
				clippingPath.addRoundRect(rect, topRadii, Path.Direction.CW);
				break;
			case Bottom:
				float[] bottomRadii = new float[] {0, 0, 0, 0, radius, radius, radius, radius};
				clippingPath.addRoundRect(rect, bottomRadii, Path.Direction.CW);
				break;
		}
		clippingPath.close();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int save = canvas.save();
		// Saving and restoring limits the clip to the children; the layout's own background is
		// drawn before dispatchDraw and is not clipped.
		canvas.clipPath(clippingPath);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(save);
	}
}
