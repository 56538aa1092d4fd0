/*
 * Adapts one DataGroup's selectable lines to a single-group ExpandableListView. setDataGroup
 * filters the group's lines into selectableLines and takes the group's selected lines.
 * getChildView then renders each line with its long title from the current unit, an optional value
 * label, a checkbox and an optional colour. A row click sends a local broadcast with the line's
 * title and leaves selection changes to its receiver. The activity is kept in a static field
 * shared by every instance and subclass.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.DataGroup;
import net.renraren.wagnetmobile.dataobjects.DataLine;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class GraphSelectionAdapter extends BaseExpandableListAdapter {

    /**
     * Static, so each constructor that assigns it replaces the activity used by every adapter
     * instance.
     */
    public static Activity thisActivity;
    public ArrayList<DataLine> selectableLines = new ArrayList<>();
    /**
     * Usually the DataGroup's own selection list, assigned in setDataGroup; membership decides
     * each row's checkbox and colour.
     */
    public ArrayList<DataLine> selectedDataLines = new ArrayList<>();
    /**
     * Optional detail texts matched to selectableLines by index; it may be shorter than that list.
     */
    public ArrayList<String> sensorValueLabels = new ArrayList<>();
    public ArrayList<String> dataGroupTitles = new ArrayList<>();
    public Unit thisUnit;
    public DataGroup thisDataGroup;
    /**
     * When true, rows get the line colour if selected and grey if not; when false, the layout
     * background is left as is.
     */
    public boolean shouldColorChildView = false;

    public GraphSelectionAdapter() {}

    public GraphSelectionAdapter(Activity activity) {

        this.thisActivity = activity;
        // A sensors-type group stands in until setDataGroup supplies the real group.
        this.thisDataGroup = new DataGroup(activity, RenraRenApplication.dataGroupType.DATAGROUP_SENSORS);
        // The current unit may be null, which getChildView tolerates by leaving the name label
        // unset.
        thisUnit = ((RenraRenApplication) thisActivity.getApplicationContext()).getCurrentUnit();
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return selectableLines.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return selectableLines;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return selectableLines.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        LayoutInflater inflater = thisActivity.getLayoutInflater();
        View groupView = inflater.inflate(R.layout.graph_selection_adapter_group, parent, false);
        TextView groupNameLabel = (TextView)groupView.findViewById(R.id.groupName);

        // The header shown is a thin white divider row, not the inflated group layout above it.
        groupView = inflater.inflate(R.layout.list_item_darkgray_2dp_height, parent, false);
        groupView.setBackgroundColor(Color.WHITE);

        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View checkView = new View(thisActivity);
        LayoutInflater inflater = thisActivity.getLayoutInflater();

        checkView = inflater.inflate(R.layout.graph_selection_adapter_child, parent, false);
        TextView nameLabel = (TextView) checkView.findViewById(R.id.text_label);
        TextView detailLabel = (TextView) checkView.findViewById(R.id.detail_text_label);
        CheckBox checkBox = (CheckBox) checkView.findViewById(R.id.checkbox);

        final DataLine thisLine = selectableLines.get(childPosition);

        // thisUnit may not be set
        if (thisUnit != null) {
            nameLabel.setText(thisUnit.getLongTitleForDataLine(thisLine, thisDataGroup));
        }
        nameLabel.setTextColor(Color.WHITE);

        // Example: with three selectable lines and two labels, the third row gets an empty detail
        // text.
        if (childPosition < sensorValueLabels.size()) {
            detailLabel.setText(sensorValueLabels.get(childPosition));
        } else {
            detailLabel.setText("");
        }
        detailLabel.setTextColor(Color.WHITE);

        // A line counts as checked only if it is in the selected list and isPkSensorSelected is
        // false; a selected line with that flag set shows unchecked and, when colouring is on,
        // grey.
        if (selectedDataLines.contains(thisLine) && !thisLine.isPkSensorSelected) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        if (shouldColorChildView) {
            if (selectedDataLines.contains(thisLine) && !thisLine.isPkSensorSelected) {
                checkView.setBackgroundColor(thisLine.color);
            } else {
                checkView.setBackgroundColor(Color.GRAY);
            }
        }

        checkView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the title is broadcast; the receiver finds the line and updates
                // selectedDataLines.
                Intent intent = new Intent(thisActivity.getString(R.string.kDataLineSelectedBroadcast));
                intent.putExtra("selectedLine", thisLine.title);
                LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
            }
        });
        return checkView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * A null group or one with null lines is ignored and the previous state stays. The method does
     * not call notifyDataSetChanged itself.
     */
    public void setDataGroup(DataGroup dataGroup) {
        if (dataGroup != null && dataGroup.lines != null) {
            thisDataGroup = dataGroup;

            // Don't show sensors that aren't selectable
            selectableLines = new ArrayList<DataLine>();
            for (int i = 0; i < thisDataGroup.lines.size(); i++) {
                DataLine thisLine = thisDataGroup.lines.get(i);
                if (thisLine.isSelectable()) {
                    selectableLines.add(thisLine);
                }
            }
            selectedDataLines = thisDataGroup.getSelectedDataLines();
        }
    }
}
