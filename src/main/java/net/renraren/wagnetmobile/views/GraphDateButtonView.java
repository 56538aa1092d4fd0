/*
 * A row of four date-range buttons (day, two days, week, month) that share this view as their
 * click listener. A click maps the button to a RenraRenApplication.dateRangeType and highlights
 * the matching button. It then sends a local broadcast whose action is the
 * kDateRangeChangedBroadcast string and whose "rangeType" extra holds the range.
 * setButtonStatesForDateRange can also be called on its own to show a range chosen elsewhere
 * without broadcasting.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class GraphDateButtonView extends LinearLayout implements View.OnClickListener {
    public Context mContext;
    /**
     * Looked up in initView; all four must exist in view_graph_date_button, since each is given
     * this view as its listener.
     */
    public Button dayButton, twoDayButton, weekButton, monthButton;

    public GraphDateButtonView(Context context) {
        super(context);
        initView(context);
    }

    public GraphDateButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        View.inflate(context, R.layout.view_graph_date_button, this);

        dayButton = (Button)findViewById(R.id.dayButton);
        twoDayButton = (Button)findViewById(R.id.twoDayButton);
        weekButton = (Button)findViewById(R.id.weekButton);
        monthButton = (Button)findViewById(R.id.monthButton);

        dayButton.setOnClickListener(this);
        twoDayButton.setOnClickListener(this);
        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View aView) {
        // Only the four range buttons lead to a change; clicks from any other view are ignored.
        if (aView == dayButton || aView == twoDayButton || aView == weekButton  || aView == monthButton) {
            dateRangeChanged(aView);
        }
    }

    public void dateRangeChanged(View aView) {
        // DATE_RANGE_DAY is the starting value, so a view that matches none of the buttons yields
        // the day range.
        RenraRenApplication.dateRangeType rangeType = RenraRenApplication.dateRangeType.DATE_RANGE_DAY;

        if (aView == dayButton) {
            rangeType = RenraRenApplication.dateRangeType.DATE_RANGE_DAY;
        } else if (aView == twoDayButton) {
            rangeType = RenraRenApplication.dateRangeType.DATE_RANGE_2_DAY;
        } else if (aView == weekButton) {
            rangeType = RenraRenApplication.dateRangeType.DATE_RANGE_WEEK;
        } else if (aView == monthButton) {
            rangeType = RenraRenApplication.dateRangeType.DATE_RANGE_MONTH;
        }

        // Only this row changes here; other screens learn of the new range only through the
        // broadcast below.
        setButtonStatesForDateRange(rangeType);

        Intent intent = new Intent(getContext().getString(R.string.kDateRangeChangedBroadcast));
        // The enum is stored as a Serializable extra, so receivers read it with
        // getSerializableExtra under the same "rangeType" key.
        intent.putExtra("rangeType", rangeType);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

    }

    /**
     * Gives one button the dark green background and selected state and the others normal green.
     * DATE_RANGE_OTHER is the exception and leaves all four green and unselected. A null range is
     * treated as DATE_RANGE_MONTH.
     */
    public void setButtonStatesForDateRange(RenraRenApplication.dateRangeType rangeType) {
        if (rangeType == null) {
            rangeType = RenraRenApplication.dateRangeType.DATE_RANGE_MONTH;
        }

        // For example, DATE_RANGE_WEEK darkens and selects only weekButton, and the other three
        // are reset to green and unselected.
        switch (rangeType) {
            case DATE_RANGE_DAY:
                dayButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_dark_green));
                twoDayButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
                weekButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
                monthButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));

                dayButton.setSelected(true);
                twoDayButton.setSelected(false);
                weekButton.setSelected(false);
                monthButton.setSelected(false);

                break;
            case DATE_RANGE_2_DAY:
                dayButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
                twoDayButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_dark_green));
                weekButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
                monthButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));

                dayButton.setSelected(false);
                twoDayButton.setSelected(true);
                weekButton.setSelected(false);
                monthButton.setSelected(false);
                break;
            case DATE_RANGE_WEEK:
                dayButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
                twoDayButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
                weekButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_dark_green));
                monthButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));

                dayButton.setSelected(false);
                twoDayButton.setSelected(false);
                weekButton.setSelected(true);
                monthButton.setSelected(false);
                break;
            case DATE_RANGE_MONTH:
                dayButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
                twoDayButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
                weekButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
                monthButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_dark_green));

                dayButton.setSelected(false);
                twoDayButton.setSelected(false);
                weekButton.setSelected(false);
                monthButton.setSelected(true);
                break;
            // A range that matches none of the buttons, so none is highlighted.
            case DATE_RANGE_OTHER:
                dayButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
                twoDayButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
                weekButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
                monthButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));

                dayButton.setSelected(false);
                twoDayButton.setSelected(false);
                weekButton.setSelected(false);
                monthButton.setSelected(false);
                break;
            // Any other value gets the same look as DATE_RANGE_MONTH.
            default:
                dayButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
                twoDayButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
                weekButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_green));
                monthButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_dark_green));

                dayButton.setSelected(false);
                twoDayButton.setSelected(false);
                weekButton.setSelected(false);
                monthButton.setSelected(true);
                break;
        }

    }
}
