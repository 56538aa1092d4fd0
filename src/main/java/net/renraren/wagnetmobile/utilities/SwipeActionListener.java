/*
 * Turns touches on one expandable-list row into either a horizontal swipe or a click on that row;
 * the swipe slides a child layout by changing its RelativeLayout margins. onTouch records the
 * start position and margins on down and moves the layout live once the finger drags past a
 * minimum distance. On up or cancel it either fires clickItem or animates the row open or closed
 * with SwipeLayoutAnimation. Rows coordinate through a local broadcast: each touch-down
 * broadcasts, and an open row's registered receiver closes that row, so touching one row closes
 * the others.
 */
package net.renraren.wagnetmobile.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.renraren.wagnetmobile.R;

public class SwipeActionListener implements View.OnTouchListener {
	
	public Context mContext;
	/**
	 * Resting margins of the closed row; they stay 0 unless a caller sets them, and every open or
	 * closed decision compares against closedRightMargin.
	 */
	public int closedLeftMargin;
	public int closedRightMargin;
	/**
	 * How far the right margin grows when the row opens after a leftward drag; it also limits live
	 * dragging in that direction.
	 */
	public int openRightDeltaX = 300;
	public int openLeftDeltaX = 0;
	/**
	 * Minimum drag in pixels at release for a closed row to open; shorter drags snap back closed.
	 */
	public int deltaXThreshold = 150;
	/**
	 * Starts as 30 dp and is replaced in the constructor by its pixel value; it is both the click
	 * tolerance and the distance before a drag starts moving the row.
	 */
	public int MIN_DELTA_X = 30;
	/**
	 * Milliseconds from down to up within which a nearly still touch counts as a click; static, so
	 * shared by every listener.
	 */
	public static int MIN_SWIPE_TIME_THRESHOLD = 200;
	public float startX;
	public float currentX;
	public View swipeLayout;
	public ExpandableListView swipeListView;
	public View view;
	public int groupPosition;
	public int childPosition;
	
	/**
	 * Margins captured at ACTION_DOWN; live dragging offsets from these, and startRightMargin
	 * equal to closedRightMargin is what marks a touch as starting on a closed row.
	 */
	public int startRightMargin;
	public int startLeftMargin;
	
