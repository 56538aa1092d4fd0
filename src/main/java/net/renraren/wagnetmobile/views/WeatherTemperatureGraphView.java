/*
 * Shows a temperature line chart for one weather cell, with start and end date buttons above it
 * and a legend below it. The constructor reads the cell's range strings, fills the buttons, builds
 * the chart from the cell's four temperature series and wires a refresh icon. Each date button
 * opens a DatePickerDialog whose allowed range comes from startDateforPicker and endDateforPicker.
 * The dialog listeners update those fields and the button text. refreshGraph later reads only the
 * button text and hands the reformatted range to the parent WeatherTemperatureView.
 */
package net.renraren.wagnetmobile.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.WeatherListData;

public class WeatherTemperatureGraphView extends LinearLayout {

  /**
   * Series indexes walked by the loop in getTemperatureGraphView: 0 and 1 are the averages, 2 the
   * low and 3 the high. Each pass uses them to pick both the getter and the colour.
   */
  private int TEMP_HIGH = 3;
  private int TEMP_LOW = 2;

  private int AVG_HIGH = 0;
  private int AVG_LOW = 1;

  /**
   * Line colours: highs are red, lows are blue, and both averages share the dark yellow.
   */
  int TempRed = Color.rgb(228, 79, 56);
  int TempYellow_dark = Color.rgb(230, 191, 24);
  int TempYellow_light = Color.rgb(248, 232, 173);
  int TempBlue = Color.rgb(56, 93, 253);
  int graph_border_grey = Color.rgb(233, 233, 233);
  Button rangeStartField;
  Button rangeEndField;
  Date startDate, endDate;
  WeatherTemperatureView parentView;
  Context context;
  View datePickerView;
  //dates that were shown in datepicker at first.
  //This will be used to set max and min values in datepicker
  Date startDateforPicker, endDateforPicker;

  WeatherListData.WeatherCell weatherCell;
  ImageView refreshButton;

