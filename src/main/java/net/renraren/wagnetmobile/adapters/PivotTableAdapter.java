/*
 * Renders an editable pivot table as list rows: each row shows its number, start and stop values
 * (degrees for circle laterals, feet or meters otherwise) and up to two more columns chosen by the
 * table type, such as speed percent, a rate in inches or millimeters, base percent, or VFD
 * frequency with its interpolated flow. Rows are read from tempTable, made in the constructor,
 * while taps go to the EditorFragment in pivotTableDelegate through fieldSelected, and selectedRow
 * and selectedColumn decide which cell is highlighted and handed back through setSelectedLabel.
 * While the table has unused entries an extra last row holds an add-row button. thisUnit and
 * pivotTableDelegate are assigned from outside and must be set before the list asks for rows.
 */
package net.renraren.wagnetmobile.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotTable;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.VFDTable;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.fragments.EditorFragment;

/**
 * Displays pivot table in a listview
 */
public class PivotTableAdapter extends ArrayAdapter<Object> {

    /**
     * Unit the table belongs to; its type, lateral shape and metric setting decide the message
     * row, the units and the validity checks. It is read at the start of every getView call, so it
     * must be assigned first.
     */
    public PivotController thisUnit;
    public PivotTable thisTable;
    public PivotTable tempTable;
    /**
     * Receives add-row requests and field taps and is told which label is currently selected. Only
     * the initial selection at the end of getView tolerates it being null, so it must be set
     * before rows are drawn or tapped.
     */
    public EditorFragment pivotTableDelegate;
    public boolean inEditMode;
    /**
     * df0 gives whole numbers with grouping (1234.6 shows as "1,235"), df1 one decimal and df2 two
     * decimals; all cells format through these.
     */
    public DecimalFormat df0 = new DecimalFormat("#,##0");
    public DecimalFormat df1 = new DecimalFormat("#,##0.0");
    public DecimalFormat df2 = new DecimalFormat("#,##0.00");
    public Context mContext;
    /**
     * Becomes true once the first drawn row has gone through the initial-selection step at the end
     * of getView, so that step runs once per adapter.
     */
    public boolean hasSetInitiaiField;
    /**
     * Row and column of the highlighted cell, -1 meaning none. Columns are 0 start, 1 stop, 2
     * third value and 3 fourth value, the same indices passed to fieldSelected.
     */
    public int selectedRow = -1;
    public int selectedColumn = -1;

    /**
     * The superclass gets no items; the row count comes only from tempTable through getCount.
     */
    public PivotTableAdapter(Context context, int textViewResourceId, PivotTable aTable) {
        super(context, textViewResourceId);
        mContext = context;
        thisTable = aTable;

        //Work on a temporary copy of the table
        tempTable = aTable.copy();
    }

    @Override
    public int getCount() {

        // One extra row is reported for the add-row button while populated entries are below
        // capacity: 3 populated of 10 gives 4 rows, 10 of 10 gives 10, and 0 of 10 gives a single
        // add-row row.
        int numEntries = tempTable.getNumPopulatedEntries();

        //See if we need to add a row
        if (numEntries < tempTable.numEntries) {
            return numEntries + 1;
        } else {
            return numEntries;
        }
    }

