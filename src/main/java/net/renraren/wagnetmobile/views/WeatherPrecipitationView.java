/*
 * Builds a card that shows precipitation figures for one weather cell, downloading them first if
 * the cell does not have them yet. The constructor lays out a title, a spinner and a hidden alert
 * icon. If the data is ready it calls showViews at once; otherwise refreshData asks the
 * application's weather data manager to load it and starts a one-second polling timer. Each timer
 * tick runs handleDownloadTimer off the UI thread and either builds the rows on the UI thread,
 * reschedules itself, or gives up and shows the alert. The box and label helpers share one width
 * and margin scheme so that titles, labels and values line up in columns.
 */
package net.renraren.wagnetmobile.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.WeatherDeviceActivity;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.WeatherListData;

public class WeatherPrecipitationView extends RelativeLayout {
    private WeatherDeviceActivity mainActivity;

    //Info
    private WeatherListData.WeatherCell weatherCell;
    /**
     * Date range handed to loadPrecipitationData whenever refreshData runs; refreshGraphData does
     * not change these fields.
     */
    String rangeStart = "";
    String rangeEnd = "";

    //Widgets
    private TextView titleLabel;
    private ProgressBar loadingIndicator;
    private ImageView errorImage;

    //Dims
    private int dataLabelWidth = getDIP(80);
    private int dataLabelHeight = getDIP(40);

    //Timeout
    private int timeoutCount;

    //Colors
    private int darkBlue = Color.rgb(48, 67, 158);
    private int lightBlue = Color.rgb(86, 230, 252);
    private int midBlue = Color.rgb(86, 175, 252);
    private int grey = Color.rgb(157, 156, 158);


    public WeatherPrecipitationView(WeatherDeviceActivity mainActivity, WeatherListData.WeatherCell c, String rs, String re) {
        // getContext() returns this application context for the whole view, and refreshData casts
        // it to RenraRenApplication, so it must stay the application context rather than the
        // activity.
        super(mainActivity.getApplicationContext());
        this.mainActivity = mainActivity;
        weatherCell = c;
        rangeStart = rs;
        rangeEnd = re;

        this.setBackgroundColor(Color.rgb(240, 240, 240));
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rlp.setMargins(getDIP(6), getDIP(6), getDIP(6), getDIP(6));
        this.setLayoutParams(rlp);

        titleLabel = new TextView(getContext());
        // The generated id is required because showViews places its main layout with a BELOW rule
        // that points at this label's id.
        titleLabel.setId(View.generateViewId());
        titleLabel.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        titleLabel.setTextColor(Color.BLACK);
        titleLabel.setTypeface(Typeface.DEFAULT_BOLD);
        titleLabel.setText(R.string.weather_precipitation);
        titleLabel.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, getDIP(35));
        lp.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
        addView(titleLabel, lp);

        //Loading indicator
        loadingIndicator = new ProgressBar(getContext());
        loadingIndicator.setIndeterminate(true);
        RelativeLayout.LayoutParams indParam = new RelativeLayout.LayoutParams(getDIP(35), getDIP(35));
        // The spinner and the alert icon use the same end-aligned, vertically centred spot, so the
        // alert fills the spinner's place when a download times out.
        indParam.addRule(RelativeLayout.ALIGN_PARENT_END);
        indParam.addRule(RelativeLayout.CENTER_VERTICAL);
        indParam.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
        addView(loadingIndicator, indParam);

        //Error Image
        errorImage = new ImageView(getContext());
        errorImage.setImageResource(R.drawable.yellow_alert);
        // The alert stays INVISIBLE rather than GONE, so it keeps its space in the layout;
        // handleDownloadTimer makes it visible only after the last polling tick fails.
        errorImage.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams errParam = new RelativeLayout.LayoutParams(getDIP(30), getDIP(30));
        errParam.addRule(RelativeLayout.ALIGN_PARENT_END);
        errParam.addRule(RelativeLayout.CENTER_VERTICAL);
        errParam.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
        addView(errorImage, errParam);

