/*
 * Provides the RecyclerView view holders used for list rows, grid cells, headers and footers. Each
 * nested holder declares a static layoutResource; two of them set it to -1. Each holder's
 * constructor takes an item view that is already inflated, looks up its child views once with
 * findViewById, and keeps them in public fields for the code that binds data. The glance holders
 * form a hierarchy. Its base class sends item clicks and long clicks to a listener given at
 * construction. The two pivot variants also build a context menu from four flags, which must be
 * set before the menu opens. The banner holder at the end sends three separate touch targets to
 * its own listener.
 */
package net.renraren.wagnetmobile.views;

import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;
import net.renraren.wagnetmobile.utilities.RoundedRelativeLayout;
import net.renraren.wagnetmobile.views.widget_views.GenericSelectionWidgetView;
import net.renraren.wagnetmobile.views.widget_views.LoadControlWidgetView;

/**
 * Holds no state and acts only as a namespace. Every holder is a public static nested class, so it
 * can be created without any instance of this outer class.
 */
public class AgSenseViewHolders {

    /**
     * Single-label row. findViewById returns null for an id the inflated view lacks, and casting
     * null succeeds. So a layout without background_layout leaves backgroundLayout null here
     * instead of failing during construction.
     */
    public static class SimpleTextViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout backgroundLayout;
        public TextView textLabel;

        /**
         * Static fields are hidden, not overridden. A caller must read layoutResource through the
         * concrete holder class it will construct. Reading it through a parent type, or a variable
         * declared as one, gives the parent's value.
         */
        public static final int layoutResource = R.layout.list_item_one_label;

