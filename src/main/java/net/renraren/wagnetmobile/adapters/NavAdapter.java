/*
 * Backs a navigation spinner whose items are string resource ids for app sections. setItems takes
 * them from the current unit, or uses the group map and main config sections when no unit is
 * current. getItem turns an id into its text, and getItemId returns the id itself. The closed view
 * shows the section with a "serial - alias" subtitle for the unit; each dropdown row shows a large
 * bold white title with an empty second label.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.ResizingTextView;

public class NavAdapter extends ArrayAdapter<Object> implements SpinnerAdapter {

    private ArrayList<Integer> items;
    private Unit thisUnit;
    private Context thisContext;

    /**
     * Leaves thisContext and items unset; setItems reads thisContext, so only the Activity
     * constructor prepares the adapter for use.
     */
    public NavAdapter(Context context, int resource) {
        super(context, resource);
    }

    public NavAdapter(Activity thisActivity, int resource) {
        super(thisActivity, resource);
        thisContext = thisActivity;
        setItems();
    }

    /**
     * Re-reads the current unit each time, so calling it again after the unit changes rebuilds the
     * items and the subtitle source.
     */
    public void setItems() {
        items = new ArrayList<Integer>();
        thisUnit = ((RenraRenApplication) thisContext.getApplicationContext()).getCurrentUnit();
        if (thisUnit == null) {
            items.add(Integer.valueOf(R.string.kGroupMapSection));
            items.add(Integer.valueOf(R.string.kMainConfigSection));
        } else {
            // The unit's list replaces the one just created, so the default sections apply only
            // when there is no unit.
            items = thisUnit.getNavigationItems(false);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Items hold resource ids, so the visible text always follows the current locale's
        // strings.
        return thisContext.getResources().getString(items.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Returns the string resource id, which lets callers identify the chosen section whatever
        // its position.
        return items.get(position).intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) thisContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_subtitle, null);
        }

        TextView headerTextView = (TextView) convertView.findViewById(R.id.textLabel);
        headerTextView.setText((String) getItem(position));

        TextView subtitleTextView = (TextView) convertView.findViewById(R.id.subtitleLabel);
        // The subtitle depends on the unit read in the last setItems call, not on the position.
        if (thisUnit != null) {
            subtitleTextView.setText(
                    thisUnit.getSerialForDisplay() + " - " + thisUnit.alias);
        } else {
            subtitleTextView.setText("");
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) thisContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_two_labels, null);
            // The dropdown background is applied only when a row is first inflated; reused rows
            // keep it.
            RenraRenApplication.setViewBackgroundDrawable(convertView,
                    thisContext.getResources().getDrawable(R.drawable.list_item_dark_background_gray_selected));
        }

        // Clear the second textView
        ResizingTextView headerTextView = (ResizingTextView) convertView.findViewById(R.id.pressureLabel);
        TextView subtitleTextView = (TextView) convertView.findViewById(R.id.textView10);

        headerTextView.setTextAppearance(thisContext, android.R.style.TextAppearance_Large);
        headerTextView.setTextColor(Color.WHITE);
        headerTextView.setTypeface(Typeface.DEFAULT_BOLD);
        // setTextAppearance changes the text size, so the resizing view records the Large size as
        // its default afterwards and has its set-size flag cleared.
        headerTextView.defaultTextSize = headerTextView.getTextSize();
        headerTextView.hasSetTextSize = false;
        headerTextView.setText((String) getItem(position));

        // Reused rows may carry old text, so the second label is cleared on every bind.
        subtitleTextView.setText("");
        return convertView;
    }

    @Override
    public int getItemViewType(int viewIndex) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when items has no entries.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Observers are not stored, so the notifyDataSetChanged call in setItems reaches none of them.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {}

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {}
}
