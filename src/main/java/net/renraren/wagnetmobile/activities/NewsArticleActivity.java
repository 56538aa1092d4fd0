/*
 * Shows one article from the application's news feed and closes when the action bar's up arrow is
 * pressed.
 */
package net.renraren.wagnetmobile.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Newsfeed;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.NewsArticleView;

/**
 * Shows one article of the news feed that NewsfeedActivity listed; the "position" extra is its
 * index in the application's news data.
 */
public class NewsArticleActivity extends AppCompatActivity {

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        getSupportActionBar().setTitle(getString(R.string.newsfeed_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing extra gives 0, the first article; an index past the end of the list throws
        // when get is called.
        final int position = getIntent().getIntExtra("position", 0);
        final Newsfeed.NewsArticle article = ((RenraRenApplication)getApplicationContext()).newsDataManager.getNewsfeed().getArticles().get(position);
        setContentView(new NewsArticleView(this, article));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The up arrow only finishes this screen, returning to whatever screen is below it.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
