/*
 * Shows a unit's recent commands from fiveCmds in a ListView, each row with the command text, a
 * timestamp in the unit's time zone and a status icon. Pending commands get their own row layout,
 * and the count is the list size, so an empty list shows no rows.
 */
package net.renraren.wagnetmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Command;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * This class implements ListAdapter and associates recent command items with ListView items
 */
public class RecentCommandsAdapter extends ArrayAdapter<Object> {

    public Unit thisUnit;
    public Context mContext;

    public RecentCommandsAdapter(Context context, int textViewResourceId, Unit objects) {
        super(context, textViewResourceId);
        mContext = context;
        thisUnit = objects;
    }

    @Override
    public int getCount() {

        // There is no placeholder row: an empty command list yields zero rows.
        return thisUnit.fiveCmds.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Default row layout, replaced below when the command is still pending.
        View rowView = inflater.inflate(R.layout.list_item_right_image_small, parent, false);

        // Positions past the list end return the empty default row instead of throwing.
        if (position < thisUnit.fiveCmds.size()) {
            Command aCommand = thisUnit.fiveCmds.get(position);

            if (aCommand.status == RenraRenApplication.commandStatus.COMMAND_PENDING) {
                rowView = inflater.inflate(R.layout.list_item_pending_command_small, parent, false);
            }

            // Format the date
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
            df.setTimeZone(thisUnit.timezone);

            TextView label = (TextView) rowView.findViewById(R.id.title_label);
            TextView detailLabel = (TextView) rowView.findViewById(R.id.subtitle_label);
            ImageView image = (ImageView) rowView.findViewById(R.id.imageView1);

            label.setText(aCommand.text);
            detailLabel.setText(df.format(aCommand.time));

            // For the case when the image view isn't in the layout
            if (image != null) {
                // The icon comes from the command's own status, so each status maps to its own
                // image.
                image.setImageResource(aCommand.getStatusResource());
            }
        }

        return rowView;
    }
}