  /**
   * The context must be able to host a DatePickerDialog, and view is the parent that refreshGraph
   * forwards the chosen range to.
   */
  public WeatherTemperatureGraphView(final Context context, WeatherListData.WeatherCell weatherCell, WeatherTemperatureView view) {
    super(context);
    this.weatherCell = weatherCell;
    this.parentView = view;
    this.context = context;
    this.setOrientation(LinearLayout.VERTICAL);
    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with a null root, so the layout's own root params are replaced by the ones given to
    // addView below.
    datePickerView = inflater.inflate(R.layout.start_end_datepicker_layout, null);

    rangeStartField = (Button) datePickerView.findViewById(R.id.start_date);
    rangeStartField.setTextColor(Color.BLACK);
    rangeStartField.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          Calendar calendar_min = Calendar.getInstance();
          calendar_min.set(calendar_min.get(Calendar.YEAR), calendar_min.get(Calendar.MONTH),
              calendar_min.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
          // setTime replaces the fields set just above, so the dialog opens on the currently
          // chosen start date.
          calendar_min.setTime(startDateforPicker);
          final DatePickerDialog dp = new DatePickerDialog(context, myDateListener1,
              calendar_min.get(Calendar.YEAR), calendar_min.get(Calendar.MONTH),
              calendar_min.get(Calendar.DAY_OF_MONTH));

          // The earliest start is two years before the chosen start, and the latest is seven days
          // before the chosen end. With an end on the 15th, the last pickable start is the 8th,
          // which keeps the range at least a week long.
          calendar_min.add(Calendar.YEAR, -2);
          dp.getDatePicker().setMinDate(calendar_min.getTimeInMillis());
          Calendar calendar_max = Calendar.getInstance();
          calendar_max.setTime(endDateforPicker);
          calendar_max.add(Calendar.DAY_OF_MONTH, -7);
          dp.getDatePicker().setMaxDate(calendar_max.getTimeInMillis());
          dp.show();
        }
        // Returning false leaves the event unconsumed, so the button keeps its normal touch
        // handling.
        return false;
      }
    });

    rangeEndField = (Button) datePickerView.findViewById(R.id.end_date);
    rangeEndField.setTextColor(Color.BLACK);
    rangeEndField.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          Calendar calendar_min = Calendar.getInstance();
          calendar_min.set(calendar_min.get(Calendar.YEAR), calendar_min.get(Calendar.MONTH),
              calendar_min.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
          calendar_min.setTime(endDateforPicker);
          final DatePickerDialog dp = new DatePickerDialog(context, myDateListener2,
              calendar_min.get(Calendar.YEAR), calendar_min.get(Calendar.MONTH),
              calendar_min.get(Calendar.DAY_OF_MONTH));
          calendar_min.setTime(startDateforPicker);
          calendar_min.add(Calendar.DATE, +7);
          dp.getDatePicker().setMinDate(calendar_min.getTimeInMillis());
          Calendar maxcal = Calendar.getInstance();
          maxcal.add(Calendar.DATE, 7);
          dp.getDatePicker().setMaxDate(maxcal.getTimeInMillis());
          dp.show();
        }
        return false;
      }
    });

    // Both pairs are parsed from the same strings. startDate and endDate only set the initial
    // button text, while the picker pair moves with each choice made in a dialog.
    startDate = convertStringToDate(weatherCell.getTempRangeStart(), "MM-dd-yy");
    endDate = convertStringToDate(weatherCell.getTempRangeEnd(), "MM-dd-yy");

    startDateforPicker = convertStringToDate(weatherCell.getTempRangeStart(), "MM-dd-yy");
    endDateforPicker = convertStringToDate(weatherCell.getTempRangeEnd(), "MM-dd-yy");

    rangeStartField.setText(convertDateToString(startDate, "MM/dd/yyyy"));
    rangeEndField.setText(convertDateToString(endDate, "MM/dd/yyyy"));

    LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    this.addView(datePickerView, params);
    datePickerView.setVisibility(View.VISIBLE);

    LineChart linechart = (LineChart) datePickerView.findViewById(R.id.linechart);

    // Any exception while building the chart is dropped, so the date buttons and legend are still
    // added.
    try {
      getTemperatureGraphView(linechart);
    } catch (Exception e) {
    }

    View legendView = inflater.inflate(R.layout.temp_graphview_legends, null);
    LinearLayout.LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    params1.setMargins(10, 10, 10, 10);
    this.addView(legendView, params1);

    // The lookup goes through this after both inflated layouts are added, so it finds the icon in
    // whichever one holds it. It must stay after the addView calls.
    refreshButton = (ImageView) this.findViewById(R.id.graph_refresh);
    refreshButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Refresh fires on the first touch of the icon, not on release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          refreshGraph();
        }
        return false;
      }
    });
  }

  /**
   * Adds one smooth line per non-empty series, labels one x slot per day of the cell's range, and
   * marks today with a vertical line when today falls in that range.
   */
  public void getTemperatureGraphView(LineChart linechart) {
    LineDataSet lineDataTemp;

    ArrayList<ILineDataSet> dataSets = null;
    dataSets = new ArrayList<ILineDataSet>();

    ArrayList<Integer> temp_databuf = null;
    int max_val = 0;
    for (int typ = 0; typ < 4; typ++) {
      if (typ == TEMP_HIGH) {
        temp_databuf = weatherCell.getGraphTempHigh();
      } else if (typ == TEMP_LOW) {
        temp_databuf = weatherCell.getGraphTempLow();
      } else if (typ == AVG_HIGH) {
        temp_databuf = weatherCell.getGraphAverageHigh();
      } else if (typ == AVG_LOW) {
        temp_databuf = weatherCell.getGraphAverageLow();
      }
      // A null or empty series is skipped, so the chart holds zero to four lines.
      if (temp_databuf != null && temp_databuf.size() != 0) {
        int temp_count = temp_databuf.size();
        ArrayList<Entry> yVals = null;
        yVals = new ArrayList<Entry>();
        for (int i = 0; i < temp_count; i++) {
          // The x value is the list index i, which pairs each reading with the date label at the
          // same index in xVals.
          yVals.add(new Entry(temp_databuf.get(i).floatValue(), i));
        }
        if (max_val < yVals.size()) {
          max_val = yVals.size();
        }
        // The legend is disabled further down, so this label is never shown.
        lineDataTemp = new LineDataSet(yVals, "Estimate Irrigated");
        lineDataTemp.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataTemp.setLineWidth(2f);
        lineDataTemp.setDrawCircles(false);
        lineDataTemp.setDrawCubic(true);
        lineDataTemp.setDrawValues(false);
        lineDataTemp.setValueTextColor(Color.BLACK);
        if (typ == TEMP_HIGH) {
          lineDataTemp.setColor(TempRed);
        } else if (typ == TEMP_LOW) {
          lineDataTemp.setColor(TempBlue);
        } else if (typ == AVG_HIGH) {
          lineDataTemp.setColor(TempYellow_dark);
        } else if (typ == AVG_LOW) {
          lineDataTemp.setColor(TempYellow_dark);
        }
        dataSets.add(lineDataTemp);
      }
    }

    ArrayList<String> xVals = new ArrayList<String>();
    // For a start and end 14 days apart, get_count_of_days gives 14 and TempHighCount is 13. The
    // loop then runs i = 0..14, making 15 labels, one for each day including both ends.
    int TempHighCount = get_count_of_days(weatherCell.getTempRangeStart(),
        weatherCell.getTempRangeEnd()) - 1;
    Calendar now = Calendar.getInstance();
    int today_day = now.get(Calendar.DAY_OF_MONTH);
    int today_mon = now.get(Calendar.MONTH);
    int today_year = now.get(Calendar.YEAR);
    final SimpleDateFormat format = new SimpleDateFormat("MMM dd");
    LimitLine ll = null;
    Calendar now_1 = Calendar.getInstance();
    SimpleDateFormat f = new SimpleDateFormat("MM-dd-yy", Locale.US);

    Date d = null;
    try {
      d = f.parse(weatherCell.getTempRangeStart());
    } catch (ParseException e) {
      e.printStackTrace();
    }

    now_1.setTime(d);
    for (int i = 0; i <= TempHighCount + 1; i++) {
      int day1 = now_1.get(Calendar.DAY_OF_MONTH);
      int mon1 = now_1.get(Calendar.MONTH);
      int year1 = now_1.get(Calendar.YEAR);
      if (day1 == today_day && mon1 == today_mon && year1 == today_year) {
        // The "Today" line is drawn at the label index where today's date falls.
        ll = new LimitLine(i, "Today");
        ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        ll.setLineColor(Color.BLACK);
        ll.setLineWidth(2.5f);
        ll.setTextSize(13f);
        ll.setYOffset(-30f);
        ll.setXOffset(-18f);
      }
      String out_dt = format.format(now_1.getTime());
      xVals.add(out_dt);
      // The date advances by one day for every label, so each label matches its data index.
      now_1.set(Calendar.DAY_OF_YEAR, now_1.get(Calendar.DAY_OF_YEAR) + 1);
    }

    YAxis temp_axis = linechart.getAxisLeft();
    temp_axis.setGranularityEnabled(true);
    temp_axis.setDrawGridLines(false);
    temp_axis.setGranularity(1f);
    temp_axis.setTextSize(13f);
    // Axis values are truncated to whole numbers with a degree sign, so 72.6 shows as "72˚".
    // Granularity 1 keeps the steps whole.
    temp_axis.setValueFormatter(new YAxisValueFormatter() {
      @Override
      public String getFormattedValue(float value, YAxis yAxis) {
        int intval = (int) value;
        String valint = String.valueOf(intval) + "˚";
        return valint;
      }
    });

    // The right axis is hidden completely, and all lines are plotted against the left axis.
    YAxis axisRight = linechart.getAxisRight();
    axisRight.setDrawLabels(false);
    axisRight.setDrawAxisLine(false);
    axisRight.setDrawGridLines(false);
    axisRight.setDrawZeroLine(false);

    XAxis xAxis = linechart.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    xAxis.setTextColor(Color.BLACK);
    xAxis.setTextSize(13f);
    xAxis.setAxisMaxValue(TempHighCount / 2);
    xAxis.setAvoidFirstLastClipping(true);
    xAxis.setYOffset(10);

    // This chart API takes string x labels, and it matches them to entries by index.
    LineData data = new LineData(xVals, dataSets);
    linechart.setTouchEnabled(false);
    linechart.setData(data);
    linechart.setCameraDistance(20);
    linechart.setDoubleTapToZoomEnabled(true);

    linechart.setDescription("");
    linechart.setDrawBorders(true);
    linechart.setBorderColor(graph_border_grey);
    linechart.setBorderWidth(2f);
    linechart.setDrawGridBackground(true);
    linechart.getLegend().setEnabled(false);
    // ll stays null when no label date equals today, and then no line is drawn.
    if (ll != null) {
      //Add limit line for today
      linechart.getXAxis().addLimitLine(ll);
    }
    linechart.setExtraOffsets(10f, 30f, 10f, 20f);
  }

  /**
   * Reads the range back from the button text (MM/dd/yyyy), not from the Date fields. It then
   * converts the range to the cell's MM-dd-yy form and passes it up through the parent view to the
   * activity.
   */
  public void refreshGraph() {
    String str_start = rangeStartField.getText().toString();
    Date date_start = convertStringToDate(str_start, "MM/dd/yyyy");

    String str_end = rangeEndField.getText().toString();
    Date date_end = convertStringToDate(str_end, "MM/dd/yyyy");

    String page_str_start = convertDateToString(date_start, "MM-dd-yy");
    String page_strend = convertDateToString(date_end, "MM-dd-yy");

    parentView.refreshGraphData(page_str_start, page_strend);
  }

  /**
   * Returns null after printing the stack trace when the text doesn't match format. Locale.US
   * keeps the parsing independent of the device locale.
   */
  public Date convertStringToDate(String str, String format) {
    SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
    Date d = null;
    try {
      d = f.parse(str);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return d;
  }

  public String convertDateToString(Date date, String format) {
    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
    String date_str = sdf.format(date);
    return date_str;
  }

  /**
   * Sets the start button text and moves startDateforPicker. That changes where the start dialog
   * opens next and the earliest date the end dialog allows.
   */
  private DatePickerDialog.OnDateSetListener myDateListener1 = new DatePickerDialog.OnDateSetListener() {

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
      Calendar myCalendar = Calendar.getInstance();
      // DatePicker gives a zero-based month, which Calendar.set expects. The hour and minute stay
      // as they were at getInstance time.
      myCalendar.set(year, month, day);
      updateBtn1(myCalendar.getTime());
      startDateforPicker = myCalendar.getTime();
    }
  };

  private void updateBtn1(Date date) {
    rangeStartField.setText(convertDateToString(date, "MM/dd/yyyy"));
  }

  /**
   * Mirrors myDateListener1 for the end button. Moving endDateforPicker shifts the start dialog's
   * latest allowed date.
   */
  private DatePickerDialog.OnDateSetListener myDateListener2 = new DatePickerDialog.OnDateSetListener() {

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
      Calendar myCalendar = Calendar.getInstance();
      myCalendar.set(year, month, day);
      updateBtn2(myCalendar.getTime());
      endDateforPicker = myCalendar.getTime();
    }
  };

  private void updateBtn2(Date date) {
    rangeEndField.setText(convertDateToString(date, "MM/dd/yyyy"));
  }

  /**
   * Whole days between two "MM-dd-yy" dates, rounded to the nearest day. A 23-hour clock-change
   * day gives 13.96 days, which becomes 14.
   */
  public int get_count_of_days(String str1, String str2) {
    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy");
    Calendar beginCalendar = Calendar.getInstance();
    Calendar finishCalendar = Calendar.getInstance();

    Date firstdate = convertStringToDate(str1, "MM-dd-yy");
    Date seconddate = convertStringToDate(str2, "MM-dd-yy");

    beginCalendar.clear();
    beginCalendar.setTime(firstdate);

    finishCalendar.clear();
    finishCalendar.setTime(seconddate);

    // The float divisor keeps the fraction for Math.round. Integer division would truncate 13.96
    // to 13.
    float daysBetween = (finishCalendar.getTimeInMillis() - beginCalendar.getTimeInMillis()) / (1000
        * 60 * 60 * 24f);
    int count = Math.round(daysBetween);
    return count;
  }
}