        public SimpleTextViewHolder(View view) {
            super(view);
            // If a view exists under this id but has another class, the cast throws
            // ClassCastException while the holder is built. So the widget types in the layout must
            // match these casts.
            backgroundLayout = (FrameLayout) view.findViewById(R.id.background_layout);
            textLabel = (TextView) view.findViewById(R.id.text_label);
        }
    }

    /**
     * Two-label row. Unlike SimpleTextViewHolder, it casts background_layout to LinearLayout, so
     * in list_item_two_labels that id must name a LinearLayout.
     */
    public static class DetailTextViewHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_two_labels;

        public LinearLayout backgroundLayout;
        public TextView textLabel;
        public TextView detailTextLabel;

        public DetailTextViewHolder(View view) {
            super(view);

            backgroundLayout = (LinearLayout) view.findViewById(R.id.background_layout);
            textLabel = (TextView) view.findViewById(R.id.text_label);
            detailTextLabel = (TextView) view.findViewById(R.id.detail_text_label);
        }
    }

    /**
     * Row with three labels and a checkbox. Unlike the two label holders above, it keeps no
     * background layout reference.
     */
    public static class DetailTextViewCheckboxHolder extends RecyclerView.ViewHolder {
        public TextView textLabel;
        public TextView lowerTextLabel;
        public TextView detailTextLabel;
        public CheckBox checkbox;

        public static final int layoutResource = R.layout.list_item_checkbox;

        public DetailTextViewCheckboxHolder(View view) {
            super(view);
            textLabel = (TextView) view.findViewById(R.id.text_label);
            lowerTextLabel = (TextView) view.findViewById(R.id.lower_text_label);
            detailTextLabel = (TextView) view.findViewById(R.id.detail_text_label);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }

    /**
     * Base of the two group button holders below. Its constructor runs first for each of them, so
     * image_button, text_label and top_layout are also looked up for every subclass.
     */
    public static class GroupButtonViewHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_group_view_button;

        public TextView textLabel;
        public ImageButton imageButton;
        public LinearLayout topLayout;

        public GroupButtonViewHolder(View view) {
            super(view);
            textLabel = (TextView) view.findViewById(R.id.text_label);
            imageButton = (ImageButton) view.findViewById(R.id.image_button);
            topLayout = (LinearLayout) view.findViewById(R.id.top_layout);

        }
    }

    /**
     * Adds left and center image buttons. Its topLayout hides the parent's field of the same name.
     * Both are filled from the same top_layout lookup and point at the same view, but which field
     * a caller reads depends on the static type of its reference.
     */
    public static class GroupUnderlinedButtonViewHolder extends GroupButtonViewHolder {

        public static final int layoutResource = R.layout.list_item_group_underlined_view_button;

        public ImageButton leftImageButton;
        public ImageButton centerImageButton;
        public LinearLayout topLayout;

        public GroupUnderlinedButtonViewHolder(View view) {
            super(view);
            centerImageButton = (ImageButton) view.findViewById(R.id.center_image_button);
            leftImageButton = (ImageButton) view.findViewById(R.id.left_image_button);
            // Repeats the lookup the parent constructor already made, this time filling this
            // class's own topLayout. Without it, a reference typed as
            // GroupUnderlinedButtonViewHolder would see null.
            topLayout = (LinearLayout) view.findViewById(R.id.top_layout);
        }
    }

    /**
     * Redeclares centerImageButton, leftImageButton, imageButton and topLayout, hiding the
     * inherited fields. The superclass constructors fill the inherited copies and this constructor
     * fills its own from the same ids. So each pair of copies refers to one view only while all
     * these lookups stay in place.
     */
    public static class GroupUnderlinedButton2ViewHolder extends GroupUnderlinedButtonViewHolder {

        public static final int layoutResource = R.layout.list_item_group_underlined_2_view_button;

        public ImageButton centerImageButton;
        public ImageButton leftImageButton;
        public ImageButton imageButton;
        /**
         * Kept as a plain View with no cast, so the layout may use any view class for
         * baseline_bar_view.
         */
        public View baselineBarView;
        public LinearLayout topLayout;

        public GroupUnderlinedButton2ViewHolder(View view) {
            super(view);
            centerImageButton = (ImageButton) view.findViewById(R.id.center_image_button);
            leftImageButton = (ImageButton) view.findViewById(R.id.left_image_button);
            imageButton = (ImageButton) view.findViewById(R.id.image_button);
            baselineBarView = view.findViewById(R.id.baseline_bar_view);
            topLayout = (LinearLayout) view.findViewById(R.id.top_layout);
        }
    }

    /**
     * Caches one GenericSelectionWidgetView, a RoundedFrameLayout container and a FrameLayout
     * background, all from list_item_generic_widget.
     */
    public static class GenericSelectionWidgetViewHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_generic_widget;

        public GenericSelectionWidgetView widgetView;
        public RoundedFrameLayout containerLayout;
        public FrameLayout backgroundLayout;

        public GenericSelectionWidgetViewHolder(View view) {
            super(view);
            widgetView = (GenericSelectionWidgetView) view.findViewById(R.id.generic_selection_view);
            containerLayout = (RoundedFrameLayout) view.findViewById(R.id.container_layout);
            backgroundLayout = (FrameLayout) view.findViewById(R.id.background_layout);
        }
    }

    /**
     * Two-widget variant. Ids ending in 1 fill widgetView and containerLayout, and ids ending in 2
     * fill widgetView2 and containerLayout2, so each widget pairs with the container of the same
     * suffix. Here the background is cast to LinearLayout, not to the FrameLayout used by the
     * single-widget holder.
     */
    public static class GenericDoubleWidgetViewHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_generic_double_widget;

        public GenericSelectionWidgetView widgetView;
        public GenericSelectionWidgetView widgetView2;
        public RoundedFrameLayout containerLayout;
        public RoundedFrameLayout containerLayout2;
        public LinearLayout backgroundLayout;

        public GenericDoubleWidgetViewHolder(View view) {
            super(view);
            widgetView = (GenericSelectionWidgetView) view.findViewById(R.id.generic_double_view_1);
            widgetView2 = (GenericSelectionWidgetView) view.findViewById(R.id.generic_double_view_2);
            containerLayout = (RoundedFrameLayout) view.findViewById(R.id.container_layout_1);
            containerLayout2 = (RoundedFrameLayout) view.findViewById(R.id.container_layout_2);
            backgroundLayout = (LinearLayout) view.findViewById(R.id.background_layout);
        }
    }

    /**
     * Row holding one Button and its rounded container. The holder attaches no click listener to
     * centerButton itself.
     */
    public static class CenteredButtonViewHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_centered_button;

        public Button centerButton;
        public RoundedFrameLayout containerLayout;

        public CenteredButtonViewHolder(View view) {
            super(view);

            centerButton = (Button) view.findViewById(R.id.center_button);
            containerLayout = (RoundedFrameLayout) view.findViewById(R.id.container_layout);
        }
    }

    /**
     * Same shape as the single selection widget holder, but it caches a LoadControlWidgetView and
     * has no background layout field.
     */
    public static class LoadControlWidgetViewHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_load_control_widget;

        public LoadControlWidgetView widgetView;
        public RoundedFrameLayout containerLayout;

        public LoadControlWidgetViewHolder(View view) {
            super(view);

            widgetView = (LoadControlWidgetView) view.findViewById(R.id.load_control_view);
            containerLayout = (RoundedFrameLayout) view.findViewById(R.id.container_layout);
        }
    }

    /**
     * Row for one command with a date and a countdown. Its ids are camelCase (commandText,
     * deleteBtn and so on), not the snake_case used by most other layouts here. The holder itself
     * sets no listener on deleteButton.
     */
    public static class OneTimeCommandViewHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_one_time_command;

        public LinearLayout backgroundLayout;
        public TextView commandLabel;
        public TextView directionLabel;
        public TextView dateLabel;
        public TextView countdownLabel;
        public ImageButton deleteButton;

        public OneTimeCommandViewHolder(View view) {
            super(view);

            backgroundLayout = (LinearLayout) view.findViewById(R.id.background_layout);
            commandLabel = (TextView) view.findViewById(R.id.commandText);
            directionLabel = (TextView) view.findViewById(R.id.directionText);
            dateLabel = (TextView) view.findViewById(R.id.dateTimeText);
            countdownLabel = (TextView) view.findViewById(R.id.countdownText);
            deleteButton = (ImageButton) view.findViewById(R.id.deleteBtn);
        }
    }

    /**
     * Header holding one label and one RoundedFrameLayout per weekday, Sunday first, each looked
     * up by a day-named id.
     */
    public static class RecurringCommandHeaderViewHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_recurring_command_header;

        public TextView sundayLabel;
        public TextView mondayLabel;
        public TextView tuesdayLabel;
        public TextView wednesdayLabel;
        public TextView thursdayLabel;
        public TextView fridayLabel;
        public TextView saturdayLabel;

        public RoundedFrameLayout sundayLayout;
        public RoundedFrameLayout mondayLayout;
        public RoundedFrameLayout tuesdayLayout;
        public RoundedFrameLayout wednesdayLayout;
        public RoundedFrameLayout thursdayLayout;
        public RoundedFrameLayout fridayLayout;
        public RoundedFrameLayout saturdayLayout;

        public RecurringCommandHeaderViewHolder(View view) {
            super(view);

            sundayLabel = (TextView) view.findViewById(R.id.sunday_label);
            mondayLabel = (TextView) view.findViewById(R.id.monday_label);
            tuesdayLabel = (TextView) view.findViewById(R.id.tuesday_label);
            wednesdayLabel = (TextView) view.findViewById(R.id.wednesday_label);
            thursdayLabel = (TextView) view.findViewById(R.id.thursday_label);
            fridayLabel = (TextView) view.findViewById(R.id.friday_label);
            saturdayLabel = (TextView) view.findViewById(R.id.saturday_label);

            sundayLayout = (RoundedFrameLayout) view.findViewById(R.id.sunday_layout);
            mondayLayout = (RoundedFrameLayout) view.findViewById(R.id.monday_layout);
            tuesdayLayout = (RoundedFrameLayout) view.findViewById(R.id.tuesday_layout);
            wednesdayLayout = (RoundedFrameLayout) view.findViewById(R.id.wednesday_layout);
            thursdayLayout = (RoundedFrameLayout) view.findViewById(R.id.thursday_layout);
            fridayLayout = (RoundedFrameLayout) view.findViewById(R.id.friday_layout);
            saturdayLayout = (RoundedFrameLayout) view.findViewById(R.id.saturday_layout);
        }
    }

    /**
     * Seven RecurringCommandView cells whose ids are numbered, not named. command1 fills
     * sundayView and so on through command7 for saturdayView. So the layout must put the Sunday
     * cell under command1, or every day shifts.
     */
    public static class RecurringCommandViewHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_recurring_command;

        public RecurringCommandView sundayView;
        public RecurringCommandView mondayView;
        public RecurringCommandView tuesdayView;
        public RecurringCommandView wednesdayView;
        public RecurringCommandView thursdayView;
        public RecurringCommandView fridayView;
        public RecurringCommandView saturdayView;

        public RecurringCommandViewHolder(View view) {
            super(view);

            sundayView = (RecurringCommandView) view.findViewById(R.id.command1);
            mondayView = (RecurringCommandView) view.findViewById(R.id.command2);
            tuesdayView = (RecurringCommandView) view.findViewById(R.id.command3);
            wednesdayView = (RecurringCommandView) view.findViewById(R.id.command4);
            thursdayView = (RecurringCommandView) view.findViewById(R.id.command5);
            fridayView = (RecurringCommandView) view.findViewById(R.id.command6);
            saturdayView = (RecurringCommandView) view.findViewById(R.id.command7);
        }
    }

    /**
     * Exposes only the left and right LinearLayouts and a rounded container from
     * list_item_command_setup_tablet. No child views inside those layouts are cached.
     */
    public static class CommandSetupViewHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_command_setup_tablet;

        public LinearLayout leftLayout;
        public LinearLayout rightLayout;
        public RoundedFrameLayout containerLayout;

        public CommandSetupViewHolder(View view) {
            super(view);

            leftLayout = (LinearLayout) view.findViewById(R.id.left_layout);
            rightLayout = (LinearLayout) view.findViewById(R.id.right_layout);
            containerLayout = (RoundedFrameLayout) view.findViewById(R.id.container_layout);

        }
    }

    /**
     * Summary row with a GlanceGraphicView, alias and direction labels, a status image and a
     * ProgressBar. This class extends RecyclerView.ViewHolder directly, so its
     * progressIndicatorView is its own field, not the one GlanceViewHolder declares.
     */
    public static class GroupCommandSummaryViewHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_group_command_summary;

        public LinearLayout interiorLayout;
        public TextView aliasLabel;
        public TextView directionLabel;
        public ImageView statusImage;
        public GlanceGraphicView glanceGraphicView;
        public ProgressBar progressIndicatorView;

        public GroupCommandSummaryViewHolder(View view) {
            super(view);

            interiorLayout = (LinearLayout) view.findViewById(R.id.interior_layout);
            glanceGraphicView = (GlanceGraphicView) view.findViewById(R.id.glance_graphic_view);
            aliasLabel = (TextView) view.findViewById(R.id.alias_label);
            directionLabel = (TextView) view.findViewById(R.id.direction_label);
            statusImage = (ImageView) view.findViewById(R.id.status_image_view);
            progressIndicatorView = (ProgressBar) view.findViewById(R.id.progress_indicator_view);
        }
    }

    /**
     * Row with a TableGraphicButton, a title label, a subtitle label, and paired left/right images
     * and buttons. Note that directionLabel is filled from table_subtitle_label, so the field name
     * and the id differ.
     */
    public static class TableListViewHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_table_list;

        public LinearLayout topLayout;
        public TableGraphicButton tableButton;
        public TextView titleLabel;
        public TextView directionLabel;

        public ImageView leftImage;
        public ImageView rightImage;
        public Button leftButton;
        public Button rightButton;

        public TableListViewHolder(View view) {
            super(view);
            topLayout = (LinearLayout) view.findViewById(R.id.top_layout);
            tableButton = (TableGraphicButton) view.findViewById(R.id.table_button);
            titleLabel = (TextView) view.findViewById(R.id.table_title_label);
            directionLabel = (TextView) view.findViewById(R.id.table_subtitle_label);
            leftImage = (ImageView) view.findViewById(R.id.left_image);
            rightImage = (ImageView) view.findViewById(R.id.right_image);
            leftButton = (Button) view.findViewById(R.id.left_button);
            rightButton = (Button) view.findViewById(R.id.right_button);
        }
    }

    /**
     * Reuses every lookup of TableListViewHolder with the grid_item_table_list layout. That layout
     * must carry the same ids with the same widget types, and any id it lacks leaves the matching
     * field null.
     */
    public static class TableGridViewHolder extends TableListViewHolder {

        public static final int layoutResource = R.layout.grid_item_table_list;

        public TableGridViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds increment and decrement buttons around a label. The holder keeps no numeric value or
     * listeners, so the number shown in incrementLabel is held outside it.
     */
    public static class IncrementSpeedViewHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_increment;

        public ImageButton incrementButton;
        public ImageButton decrementButton;
        public TextView incrementLabel;

        public IncrementSpeedViewHolder(View view) {
            super(view);

            incrementButton = (ImageButton) view.findViewById(R.id.increment_button);
            decrementButton = (ImageButton) view.findViewById(R.id.decrement_button);
            incrementLabel = (TextView) view.findViewById(R.id.increment_label);
        }
    }

    /**
     * Single-label holder for list_item_no_results.
     */
    public static class NoResultHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_no_results;

        public TextView noResultsLabel;

        public NoResultHolder(View view) {
            super(view);

            noResultsLabel = (TextView) view.findViewById(R.id.no_results_label);
        }
    }

    public static class UnitAdapterFooterHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.unit_adapter_footer;

        public TextView loggedInLabel;
        public TextView versionLabel;
        public TextView copyrightLabel;
        public ImageView imageView;

        public UnitAdapterFooterHolder(View view) {
            super(view);

            loggedInLabel = (TextView) view.findViewById(R.id.logged_in_label);
            versionLabel = (TextView) view.findViewById(R.id.version_label);
            copyrightLabel = (TextView) view.findViewById(R.id.copyright_label);
            imageView = (ImageView) view.findViewById(R.id.imageView);
        }
    }

    /**
     * Base for every glance holder. The constructor makes the holder itself the click and
     * long-click listener of the whole item view. Both events are forwarded to listener with the
     * holder as argument, so the receiver can read its position and cached views.
     */
    public static class GlanceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * -1 instead of a layout id; this base has no layout of its own. Each concrete glance
         * subclass declares its own layoutResource.
         */
        public static final int layoutResource = -1;

        /**
         * Callback for the two item gestures. onLongClick below ignores the boolean returned by
         * onGlanceViewLongClick.
         */
        public interface GlanceViewHolderListener {
            void onGlanceViewClick(GlanceViewHolder holder);
            boolean onGlanceViewLongClick(GlanceViewHolder holder);
        }

        /**
         * Public and not final, so it can be replaced after construction. onClick and onLongClick
         * read it when the event fires, and a null value makes either gesture throw
         * NullPointerException.
         */
        public GlanceViewHolderListener listener;
        public LinearLayout topLayout;
        public LinearLayout contentLayout;
        public TextView unitAliasView;
        public ImageView statusIconView;
        public ImageView loadControlIconView;
        /**
         * Declared here but not looked up in this constructor. It stays null unless a subclass
         * assigns it, as the list pivot, grain bin and serial holders do.
         */
        public ProgressBar progressIndicatorView;
        public LinearLayout interiorLayout;

        public LinearLayout unavailableLayout;
        public ImageView unavailableImageView;
        public TextView unavailableLabel;

        public GlanceViewHolder(View view, GlanceViewHolderListener listener) {
            super(view);
            this.listener = listener;

            topLayout = (LinearLayout) view.findViewById(R.id.top_layout);
            contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
            interiorLayout = (LinearLayout) view.findViewById(R.id.interior_layout);
            unitAliasView = (TextView) view.findViewById(R.id.unitAliasView);
            statusIconView = (ImageView) view.findViewById(R.id.statusIconView);
            loadControlIconView = (ImageView) view.findViewById(R.id.loadControlIconView);

            unavailableLayout = (LinearLayout) view.findViewById(R.id.unavailable_layout);
            unavailableImageView = (ImageView) view.findViewById(R.id.unavailable_imageView);
            unavailableLabel = (TextView) view.findViewById(R.id.unavailable_label);


            // Listeners go on the root item view. So a tap anywhere in the item that no clickable
            // child consumes reaches onClick.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onGlanceViewClick(this);
        }

        @Override
        public boolean onLongClick(View view) {
            listener.onGlanceViewLongClick(this);
            // Returns false whatever the listener answers, so Android treats the long click as not
            // consumed and goes on to show the view's context menu. The pivot subclasses rely on
            // this for onCreateContextMenu to run.
            return false;
        }
    }

    /**
     * List glance holder for list_item_glance. It adds start and stop buttons, two graphics, four
     * corner labels and a quick-command context menu. It registers itself as the item view's
     * context menu creator, which Android calls after the long click above returns false.
     */
    public static class PivotGlanceViewHolder extends GlanceViewHolder implements View.OnCreateContextMenuListener {

        public static final int layoutResource = R.layout.list_item_glance;

        public ImageButton stopButton;
        public ImageButton startButton;
        public ImageButton startFwdButton;
        public ImageButton startRevButton;
        public GlanceGraphicView glanceGraphicView;
        public GlanceGraphicView glanceGraphicView2;
        public TableGraphicButton tableGraphicButton;
        public TextView topLeftTextView;
        public TextView bottomLeftTextView;
        public TextView topRightTextView;
        public TextView bottomRightTextView;

        /**
         * Last menu passed to onCreateContextMenu, kept after the call. It stays null until the
         * first long press.
         */
        public ContextMenu menu;
        /**
         * The four flags default to false. They are read only when the menu is built, so they must
         * be set when the row is bound, before any long press. A flag changed while a menu is open
         * has no effect on that menu.
         */
        public boolean hasStart;
        public boolean hasStop;
        public boolean hasStartFwd;
        public boolean hasStartRev;

        public PivotGlanceViewHolder(View view, GlanceViewHolderListener listener) {
            super(view, listener);

            stopButton = (ImageButton) view.findViewById(R.id.stopButton);
            startButton = (ImageButton) view.findViewById(R.id.startButton);
            startFwdButton = (ImageButton) view.findViewById(R.id.startFwdButton);
            startRevButton = (ImageButton) view.findViewById(R.id.startRevButton);
            glanceGraphicView = (GlanceGraphicView) view.findViewById(R.id.glanceGraphicView);
            glanceGraphicView2 = (GlanceGraphicView) view.findViewById(R.id.glanceGraphicView2);
            // The corner labels use position names, while their ids name values. Top-left comes
            // from angleView, bottom-left from pressureView, top-right from speedView and
            // bottom-right from rateView.
            topLeftTextView = (TextView) view.findViewById(R.id.angleView);
            bottomLeftTextView = (TextView) view.findViewById(R.id.pressureView);
            topRightTextView = (TextView) view.findViewById(R.id.speedView);
            bottomRightTextView = (TextView) view.findViewById(R.id.rateView);
            // Fills the ProgressBar inherited from GlanceViewHolder, whose constructor leaves it
            // null. The id here is progressIndicatorView, not the snake_case
            // progress_indicator_view used by the group summary holder.
            progressIndicatorView = (ProgressBar) view.findViewById(R.id.progressIndicatorView);
            tableGraphicButton = (TableGraphicButton) view.findViewById(R.id.table_button);

            view.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            this.menu = menu;

            // Order values 0 to 3 fix the sequence as start, start forward, start reverse, stop,
            // whichever flags are on. All items share group 0. A selection callback tells the
            // commands apart by their R.id values. With every flag false, no item is added.
            if(hasStart) {
                menu.add(0, R.id.menu_overview_quick_commands_start, 0, R.string.start);
            }
            if(hasStartFwd) {
                // this.menu was just set to the menu parameter, so mixing the two names still adds
                // to one menu.
                this.menu.add(0, R.id.menu_overview_quick_commands_start_fwd, 1, R.string.start_fwd_title);
            }
            if(hasStartRev) {
                this.menu.add(0, R.id.menu_overview_quick_commands_start_rev, 2, R.string.start_rev_title);
            }
            if(hasStop) {
                this.menu.add(0, R.id.menu_overview_quick_commands_stop, 3, R.string.stop);
            }
        }
    }

    /**
     * List glance holder for list_item_glance_7 with a GrainBinView, an image and a sensors view.
     * It also fills the inherited progress bar.
     */
    public static class GrainBinGlanceViewHolder extends GlanceViewHolder {

        public static final int layoutResource = R.layout.list_item_glance_7;

        public GrainBinView grainBinView;
        public ImageView imageView;
        public UnitSensorsGlanceView unitSensorsGlanceView;

        public GrainBinGlanceViewHolder(View view, GlanceViewHolderListener listener) {
            super(view, listener);

            grainBinView = (GrainBinView) view.findViewById(R.id.grainBinView1);
            imageView = (ImageView) view.findViewById(R.id.imageView3);
            unitSensorsGlanceView = (UnitSensorsGlanceView) view.findViewById(R.id.unitSensorsGlanceView);
            progressIndicatorView = (ProgressBar) view.findViewById(R.id.progressIndicatorView);
        }
    }

    /**
     * List glance holder for list_item_glance_6 pairing one GlanceGraphicView with a
     * UnitSensorsGlanceView. It also fills the inherited progress bar.
     */
    public static class SerialGlanceViewHolder extends GlanceViewHolder {

        public static final int layoutResource = R.layout.list_item_glance_6;

        public GlanceGraphicView glanceGraphicView;
        public UnitSensorsGlanceView unitSensorsGlanceView;

        public SerialGlanceViewHolder(View view, GlanceViewHolderListener listener) {
            super(view, listener);

            glanceGraphicView = (GlanceGraphicView) view.findViewById(R.id.glanceGraphicView);
            unitSensorsGlanceView = (UnitSensorsGlanceView) view.findViewById(R.id.unitSensorsGlanceView);
            progressIndicatorView = (ProgressBar) view.findViewById(R.id.progressIndicatorView);
        }
    }

    /**
     * Serial glance variant for list_item_glance_6_pk_ultrasonic_sensors that looks up a second
     * graphic, glanceGraphicView1, and the two PK sensor labels. It uses the same progress bar id
     * as the other list glance holders.
     */
    public static class SerialGlanceViewHolderPKOneAndTwo extends GlanceViewHolder {

        public static final int layoutResource = R.layout.list_item_glance_6_pk_ultrasonic_sensors;

        public GlanceGraphicView glanceGraphicView;
        public UnitSensorsGlanceView unitSensorsGlanceView;
        public TextView aliasLabelValue, sensorOneLt, sensorOneHt, sensorOneTemp, sensorTwoLt, sensorTwoHt, sensorTwoTemp;
        public TextView sensorDate;
        public TextView pkSensorLabelOne, pkSensorLabeltwo;
        public ImageView sensorImageView;
        public GlanceGraphicView glanceGraphicView1;

        public SerialGlanceViewHolderPKOneAndTwo(View view, GlanceViewHolderListener listener) {
            super(view, listener);

            glanceGraphicView = (GlanceGraphicView) view.findViewById(R.id.glanceGraphicView);
            glanceGraphicView1 = (GlanceGraphicView) view.findViewById(R.id.glanceGraphicView1);
            unitSensorsGlanceView = (UnitSensorsGlanceView) view.findViewById(R.id.unitSensorsGlanceView);
            progressIndicatorView = (ProgressBar) view.findViewById(R.id.progressIndicatorView);
            pkSensorLabelOne = (TextView) view.findViewById(R.id.pk_sensor_one_label);
            pkSensorLabeltwo = (TextView) view.findViewById(R.id.pk_sensor_two_label);
        }
    }

    /**
     * Intermediate base for the grid glance holders. Like GlanceViewHolder, it sets layoutResource
     * to -1 because only its subclasses name a layout. None of its subclasses assign
     * progressIndicatorView, so that field stays null in grid cells.
     */
    public static class GridGlanceViewHolder extends GlanceViewHolder {

        public static final int layoutResource = -1;
        public TextView unitInfoLabel;

        public GridGlanceViewHolder(View view, GlanceViewHolderListener listener) {
            super(view, listener);

            unitInfoLabel = (TextView) view.findViewById(R.id.unit_info_label);
        }
    }

    /**
     * Grid counterpart of PivotGlanceViewHolder for grid_item_glance. It extends
     * GridGlanceViewHolder, not the list pivot holder, so it repeats the graphic fields, corner
     * labels, flags and menu code. A change to one menu has to be copied to the other to keep list
     * and grid consistent.
     */
    public static class GridPivotGlanceViewHolder extends GridGlanceViewHolder implements View.OnCreateContextMenuListener {

        public static final int layoutResource = R.layout.grid_item_glance;

        public GlanceGraphicView glanceGraphicView;
        public GlanceGraphicView glanceGraphicView2;
        public TableGraphicButton tableGraphicButton;
        public TextView topLeftTextView;
        public TextView bottomLeftTextView;
        public TextView topRightTextView;
        public TextView bottomRightTextView;

        /**
         * Same rule as the list variant: set these when the cell is bound, because they are read
         * only when onCreateContextMenu builds the menu.
         */
        public boolean hasStart;
        public boolean hasStop;
        public boolean hasStartFwd;
        public boolean hasStartRev;

        public ContextMenu menu;

        public GridPivotGlanceViewHolder(View view, GlanceViewHolderListener listener) {
            super(view, listener);

            // It caches no start or stop buttons, unlike the list pivot holder. Its corner labels
            // read the same angleView, pressureView, speedView and rateView ids.
            glanceGraphicView = (GlanceGraphicView) view.findViewById(R.id.glanceGraphicView);
            glanceGraphicView2 = (GlanceGraphicView) view.findViewById(R.id.glanceGraphicView2);
            tableGraphicButton = (TableGraphicButton) view.findViewById(R.id.table_button);
            topLeftTextView = (TextView) view.findViewById(R.id.angleView);
            bottomLeftTextView = (TextView) view.findViewById(R.id.pressureView);
            topRightTextView = (TextView) view.findViewById(R.id.speedView);
            bottomRightTextView = (TextView) view.findViewById(R.id.rateView);

            view.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            // Same order values, item ids and group as the list variant, so both menus list the
            // commands in one order and report the same ids.
            this.menu = menu;

            if(hasStart) {
                menu.add(0, R.id.menu_overview_quick_commands_start, 0, R.string.start);
            }
            if(hasStartFwd) {
                this.menu.add(0, R.id.menu_overview_quick_commands_start_fwd, 1, R.string.start_fwd_title);
            }
            if(hasStartRev) {
                this.menu.add(0, R.id.menu_overview_quick_commands_start_rev, 2, R.string.start_rev_title);
            }
            if(hasStop) {
                this.menu.add(0, R.id.menu_overview_quick_commands_stop, 3, R.string.stop);
            }
        }
    }

    /**
     * Grid cell for grid_item_glance_4 with a graphic, its FrameLayout, and a last-reading view.
     * Unlike GridGlanceGraphicViewHolder, it has no sensors layout and no sensors view.
     */
    public static class GridGlanceGraphic2ViewHolder extends GridGlanceViewHolder {

        public static final int layoutResource = R.layout.grid_item_glance_4;

        public FrameLayout unitGlanceGraphicLayout;
        public GlanceGraphicView glanceGraphicView;
        public UnitSensorsGlanceView lastReadingGlanceView;

        public GridGlanceGraphic2ViewHolder(View view, GlanceViewHolderListener listener) {
            super(view, listener);

            unitGlanceGraphicLayout = (FrameLayout) view.findViewById(R.id.unit_glance_graphic_layout);
            glanceGraphicView = (GlanceGraphicView) view.findViewById(R.id.glanceGraphicView);
            lastReadingGlanceView = (UnitSensorsGlanceView) view.findViewById(R.id.unitLastReadingGlanceView);
        }
    }

    /**
     * Grid cell for grid_item_glance_2 holding both a last-reading view and a sensors view. Both
     * have the UnitSensorsGlanceView type and are told apart only by their ids, so swapping the
     * ids in the layout would swap the fields without any error.
     */
    public static class GridGlanceGraphicViewHolder extends GridGlanceViewHolder {
        public static final int layoutResource = R.layout.grid_item_glance_2;

        public LinearLayout unitSensorsLayout;
        public FrameLayout unitGlanceGraphicLayout;
        public GlanceGraphicView glanceGraphicView;
        public UnitSensorsGlanceView lastReadingGlanceView;
        public UnitSensorsGlanceView unitSensorsGlanceView;

        public GridGlanceGraphicViewHolder(View view, GlanceViewHolderListener listener) {
            super(view, listener);

            unitGlanceGraphicLayout = (FrameLayout) view.findViewById(R.id.unit_glance_graphic_layout);
            unitSensorsLayout = (LinearLayout) view.findViewById(R.id.unit_sensors_layout);
            glanceGraphicView = (GlanceGraphicView) view.findViewById(R.id.glanceGraphicView);
            unitSensorsGlanceView = (UnitSensorsGlanceView) view.findViewById(R.id.unitSensorsGlanceView);
            lastReadingGlanceView = (UnitSensorsGlanceView) view.findViewById(R.id.unitLastReadingGlanceView);
        }
    }

    /**
     * Grid cell for grid_item_glance_3 with a grain bin view, an image, both sensor views and
     * their two containers. It reads grainBinView1 and imageView3, the same ids the list grain bin
     * holder uses.
     */
    public static class GridGrainBinGlanceViewHolder extends GridGlanceViewHolder {

        public static final int layoutResource = R.layout.grid_item_glance_3;

        public FrameLayout grainBinLayout;
        public LinearLayout unitSensorsLayout;
        public GrainBinView grainBinView;
        public ImageView imageView;
        public UnitSensorsGlanceView lastReadingGlanceView;
        public UnitSensorsGlanceView unitSensorsGlanceView;

        public GridGrainBinGlanceViewHolder(View view, GlanceViewHolderListener listener) {
            super(view, listener);

            grainBinLayout = (FrameLayout) view.findViewById(R.id.grain_bin_glance_layout);
            unitSensorsLayout = (LinearLayout) view.findViewById(R.id.unit_sensors_layout);
                    grainBinView = (GrainBinView) view.findViewById(R.id.grainBinView1);
            imageView = (ImageView) view.findViewById(R.id.imageView3);
            unitSensorsGlanceView = (UnitSensorsGlanceView) view.findViewById(R.id.unitSensorsGlanceView);
            lastReadingGlanceView = (UnitSensorsGlanceView) view.findViewById(R.id.unitLastReadingGlanceView);
        }
    }

    /**
     * Grid cell for grid_item_glance_5. It makes the same lookups as GridGrainBinGlanceViewHolder
     * minus the sensors layout and the sensors view.
     */
    public static class GridGrainBinGlance2ViewHolder extends GridGlanceViewHolder {

        public static final int layoutResource = R.layout.grid_item_glance_5;

        public FrameLayout grainBinLayout;
        public GrainBinView grainBinView;
        public ImageView imageView;
        public UnitSensorsGlanceView lastReadingGlanceView;

        public GridGrainBinGlance2ViewHolder(View view, GlanceViewHolderListener listener) {
            super(view, listener);

            grainBinLayout = (FrameLayout) view.findViewById(R.id.grain_bin_glance_layout);
            grainBinView = (GrainBinView) view.findViewById(R.id.grainBinView1);
            imageView = (ImageView) view.findViewById(R.id.imageView3);
            lastReadingGlanceView = (UnitSensorsGlanceView) view.findViewById(R.id.unitLastReadingGlanceView);
        }
    }

    /**
     * Banner row with three touch targets, each calling its own listener method: the close button,
     * the preview label and the top layout.
     */
    public static class Valley365OnBoardingBannerViewHolder extends RecyclerView.ViewHolder {

        public static final int layoutResource = R.layout.list_item_v365_on_boarding;

        public interface Valley365OnBoardingBannerViewHolderListener {
            void onCellClick();
            void onCloseClick();
            void onPreviewClick();
        }

        public LinearLayout topLayout;
        public TextView titleLabel;
        public TextView bodyLabel;
        public TextView previewLabel;
        public ImageButton closeButton;
        public RoundedRelativeLayout logoLayout;
        public ImageView bigLogoImage;
        public ImageView smallLogoImage;

        /**
         * The listener parameter is final because the anonymous click handlers below capture it.
         * They call that captured object, not the listener field, so assigning the field later
         * does not reroute clicks. A null argument makes any of the three taps throw
         * NullPointerException.
         */
        public Valley365OnBoardingBannerViewHolder(View view, final Valley365OnBoardingBannerViewHolderListener listener) {
            super(view);
            this.listener = listener;

            topLayout = (LinearLayout) view.findViewById(R.id.top_layout);
            titleLabel = (TextView) view.findViewById(R.id.title_label);
            bodyLabel = (TextView) view.findViewById(R.id.body_label);
            previewLabel = (TextView) view.findViewById(R.id.preview_label);
            closeButton = (ImageButton) view.findViewById(R.id.close_button);
            logoLayout = (RoundedRelativeLayout) view.findViewById(R.id.logo_layout);
            bigLogoImage = (ImageView) view.findViewById(R.id.big_logo);
            smallLogoImage = (ImageView) view.findViewById(R.id.small_logo);

            // closeButton, previewLabel and topLayout must exist in the layout. A null from
            // findViewById makes setOnClickListener throw here, while the constructor is still
            // running.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCloseClick();
                }
            });

            previewLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPreviewClick();
                }
            });

            // Wired last, after the two child targets. This handler reports onCellClick only for
            // clicks that reach topLayout itself.
            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCellClick();
                }
            });
        }

        /**
         * Declared after the constructor but assigned at its start. Nothing in this holder reads
         * it, since the click handlers use the captured parameter.
         */
        public Valley365OnBoardingBannerViewHolderListener listener;
    }
}