    @Override
    public View getView(final int thisPosition, View convertView, ViewGroup parent) {

        //Find out if units should be displayed in metric
        boolean usesMetric;

        // PrecisionLink units carry their own metric choice; every other unit follows the app-wide
        // "usesMetricUnits" preference, which defaults to English units.
        if (thisUnit.isPrecisionLink()) {
            PrecisionLink unit = (PrecisionLink) thisUnit;
            usesMetric = unit.shouldDisplayMetricUnits();
        } else {
            usesMetric = PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getBoolean("usesMetricUnits", false);
        }

        /* If this is a speed table at index 4 and the unit isn't a tracker,
         * show the panel speed message instead of the table.
         */
        if (tempTable instanceof SpeedTable
                && tempTable.index == 4
                && thisUnit.unitType != RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
            // This check comes before the add-row check, so every position of such a table shows
            // this message and no button or values.
            View aCell = View.inflate(mContext, R.layout.list_item_two_labels, null);
            ((TextView) aCell.findViewById(R.id.pressureLabel)).setText(mContext.getString(R.string.panel_speed_message));
            ((TextView) aCell.findViewById(R.id.textView10)).setText("");

            return aCell;
        }

        //Show the "add row" button if we are in the last row and the current table doesn't have the maximum number of values
        if (thisPosition >= getCount() - 1 && tempTable.getNumPopulatedEntries() < tempTable.numEntries) {

            // With 3 of 10 entries populated getCount is 4, so position 3, the last one, becomes
            // the button; the >= also catches any position past the end.
            View theCell = View.inflate(mContext, R.layout.list_item_add_row, null);
            Button addRowButton = (Button) theCell.findViewById(R.id.add_row_button);
            addRowButton.setText(R.string.add_row_title);
            addRowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delegate is asked to add the row and then told it was added, in that
                    // order; this adapter does not itself change tempTable here.
                    pivotTableDelegate.addRow();
                    pivotTableDelegate.rowAdded();
                }
            });

            return theCell;
        }

        View aCell;

        // The layout fixes the column count: endgun and relay tables show only start and stop,
        // speed, rate and auxiliary tables one extra column, and speed-rate, base-rate and VFD
        // tables two; any other type falls back to the three-column layout.
        switch (tempTable.type) {
            case PIVOT_TABLE_ENDGUN:
            case PIVOT_TABLE_ENDGUN_2:
            case PIVOT_TABLE_ENDGUN_3:
            case PIVOT_TABLE_ENDGUN_4:
            case PIVOT_TABLE_AUX_RELAY_1:
            case PIVOT_TABLE_AUX_RELAY_2:
                aCell = View.inflate(mContext, R.layout.pivot_table_adapter_2column, null);
                break;

            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_AUXILIARY:
                aCell = View.inflate(mContext, R.layout.pivot_table_adapter_3column, null);
                break;

            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:
            case PIVOT_TABLE_VFD:
                aCell = View.inflate(mContext, R.layout.pivot_table_adapter_4column, null);
                break;

            default:
                aCell = View.inflate(mContext, R.layout.pivot_table_adapter_3column, null);
                break;
        }

        ((TextView) aCell.findViewById(R.id.textView1)).setText(String.valueOf(thisPosition + 1));
        // The row label is 1-based, so position 0 shows as row 1.
        TextView startLabel = (TextView) aCell.findViewById(R.id.textView2);
        TextView stopLabel = (TextView) aCell.findViewById(R.id.textView3);

        // Red marks a row whose angles run backwards; it is set first so that an overlap color and
        // then the selection color can replace it.
        if (tempTable.hasBackwardsAnglesForRow(thisPosition, thisUnit.unitType)) {
            startLabel.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_alert_red));
            stopLabel.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_alert_red));
        }

        // Yellow is applied after red, so a row that both runs backwards and overlaps another
        // range shows yellow.
        if (tempTable.numOverlappingRangeForRow(thisPosition, thisUnit.unitType) > 0) {
            startLabel.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_alert_yellow));
            stopLabel.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_alert_yellow));
        }

        // The selection color is set last among the backgrounds, so it wins over red or yellow,
        // and the chosen label is handed to the delegate.
        if (selectedRow == thisPosition) {

            if (selectedColumn == 0) {
                startLabel.setBackgroundColor(mContext.getResources().getColor(R.color.divider));
                pivotTableDelegate.setSelectedLabel(startLabel);
            } else if (selectedColumn == 1) {
                stopLabel.setBackgroundColor(mContext.getResources().getColor(R.color.divider));
                pivotTableDelegate.setSelectedLabel(stopLabel);
            }
        }

        // Taps only report row and column to the delegate; highlighting is painted solely from
        // selectedRow and selectedColumn when a row is drawn.
        startLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pivotTableDelegate.fieldSelected(thisPosition, 0);
            }
        });

        stopLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pivotTableDelegate.fieldSelected(thisPosition, 1);
            }
        });

        // Disable long clicking
        startLabel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed instead of acting on it.
                return false;
            }
        });

        stopLabel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        // Circle laterals store angles; every other lateral stores distances, kept in feet.
        if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {

            // hasFractionalAngles switches the whole table between one decimal and whole degrees,
            // so 45.26 shows as "45.3°" or as "45°".
            if (tempTable.hasFractionalAngles) {
                startLabel.setText(df1.format(tempTable.starts[thisPosition]) + "\u00B0");
                stopLabel.setText(df1.format(tempTable.stops[thisPosition]) + "\u00B0");
            } else {
                startLabel.setText(df0.format(tempTable.starts[thisPosition]) + "\u00B0");
                stopLabel.setText(df0.format(tempTable.stops[thisPosition]) + "\u00B0");
            }
        } else {

            // Distances stay in feet in the table and are converted only for display; either way
            // the label shows whole units through df0.
            String lengthUnitString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext);

            double startValue = tempTable.starts[thisPosition];
            double stopValue = tempTable.stops[thisPosition];

            if (usesMetric) {
                lengthUnitString = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(mContext);
                startValue = RenraRenApplication.convertValue(startValue, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET,
                        RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
                stopValue = RenraRenApplication.convertValue(stopValue, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET,
                        RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
            }

            startLabel.setText(df0.format(startValue) + lengthUnitString);
            stopLabel.setText(df0.format(stopValue) + lengthUnitString);
        }

        // This switch fills the extra columns; endgun and relay types have none. Each cast below
        // must match the table's actual class, or it throws ClassCastException.
        switch (tempTable.type) {

            case PIVOT_TABLE_ENDGUN:
                break;
            case PIVOT_TABLE_AUX_RELAY_1:
                break;
            case PIVOT_TABLE_AUX_RELAY_2:
                break;
            case PIVOT_TABLE_ENDGUN_2:
                break;
            case PIVOT_TABLE_ENDGUN_3:
                break;
            case PIVOT_TABLE_ENDGUN_4:
                break;

            case PIVOT_TABLE_SPEED:
                SpeedTable speedTable = (SpeedTable) tempTable;
                TextView speedLabel = (TextView) aCell.findViewById(R.id.textView4);

                // hasFractionalSpeeds applies to every row, choosing one decimal or whole percent.
                if (speedTable.hasFractionalSpeeds) {
                    speedLabel.setText(df1.format(speedTable.speeds[thisPosition]) + "%");
                } else {
                    speedLabel.setText(df0.format(speedTable.speeds[thisPosition]) + "%");
                }

                // For speed tables the speed is the third column, index 2.
                if (selectedRow == thisPosition && selectedColumn == 2) {
                    speedLabel.setBackgroundColor(mContext.getResources().getColor(R.color.divider));
                    pivotTableDelegate.setSelectedLabel(speedLabel);
                }

                speedLabel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        pivotTableDelegate.fieldSelected(thisPosition, 2);
                    }
                });

                // Disable long clicking
                speedLabel.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                break;

            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_AUXILIARY:
                // Rate and auxiliary tables are read as SpeedTable and show only a rate in the
                // third column.
                speedTable = (SpeedTable) tempTable;
                TextView rateLabel = (TextView) aCell.findViewById(R.id.textView4);

                double rateValue = speedTable.rates[thisPosition];
                // The inch text with two decimals is written first and kept in English mode;
                // metric mode overwrites it below.
                rateLabel.setText(df2.format(rateValue) + "\"");
                String rateUnitString;

                if (usesMetric) {
                    rateValue = RenraRenApplication.convertValue(rateValue, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH,
                            RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                    rateUnitString = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);

                    // Millimeters show whole numbers from 100 up and one decimal below, so a
                    // converted 127.0 shows as "127" and 12.7 as "12.7", each followed by the unit
                    // text.
                    if (rateValue >= 100) {
                        rateLabel.setText(df0.format(rateValue) + rateUnitString);
                    } else {
                        rateLabel.setText(df1.format(rateValue) + rateUnitString);
                    }
                }

                if (selectedRow == thisPosition && selectedColumn == 2) {
                    rateLabel.setBackgroundColor(mContext.getResources().getColor(R.color.divider));
                    pivotTableDelegate.setSelectedLabel(rateLabel);
                }

                rateLabel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        pivotTableDelegate.fieldSelected(thisPosition, 2);
                    }
                });

                // Disable long clicking
                rateLabel.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                break;

            case PIVOT_TABLE_SPEED_RATE:
                speedTable = (SpeedTable) tempTable;
                speedLabel = (TextView) aCell.findViewById(R.id.textView4);

                if (speedTable.hasFractionalSpeeds) {
                    speedLabel.setText(df1.format(speedTable.speeds[thisPosition]) + "%");
                } else {
                    speedLabel.setText(df0.format(speedTable.speeds[thisPosition]) + "%");
                }

                // Here the rate sits in the fourth column, index 3, after speed.
                rateLabel = (TextView) aCell.findViewById(R.id.textView5);
                rateValue = speedTable.rates[thisPosition];
                rateLabel.setText(df2.format(rateValue) + "\"");

                if (usesMetric) {
                    // Converted from the stored inch value with the same 100-millimeter cutoff
                    // between whole and one-decimal display.
                    rateValue = RenraRenApplication.convertValue(speedTable.rates[thisPosition],
                            RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                    rateUnitString = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);

                    if (rateValue >= 100) {
                        rateLabel.setText(df0.format(rateValue) + rateUnitString);
                    } else {
                        rateLabel.setText(df1.format(rateValue) + rateUnitString);
                    }
                }

                // Columns 2 and 3 map to speed and rate; selections of start or stop were already
                // painted above.
                if (selectedRow == thisPosition) {

                    if (selectedColumn == 2) {
                        speedLabel.setBackgroundColor(mContext.getResources().getColor(R.color.divider));
                        pivotTableDelegate.setSelectedLabel(speedLabel);
                    } else if (selectedColumn == 3) {
                        rateLabel.setBackgroundColor(mContext.getResources().getColor(R.color.divider));
                        pivotTableDelegate.setSelectedLabel(rateLabel);
                    }
                }

                speedLabel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        pivotTableDelegate.fieldSelected(thisPosition, 2);
                    }
                });

                rateLabel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        pivotTableDelegate.fieldSelected(thisPosition, 3);
                    }
                });

                // Disable long clicking
                speedLabel.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                rateLabel.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                break;

            case PIVOT_TABLE_BASE_RATE:
                speedTable = (SpeedTable) tempTable;
                TextView baseLabel = (TextView) aCell.findViewById(R.id.textView4);

                // Base values are always whole percent, with no fractional switch.
                baseLabel.setText(df0.format(speedTable.bases[thisPosition]) + "%");

                rateLabel = (TextView) aCell.findViewById(R.id.textView5);
                rateValue = speedTable.rates[thisPosition];
                rateLabel.setText(df2.format(rateValue) + "\"");

                if (usesMetric) {
                    rateValue = RenraRenApplication.convertValue(speedTable.rates[thisPosition], RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH,
                            RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                    rateUnitString = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);

                    if (rateValue >= 100) {
                        rateLabel.setText(df0.format(rateValue) + rateUnitString);
                    } else {
                        rateLabel.setText(df1.format(rateValue) + rateUnitString);
                    }
                }

                // Columns 2 and 3 map to base and rate in this layout.
                if (selectedRow == thisPosition) {

                    if (selectedColumn == 2) {
                        baseLabel.setBackgroundColor(mContext.getResources().getColor(R.color.divider));
                        pivotTableDelegate.setSelectedLabel(baseLabel);
                    } else if (selectedColumn == 3) {
                        rateLabel.setBackgroundColor(mContext.getResources().getColor(R.color.divider));
                        pivotTableDelegate.setSelectedLabel(rateLabel);
                    }
                }

                baseLabel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        pivotTableDelegate.fieldSelected(thisPosition, 2);
                    }
                });

                rateLabel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        pivotTableDelegate.fieldSelected(thisPosition, 3);
                    }
                });

                // Disable long clicking
                baseLabel.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                rateLabel.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                break;

            case PIVOT_TABLE_VFD:
                // VFD tables must be VFDTable instances for this cast to succeed.
                VFDTable vfdTable = (VFDTable) tempTable;
                TextView frequencyLabel = (TextView) aCell.findViewById(R.id.textView4);

                double frequency = vfdTable.frequencies[thisPosition];
                String hertzAbbr = mContext.getResources().getString(R.string.hertz_abbreviation);

                // Frequency is shown as a whole number followed by a space and the hertz
                // abbreviation.
                frequencyLabel.setText(df0.format(frequency) + " " + hertzAbbr);

                rateLabel = (TextView) aCell.findViewById(R.id.textView5);
                // The flow column is not read from a stored array; it is computed from this row's
                // frequency on each draw and shown with one decimal and no unit.
                double theInterpolatedValue = vfdTable.getVFDFlowRateForFrequency(frequency);
                rateLabel.setText(df1.format(theInterpolatedValue));

                // Columns 2 and 3 map to frequency and flow in this layout.
                if (selectedRow == thisPosition) {

                    if (selectedColumn == 2) {
                        frequencyLabel.setBackgroundColor(mContext.getResources().getColor(R.color.divider));
                        pivotTableDelegate.setSelectedLabel(frequencyLabel);
                    } else if (selectedColumn == 3) {
                        rateLabel.setBackgroundColor(mContext.getResources().getColor(R.color.divider));
                        pivotTableDelegate.setSelectedLabel(rateLabel);
                    }
                }

                frequencyLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pivotTableDelegate.fieldSelected(thisPosition, 2);
                    }
                });

                rateLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pivotTableDelegate.fieldSelected(thisPosition, 3);
                    }
                });

                // Disable long clicking
                frequencyLabel.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                rateLabel.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
                break;
            default:
                break;
        }

        // Runs on whichever row the list draws first and selects that row's start column; later
        // rows skip it. The flag is set even when the delegate is still null, so in that case no
        // initial selection happens at all.
        if (!hasSetInitiaiField) {
            if (pivotTableDelegate != null) {
                pivotTableDelegate.fieldSelected(thisPosition, 0);
            }
            hasSetInitiaiField = true;
        }

        return aCell;
    }


}
