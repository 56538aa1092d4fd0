/*
 * Shows live countdowns to a pivot unit's scheduled start and stop, each with one label for the
 * remaining time and one for the target date in the unit's time zone. setLabelsForUnit cancels any
 * running timers before starting new ones, so calling it again for another unit leaves no old
 * timer writing to the labels. A missing date shows the none-scheduled text and hides that date
 * label.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;

public class TimedCommandsView extends LinearLayout {
	public Context mContext;
	public TextView startLabel;
	public TextView startDateLabel;
	public TextView stopLabel;
	public TextView stopDateLabel;
	/**
	 * Kept so that the next setLabelsForUnit call can cancel them. They stay null until a call
	 * with a date arrives.
	 */
	private CountDownTimer startTimer;
	private CountDownTimer stopTimer;
	
	public TimedCommandsView(Context context) {
		super(context);
		initView(context);
	}

	public TimedCommandsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		mContext = context;
		
		inflate(context, R.layout.view_timed_commands_2, this);
		
		startLabel = (TextView)findViewById(R.id.textView3);
		startDateLabel = (TextView)findViewById(R.id.textView4);
		stopLabel = (TextView)findViewById(R.id.textView5);
		stopDateLabel = (TextView)findViewById(R.id.textView6);
	}
	
	public void setLabelsForUnit(PivotController unit) {
		if (startTimer != null) startTimer.cancel();
		if (stopTimer != null) stopTimer.cancel();
		// Formats with the unit's time zone, so the date label shows the unit's local time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss zzz");
		dateFormat.setTimeZone(unit.timezone);
		
		if (unit.startDate != null) {
			startDateLabel.setText(dateFormat.format(unit.startDate));
			startDateLabel.setVisibility(View.VISIBLE);
			
			Calendar currentTime = Calendar.getInstance(unit.timezone);
			Date currentDate = new Date();
			currentTime.setTime(currentDate);
			
			Calendar futureTime = Calendar.getInstance(unit.timezone);
			Date futureDate = unit.startDate;
			futureTime.setTime(futureDate);
			
			// Both calendars give epoch milliseconds, so the time zone does not change the
			// difference. A date already past gives zero or less, and the timer then finishes at
			// once, showing 00:00:00.
			long timeLeft = futureTime.getTimeInMillis() - currentTime.getTimeInMillis();
			
			startTimer = new CountDownTimer(timeLeft, 1000) {
				public void onTick(long millisUntilFinished) {
					// Splits the remaining milliseconds into whole hours, minutes and seconds. For
					// example, 3,725,000 ms gives 1, 2 and 5, shown as 01:02:05. The "00" pattern
					// pads each part to two digits but lets hours above 99 grow.
					double hoursLeft = Math.floor(millisUntilFinished/(3600000.0));
					double minutesLeft = Math.floor((millisUntilFinished - hoursLeft*3600000.0)/60000.0);
					double secondsLeft = Math.floor((millisUntilFinished - hoursLeft*3600000.0 - minutesLeft*60000.0)/1000.0);
					
					DecimalFormat formatter = new DecimalFormat("00");
					
					startLabel.setText(formatter.format(hoursLeft) + ":" + formatter.format(minutesLeft) + ":" + formatter.format(secondsLeft));
				}
				public void onFinish() {
					startLabel.setText("00:00:00");
				}
			}.start();
		} else {
			startLabel.setText(mContext.getString(R.string.none_scheduled));
			startDateLabel.setVisibility(View.GONE);
		}
		
		if (unit.stopDate != null) {
			stopDateLabel.setText(dateFormat.format(unit.stopDate));
			stopDateLabel.setVisibility(View.VISIBLE);
			Calendar currentTime = Calendar.getInstance(unit.timezone);
			Date currentDate = new Date();
			currentTime.setTime(currentDate);
			
			Calendar futureTime = Calendar.getInstance(unit.timezone);
			Date futureDate = unit.stopDate;
			futureTime.setTime(futureDate);
			
			long timeLeft = futureTime.getTimeInMillis() - currentTime.getTimeInMillis();
			
			// Same countdown as the start timer, written to stopLabel.
			stopTimer = new CountDownTimer(timeLeft, 1000) {
				public void onTick(long millisUntilFinished) {
					double hoursLeft = Math.floor(millisUntilFinished/(3600000.0));
					double minutesLeft = Math.floor((millisUntilFinished - hoursLeft*3600000.0)/60000.0);
					double secondsLeft = Math.floor((millisUntilFinished - hoursLeft*3600000.0 - minutesLeft*60000.0)/1000.0);
					
					DecimalFormat formatter = new DecimalFormat("00");
					
					stopLabel.setText(formatter.format(hoursLeft) + ":" + formatter.format(minutesLeft) + ":" + formatter.format(secondsLeft));
				}
				public void onFinish() {
					stopLabel.setText("00:00:00");
				}
			}.start();
		} else {
			stopLabel.setText(mContext.getString(R.string.none_scheduled));
			stopDateLabel.setVisibility(GONE);
		}
	}
	

}