	/**
	 * Keeps the receiver from being registered twice with the LocalBroadcastManager.
	 */
	public boolean isRegistered;
	public long startTime;
	/**
	 * Becomes true once a drag passes MIN_DELTA_X, so list interception is disabled only once per
	 * gesture.
	 */
	public boolean inSwipeEvent;
	
	
	public SwipeActionListener(Context context, View firstChild, ExpandableListView listView, View listViewItem, int groupPo, int childPo) {
		mContext = context;
		swipeLayout = firstChild;
		swipeListView = listView;
		view = listViewItem;
		groupPosition = groupPo;
		childPosition = childPo;
		Resources r = context.getResources();
		// Converts dp to pixels for this screen, e.g. 30 dp at density 2.0 becomes 60 px.
		MIN_DELTA_X = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_DELTA_X, r.getDisplayMetrics());
	
	}
	
	// Shifts the layout's margins by the swipe distance, relative to the margins at the start of the touch
	public void setMarginsForSwipeDistance(View myLayout, float swipeAmount) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)myLayout.getLayoutParams();
		// Opposite signs shift the layout without changing its width: a swipeAmount of -100 lowers
		// the left margin by 100 and raises the right margin by 100.
		params.leftMargin = (int) (startLeftMargin + swipeAmount);
		params.rightMargin = (int) (startRightMargin - swipeAmount);
		myLayout.setLayoutParams(params);
	}
	
	/**
	 * Animates from the current margins back to the closed ones and stops listening for close
	 * broadcasts, since a closed row has nothing to close.
	 */
	public void setViewClosed() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)swipeLayout.getLayoutParams();
		SwipeLayoutAnimation slideAnim = new SwipeLayoutAnimation(swipeLayout, params.leftMargin, params.rightMargin, closedLeftMargin, closedRightMargin);
		slideAnim.setDuration(150);	
		swipeLayout.startAnimation(slideAnim);
		removeObservers();
	}
	
	/**
	 * swipeRight true sets the right margin to openRightDeltaX and the left margin to its negative
	 * (300 and -300 by default); false uses openLeftDeltaX, which is 0 by default, so that branch
	 * lands on margins 0 and 0.
	 */
	public void setViewOpen(boolean swipeRight) {
		int newLeftMargin = 0, newRightMargin = 0;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)swipeLayout.getLayoutParams();
		if (swipeRight) { 
			newRightMargin = openRightDeltaX; 
			newLeftMargin = - newRightMargin;
		}
		else {
			newLeftMargin = openLeftDeltaX;
			newRightMargin = - newLeftMargin;
		}
		SwipeLayoutAnimation slideAnim = new SwipeLayoutAnimation(swipeLayout, params.leftMargin, params.rightMargin, newLeftMargin, newRightMargin);
		slideAnim.setDuration(150);
		swipeLayout.startAnimation(slideAnim);
		// Once open, the row listens for the touch broadcast so that touching another row closes
		// it.
		addObservers();
	}

	public void clickItem() {
		if (swipeListView != null) {
			// Gives touch interception back to the list before handing the click to the list's own
			// item-click handling.
			swipeListView.requestDisallowInterceptTouchEvent(false);
			// Converts the group and child indices into the flat list position that
			// performItemClick needs; childPosition is passed as the item id.
			long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
			int childIndex = swipeListView.getFlatListPosition(packedPosition);
			swipeListView.performItemClick(view, childIndex, childPosition);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();	
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// Sent before this row records anything; sendOnTouchBroadcast unregisters this row
			// first, so only other open rows receive it and close.
			sendOnTouchBroadcast();
			// Falls back to the touched view when no layout was supplied.
			if (swipeLayout == null)
				swipeLayout = v;
			startTime = System.currentTimeMillis();
			startX = event.getRawX(); // Start recording movement. To transfer swipe from view to swipe view, use getX
			// The margins at touch-down decide later whether the gesture began on a closed row.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)swipeLayout.getLayoutParams();
			startLeftMargin = params.leftMargin;
			startRightMargin = params.rightMargin;
			inSwipeEvent = false;
			System.out.println("A swipe started at " + startX);
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			currentX = event.getRawX(); // Stopped recording. To transfer swipe from view to swipe view, use getX
			long finalTime = System.currentTimeMillis() - startTime;
			float deltaX = currentX - startX;
			// A short, nearly motionless tap on a closed row counts as a click
			if ((event.getAction() == MotionEvent.ACTION_UP) && (startRightMargin == closedRightMargin) && (finalTime <= MIN_SWIPE_TIME_THRESHOLD) && (Math.abs(deltaX) <= MIN_DELTA_X)) {
				clickItem();
				// Returns before any animation, so a click leaves margins, receivers and
				// inSwipeEvent as they were; the next ACTION_DOWN resets inSwipeEvent.
				return true;
			}
			System.out.println("A swipe stopped at " + currentX);
			// Projects the right margin the drag would produce: with closedRightMargin 0, a deltaX
			// of -200 gives 200.
			float rightMargin = -1*deltaX + this.closedRightMargin;
			// A row that started closed opens only past deltaXThreshold: 200 exceeds 150 and is
			// above the closed margin, so setViewOpen(true) runs, while -100 gives 100 and closes
			// again. A row that started open always closes, whatever the drag.
			if (startRightMargin == closedRightMargin) {
				if (Math.abs(closedRightMargin - rightMargin) < this.deltaXThreshold) { // The swipe is too small to open the row
					setViewClosed();
				}
				else if (rightMargin > this.closedRightMargin) {
					setViewOpen(true);
				}
				else { 
					setViewOpen(false);
				}
			} 
			else { // The row needs to be closed
				setViewClosed();
			}
			// Returns interception to the list after every release or cancel that is not a click.
			if (swipeListView != null) {
				swipeListView.requestDisallowInterceptTouchEvent(false);
			}
			inSwipeEvent = false;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			currentX = event.getRawX();
			float dX = currentX - startX;
			System.out.println("The swipe has moved " + dX);
			// Drags shorter than MIN_DELTA_X leave the row still, so small jitters and taps do not
			// move it.
			if (Math.abs(dX) >= this.MIN_DELTA_X) {
				float rightMargin = -1*dX + this.closedRightMargin;
				// Clamps the projected right margin between closedRightMargin - openLeftDeltaX and
				// closedRightMargin + openRightDeltaX; with defaults and a closed margin of 0, a
				// drag of -500 gives 500, clamped to 300, and any rightward drag clamps to 0.
				rightMargin = Math.min(rightMargin, this.closedRightMargin+this.openRightDeltaX);
				rightMargin = Math.max(rightMargin, this.closedRightMargin-this.openLeftDeltaX);
				// Passes the offset from the closed margin, which setMarginsForSwipeDistance
				// applies to the margins captured at touch-down.
				setMarginsForSwipeDistance(swipeLayout, this.closedRightMargin - rightMargin);
				// Stops the list from taking over the gesture, for example to scroll, while this
				// row is being dragged.
				if ((swipeListView != null) && (inSwipeEvent == false)) {
					System.out.println("The list view touch listener is being turned off");
					swipeListView.requestDisallowInterceptTouchEvent(true);
				}	
				inSwipeEvent = true;
			}
			break;
		}
		}		
		// Returning true for every action keeps this listener receiving the rest of the gesture.
		return true;
	}
	
	/**
	 * Animation that linearly moves a view's left and right margins from start values to target
	 * values, re-laying out the view on each frame.
	 */
	public class SwipeLayoutAnimation extends Animation {
		View _view;
		int _currentLeftMargin;
		int _currentRightMargin;
		int _newLeftMargin;
		int _newRightMargin;
	    public SwipeLayoutAnimation(View view, int currentLeftMargin, int currentRightMargin, int newLeftMargin, int newRightMargin) { 
	        _view = view;
	        _currentLeftMargin = currentLeftMargin;
	        _currentRightMargin = currentRightMargin;
	        _newLeftMargin = newLeftMargin;
	        _newRightMargin = newRightMargin;
	    }

	    @Override
	    public void initialize(int width, int height, int parentWidth, int parentHeight) {
	        super.initialize(width, height, parentWidth, parentHeight);
	    }

	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)_view.getLayoutParams();
	        // Linear interpolation: from 0 to 300 at interpolatedTime 0.5 gives 150, and at 1.0
	        // the target margins are reached exactly.
	        params.leftMargin = (int) ((_newLeftMargin - _currentLeftMargin) * interpolatedTime) + _currentLeftMargin;
	        params.rightMargin = (int) ((_newRightMargin - _currentRightMargin) * interpolatedTime) + _currentRightMargin;
	       	_view.setLayoutParams(params);
	       	_view.requestLayout();
	    }

	    @Override
	    public boolean willChangeBounds() {
	        return true;
	    }
	}
	
	/**
	 * Closes this row when the shared swipe broadcast arrives; the action string is the same
	 * resource the sender and the filter use.
	 */
	private BroadcastReceiver swipeActionReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	      if(intent.getAction().equals(mContext.getResources().getString(R.string.kSwipeActionListenerBroadcast))) {
	            System.out.println("swipe broadcast received");
	    	   setViewClosed();
	      }
	    }
	};
	
	public void addObservers() {
		// The removeObservers call clears any earlier registration before the receiver is
		// registered again.
		if (isRegistered == false) {
			removeObservers();
			LocalBroadcastManager.getInstance(mContext).registerReceiver(swipeActionReceiver, new IntentFilter(mContext.getResources().getString(R.string.kSwipeActionListenerBroadcast)));
			isRegistered = true;
		}
	}
	
	public void removeObservers() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(swipeActionReceiver);
		isRegistered = false;
	}
	
	/**
	 * Unregisters this row's receiver before sending, so the broadcast closes only the other rows
	 * that are currently open.
	 */
	public void sendOnTouchBroadcast() {
		removeObservers();
		Intent intent = new Intent(mContext.getResources().getString(R.string.kSwipeActionListenerBroadcast));
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
}
