/*
 * Builds a scrollable article page in code from a Newsfeed.NewsArticle. A ScrollView wraps one
 * vertical LinearLayout, which is filled with the title, a byline, a divider, one text view per
 * paragraph, one image view per bitmap, and one tappable bar per link. Every padding, margin and
 * height passes through getDIP, which turns dp values into pixels for the current screen. The
 * inner LinkLayout uses the outer view's link colors: it changes its background while pressed and
 * opens its URL with a view intent on touch-down.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.renraren.wagnetmobile.dataobjects.Newsfeed;

public class NewsArticleView extends LinearLayout {


	// default link and text colors
	int normalLinkColor = Color.rgb(222, 221, 222); 
	int pressedLinkColor = Color.rgb(224, 232, 226); 
	int articleTextColor = Color.rgb(77, 77, 77); 

	/**
	 * The order of the addView calls below is the top-to-bottom order on screen, and the article
	 * is read only here, while the view is built.
	 */
	public NewsArticleView(Context context, Newsfeed.NewsArticle theArticle) {
		super(context);
		 
		// main view is white
		this.setBackgroundColor(Color.WHITE);
		
		// scroll view to handle longer articles
		ScrollView s = new ScrollView(context);
		s.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(s);
		
		// then one big layout to hold everything else
        LinearLayout bigLayout = new LinearLayout(context);
        bigLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams bigLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bigLayout.setLayoutParams(bigLayoutParams);
        // A ScrollView holds a single child, so all content goes into this one vertical layout
        // rather than into the scroll view itself.
        s.addView(bigLayout);

        // add the article subject
        {
        	TextView subjectTextView = new TextView(context);
    		subjectTextView.setTextAppearance(context, android.R.style.TextAppearance_Large);
    		subjectTextView.setTypeface(Typeface.DEFAULT_BOLD);
    		subjectTextView.setTextColor(articleTextColor);
    		subjectTextView.setText(theArticle.getTitle());
    		subjectTextView.setPadding(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
    		bigLayout.addView(subjectTextView);
        }

        // add the posted by & posted at info
        {
    		TextView postedInfoTextView = new TextView(context);
    		postedInfoTextView.setTextAppearance(context, android.R.style.TextAppearance_Small);
    		postedInfoTextView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
    		postedInfoTextView.setTextColor(articleTextColor);
    		String byStr = "By ";
    		String onStr = " on ";
    		postedInfoTextView.setText(byStr + theArticle.getPostedBy() + onStr + theArticle.getFormattedDate());
    		postedInfoTextView.setPadding(getDIP(5), 0, getDIP(5), getDIP(4));
    		bigLayout.addView(postedInfoTextView);
        }

        // add a divider line
        {
    		LinearLayout lineLayout = new LinearLayout(context);
    		lineLayout.setBackgroundColor(articleTextColor);
    		// An empty layout one dp tall and full width, filled with the text color, draws the
    		// rule; its margins inset it 5 dp on each side and leave 8 dp below.
    		LayoutParams lineLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getDIP(1));
    		lineLayoutParams.setMargins(getDIP(5), 0, getDIP(5), getDIP(8));
    		bigLayout.addView(lineLayout, lineLayoutParams);
        }

        // add the paragraphs
        {
        	for (String str : theArticle.getBodyParagraphs()) {
        		TextView paragraphTextView = new TextView(context);
        		paragraphTextView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        		paragraphTextView.setTextColor(articleTextColor);
        		paragraphTextView.setText(str);
        		paragraphTextView.setPadding(getDIP(5), 0, getDIP(5), getDIP(8));
        		bigLayout.addView(paragraphTextView);
        	}
        }
        
        // add the images
        {
        	for (Bitmap bmp : theArticle.getImages()) {
        		ImageView theImageView = new ImageView(context);
        		theImageView.setImageBitmap(bmp);
        		
        		// scale the height of the bitmap to display at full width (if possible)
    			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    			// Worked example at density 3 with a 1080 px screen: dipWidth is 360, and
    			// getDIP(5) (15 at that density) is subtracted to give 345; a bitmap 690 wide and
    			// 400 tall gets xScale 0.5 and a height of 200, which getDIP turns into 600 px.
    			double dipWidth = (int)(displayMetrics.widthPixels / displayMetrics.density);
    			dipWidth -= getDIP(5);
    			double xScale = dipWidth / bmp.getWidth();
    			double heightDIP = bmp.getHeight();
    			// Only shrinking is applied: a bitmap narrower than the available width keeps its
    			// own pixel height, which getDIP below then treats as a dp value.
    			if (xScale < 1)
    				heightDIP = (int)(heightDIP * xScale);
    			
        		LayoutParams theParams = new LayoutParams(LayoutParams.MATCH_PARENT, getDIP((int)heightDIP));
        		theParams.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
        		bigLayout.addView(theImageView, theParams);
        	}
        }
        
        // add any links
        {
        	for (String str : theArticle.getLinks()) {
        		LinkLayout theLink = new LinkLayout(getContext(), str);
        		theLink.setBackgroundColor(normalLinkColor);

        		LayoutParams linkBackgroundParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        		linkBackgroundParams.setMargins(getDIP(5), 0, getDIP(5), getDIP(8));
        		bigLayout.addView(theLink, linkBackgroundParams);
        		
	    		TextView linkTextView = new TextView(context);
	    		linkTextView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
	    		linkTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	    		linkTextView.setTextColor(articleTextColor);
	    		linkTextView.setText(str);
	    		linkTextView.setPadding(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
	    		// The text sits inside the LinkLayout, whose onInterceptTouchEvent takes every
	    		// touch, so the whole bar, text included, acts as one button.
	    		theLink.addView(linkTextView);
        	}
        }

	}
	
	
	// link layout class to perform the actual link when it's pressed
	public class LinkLayout extends LinearLayout {
		
		/**
		 * The constructor always overwrites this placeholder with the given URL; onTouchEvent
		 * checks it before launching.
		 */
		String linkString = "--";
		
		public LinkLayout(Context context, String theURL) {
			super(context);
			linkString = theURL;
		}

		
		/**
		 * The URL is opened on ACTION_DOWN, not on release, together with the pressed color;
		 * ACTION_UP or ACTION_CANCEL restores the normal color. Returning true for every event
		 * keeps the rest of the gesture coming to this view, and the color reset depends on that.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent ev)
		{

			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				this.setBackgroundColor(pressedLinkColor);
				if (linkString != "--") {
					try {
						// assume the news feed gives us a valid url; failures are ignored
				    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkString));
				    	// NEW_TASK lets startActivity work even when this view's context is not an
				    	// Activity.
				    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	getContext().startActivity(i);
					}
					catch (Exception e) {
					}
				}
			}
			else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
				this.setBackgroundColor(normalLinkColor);								
			}

		    return true;

		}
		/**
		 * Intercepting every event stops the child text view from consuming touches, so they all
		 * reach onTouchEvent above.
		 */
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return true;
		}
		

	}

	/**
	 * Converts dp to whole pixels with the screen's display metrics and drops any fraction; at
	 * density 1.5, getDIP(5) gives 7.
	 */
	public int getDIP(int originalDIP) {
	    return (int) TypedValue.applyDimension(
	            TypedValue.COMPLEX_UNIT_DIP, 
	            originalDIP, 
	            getResources().getDisplayMetrics());
	}
	
	
}
