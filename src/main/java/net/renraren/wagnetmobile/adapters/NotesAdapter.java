/*
 * Lists a unit's notes in a ListView, one row per note with its text and a short date in the
 * unit's time zone, or a single "none" row when the unit has no notes. getCount and getView both
 * read thisUnit.notes on every call, and the count of one for an empty list is what lets getView
 * draw its placeholder row.
 */
package net.renraren.wagnetmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Note;
import net.renraren.wagnetmobile.dataobjects.Unit;

/**
 * This class implements ListAdapter and associates unit notes with ListView items
 */
public class NotesAdapter extends ArrayAdapter<Object> {

    /**
     * Source of both the notes and the time zone; rows always reflect its current notes list when
     * the list redraws.
     */
    public Unit thisUnit;
    public Context mContext;

    /**
     * The superclass receives no items, so counts and rows come only from thisUnit through the
     * overrides below.
     */
    public NotesAdapter(Context context, int textViewResourceId, Unit objects) {
        super(context, textViewResourceId);
        mContext = context;
        thisUnit = objects;
    }

    @Override
    public int getCount() {

        // With zero notes one row is still reported for the placeholder: 3 notes give 3 rows, 0
        // notes give 1.
        if (thisUnit.notes.size() > 0) {
            return thisUnit.notes.size();
        } else {

            //No note objects, display none
            return 1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A new row is inflated on every call and convertView is not reused, so nothing from an
        // earlier row carries over.
        View rowView = inflater.inflate(R.layout.list_item_truncating_text, parent, false);
        TextView label = (TextView) rowView.findViewById(R.id.text_label);
        TextView detailLabel = (TextView) rowView.findViewById(R.id.detail_text_label);

        //If there are no note objects, display 'none' cell
        if (thisUnit.notes == null || thisUnit.notes.size() == 0) {
            label.setText(mContext.getString(R.string.none_title));
            detailLabel.setText("");

        } else {

            // Format the date
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
            // Dates use the unit's time zone rather than the device's, so a note near midnight
            // shows the unit's calendar day.
            df.setTimeZone(thisUnit.timezone);

            // Position is in range here because getCount equals the list size whenever the list is
            // not empty.
            Note aNote = thisUnit.notes.get(position);

            label.setText(aNote.text);
            detailLabel.setText(df.format(aNote.time));
        }

        return rowView;

    }


}
