package net.renraren.wagnetmobile.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.renraren.wagnetmobile.R;

/**
 * Hosts SetCenterFragment (from its layout) for MainConfigActivity. The fragment sends
 * kDismissSetCenterBroadcast and finishes this activity while MainConfigActivity is stopped and
 * not listening, so the broadcast is kept here and sent again once this activity is destroyed, when
 * MainConfigActivity is started again.
 */
public class SetCenterActivity extends AppCompatActivity {
    int layoutID = R.layout.activity_set_center;
    private Intent dismissIntent;

    private BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissIntent = intent;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutID);
        LocalBroadcastManager.getInstance(this).registerReceiver(dismissReceiver, new IntentFilter(getString(R.string.kDismissSetCenterBroadcast)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dismissReceiver);
        if (dismissIntent != null) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(dismissIntent);
        }
    }
}
