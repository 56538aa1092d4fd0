package net.renraren.wagnetmobile.activities.archived;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import net.renraren.wagnetmobile.views.LoadingView;

/**
 * The retired single-unit screen. Nothing starts it any more; what is left is the loading view
 * that its handset fragments (GraphHandsetFragment) show and hide.
 */
public class UnitActivity extends AppCompatActivity {
    public LoadingView loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingView = new LoadingView(this, null);
        setContentView(loadingView);
        hideLoadingView();
    }

    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.INVISIBLE);
    }
}
