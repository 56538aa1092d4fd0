/*
 * Draws the detail overlay for a graph at one chosen x position: a vertical grey guide line, a
 * shaded dot for each y value in mPoints, and up to three coloured value labels for the full,
 * stress and refill levels. The caller sets the position, bounds, points and colours through the
 * setters and public fields, then the view draws them in onDraw. The label fields use -1 to mean
 * "no label". The stress label is nudged in onDraw so it does not sit on top of the other two
 * labels. The dot radius scales with the distance between mYTop and mYBottom.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import net.renraren.wagnetmobile.R;

public class GraphDetailsView extends View {
	
	public float mXLoc;
	public float mYTop;
	public float mYBottom;
	public float[] mPoints;
	public int[] mColors;
	/**
	 * A value of -1 means the label is not drawn. onDraw compares against -1 exactly.
	 */
	public float fullYLoc = -1;
	public float stressYLoc = -1;
	public float refillYLoc = -1;
	public double fullValue;
	public double stressValue;
	public double refillValue;
	public Context mContext;
	/**
	 * The horizontal gap, in pixels, between the guide line and a label box.
	 */
	public static float DELTA_X = 10.0f;
	/**
	 * The padding, in pixels, between a label's text and the edge of its box.
	 */
	public static float MARGIN = 10.0f;

	public GraphDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GraphDetailsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GraphDetailsView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		// Custom drawing needs this, because the framework skips onDraw when a view is marked
		// will-not-draw.
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (isInEditMode()) return;
        canvas.save();

        // The full and refill labels are drawn first. The stress label is then positioned relative
        // to them.
        if (fullYLoc != -1) {
        	drawColoredTextAtPoint(canvas, Color.BLUE, Double.toString(fullValue), fullYLoc);
        }
        if (refillYLoc != -1) {
        	drawColoredTextAtPoint(canvas, Color.RED, Double.toString(refillValue), refillYLoc);
        }
        // A stress label at exactly the same y as refill or full is skipped. One closer than 30 px
        // is moved instead. For example, with full=100, stress=120 and refill=300, stress moves to
        // 130. This change is written back to stressYLoc.
        if (stressYLoc != -1 && stressYLoc != refillYLoc && stressYLoc != fullYLoc) {
        	if (Math.abs(fullYLoc-stressYLoc)<30) {
        		stressYLoc = fullYLoc + 30;
        	}
        	// This check runs after the full-label adjustment, so if both labels are close, the
        	// refill rule wins and the stress label ends up 30 px above refill.
        	if (Math.abs(refillYLoc-stressYLoc)<30) {
        		stressYLoc = refillYLoc - 30;
        	}
        	drawColoredTextAtPoint(canvas, Color.rgb(178,178,0), Double.toString(stressValue), stressYLoc);
        }

        Paint strokePaint = new Paint();
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.DKGRAY);
        canvas.drawLine(mXLoc, mYTop, mXLoc, mYBottom, strokePaint);
        strokePaint.reset();
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.FILL);
        if (this.mPoints != null) {
	        for (int i=0; i<this.mPoints.length; i++) {
	    		// drawCircleAtPoint leaves the canvas clipped to the previous dot. Restoring and
	    		// saving again before each dot clears that clip so the next dot can draw anywhere.
	    		canvas.restore();
	    		canvas.save();
	        	// mColors is read at the same index as mPoints, so it needs at least as many
	        	// entries.
	        	drawCircleAtPoint(canvas, this.mPoints[i], this.mColors[i]);
	        }
        }
	}

	public void setYTop(float y) {
		mYTop = y;
	}

	public void setYBottom(float y) {
		mYBottom = y;
	}

	public void setPoints(float[] points) {
		mPoints = points;
	}

	public void setColors(int[] colors) {
		mColors = colors;
	}

	public void setXLoc(float x) {
		mXLoc = x;
	}

	private void drawCircleAtPoint(Canvas canvas, float thisPoint, int baseColor) {
		// The radius is 1/60 of the graph height. For example, a 600 px tall graph gives a 10 px
		// dot, a 25 px highlight and a gradient that runs from y-20 to y.
		float POINT_RADIUS = (mYBottom-mYTop)/60;
		Paint myPaint = new Paint();
		myPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		myPaint.setStyle(Paint.Style.FILL);
		myPaint.setColor(baseColor);
		canvas.drawCircle(mXLoc, thisPoint, POINT_RADIUS, myPaint);
		try {
			Path clipPath = new Path();
			float highlightRadius = (float) (POINT_RADIUS*2.5);
			clipPath.addCircle(mXLoc, thisPoint, POINT_RADIUS, Path.Direction.CW);
			// The highlight circle is centred above the dot. Clipping to the dot means only the
			// upper part of the dot receives the white gradient, which gives it a glossy look.
			canvas.clipPath(clipPath, Region.Op.INTERSECT);
			Point startPoint = new Point((int)mXLoc, (int)(thisPoint-(POINT_RADIUS*2)));
			Point endPoint = new Point((int)mXLoc, (int)(thisPoint));
			myPaint.setShader(new LinearGradient(startPoint.x, startPoint.y, endPoint.x, endPoint.y, 0x4CFFFFFF, 0xE6FFFFFF, Shader.TileMode.MIRROR));
			canvas.drawCircle(mXLoc, thisPoint-highlightRadius, highlightRadius, myPaint);
		} catch (UnsupportedOperationException e) {
		}
	}

	/**
	 * Draws a filled box in baseColor with white text, vertically centred on thisPoint. The box
	 * goes to the right of the guide line, or to the left when there is not enough room on the
	 * right.
	 */
	public void drawColoredTextAtPoint(Canvas canvas, int baseColor, String text, float thisPoint) {
		Paint myPaint = new Paint();
		myPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		myPaint.setStyle(Paint.Style.FILL);
		myPaint.setColor(baseColor);
		myPaint.setTextSize(getResources().getDimension(R.dimen.graph_label_font));
		Rect bounds = new Rect();
		myPaint.getTextBounds(text, 0, text.length(), bounds);
		
		// The box needs text width + 2*MARGIN + DELTA_X of space. For example, with 40 px of text
		// that is 70 px, so if the right limit works out to 900 px, any mXLoc above 830 puts the
		// label on the left.
		if (this.mXLoc > ((1-GraphAxesView.GRAPH_RIGHT)*this.getWidth()-bounds.width()-2.0f*MARGIN-DELTA_X)) {
			//draw to left side
			Rect outline = new Rect((int)(mXLoc-DELTA_X-(2*MARGIN)-bounds.width()), (int)(thisPoint-(bounds.height()/2)-MARGIN), (int)(mXLoc-DELTA_X), (int)(thisPoint+(bounds.height()/2)+MARGIN));
			canvas.drawRect(outline, myPaint);
			myPaint.setColor(Color.WHITE);
			// The baseline sits half the text height below thisPoint, which centres the glyphs on
			// that y value.
			canvas.drawText(text, mXLoc-DELTA_X-MARGIN-bounds.width(), thisPoint+(bounds.height()/2), myPaint);
		} else {
			// draw to right side
			Rect outline = new Rect((int)(mXLoc+DELTA_X), (int)(thisPoint-(bounds.height()/2)-MARGIN), (int)(mXLoc+DELTA_X+(2*MARGIN)+bounds.width()), (int)(thisPoint+(bounds.height()/2)+MARGIN));
			canvas.drawRect(outline, myPaint);
			myPaint.setColor(Color.WHITE);
			canvas.drawText(text, mXLoc+DELTA_X+MARGIN, thisPoint+(bounds.height()/2), myPaint);
		}
	}
}
