package net.renraren.wagnetmobile.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Clips children to the view's bounds with all four corners rounded, with the same radius rules
 * as RoundedFrameLayout.
 */
public class RoundedLinearLayout extends LinearLayout {
	public Path clippingPath = new Path();
	/**
	 * In dp; a negative value uses RenraRenApplication.DEFAULT_CORNER_RADIUS. It only takes effect
	 * at the next size change.
	 */
	public float cornerRadius = -1.f;

	public RoundedLinearLayout(Context context) {
		super(context);
	}

	public RoundedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		roundAllCorners(this, clippingPath, cornerRadius, w, h);
	}

	/** Sets the path to the view's w by h bounds with all four corners rounded (RoundedRelativeLayout uses it too). */
	static void roundAllCorners(View view, Path path, float cornerRadius, int w, int h) {
		Resources r = view.getResources();
		float radius = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, cornerRadius < 0.f ? RenraRenApplication.DEFAULT_CORNER_RADIUS : cornerRadius, r.getDisplayMetrics());

		path.reset();
		path.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
		path.close();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int save = canvas.save();
		canvas.clipPath(clippingPath);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(save);
	}
}
