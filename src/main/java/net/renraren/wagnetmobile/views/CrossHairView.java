/*
 * Draws a crosshair centred in the view in one of two modes chosen by circleCrossHair. In circle
 * mode every size derives from radius, set by setRadius. In box mode all sizes derive from the
 * view width, and a shaded square fills the quadrant chosen by squareCrossHair. width and height
 * come from onSizeChanged, and each setter calls postInvalidate to trigger a redraw.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CrossHairView extends View {
	
	/**
	 * Placeholder sizes of 1 until the first onSizeChanged call supplies the real ones.
	 */
	int width = 1;
	int height = 1;
	/**
	 * Stays 1 until setRadius is called.
	 */
	int radius = 1;
	/**
	 * One Paint is reused for every shape, so each step must set the colour, style and stroke
	 * width it relies on; settings left from an earlier step carry into the next.
	 */
	Paint p = new Paint();
	boolean mode;
	/**
	 * Quadrant index 0 to 3 for the square; any other value draws no square but still draws the
	 * rest.
	 */
	int whichBox = 0;
	
	public CrossHairView(Context context) {
		super(context);
	}
	public CrossHairView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CrossHairView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
	}
	
	public void circleCrossHair(boolean circle) {
		mode = circle;
		// postInvalidate lets these setters be called from a thread other than the UI thread.
		postInvalidate();
	}
	
	public void squareCrossHair(int newBox) {
		whichBox = newBox;
		postInvalidate();
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		if (mode) { // mode == true
			// center
			p.setColor(Color.GREEN);
			p.setStyle(Paint.Style.FILL);
			p.setStrokeWidth(4);
			canvas.drawCircle(width/2, height/2, 2, p);
			
			// outer circle
			p.setColor(0x3000FF00);
			// The same circle is drawn twice, first filled and then stroked in red, giving a
			// shaded disk with an outline.
			canvas.drawCircle(width/2, height/2, radius, p);
			p.setColor(Color.RED);
			p.setStyle(Paint.Style.STROKE);
			// The inner circle and the four lines below reuse this red stroke; with radius 100 the
			// inner circle has radius 10 and each line runs from 20 to 120 px off centre, past the
			// outer circle.
			canvas.drawCircle(width/2, height/2, radius, p);
			
			// inner circle
			canvas.drawCircle(width/2, height/2, radius/10f, p);
			
			// top line
			canvas.drawLine(width/2, height/2 - radius/10f*2, width/2, height/2 - radius/10f*12, p);
			
			// bottom line
			canvas.drawLine(width/2, height/2 + radius/10f*2, width/2, height/2 + radius/10f*12, p);

			// left line
			canvas.drawLine(width/2 - radius/10f*2, height/2, width/2 - radius/10f*12, height/2, p);
						
			// right line
			canvas.drawLine(width/2 + radius/10f*2, height/2, width/2 + radius/10f*12, height/2, p);
			
		}
		else { // mode == false
			p.setColor(0x44FFFFFF);
			p.setStyle(Paint.Style.FILL);
			switch (whichBox) {
			case 0: // bottom right
			{
				// Box side is width/40*11 with integer division first, so width 1080 gives 27*11 =
				// 297 px; using width for both sides keeps it square.
				canvas.drawRect(width/2, height/2, width/2 + width/40*11, height/2 + width/40*11, p);
			} break;
			case 1: // bottom left
			{
				canvas.drawRect(width/2 - width/40*11, height/2, width/2, height/2 + width/40*11, p);
			} break;
			case 2: // top left
			{
				canvas.drawRect(width/2 - width/40*11, height/2 - width/40*11, width/2, height/2, p);
			} break;
			case 3: // top right
			{
				canvas.drawRect(width/2, height/2 - width/40*11, width/2 + width/40*11, height/2, p);
			} break;
			}
			// outline
			p.setColor(Color.BLACK);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(5);
			// Redraws the same rectangle as the fill, as a 5 px black outline.
			switch (whichBox) {
			case 0: // bottom right
			{
				canvas.drawRect(width/2, height/2, width/2 + width/40*11, height/2 + width/40*11, p);
			} break;
			case 1: // bottom left
			{
				canvas.drawRect(width/2 - width/40*11, height/2, width/2, height/2 + width/40*11, p);
			} break;
			case 2: // top left
			{
				canvas.drawRect(width/2 - width/40*11, height/2 - width/40*11, width/2, height/2, p);
			} break;
			case 3: // top right
			{
				canvas.drawRect(width/2, height/2 - width/40*11, width/2 + width/40*11, height/2, p);
			} break;
			}
			
			// center
			p.setColor(Color.GREEN);
			p.setStyle(Paint.Style.FILL);
			p.setStrokeWidth(4);
			canvas.drawCircle(width/2, height/2, 2, p);
			
			// outer circle
			p.setColor(0x3000FF00);
			// Box-mode circle sizes follow width: for width 1080 the outer radius is 108 and the
			// inner radius 36 (108/3).
			canvas.drawCircle(width/2, height/2, width/10, p);
			p.setColor(Color.RED);
			p.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(width/2, height/2, width/10, p);
			
			// inner circle
			p.setColor(Color.RED);
			p.setStyle(Paint.Style.STROKE);
			// The four lines below run from width/50*4 to width/40*5 off centre: for width 1080,
			// from 84 to 135 px.
			canvas.drawCircle(width/2, height/2, width/10/3, p);
			
			// top line
			canvas.drawLine(width/2, height/2 - width/50*4, width/2, height/2 - width/40*5, p);
			
			// bottom line
			canvas.drawLine(width/2, height/2 + width/50*4, width/2, height/2 + width/40*5, p);

			// left line
			canvas.drawLine(width/2 - width/50*4, height/2, width/2 - width/40*5, height/2, p);
						
			// right line
			canvas.drawLine(width/2 + width/50*4, height/2, width/2 + width/40*5, height/2, p);
		}
    }
	
	/**
	 * Enforces a floor of 75, so smaller requests draw at radius 75.
	 */
	public void setRadius(int r) {
		radius = Math.max(r, 75);
		postInvalidate();
	}
			
}
