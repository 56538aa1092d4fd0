/*
 * Builds a vertical panel that shows a precipitation line chart for one weather cell. Start and
 * end date buttons sit above the chart and a legend sits below it. The constructor inflates the
 * date-picker layout, which also holds the chart, fills the chart from the cell's bucket,
 * irrigated and estimated series, then adds the legend. Tapping a date button opens a bounded
 * DatePickerDialog whose listener writes the choice back to the button text and to the picker-date
 * fields, and those fields bound the other picker. The refresh icon reads both button texts,
 * converts them to the cell's MM-dd-yy form and hands them to the parent view's refreshGraphData.
 */
package net.renraren.wagnetmobile.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.WeatherListData;

public class WeatherPrecipitationGraphView extends LinearLayout {


    /**
     * Chart found inside datePickerView and filled once by getPrecipitateGraphView during
     * construction.
     */
    LineChart              lineChart;
    WeatherListData.WeatherCell weatherCell;
    /**
     * Owner view that refreshGraph hands the newly chosen range to.
     */
    WeatherPrecipitationView    parentView;

    View          datePickerView;
    Button rangeStartField;
    Button rangeEndField      ;


    /**
     * Series indices matched against the loop counter in getPrecipitateGraphView; their values
     * also set the order the data sets are added: bucket (0) first, irrigated (1) second,
     * estimated (2) last.
     */
    private int IRRIGATED =1;
    private int  IRRIGATED_ESTIMATED=2;

    private int IRRIGATED_RAINBUCKET=0;

    /**
     * Holds the largest series length while the data sets are built, then is replaced by the day
     * count of the cell's range before the x labels are generated.
     */
    int xvalCount = 0;
    Context context;
    /**
     * darkBlue fills the irrigated area, midBlue fills the bucket area, and lightBlue draws the
     * dashed estimate line and its legend icon.
     */
    int darkBlue = Color.rgb(48, 67, 158);
    int lightBlue = Color.rgb(86, 230, 252);

    int midBlue = Color.rgb(86, 175, 252);

    int graph_border_grey=Color.rgb(233, 233, 233);

    ImageView refreshButton;

    /**
     * Dates currently chosen in the two pickers; each one bounds the other picker, so ranges
     * picked here stay at least seven days long.
     */
    Date startDateforPicker;
    Date endDateforPicker;
    public WeatherPrecipitationGraphView(final Context context, WeatherListData.WeatherCell weatherCell, WeatherPrecipitationView view) {
        super(context);
        this.weatherCell = weatherCell;
        parentView = view;
        this.context = context;

        setOrientation(LinearLayout.VERTICAL);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );

        // The layout holds both date buttons and the chart; it is inflated without a parent and
        // added to this layout further down.
        datePickerView= inflater.inflate(R.layout.start_end_datepicker_layout, null);
        rangeStartField     =(Button) datePickerView.findViewById(R.id.start_date);
        rangeStartField.setTextColor(Color.BLACK);
        rangeStartField.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens the dialog only when the finger lifts; returning false leaves the event to
                // the button's own handling.
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    Calendar c1 = Calendar.getInstance();
                    c1.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