        // When the cell already holds data, no download is started and the timer never runs.
        if(c.hasPrecipitationDataReady()) {
            showViews();
        }
        else {
            refreshData();
        }
    }

    /**
     * Builds every data row in a fixed top-to-bottom order: graph, column titles, irrigated row,
     * estimated row, optional bucket row, second titles, then allotment and forecast. It must run
     * on the UI thread, which is why handleDownloadTimer posts it through runOnUiThread.
     */
    public void showViews() {
        // Removing the spinner here means it stays gone after a successful load, whereas a timeout
        // only hides it.
        removeView(loadingIndicator);

        //------Main layout
        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(0, 0, 0, getDIP(4));
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.BELOW, titleLabel.getId());
        addView(mainLayout, rlp);

        //------Graph area
        LinearLayout graphLayout = new WeatherPrecipitationGraphView(mainActivity, weatherCell, this);
        graphLayout.setPadding(0, 0, 0, getDIP(6));
        mainLayout.addView(graphLayout);

        //------Column title row
        LinearLayout columnRow = new LinearLayout(getContext());
        columnRow.setOrientation(LinearLayout.HORIZONTAL);
        columnRow.setPadding(getDIP(4), 0, getDIP(4), getDIP(6));
        mainLayout.addView(columnRow);

        //Space before title
        columnRow.addView(getSpacer());

        //Column title labels
        TextView ctLabel;
        String titleSub = getContext().getString(R.string.weather_24hr);
        ctLabel = getTitleLabel(titleSub);
        columnRow.addView(ctLabel);

        titleSub = getContext().getString(R.string.weather_ytd);
        ctLabel = getTitleLabel(titleSub);
        columnRow.addView(ctLabel);

        titleSub = getContext().getString(R.string.weather_3yavg);
        ctLabel = getTitleLabel(titleSub);
        columnRow.addView(ctLabel);

        //------Irrigated data row
        LinearLayout irrigatedRow = new LinearLayout(getContext());
        irrigatedRow.setOrientation(LinearLayout.HORIZONTAL);
        irrigatedRow.setPadding(getDIP(2), getDIP(2), getDIP(2), getDIP(2));
        mainLayout.addView(irrigatedRow);

        //Irrigated label
        TextView irrigatedLabel = new TextView(getContext());
        irrigatedLabel.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
        irrigatedLabel.setText(getContext().getString(R.string.weather_irrigated));
        irrigatedLabel.setGravity(Gravity.CENTER_VERTICAL);
        irrigatedLabel.setTextColor(Color.BLACK);
        // The label takes the natural width of the invisible spacer, so it lines up with the
        // spacers that start the title rows. The value boxes after it then fall under their column
        // titles.
        irrigatedLabel.setWidth(getSpacer().getMeasuredWidth());
        irrigatedLabel.setHeight(dataLabelHeight);
        irrigatedLabel.setPadding(getDIP(2), 0, getDIP(2), 0);
        irrigatedRow.addView(irrigatedLabel);

        //Irrigated data
        irrigatedRow.addView(getDataBox(darkBlue, weatherCell.getIrrigatedDay()));
        irrigatedRow.addView(getDataBox(darkBlue, weatherCell.getIrrigatedYear()));
        irrigatedRow.addView(getDataBox(darkBlue, weatherCell.getIrrigatedAverage()));

        //------Estimated data row
        LinearLayout estimatedRow = new LinearLayout(getContext());
        estimatedRow.setOrientation(LinearLayout.HORIZONTAL);
        estimatedRow.setPadding(getDIP(2), getDIP(2), getDIP(2), getDIP(2));
        mainLayout.addView(estimatedRow);

        //Estimated label
        TextView estimatedLabel = new TextView(getContext());
        estimatedLabel.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
        estimatedLabel.setText(getContext().getString(R.string.weather_estimated));
        estimatedLabel.setGravity(Gravity.CENTER_VERTICAL);
        estimatedLabel.setTextColor(Color.BLACK);
        estimatedLabel.setWidth(getSpacer().getMeasuredWidth());
        estimatedLabel.setHeight(dataLabelHeight);
        estimatedLabel.setPadding(getDIP(2), 0, getDIP(2), 0);
        estimatedRow.addView(estimatedLabel);

        //Estimated data
        estimatedRow.addView(getDataBox(lightBlue, weatherCell.getPrecipDay()));
        estimatedRow.addView(getDataBox(lightBlue, weatherCell.getPrecipYear()));
        estimatedRow.addView(getDataBox(lightBlue, weatherCell.getPrecipAverage()));

        //------Bucket data row
        if(weatherCell.isContainsBucket()) {
            LinearLayout bucketRow = new LinearLayout(getContext());
            bucketRow.setOrientation(LinearLayout.HORIZONTAL);
            bucketRow.setPadding(getDIP(2), getDIP(2), getDIP(2), getDIP(2));
            mainLayout.addView(bucketRow);

            //Bucket label
            TextView bucketLabel = new TextView(getContext());
            bucketLabel.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
            bucketLabel.setText(getContext().getString(R.string.weather_rain_bucket));
            bucketLabel.setGravity(Gravity.CENTER_VERTICAL);
            bucketLabel.setTextColor(Color.BLACK);
            bucketLabel.setWidth(getSpacer().getMeasuredWidth());
            bucketLabel.setHeight(dataLabelHeight);
            bucketLabel.setPadding(getDIP(2), 0, getDIP(2), 0);
            bucketRow.addView(bucketLabel);

            //Bucket data
            bucketRow.addView(getDataBox(midBlue, weatherCell.getBucketDay()));
            bucketRow.addView(getDataBox(midBlue, weatherCell.getBucketYear()));
            bucketRow.addView(getDataBox(midBlue, weatherCell.getBucketAverage()));
        }

        //------Second column title row
        LinearLayout tcLabelRow = new LinearLayout(getContext());
        tcLabelRow.setOrientation(LinearLayout.HORIZONTAL);
        tcLabelRow.setPadding(getDIP(2), getDIP(2), getDIP(2), getDIP(2));
        mainLayout.addView(tcLabelRow);

        //Space before title
        tcLabelRow.addView(getSpacer());

        //Column titles
        titleSub = getContext().getString(R.string.weather_allotment);
        ctLabel = getTitleLabel(titleSub);
        tcLabelRow.addView(ctLabel);

        titleSub = getContext().getString(R.string.weather_7d_forecast);
        ctLabel = getTitleLabel(titleSub);
        tcLabelRow.addView(ctLabel);

        //------Yearly allocation row
        LinearLayout allotmentRow = new LinearLayout(getContext());
        allotmentRow.setOrientation(LinearLayout.HORIZONTAL);
        allotmentRow.setPadding(getDIP(2), getDIP(2), getDIP(2), getDIP(2));
        mainLayout.addView(allotmentRow);

        //Space before data
        allotmentRow.addView(getSpacer());

        //Yearly Allocation
        allotmentRow.addView(getBigDataBox(grey, weatherCell.getYearlyAllocation()));

        //Forecasted Precip
        allotmentRow.addView(getDataBox(grey, weatherCell.getForecastedPrecip()));

        // The prompt row is appended only when the allocation text is exactly "--*". Any other
        // value, including an empty string, shows no prompt.
        if(weatherCell.getYearlyAllocation().equals("--*")) {
            //Message
            TextView promptText = new TextView(getContext());
            promptText.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
            promptText.setText(R.string.weather_yearly_allotment_prompt);
            promptText.setTextColor(Color.BLACK);
            promptText.setGravity(Gravity.LEFT);
            promptText.setPadding(getDIP(10), 0, getDIP(10), getDIP(5));
            mainLayout.addView(promptText, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Returns a new invisible TextView each time, because one view cannot have two parents. It is
     * both a placeholder at the start of title rows and a way to read the label column's width.
     */
    public TextView getSpacer() {
        TextView spacer = new TextView(getContext());
        spacer.setVisibility(View.INVISIBLE);
        spacer.setPadding(getDIP(2), 0, getDIP(2), 0);
        if(weatherCell.isContainsBucket()) {
            spacer.setText(R.string.weather_rain_bucket);
        }
        else {
            spacer.setText(R.string.weather_estimated);
        }
        // Measuring with two zero specs (UNSPECIFIED) gives the text's natural size, so
        // getMeasuredWidth is usable before the view is attached or laid out.
        spacer.measure(0,0);
        return spacer;
    }

    public TextView getTitleLabel(String text) {
        TextView titleLabel = new TextView(getContext());
        titleLabel.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
        titleLabel.setText(text);
        titleLabel.setGravity(Gravity.CENTER);
        titleLabel.setTypeface(Typeface.DEFAULT_BOLD);
        titleLabel.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams lp;

        //Allocation column needs to be wider
        if(text.equals(getContext().getString(R.string.weather_allotment))) {
            // Two boxes of dataLabelWidth each, plus the right margin of the first and the left
            // margin of the second (2 dp each), give 80+80+4 = 164 dp. This lines up with the span
            // of two adjacent data boxes.
            lp = new LinearLayout.LayoutParams(dataLabelWidth*2+getDIP(4), LayoutParams.WRAP_CONTENT);
        }
        else {
            lp = new LinearLayout.LayoutParams(dataLabelWidth, LayoutParams.WRAP_CONTENT);
        }

        //Margins
        lp.setMargins(getDIP(2), 0, getDIP(2), 0);
        titleLabel.setLayoutParams(lp);

        return titleLabel;
    }

    /**
     * Builds one coloured value cell at the fixed column width and height. Its 2 dp side margins
     * match getTitleLabel, so values sit under their titles. The content string is shown as given,
     * with no formatting.
     */
    public LinearLayout getDataBox(int color, String content) {
        //Outer layout
        LinearLayout box = new LinearLayout(getContext());
        box.setBackgroundColor(color);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dataLabelWidth, dataLabelHeight);
        lp.setMargins(getDIP(2), 0, getDIP(2), 0);
        box.setLayoutParams(lp);

        //Content
        TextView content_text = new TextView(getContext());
        content_text.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
        content_text.setText(content);
        content_text.setTextColor(Color.WHITE);
        content_text.setGravity(Gravity.CENTER);
        content_text.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
        box.addView(content_text);

        return box;
    }

    /**
     * Same as getDataBox but with the double width from getTitleLabel's allotment case. Used only
     * for the yearly allocation value.
     */
    public LinearLayout getBigDataBox(int color, String content) {
        //Outer layout
        LinearLayout box = new LinearLayout(getContext());
        box.setBackgroundColor(color);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dataLabelWidth*2+getDIP(4), dataLabelHeight);
        lp.setMargins(getDIP(2), 0, getDIP(2), 0);
        box.setLayoutParams(lp);

        //Content
        TextView content_text = new TextView(getContext());
        content_text.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
        content_text.setText(content);
        content_text.setTextColor(Color.WHITE);
        content_text.setGravity(Gravity.CENTER);
        content_text.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
        box.addView(content_text);

        return box;
    }

    public void refreshData() {
        System.out.println("Refreshing precipitation data for "+weatherCell.getAlias());
        ((RenraRenApplication)getContext()).weatherDataManager.loadPrecipitationData(weatherCell, rangeStart, rangeEnd);
        // Resetting before the first timer gives each refresh a full timeout window.
        timeoutCount = 0;
        setDownloadTimer();
    }

    /**
     * Runs on the Timer's background thread, so any UI change is posted to the activity's UI
     * thread. With the limit of 15, one initial tick plus 15 rescheduled ticks gives 16 checks,
     * about 16 seconds, before the alert appears.
     */
    public void handleDownloadTimer() {
        if(weatherCell.hasPrecipitationDataReady()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showViews();
                }
            });

        }
        else {
            // Ticks with count 0 through 14 each add one and reschedule. The tick that finds count
            // at 15 falls through to the error branch.
            if(timeoutCount < 15) {
                timeoutCount++;
                setDownloadTimer();
            }
            else {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingIndicator.setVisibility(View.INVISIBLE);
                        errorImage.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Only forwards the new range to the activity.
     */
    public void refreshGraphData(String rs, String re) {
        mainActivity.refreshPrecipitation(rs, re);
    }

    /**
     * Each call creates a one-shot Timer with its own thread. Cancelling it inside run ends that
     * thread after the single 1000 ms task, so the timer threads do not pile up.
     */
    public void setDownloadTimer() {
        final Timer timerCheckDownload = new Timer();
        timerCheckDownload.schedule(new TimerTask() {
            @Override
            public void run() {
                timerCheckDownload.cancel();
                handleDownloadTimer();
            }
        }, 1000);
    }

    //Converts dp units to pixels
    public int getDIP(int size) {
        // applyDimension multiplies by the display density and returns a float; the cast truncates
        // it. For example, 35 dp at density 1.5 is 52.5, which becomes 52 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
    }
}
