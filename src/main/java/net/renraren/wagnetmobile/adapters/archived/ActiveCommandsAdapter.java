package net.renraren.wagnetmobile.adapters.archived;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Command;
import net.renraren.wagnetmobile.dataobjects.Unit;

public class ActiveCommandsAdapter extends ArrayAdapter<Object> {
    public Context mContext;
    public Unit thisUnit;

    public ActiveCommandsAdapter(Context context, int resource, Unit theUnit) {
        super(context, resource);

        mContext = context;
        thisUnit = theUnit;

    }



    @Override
    public int getCount() {
        // The row count comes from the unit's list, not the ArrayAdapter's own storage, which is
        // never filled.
        return thisUnit.activeCmds.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Always inflate a fresh view
        LayoutInflater inflater = LayoutInflater.from(mContext);
        convertView = inflater.inflate(R.layout.list_item_two_labels_small, parent, false);

        // Get the data item for this position
        if (position < thisUnit.activeCmds.size()) {
            Command commandForRow = thisUnit.activeCmds.get(position);

            // Populate the data into the template view using the data object

            TextView textLabel = (TextView) convertView.findViewById(R.id.textLabel);
            TextView detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);

            textLabel.setText(commandForRow.text);
            detailTextLabel.setText("");
        }



        // Return the completed view to render on screen
        return convertView;

    }

};
