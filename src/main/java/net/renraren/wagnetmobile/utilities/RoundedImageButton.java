/*
 * Image button clipped to a rectangle with all four corners rounded by one radius. onSizeChanged
 * rebuilds clippingPath from the view size and cornerRadius, and both onDraw and dispatchDraw clip
 * the canvas to that path around the superclass drawing.
 */
package net.renraren.wagnetmobile.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageButton;

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class RoundedImageButton extends AppCompatImageButton {
	public Path clippingPath = new Path();
	/**
	 * In dp; a negative value uses RenraRenApplication.DEFAULT_CORNER_RADIUS. It only takes effect
	 * at the next size change.
	 */
	public float cornerRadius = -1.f;

	public RoundedImageButton(Context context) {
		super(context);
	}

	public RoundedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public RoundedImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		Resources r = getResources();
		// Dp become pixels by screen density, e.g. 6 dp at density 3 gives 18 px; a negative value
		// is replaced by the application's default radius.
		float radius = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, cornerRadius, r.getDisplayMetrics());

		if (cornerRadius < 0.f) {
			radius = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.DEFAULT_CORNER_RADIUS, r.getDisplayMetrics());
		}

		clippingPath.reset();
		RectF rect = new RectF(0, 0, w, h);
		clippingPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		clippingPath.close();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int save = canvas.save();
		canvas.clipPath(clippingPath);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Clips the button content drawn by onDraw; save and restore stop the clip from affecting
		// anything drawn after it.
		int save = canvas.save();
		canvas.clipPath(clippingPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