                    Calendar c = Calendar.getInstance();
                    // The dialog opens on the currently chosen start date.
                    c.setTime(startDateforPicker);
                    DatePickerDialog mydp = new DatePickerDialog(context, myDateListener1, c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    // The earliest start is today minus two years, from the first millisecond of
                    // that day.
                    Calendar minC = Calendar.getInstance();
                    minC.add(Calendar.YEAR, -2);
                    minC.set(Calendar.HOUR_OF_DAY, minC.getMinimum(Calendar.HOUR_OF_DAY));
                    minC.set(Calendar.MINUTE, minC.getMinimum(Calendar.MINUTE));
                    minC.set(Calendar.SECOND, minC.getMinimum(Calendar.SECOND));
                    minC.set(Calendar.MILLISECOND, minC.getMinimum(Calendar.MILLISECOND));
                    mydp.getDatePicker().setMinDate(minC.getTimeInMillis());
                    // The latest start is the chosen end minus seven days, pushed to the last
                    // millisecond of that day so the day itself stays selectable; for example, an
                    // end of 06-15-16 caps the start at 06-08-16.
                    Calendar maxC = Calendar.getInstance();
                    maxC.setTime(endDateforPicker);
                    maxC.add(Calendar.DAY_OF_MONTH, -7);
                    maxC.set(Calendar.HOUR_OF_DAY, maxC.getMaximum(Calendar.HOUR_OF_DAY));
                    maxC.set(Calendar.MINUTE, maxC.getMaximum(Calendar.MINUTE));
                    maxC.set(Calendar.SECOND, maxC.getMaximum(Calendar.SECOND));
                    maxC.set(Calendar.MILLISECOND, maxC.getMaximum(Calendar.MILLISECOND));

                    mydp.getDatePicker().setMaxDate(maxC.getTimeInMillis());

                    mydp.show();
                }
                return false;
            }

        });

        rangeEndField =(Button) datePickerView.findViewById(R.id.end_date);
        rangeEndField.setTextColor(Color.BLACK);
        rangeEndField.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    Calendar c1 = Calendar.getInstance();
                    c1.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

                    Calendar c = Calendar.getInstance();
                    c.setTime(endDateforPicker);
                    DatePickerDialog mydp = new DatePickerDialog(context, myDateListener2, c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    // The earliest end is the chosen start plus seven days from midnight; for
                    // example, a start of 06-01-16 allows ends from 06-08-16.
                    Calendar minC = Calendar.getInstance();
                    minC.setTime(startDateforPicker);
                    minC.add(Calendar.DAY_OF_MONTH, 7);
                    minC.set(Calendar.HOUR_OF_DAY, minC.getMinimum(Calendar.HOUR_OF_DAY));
                    minC.set(Calendar.MINUTE, minC.getMinimum(Calendar.MINUTE));
                    minC.set(Calendar.SECOND, minC.getMinimum(Calendar.SECOND));
                    minC.set(Calendar.MILLISECOND, minC.getMinimum(Calendar.MILLISECOND));
                    mydp.getDatePicker().setMinDate(minC.getTimeInMillis());
                    // The latest end is one week after today, up to the end of that day.
                    Calendar maxC = Calendar.getInstance();
                    maxC.add(Calendar.DAY_OF_MONTH, 7);
                    maxC.set(Calendar.HOUR_OF_DAY, maxC.getMaximum(Calendar.HOUR_OF_DAY));
                    maxC.set(Calendar.MINUTE, maxC.getMaximum(Calendar.MINUTE));
                    maxC.set(Calendar.SECOND, maxC.getMaximum(Calendar.SECOND));
                    maxC.set(Calendar.MILLISECOND, maxC.getMaximum(Calendar.MILLISECOND));

                    mydp.getDatePicker().setMaxDate(maxC.getTimeInMillis());

                    mydp.show();
                }
                return false;
            }

        });
        // The cell's range strings use two-digit years; startDate and endDate give the initial
        // button labels, while the picker copies below change as the user picks.
        startDate         =convertStringToDate(weatherCell.getPrecipRangeStart(),"MM-dd-yy");
        endDate           =convertStringToDate(weatherCell.getPrecipRangeEnd(),"MM-dd-yy");

        startDateforPicker=convertStringToDate(weatherCell.getPrecipRangeStart(),"MM-dd-yy");
        endDateforPicker  =convertStringToDate(weatherCell.getPrecipRangeEnd(),"MM-dd-yy");

        // The buttons show four-digit years, and refreshGraph parses this exact MM/dd/yyyy text
        // back, so the two formats must stay in step.
        rangeStartField.setText(convertDateToString(startDate, "MM/dd/yyyy"));
        rangeEndField.setText(convertDateToString(endDate, "MM/dd/yyyy"));


        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(datePickerView, params);

        lineChart = (LineChart) datePickerView.findViewById(R.id.linechart);

        // Any failure while building the chart is dropped, so the panel still appears with its
        // date buttons and legend.
        try {
            getPrecipitateGraphView(lineChart);
        } catch (Exception e) {
        }
        View prp_graphview_legends = inflater.inflate(R.layout.prep_graphview_legends, null);

        android.widget.LinearLayout.LayoutParams paramsLegend = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsLegend.setMargins(10, 10, 10, 10);

        this.addView(prp_graphview_legends, paramsLegend);

        // legend label depends on whether a rain bucket is installed
        showLegends(weatherCell.isContainsBucket());

        // The lookup searches every child added above, so it has to run after both inflated
        // layouts are attached.
        refreshButton = (ImageView) this.findViewById(R.id.graph_refresh);
        refreshButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Refresh fires on the first touch down, not on release.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        refreshGraph();

                }

                return false;
            }
        });


    }

    /**
     * Fills the given chart from the cell's series. Up to three data sets are built, then day
     * labels are generated across the cell's range. A Today marker is placed if today falls inside
     * that range, and finally the axes and chart styling are set.
     */
    public void getPrecipitateGraphView(LineChart fineChart) {
        ArrayList<ILineDataSet> dataSets = null;
        List<Double> values;

        LineDataSet lineDataSet = null;

        ArrayList<Double> irrigated = null;
        dataSets = new ArrayList<>();


        // Each pass j handles one series index; values starts empty, so a missing bucket or empty
        // estimate produces no data set.
        for (int j = 0; j < 3; j++) {
            values=new ArrayList<>();

            if (j == IRRIGATED) {
                // Irrigated amounts are used as they are; this list may be null, which the check
                // after the branches handles.
                irrigated=weatherCell.getGraphIrrigated();
                values=irrigated;
            }
            else
            if(j == IRRIGATED_RAINBUCKET){
                // Stacks bucket on irrigated by index; for example, bucket 0.2 and irrigated 0.5
                // on day 3 plot 0.7. When the sum fails, such as when the irrigated list is
                // shorter, the bucket value is used alone.
                if(weatherCell.isContainsBucket()){
                for (int k = 0; k < weatherCell.getGraphBucket().size(); k++) {
                    try {
                        Double yval = weatherCell.getGraphBucket().get(k) + weatherCell.getGraphIrrigated().get(k);
                        values.add(yval);

                    } catch (Exception e) {
                        values.add(weatherCell.getGraphBucket().get(k));
                    }
                }
                }
            } else if(j == IRRIGATED_ESTIMATED) {
                // The estimate is stacked on irrigated in the same way, so the dashed line runs
                // above the filled irrigated area.
                for (int k = 0; k < weatherCell.getGraphEstimated().size(); k++) {
                    try {
                        Double yval = weatherCell.getGraphEstimated().get(k) + weatherCell.getGraphIrrigated().get(k);
                        values.add(yval);

                    } catch (Exception e) {
                        values.add(weatherCell.getGraphEstimated().get(k));
                    }
                }
            }


            if (values != null && values.size() != 0) {
                ArrayList<Entry> entries = new ArrayList<>();
                for (int k = 0; k < values.size(); k++) {

                    // Entry takes the value and its x index, so point k lines up with the k-th day
                    // label.
                    entries.add(new Entry(values.get(k).floatValue(), k));
                }

                if(xvalCount < entries.size())
                    xvalCount = entries.size();


                // The legend is disabled below, so this label is not displayed.
                lineDataSet = new LineDataSet(entries, "Estimate Irrigated");
                lineDataSet.setDrawValues(false);
                lineDataSet.setDrawCircles(false);
                lineDataSet.setDrawCubic(true);
                lineDataSet.setCubicIntensity(0.05f);
                lineDataSet.setValueTextColor(Color.BLACK);
                // Data sets are drawn in list order, so the darker irrigated fill added after the
                // bucket fill is painted over its lower part, and the bucket shows as the band
                // above it.
                if (j == IRRIGATED_RAINBUCKET) {
                    lineDataSet.setLineWidth(1f);
                    lineDataSet.setDrawFilled(true);
                    lineDataSet.setColor(Color.BLACK);
                    lineDataSet.setFillColor(midBlue);
                    lineDataSet.setFillAlpha(255);
                } else if (j == IRRIGATED) {
                    lineDataSet.setLineWidth(1f);
                    lineDataSet.setColor(Color.BLACK);
                    lineDataSet.setDrawFilled(true);
                    lineDataSet.setFillAlpha(255);
                    lineDataSet.setFillColor(darkBlue);
                } else if (j == IRRIGATED_ESTIMATED) {
                    lineDataSet.setLineWidth(2f);
                    lineDataSet.setColor(lightBlue);
                    lineDataSet.enableDashedLine(10f, 10f, 0f);
                }
                dataSets.add(lineDataSet);
            }

        }


        ArrayList<String> xVals = new ArrayList<>();
        // Labels span the range inclusively: a 7-day count gives 8 labels, i = 0 through 7.
        xvalCount= get_count_of_days(weatherCell.getPrecipRangeStart(),weatherCell.getPrecipRangeEnd());
        Calendar calendar = Calendar.getInstance();
        int today_day = calendar.get(Calendar.DAY_OF_MONTH);
        int today_month = calendar.get(Calendar.MONTH);
        int today_year = calendar.get(Calendar.YEAR);

        // Labels such as Jun 01 use the device locale, while the range itself is parsed with the
        // US locale.
        SimpleDateFormat sdf=new SimpleDateFormat("MMM dd");
        SimpleDateFormat parseFormat = new SimpleDateFormat("MM-dd-yy", Locale.US);
        LimitLine limitLine = null;
        try {
         // Re-parsed from the cell; if parsing fails, startDate keeps the value set in the
         // constructor.
         startDate= parseFormat.parse(weatherCell.getPrecipRangeStart());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(startDate);

        for (int i = 0; i <= xvalCount; i++) {
            int cday = calendar.get(Calendar.DAY_OF_MONTH);
            int cmonth = calendar.get(Calendar.MONTH);
            int cyear = calendar.get(Calendar.YEAR);

            // The Today marker goes at the index of today's label; if today is outside the range,
            // no line is added.
            if (cday == today_day && cmonth == today_month && cyear == today_year) {
                 limitLine=new LimitLine(i,"Today");
                limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
                limitLine.setLineColor(Color.BLACK);
                limitLine.setLineWidth(2.5f);
                limitLine.setTextSize(13f);
                limitLine.setYOffset(-30f);
                limitLine.setXOffset(-18f);
                 }

            xVals.add(sdf.format(calendar.getTime()));
            // A lenient Calendar rolls past the year end, so Dec 31 plus one day becomes Jan 1 of
            // the next year.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);

        }

        YAxis leftAxis = fineChart.getAxisLeft();
        // Y labels step by at least 0.1 and never go below zero.
        leftAxis.setGranularityEnabled(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularity(0.1f);
        leftAxis.setTextSize(13f);
        leftAxis.setAxisMinValue(0);
        leftAxis.setValueFormatter(new YAxisValueFormatter() {
           @Override
           public String getFormattedValue(float v, YAxis yAxis) {
               // Each label carries the cell's precipitation unit; for example, 0.5 becomes 0.5
               // followed by a space and the unit.
               return v + " " + weatherCell.getMeasurementUnits().getPrecipUnit();
           }
       });
        // The right axis stays but is fully hidden, leaving labels on the left only.
        YAxis rightAxis = fineChart.getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        XAxis xAxis = fineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTextSize(13f);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setYOffset(10f);

        // All data sets share the xVals labels, and the labels can outnumber the points when a
        // series is shorter than the range.
        LineData lineData = new LineData(xVals, dataSets);
        fineChart.setTouchEnabled(false);

        fineChart.setData(lineData);
        fineChart.setCameraDistance(20f);
        fineChart.setDoubleTapToZoomEnabled(true);

        fineChart.setDescription("");
        fineChart.setDrawBorders(true);


        fineChart.setBorderColor(graph_border_grey);
        fineChart.setBorderWidth(2.0f);
        fineChart.setDrawGridBackground(true);

        fineChart.getLegend().setEnabled(false);
        if(limitLine!=null) {
            fineChart.getXAxis().addLimitLine(limitLine);
        }
        // The extra top offset leaves room for the Today label, which its negative y offset raises
        // above the plot.
        fineChart.setExtraOffsets(10f, 30f,10f,20f);

    }

    /**
     * Reads the button labels as shown and reformats them to the cell's form, so 06/01/2016
     * becomes 06-01-16, then asks the parent to reload data for that range.
     */
    public void refreshGraph(){
        Date startDate = convertStringToDate(rangeStartField.getText().toString(),"MM/dd/yyyy");
        Date endDate   = convertStringToDate(rangeEndField.getText().toString(),"MM/dd/yyyy");
        String strStartDate = convertDateToString(startDate, "MM-dd-yy");
        String strEndDate   = convertDateToString(endDate, "MM-dd-yy");
        parentView.refreshGraphData(strStartDate,strEndDate);

    }


// for bitmap icons =========================================

    public Bitmap getlBitmap(){
         // Draws six 20 px light-blue squares, 40 px apart from x = 10, in a 250 by 40 px bitmap,
         // forming a dashed-line icon that matches the estimate series.
         int bwidth = 250;
        int bheight = 40;
        Bitmap bitmap = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint   = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(lightBlue);
        canvas.drawRect(10, 10, 30, 30, paint);

        paint.setColor(lightBlue);
        canvas.drawRect(50, 10, 70, 30, paint);

        paint.setColor(lightBlue);
        canvas.drawRect(90, 10, 110, 30, paint);

        paint.setColor(lightBlue);
        canvas.drawRect(130, 10, 150, 30, paint);

        paint.setColor(lightBlue);
        canvas.drawRect(170, 10, 190, 30, paint);

        paint.setColor(lightBlue);
        canvas.drawRect(210, 10, 230, 30, paint);



        return bitmap;
    }

    /**
     * Sets the dashed icon for the estimate entry and chooses the bucket entry's wording by
     * whether the cell has a rain bucket.
     */
    public void showLegends(boolean containsBucket){
        ImageView licon_irr_estimate = (ImageView) this.findViewById(R.id.licon_irr_estimate);
        TextView  ltext_rainbucket = (TextView) this.findViewById(R.id.ltext_rainbucket);

        licon_irr_estimate.setImageBitmap(getlBitmap());

        if(containsBucket){
            ltext_rainbucket.setText("Irrigated + Rain Bucket");
        }else{
            ltext_rainbucket.setText("Rain Bucket (not installed)");
        }
    }
// date processing =========================================

    Date startDate;
    /**
     * Range dates parsed from the cell; startDate is parsed again each time the chart is built.
     */
    Date endDate;

    /**
     * Parses with the US locale; it returns null and prints the trace when the text does not match
     * the format.
     */
    public Date convertStringToDate(String date, String format) {


        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        try {

            return sdf.parse(date );

        } catch(ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Formats with the US locale so the digits and separators stay fixed whatever the device
     * setting.
     */
    public String convertDateToString(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }
    private void updateBtn1(Date date) {
        rangeStartField.setText(convertDateToString(date, "MM/dd/yyyy"));
    }

    private void updateBtn2(Date date) {
        rangeEndField.setText(convertDateToString(date, "MM/dd/yyyy"));
    }

    private DatePickerDialog.OnDateSetListener myDateListener1 =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Only year, month and day are set, so the current time of day is kept; the
                    // stored date then bounds the end picker's earliest day.
                    Calendar c = Calendar.getInstance();

                    c.set(year, monthOfYear, dayOfMonth);
                    updateBtn1(c.getTime());
                    startDateforPicker = c.getTime();
                }
            };

    private DatePickerDialog.OnDateSetListener myDateListener2 =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Same as the start listener; the stored end date bounds the start picker's
                    // latest day.
                    Calendar c = Calendar.getInstance();

                    c.set(year, monthOfYear, dayOfMonth);
                    updateBtn2(c.getTime());
                    endDateforPicker = c.getTime();
                }
            };

    /**
     * Converts both MM-dd-yy strings and returns the number of whole days between them.
     */
    public int get_count_of_days(String Created_date_String, String Expire_date_String) {

        Date Created_convertedDate = null, Expire_CovertedDate = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy");

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        Created_convertedDate = convertStringToDate(Created_date_String,"MM-dd-yy");
        Expire_CovertedDate = convertStringToDate(Expire_date_String,"MM-dd-yy");


        // clear drops every field, but setTime then sets the whole instant anyway.
        start.clear();
        start.setTime(Created_convertedDate );
        long startInstant = start.getTimeInMillis();

        end.clear();
        end.setTime(Expire_CovertedDate);
        // Rounding also absorbs a daylight-saving hour: seven days minus one hour is about 6.96
        // days and still rounds to 7.
        long endInstant = end.getTimeInMillis();

        // The span is rounded to whole days and goes negative if the end is before the start.
        // For example, 06-01-16 to 06-08-16 gives 7.
        int presentDays = (int) Math.round((endInstant - startInstant)/ (1000f * 60 * 60 * 24));
        return presentDays ;
    }

}
