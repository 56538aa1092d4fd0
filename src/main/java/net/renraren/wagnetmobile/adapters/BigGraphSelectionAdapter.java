/*
 * Expands GraphSelectionAdapter into a list with up to two sections. Group 0 lists selectable
 * sensor lines as name and value rows, highlighted in the line colour when selected. Group 1,
 * shown only when enabled and more than one data group exists, lists data group titles with a
 * checkbox on the current group. Clicking a row changes nothing locally: it sends a local
 * broadcast carrying the line or group title, and a receiver elsewhere updates the selection and
 * the adapter's lists.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.DataLine;

public class BigGraphSelectionAdapter extends GraphSelectionAdapter {

    /**
     * Turns on the second, data group section; it still appears only when dataGroupTitles has more
     * than one entry.
     */
    public boolean showDataGroups = false;
    /**
     * Indexed in parallel with selectableLines. These two lists hide the inherited label list, are
     * never filled here, and must be assigned before group 0 rows are drawn.
     */
    public ArrayList<String> sensorValueLabels;
    public ArrayList<String> sensorNameLabels;


    public BigGraphSelectionAdapter(Activity activity) {
        // Sets only the activity, which is static in the superclass. thisDataGroup must be
        // assigned, for example through setDataGroup, before group 1 rows compare titles against
        // it.
        this.thisActivity = activity;
    }

    @Override
    public int getGroupCount() {

        // Show the data group selection as a second group only when enabled and there is
        // more than one data group.  Otherwise show just the sensors.
        if (showDataGroups && dataGroupTitles != null && dataGroupTitles.size() > 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The inherited count is selectableLines.size() for every group, so group 1 also gets that
        // many rows. dataGroupTitles must have at least that many entries.
        return super.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return super.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return super.getChild(groupPosition, childPosition);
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

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        LayoutInflater inflater = thisActivity.getLayoutInflater();
        View groupView = inflater.inflate(R.layout.graph_selection_group, parent, false);
        TextView groupNameLabel = (TextView)groupView.findViewById(R.id.groupName);

        // The sensor group gets a plain divider, the data group section gets a title
        if (groupPosition == 0) {

            groupView = inflater.inflate(R.layout.list_item_darkgray_2dp_height, parent, false);
            groupView.setBackgroundColor(Color.WHITE);
        } else if (groupPosition == 1) {
            groupNameLabel.setText(thisActivity.getString(R.string.select_data_group_title));
        } else {
            groupNameLabel.setText("");
        }
        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View itemView = new View(thisActivity);
        LayoutInflater inflater = thisActivity.getLayoutInflater();
        if (groupPosition == 0) {

            itemView = inflater.inflate(R.layout.list_item_sensor_label, parent, false);
            TextView nameLabel = (TextView) itemView.findViewById(R.id.nameLabel);
            TextView valueLabel = (TextView) itemView.findViewById(R.id.valueLabel);

            // childPosition indexes selectableLines and both label lists at once.
            final DataLine thisLine = selectableLines.get(childPosition);

            nameLabel.setText(sensorNameLabels.get(childPosition));
            valueLabel.setText(sensorValueLabels.get(childPosition));

            // Each row is freshly inflated and convertView is ignored, so unselected rows keep the
            // layout's default background without needing a reset.
            if (selectedDataLines.contains(thisLine)) {
                nameLabel.setBackgroundColor(thisLine.color);
                valueLabel.setBackgroundColor(thisLine.color);
            }

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only the line's title travels in the intent, so receivers must find the line
                    // by title.
                    Intent intent = new Intent(thisActivity.getString(R.string.kDataLineSelectedBroadcast));
                    intent.putExtra("selectedLine", thisLine.title);
                    LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
                }
            });

        } else if (groupPosition == 1) {

            // The second part of the list shows the data group selection menu
            itemView = inflater.inflate(R.layout.list_item_checkbox_small, parent, false);
            TextView textLabel = (TextView) itemView.findViewById(R.id.text_label);
            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);

            final String thisTitle = dataGroupTitles.get(childPosition);
            textLabel.setText(thisTitle);
            // Exactly the row whose title equals the current group's title is checked;
            // thisDataGroup must be non-null here.
            if (thisDataGroup.title.equals(thisTitle)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(thisActivity.getString(R.string.kDataGroupSelectedBroadcast));
                    intent.putExtra("selectedGroup", thisTitle);
                    LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
                }
            });
        }
        return itemView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable list items; clicks are handled only by each row's own listener.
        return false;
    }
}
