/*
 * Shows the articles held by the application's shared news data manager as a list, polling once a
 * second while a download is in progress. refreshData swaps in a loading view, starts the download
 * and schedules a one-shot Timer. Each tick either builds the list, schedules another tick, or
 * after fifteen retries shows an error. The destroyed flag and the timer are guarded by the
 * activity's monitor, so onDestroy cancels a pending tick and no new tick is scheduled after it.
 * Tapping a row opens NewsArticleActivity with the row position.
 */
package net.renraren.wagnetmobile.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.NewsDataManager;
import net.renraren.wagnetmobile.dataobjects.Newsfeed;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.NewsArticleCellView;
import net.renraren.wagnetmobile.views.SimpleLoadingView;

public class NewsfeedActivity extends AppCompatActivity {
    /**
     * Holds one pre-built cell per article in article order; showNewsFeed rebuilds it and the
     * adapter hands these views out directly.
     */
    ArrayList<NewsArticleCellView> cellBank;
    private NewsDataManager dataManager;
    private Timer downloadTimer;
    /**
     * Set under the lock in onDestroy and checked under the same lock in setDownloadTimer.
     */
    private boolean destroyed;
    private SimpleLoadingView loadingView;
    private LinearLayout mainLayout;
    private ListView newsfeedTable;
    /**
     * Counts the retries made since the last refreshData.
     */
    private int timeoutCount;
    
    public NewsfeedActivity() {
        this.timeoutCount = 0;
        this.cellBank = new ArrayList<NewsArticleCellView>();
    }
    
    /**
     * Runs on the Timer's own thread, so every view change goes through runOnUiThread. Trace:
     * refreshData sets the count to 0 and the first tick comes at 1 s; ticks 1 to 15 raise the
     * count to 15 and reschedule; tick 16, about 16 s after the refresh, shows the error.
     */
    public void handleDownloadTimer() {
        if (this.dataManager.hasDataReady()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The announcement count in this log line is always the literal "--".
                    System.out.println("Newsfeed finished loading with " + NewsfeedActivity.this.dataManager.getNewsfeed().getArticles().size() + " articles and -- announcements");
                    NewsfeedActivity.this.showNewsFeed();
                }
            });
        }
        else if (this.timeoutCount < 15) {
            ++this.timeoutCount;
            this.setDownloadTimer();
        }
        else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NewsfeedActivity.this.loadingView.showError(NewsfeedActivity.this.getApplicationContext().getString(R.string.newsfeed_unavailable));
                }
            });
        }
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final ActionBar supportActionBar = this.getSupportActionBar();
        supportActionBar.setTitle("Newsfeed");
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.agsense_green)));
        supportActionBar.setStackedBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.agsense_green)));
        if (Build.VERSION.SDK_INT >= 21) {
            final Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.agsense_dark_green));
        }
        (this.mainLayout = new LinearLayout(this)).setBackgroundColor(Color.rgb(239,239,244));
        this.setContentView(this.mainLayout);
        // The manager belongs to the application. If data is already ready when the screen opens,
        // the list appears at once with no download and no timer.
        if ((this.dataManager = ((RenraRenApplication)this.getApplicationContext()).newsDataManager).hasDataReady()) {
            this.showNewsFeed();
        }
        else {
            this.refreshData();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The item is built in code rather than inflated from a menu resource. Each tap restarts
        // the download and the retry allowance.
        final MenuItem refreshItem = menu.add("Refresh");
        refreshItem.setIcon(R.drawable.refresh_icon);
        refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        refreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                NewsfeedActivity.this.refreshData();
                return true;
            }
        });
        return true;
    }
    
    @Override
    protected void onDestroy() {
        // Uses the same monitor as setDownloadTimer, so a tick that is rescheduling cannot slip a
        // new timer in after this cancel.
        synchronized (this) {
            this.destroyed = true;
            if (this.downloadTimer != null) {
                this.downloadTimer.cancel();
            }
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
    
    public void refreshData() {
        System.out.println("Refreshing newsfeed data");
        // Clears out whichever list or loading view was on screen before.
        this.mainLayout.removeAllViews();
        this.loadingView = new SimpleLoadingView(this.getApplicationContext());
        this.mainLayout.addView(this.loadingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.loadingView.showAsLoading(this.getApplicationContext().getString(R.string.newsfeed_downloading));
        this.dataManager.loadNewsfeedData();
        // The count is reset before scheduling, so every refresh gets the full fifteen retries.
        this.timeoutCount = 0;
        this.setDownloadTimer();
    }
    
    public synchronized void setDownloadTimer() {
        // Cancelling the previous Timer ends its background thread, so the activity keeps at most
        // one live timer.
        if (this.downloadTimer != null) {
            this.downloadTimer.cancel();
        }
        if (this.destroyed) {
            return;
        }
        this.downloadTimer = new Timer();
        // The task fires once after 1000 ms; the repetition comes from handleDownloadTimer calling
        // back into this method.
        this.downloadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                NewsfeedActivity.this.handleDownloadTimer();
            }
        }, 1000L);
    }
    
    /**
     * Must run on the UI thread because it replaces the views. A feed with zero articles produces
     * an empty list.
     */
    public void showNewsFeed() {
        this.mainLayout.removeAllViews();
        this.cellBank.clear();
        for (Newsfeed.NewsArticle article : this.dataManager.getNewsfeed().getArticles()) {
            this.cellBank.add(new NewsArticleCellView(this.getApplicationContext(), article));
        }
        (this.newsfeedTable = new ListView(this.getApplicationContext())).setBackgroundColor(Color.TRANSPARENT);
        this.newsfeedTable.setDivider(null);
        this.newsfeedTable.setAdapter(new NewsfeedListAdapter());
        this.newsfeedTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                final Intent intent = new Intent(NewsfeedActivity.this.getApplicationContext(), NewsArticleActivity.class);
                // The position equals the article index, because cellBank is filled in article
                // order and each row maps to one cell.
                intent.putExtra("position", position);
                NewsfeedActivity.this.startActivity(intent);
            }
        });
        this.mainLayout.addView(this.newsfeedTable);
    }
    
    /**
     * Backed by cellBank. getView ignores convertView and returns the stored cell, so each row is
     * always the same view object.
     */
    public class NewsfeedListAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return NewsfeedActivity.this.cellBank.size();
        }
        
        @Override
        public Object getItem(final int position) {
            return NewsfeedActivity.this.cellBank.get(position);
        }
        
        @Override
        public long getItemId(final int position) {
            return position;
        }
        
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            return NewsfeedActivity.this.cellBank.get(position);
        }
    }
}
