/*
 * Drives the verification view through its states while the activity is visible. Each edit of the
 * address field re-validates it. The primary button either submits the address on a background
 * thread, setting the view to SUBMITTING first, or dismisses once the view shows SUCCESS. Replies
 * come back as local broadcasts that set SUCCESS or ERROR, or stop the refresh spinner. The
 * receiver is registered only between onStart and onStop, so replies that arrive while the screen
 * is stopped are missed.
 */
package net.renraren.wagnetmobile.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.EmailVerificationView;
import net.renraren.wagnetmobile.views.EmailVerificationView.EmailVerificationViewState;

/**
 * Shown by LoginActivity for an account whose e-mail address is not verified. It hosts
 * EmailVerificationView: the address typed is sent with SendAccountDetailsTask, the refresh button
 * asks again with RequestCheckLoginTask, and dismissing, or a check that finds the address
 * verified, goes back to the login screen.
 */
public class EmailVerificationActivity extends AppCompatActivity {
    private RenraRenApplication thisApp;
    private EmailVerificationView verificationView;

    /**
     * One receiver serves all three actions, told apart by comparing the intent action with the
     * string resources.
     */
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EmailVerificationView.ViewModel viewModel = verificationView.getViewModel();
            if (intent.getAction().equals(getString(R.string.kAccountDetailsBroadcast))) {
                viewModel.setViewState(EmailVerificationViewState.SUCCESS);
            } else if (intent.getAction().equals(getString(R.string.kDataErrorBroadcast))) {
                // A data error counts only while a submission is pending, so an error from another
                // request doesn't turn the view to ERROR.
                if (viewModel.getViewState() == EmailVerificationViewState.SUBMITTING) {
                    viewModel.setViewState(EmailVerificationViewState.ERROR);
                }
            } else if (intent.getAction().equals(getString(R.string.kCheckLoginBroadcast))) {
                viewModel.setRefreshing(false);
                // The application flag is read when the check broadcast arrives; if it is still
                // false, only the spinner stops and the screen stays.
                if (thisApp.emailIsVerified) {
                    dismiss();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_email_verification);
        thisApp = (RenraRenApplication) getApplication();
        verificationView = (EmailVerificationView) findViewById(R.id.email_verification_view);
        verificationView.getViewModel().setDismissible(true);

        verificationView.getEmailField().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation runs on every edit and overwrites any state, so typing after SUCCESS
                // or ERROR puts the view back to one of the two entry states.
                boolean isValid = Patterns.EMAIL_ADDRESS.matcher(s).matches();
                verificationView.getViewModel().setViewState(isValid ? EmailVerificationViewState.VALID_EMAIL_ADDRESS_ENTERED : EmailVerificationViewState.VERIFY_EMAIL_ADDRESS);
            }
        });

        // The primary button verifies, tries again after an error, or dismisses after success.
        verificationView.getPrimaryButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verificationView.getViewModel().getViewState() == EmailVerificationViewState.SUCCESS) {
                    dismiss();
                } else {
                    sendAccountDetails();
                }
            }
        });
        verificationView.getSecondaryButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        verificationView.getRefreshButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificationView.getViewModel().setRefreshing(true);
                // The spinner started above is cleared only by kCheckLoginBroadcast; if that
                // broadcast never arrives while the activity is started, the spinner keeps
                // running.
                new Thread(thisApp.new RequestCheckLoginTask(thisApp)).start();
            }
        });
        verificationView.getPhoneButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.portal.example/index.php?content=support")));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same receiver is registered once per filter; the single unregisterReceiver call in
        // onStop removes all three.
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, new IntentFilter(getString(R.string.kAccountDetailsBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, new IntentFilter(getString(R.string.kDataErrorBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, new IntentFilter(getString(R.string.kCheckLoginBroadcast)));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
    }

    /**
     * Sends a one-entry map keyed "email" with the field's text as typed; the text is not checked
     * again here.
     */
    public void sendAccountDetails() {
        HashMap<String, String> details = new HashMap<>();
        details.put("email", verificationView.getEmailField().getText().toString());
        // The state is set before the thread starts, so an error broadcast that arrives quickly
        // still finds SUBMITTING.
        verificationView.getViewModel().setViewState(EmailVerificationViewState.SUBMITTING);
        new Thread(thisApp.new SendAccountDetailsTask(details)).start();
    }

    /**
     * Returns by starting a new LoginActivity rather than only finishing, then finishes this one
     * so it leaves the back stack.
     */
    public void dismiss() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
