/*
 * Builds the email verification screen as a LinearLayout and redraws it from a small view model.
 * The init block inflates the layout, then points the model's callback at the private redraw
 * method, so changing viewState, isDismissible or isRefreshing redraws the screen at once. The
 * redraw picks texts, visibility and enabled flags for the current viewState. It then sets the
 * labels that every state shares and swaps the refresh button for its spinner. At construction,
 * small and normal screens also get new layout params with 30dp side margins on the logo and the
 * phone row.
 */
package net.renraren.wagnetmobile.views

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import net.renraren.wagnetmobile.R

class EmailVerificationView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The view never changes this state itself; its owner moves it between these values, and
     * VERIFY_EMAIL_ADDRESS is the state shown after construction.
     */
    enum class EmailVerificationViewState{
        VERIFY_EMAIL_ADDRESS,
        VALID_EMAIL_ADDRESS_ENTERED,
        SUBMITTING,
        SUCCESS,
        ERROR
    }

    /**
     * Each setter stores the value and then calls updateViewFromModel, so every assignment
     * triggers a full redraw, even when the value is unchanged. Setting viewState and
     * isDismissible one after the other redraws twice.
     */
    class ViewModel {

        var viewState: EmailVerificationViewState = EmailVerificationViewState.VERIFY_EMAIL_ADDRESS
                set(value) {
                    field = value
                    updateViewFromModel()
                }
        var isDismissible: Boolean = false
            set(value)
            {
                field = value
                updateViewFromModel()
            }

        var isRefreshing: Boolean = false
                set(value) {
                    field = value
                    updateViewFromModel()
                }

        /**
         * Starts as a no-op, so assignments made before the view wires it in redraw nothing; the
         * init block replaces it with the view's own redraw.
         */
        var updateViewFromModel: () -> Unit = {}
    }

    // Model
    val viewModel = ViewModel()

    // Subviews
    val refreshButton: ImageButton by lazy { findViewById(R.id.refresh_button) as ImageButton }
    /**
     * These lazy properties call findViewById on first access, which must come after the inflate
     * in init. The cast throws if the id is missing or names a view of another type.
     */
    val refreshProgressBar: ProgressBar by lazy { findViewById(R.id.refresh_progress_bar) as ProgressBar }
    val logoView: ImageView by lazy { findViewById(R.id.logo_view) as ImageView }
    val titleLabel: TextView by lazy { findViewById(R.id.title_label) as TextView }
    val messageLabel: TextView by lazy { findViewById(R.id.message_label) as TextView }
    val promptLabel: TextView by lazy { findViewById(R.id.prompt_label) as TextView }
    val emailField: EditText by lazy { findViewById(R.id.email_field) as EditText }
    val phoneLayout: LinearLayout by lazy { findViewById(R.id.phone_layout) as LinearLayout }
    /**
     * Top margin in pixels for the logo on small and normal screens, so the logo sits flush with
     * the top.
     */
    val smallLogoTopMargin = 0
    /**
     * Converts 30dp to pixels using the display density, so density 2.0 gives 60 px. Unlike the
     * lazy views, this is computed while the object is being constructed.
     */
    val smallPhoneTopMargin: Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 30f, resources.displayMetrics).toInt()
    val phoneButton: ImageButton by lazy {findViewById(R.id.phone_button) as ImageButton }
    val phoneLabel: TextView by lazy { findViewById(R.id.phone_label) as TextView }
    val secondaryButton: Button by lazy { findViewById(R.id.secondary_button) as Button }
    val primaryButton: Button by lazy { findViewById(R.id.primary_button) as Button }
    val submittingView: LinearLayout by lazy { findViewById(R.id.submitting_view) as LinearLayout }
    val submittingLabel: TextView by lazy { findViewById(R.id.submitting_label) as TextView }
    val submittingProgressBar: ProgressBar by lazy { findViewById(R.id.submitting_progress_bar) as ProgressBar }

    init {
        // Attaches the layout's children to this view; everything below reads subviews, so this
        // must run first.
        View.inflate(context, R.layout.view_email_verification, this)
        viewModel.updateViewFromModel ={updateViewFromModel()}
        updateMarginsForDevice()
        // The property setters have not run for their default values, so this explicit call draws
        // the initial VERIFY_EMAIL_ADDRESS state.
        updateViewFromModel()
    }

    // Private functions

    private fun updateMarginsForDevice() {
        // Only small and normal screens get the tighter margins.
        val screenSize = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        // Masking screenLayout isolates the size class; on large and xlarge screens the margins
        // from the XML stay in place.
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            // Same 30dp-to-pixel value as smallPhoneTopMargin, used here for the left and right
            // margins.
            val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, resources.displayMetrics).toInt()
            // Fresh WRAP_CONTENT params replace the ones from the XML as a whole, so any weight or
            // gravity set there for the logo is dropped.
            val logoParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            logoParams.setMargins(px, smallLogoTopMargin, px, 0)
            logoView.layoutParams = logoParams

            val phoneLayoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            phoneLayoutParams.setMargins(px, smallPhoneTopMargin, px, 0)
            phoneLayout.layoutParams = phoneLayoutParams
        }
    }

    // The main "controller" method that monitors the state of the ViewModel and reflects the state
    // in the subviews
    private fun updateViewFromModel() {
        val viewState = viewModel.viewState;
        // The branches do not all touch the same properties. For example, SUBMITTING leaves the
        // email text color and the secondary button's enabled flags as the previous state set
        // them.
        when (viewState) {
            EmailVerificationViewState.VERIFY_EMAIL_ADDRESS -> {
                titleLabel.text = context.getString(R.string.verify_email_address_title)
                messageLabel.text = context.getString(R.string.verify_email_address_message)
                promptLabel.text = context.getString(R.string.verify_email_address_prompt)

                promptLabel.visibility = View.VISIBLE
                emailField.visibility = View.VISIBLE
                phoneButton.visibility = View.VISIBLE
                phoneLabel.visibility = View.VISIBLE
                primaryButton.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the submitting row's space, so the layout does
                // not jump when SUBMITTING shows it.
                submittingView.visibility = View.INVISIBLE
                secondaryButton.visibility = View.INVISIBLE


                emailField.isEnabled = true
                // While in this state the address is drawn in red; VALID_EMAIL_ADDRESS_ENTERED
                // switches it to the primary_text color.
                emailField.setTextColor(Color.RED)
                primaryButton.text = context.getString(R.string.verify_button_title)
                // Disabling the button, making it not clickable and halving its alpha together
                // make it look and act inactive until a valid address is entered.
                primaryButton.isEnabled = false
                primaryButton.isClickable = false
                primaryButton.alpha = 0.5f
            }
            EmailVerificationViewState.VALID_EMAIL_ADDRESS_ENTERED -> {
                titleLabel.text = context.getString(R.string.verify_email_address_title)
                messageLabel.text = context.getString(R.string.verify_email_address_message)
                promptLabel.text = context.getString(R.string.verify_email_address_prompt)

                promptLabel.visibility = View.VISIBLE
                emailField.visibility = View.VISIBLE
                phoneButton.visibility = View.VISIBLE
                phoneLabel.visibility = View.VISIBLE
                primaryButton.visibility = View.VISIBLE
                submittingView.visibility = View.INVISIBLE
                secondaryButton.visibility = View.INVISIBLE


                emailField.isEnabled = true
                emailField.setTextColor(context.resources.getColor(R.color.primary_text))
                primaryButton.text = context.getString(R.string.verify_button_title)
                primaryButton.isEnabled = true
                primaryButton.isClickable = true
                primaryButton.alpha = 1.0f
            }
            // The entered address stays visible but cannot be edited. The phone controls are GONE,
            // so they collapse while the progress row is shown.
            EmailVerificationViewState.SUBMITTING -> {

                titleLabel.text = context.getString(R.string.verify_email_address_title)
                messageLabel.text = context.getString(R.string.verify_email_address_message)
                promptLabel.text = context.getString(R.string.verify_email_address_prompt)

                promptLabel.visibility = View.VISIBLE
                emailField.visibility = View.VISIBLE
                submittingView.visibility = View.VISIBLE
                primaryButton.visibility = View.VISIBLE

                phoneButton.visibility = View.GONE
                phoneLabel.visibility = View.GONE
                secondaryButton.visibility = View.INVISIBLE

                emailField.isEnabled = false
                primaryButton.text = context.getString(R.string.verify_button_title)
                primaryButton.isEnabled = false
                primaryButton.isClickable = false
                primaryButton.alpha = 0.5f

            }
            EmailVerificationViewState.SUCCESS->{
                titleLabel.text = context.getString(R.string.verification_email_sent_title)
                messageLabel.text = context.getString(R.string.verification_email_sent_message)

                // The prompt keeps VISIBLE with empty text, so its space in the layout is kept.
                promptLabel.text = ""
                promptLabel.visibility = View.VISIBLE
                phoneButton.visibility = View.VISIBLE
                phoneLabel.visibility = View.VISIBLE
                emailField.visibility = View.GONE
                submittingView.visibility = View.GONE
                emailField.isEnabled = false

                // A dismissible flow offers a single dismiss button; otherwise only the secondary
                // button, labelled start over, is shown.
                if (viewModel.isDismissible){
                    primaryButton.visibility = View.VISIBLE
                    primaryButton.text = context.getString(R.string.dismiss_button_title)
                    primaryButton.isEnabled = true
                    primaryButton.isClickable = true
                    primaryButton.alpha = 1.0f
                    secondaryButton.visibility = View.GONE
                    secondaryButton.isEnabled = false
                    secondaryButton.isClickable = false
                }
                else {
                    primaryButton.visibility = View.GONE
                    primaryButton.isEnabled = false
                    primaryButton.isClickable = false
                    secondaryButton.visibility = View.VISIBLE
                    secondaryButton.isEnabled = true
                    secondaryButton.isClickable = true
                    // toUpperCase uses the default locale of the device.
                    secondaryButton.text = context.getString(R.string.start_over_button_title).toUpperCase()
                }
            }
            // Both buttons are shown: primary retries, and the secondary label depends on
            // isDismissible.
            EmailVerificationViewState.ERROR -> {
                titleLabel.text = context.getString(R.string.email_error_title)
                messageLabel.text = context.getString(R.string.email_error_message)
                promptLabel.text = ""
                promptLabel.visibility = View.VISIBLE
                phoneButton.visibility = View.VISIBLE
                phoneLabel.visibility = View.VISIBLE
                secondaryButton.visibility = View.VISIBLE
                primaryButton.visibility = View.VISIBLE
                emailField.visibility = View.GONE
                submittingView.visibility = View.GONE
                emailField.isEnabled = false
                primaryButton.text = context.getString(R.string.try_again_button_title)
                primaryButton.isEnabled = true
                primaryButton.isClickable = true
                primaryButton.alpha = 1.0f
                secondaryButton.visibility = View.VISIBLE
                secondaryButton.isEnabled = true
                secondaryButton.isClickable = true
                if (viewModel.isDismissible) {
                    secondaryButton.text = context.getString(R.string.dismiss_button_title).toUpperCase()
                }
                else{
                    secondaryButton.text = context.getString(R.string.start_over_button_title).toUpperCase()
                }

            }
        }

        // Labels shared by all states
        phoneLabel.text = context.getString(R.string.contact_support_message)
        // These labels are set on every redraw, whatever the state.
        submittingLabel.text = context.getString(R.string.submitting_title)


        // This does not depend on viewState: while isRefreshing is true the spinner replaces the
        // refresh button, and exactly one of the two is visible.
        refreshButton.visibility = if (viewModel.isRefreshing) View.GONE else View.VISIBLE
        refreshProgressBar.visibility = if (viewModel.isRefreshing) View.VISIBLE else View.GONE
    }
}
