/*
 * Feeds an expandable navigation menu with three fixed groups: group 0 lists the entries in items,
 * group 1 holds account options and group 2 holds refresh options. items holds string resource
 * ids, which serve both as the text of group 0's rows and as child ids. Group 2's child count
 * depends on the application's current unit. Group 1's second row is a checkbox bound to the
 * stayLoggedIn flag in the RENRAREN_PREFS preferences file. Every header and row view is inflated
 * fresh from the activity's inflater, and the texts come from string resources, some formatted
 * with the application's name field.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class UnitNavAdapter extends BaseExpandableListAdapter {

    /**
     * String resource ids, one per row of group 0; the caller's list is held by reference, so
     * edits to it show after notifyDataSetChanged.
     */
    public ArrayList<Integer> items;

    // the activity so we can get the views correctly.
    public Activity thisActivity;


    /**
     * Keeps the activity for its layout inflater, its resources and the application object.
     */
    public UnitNavAdapter(Activity activity, int textViewResourceId, ArrayList<Integer> _items ) {
        thisActivity = activity;
        items = _items;
    }

    @Override
    public int getGroupCount() {
        // Fixed at three groups; getGroupView and getChildView pick their text by positions 0, 1
        // and 2.
        return 3;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Starting value for any position outside 0 to 2, which keeps a single child.
        int thisCount = 1;

        switch( groupPosition)
        {
            case 0:
                return items.size();
            // Group 1 holds a logout row and a stay-logged-in checkbox row.
            case 1:
                thisCount = 2;
                break;
            case 2:

                // pro units other than AquaTrac get a second refresh option
                RenraRenApplication myApp = (RenraRenApplication) thisActivity.getApplication();
                Unit thisUnit = myApp.getCurrentUnit();
                // The application must have a current unit here, because its fields are read
                // without a null check; when the test fails, group 2 shows only the refresh row.
                if( thisUnit.service == RenraRenApplication.serviceType.PRO && thisUnit.unitType != RenraRenApplication.unitTypeNumber.AQUA_TRAC_UNIT_TYPE )
                {
                    thisCount = 2;
                }
                else
                {
                    thisCount = 1;
                }
                break;
        }

        return( thisCount );
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are simply the positions 0 to 2.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // items is looked up by childPosition whatever the group, so a child in groups 1 and 2
        // gets the resource id of group 0's entry at the same index.
        return items.get(childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // inflate the view
        LayoutInflater layoutInflater = thisActivity.getLayoutInflater();
        // Headers share the child layout, but they hide its small label and use a dark red
        // gradient with white text.
        View rowView = layoutInflater.inflate(R.layout.list_item_two_labels, parent, false);

        TextView smallLabel = (TextView)rowView.findViewById(R.id.textView10);
        smallLabel.setText("");
        // INVISIBLE keeps the label's space in the layout, unlike GONE.
        smallLabel.setVisibility(View.INVISIBLE);

        // get view objects
        RenraRenApplication.setViewBackgroundDrawable( rowView, thisActivity.getResources().getDrawable( R.drawable.shape_dark_red_gradient_rect ) );
        TextView cellTextLabel = (TextView) rowView.findViewById(R.id.pressureLabel);
        cellTextLabel.setTextColor(Color.WHITE);

        switch( groupPosition) {
            case 1:  {
                RenraRenApplication myApp = (RenraRenApplication) thisActivity.getApplication();
                // The logged-in title has the application's name formatted in and, like every
                // header text, is shown in upper case.
                cellTextLabel.setText( thisActivity.getString(R.string.logged_in_title, myApp.name).toUpperCase() );
                break;
            }
            case 2:
                cellTextLabel.setText( thisActivity.getString(R.string.refresh_title).toUpperCase() );
                break;
            default:
                // Group 0, and any other position, uses the menu options title.
                cellTextLabel.setText( thisActivity.getString(R.string.unit_menu_options_title).toUpperCase() );
                break;
        }

        return rowView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View rowView;
        TextView cellTextLabel;

        LayoutInflater layoutInflater = thisActivity.getLayoutInflater();
        // Each child starts as the plain two-label row; group 1's second child swaps in a checkbox
        // layout below, so that branch must look up its label again in the new view.
        rowView = layoutInflater.inflate(R.layout.list_item_two_labels, parent, false);

        RenraRenApplication.setViewBackgroundDrawable( rowView, thisActivity.getResources().getDrawable( R.drawable.list_item_gray_background_gray_selected ) );

        TextView smallLabel = (TextView)rowView.findViewById(R.id.textView10);
        smallLabel.setText("");
        smallLabel.setVisibility(View.INVISIBLE);

        // get view objects
        cellTextLabel = (TextView) rowView.findViewById(R.id.pressureLabel);
        cellTextLabel.setTextColor(Color.WHITE);

        switch( groupPosition) {
            case 1:
                if( childPosition == 1 ) {
                    layoutInflater = thisActivity.getLayoutInflater();
                    rowView = layoutInflater.inflate(R.layout.list_item_checkbox_small, parent, false);

                    cellTextLabel = (TextView) rowView.findViewById(R.id.textView1);
                    cellTextLabel.setTextColor(Color.WHITE);

                    RenraRenApplication.setViewBackgroundDrawable( rowView, thisActivity.getResources().getDrawable( R.drawable.list_item_gray_background_gray_selected ) );

                    final CheckBox onOffSwitch = (CheckBox) rowView.findViewById(R.id.checkBox1);
                    // This is the "RENRAREN_PREFS" file, not the default preferences. The key
                    // defaults to false.
                    final SharedPreferences settings = parent.getContext().getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE );
                    Boolean stayLoggedIn = settings.getBoolean("stayLoggedIn", false );

                    cellTextLabel.setText( thisActivity.getString(R.string.stay_logged_in_message) );
                    // The box is checked before its listener is attached, so loading the saved
                    // value does not trigger a write back.
                    onOffSwitch.setChecked(stayLoggedIn);
                    onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("stayLoggedIn", b);

                            // apply updates the in-memory preferences at once and saves to disk in
                            // the background, so the row rebuilt after notifyDataSetChanged reads
                            // the new value.
                            editor.apply();
                            notifyDataSetChanged();
                        }
                    });
                    onOffSwitch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                }
                else if( childPosition == 0 ) {
                    RenraRenApplication myApp = (RenraRenApplication) thisActivity.getApplication();
                    // The logout text has the application's name formatted in.
                    cellTextLabel.setText( thisActivity.getString(R.string.logout_nav_item_title, myApp.name) );
                }
                break;
            case 2:
                if( childPosition == 0 ) {
                    cellTextLabel.setText( thisActivity.getString( R.string.refresh_data_prompt) );
                }
                else if( childPosition == 1 ) {
                    cellTextLabel.setText( thisActivity.getString( R.string.reading_request_title ) );
                }
                break;
            default:
                // Group 0's rows take their text directly from the resource id at this index in
                // items.
                cellTextLabel.setText( thisActivity.getResources().getString(items.get(childPosition)));
                break;
        }

        return rowView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, including the checkbox row.
        return true;
    }
}
