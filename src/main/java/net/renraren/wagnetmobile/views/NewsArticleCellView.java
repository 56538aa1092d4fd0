/*
 * Builds one news article cell entirely in code from a Newsfeed.NewsArticle. An outline frame
 * holds a date column on the left, with the short month and the day, and a white column on the
 * right with a bold title, a two-line body preview and the poster's name. Every size and margin
 * goes through getDIP, so the layout scales with screen density. Only the two-argument constructor
 * builds the cell; the one-argument constructor leaves an empty layout.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renraren.wagnetmobile.dataobjects.Newsfeed;

/**
 * The NewsArticleCellView class is the view used to display each news
 * article.<br/>
 * <br/>
 * The layout of the cell is dynamic and is laid out at runtime.
 * 
 */
public class NewsArticleCellView extends LinearLayout {

	/**
	 * These colours are read only while the constructor builds the views, so changing them
	 * afterwards does not repaint the cell.
	 */
	int outlineColor = Color.rgb(222, 221, 222);
	int dateBackgroundColor = Color.rgb(77, 75, 76);
	int titleColor = Color.rgb(83, 149, 53);
	int bodyColor = Color.rgb(127, 127, 127);
	int posterColor = Color.rgb(77, 77, 77);

	/**
	 * Adds no children, so the cell shows nothing.
	 */
	public NewsArticleCellView(Context context) {
		super(context);
	}

	public NewsArticleCellView(Context context, Newsfeed.NewsArticle newsArticle) {
		super(context);

		// outline layout
		LinearLayout outlineLayout = new LinearLayout(context);
		outlineLayout.setBackgroundColor(outlineColor);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The outline's background shows through the inner layout's 2dp top and bottom margins,
		// drawing border lines above and below the content; these outer 3dp and 2dp margins space
		// cells apart.
		params1.setMargins(0, getDIP(3), 0, getDIP(2));
		addView(outlineLayout, params1);

		// horizontal layout inside outline layout
		LinearLayout horizontalLayout = new LinearLayout(context);
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params2.setMargins(0, getDIP(2), 0, getDIP(2));
		outlineLayout.addView(horizontalLayout, params2);

		// date layout on left side of horizontal layout
		LinearLayout dateLayout = new LinearLayout(context);
		dateLayout.setBackgroundColor(dateBackgroundColor);
		// A fixed 80dp width keeps the date column the same size for every article, whatever the
		// title length.
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(getDIP(80), LayoutParams.MATCH_PARENT);
		horizontalLayout.addView(dateLayout, params3);

		// date text layout inside date layout
		LinearLayout dateTextLayout = new LinearLayout(context);
		dateTextLayout.setGravity(Gravity.CENTER);
		dateTextLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dateLayout.addView(dateTextLayout, params4);

		// main layout on  right side of horizontal layout
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Added after the fixed-width date column, so MATCH_PARENT gives this column the remaining
		// width of the row.
		horizontalLayout.addView(mainLayout, params5);

		// month text view inside date text layout
		TextView monthView = new TextView(context);
		monthView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		monthView.setGravity(Gravity.CENTER);
		monthView.setTextColor(Color.WHITE);
		monthView.setText(newsArticle.getMonthShort());
		LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params6.setMargins(0, getDIP(5), 0, getDIP(1));
		dateTextLayout.addView(monthView, params6);

		// day text view inside date text layout
		TextView dayView = new TextView(context);
		dayView.setTextAppearance(context, android.R.style.TextAppearance_Large);
		dayView.setGravity(Gravity.CENTER);
		dayView.setTextColor(Color.WHITE);
		dayView.setText(newsArticle.getDay());
		LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params7.setMargins(0, getDIP(1), 0, getDIP(5));
		dateTextLayout.addView(dayView, params7);

		// article title text
		TextView titleTextView = new TextView(context);
		titleTextView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
		titleTextView.setTextColor(titleColor);
		titleTextView.setText(newsArticle.getTitle());
		LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params8.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(0));
		mainLayout.addView(titleTextView, params8);

		// article body text, displays only the first paragraph
		TextView bodyTextView = new TextView(context);
		bodyTextView.setTextAppearance(context, android.R.style.TextAppearance_Small);
		bodyTextView.setTextColor(bodyColor);
		// Long first paragraphs are cut to two lines ending in an ellipsis, which keeps each cell
		// short.
		bodyTextView.setMaxLines(2);
		bodyTextView.setEllipsize(TextUtils.TruncateAt.END);
		// An article with no paragraphs shows "--", so the body line stays in place instead of
		// collapsing.
		if (newsArticle.getBodyParagraphs().size() > 0) {
			bodyTextView.setText(newsArticle.getBodyParagraphs().get(0));
		} else {
			bodyTextView.setText("--");
		}
		LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params9.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(0));
		mainLayout.addView(bodyTextView, params9);

		// posted by text
		TextView postedByTextView = new TextView(context);
		postedByTextView.setTextAppearance(context, android.R.style.TextAppearance_Small);
		postedByTextView.setTextColor(posterColor);
		postedByTextView.setText(newsArticle.getPostedBy());
		LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params10.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
		mainLayout.addView(postedByTextView, params10);
	}

	/**
	 * Converts density-independent pixels to raw pixels and truncates the result, e.g. 5 at a 1.5
	 * density gives 7.5, returned as 7.
	 */
	public int getDIP(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

}
