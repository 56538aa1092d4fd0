/*
 * Lists the notes of the application's current unit through a NotesFragment declared in the
 * layout. It opens AddNoteActivity either for an existing note by its index or for a new note. The
 * new-note item shows only when the unit allows notes, and both up and back leave through
 * finishWithResult. The unit is read once in onCreate, and its alias, notes and allowsNotes are
 * read without a null check, so a current unit must exist.
 */
package net.renraren.wagnetmobile.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.fragments.NotesFragment;

public class NotesActivity extends AppCompatActivity {
    public NotesFragment notesFragment;
    /**
     * The reference is read once in onCreate. If the application switches its current unit later,
     * this field still points to the earlier one.
     */
    public Unit thisUnit;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final ActionBar supportActionBar = this.getSupportActionBar();
        supportActionBar.setTitle(this.getString(R.string.notes_title));
        this.thisUnit = ((RenraRenApplication)this.getApplicationContext()).getCurrentUnit();
        supportActionBar.setSubtitle(Html.fromHtml("<font color=\"#ffffff\">" + this.thisUnit.alias + "</font>"));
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
        this.setContentView(R.layout.activity_notes);
        (this.notesFragment = (NotesFragment)this.getSupportFragmentManager().findFragmentById(R.id.notes_fragment)).notesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                NotesActivity.this.openNote(position);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.activity_notes, menu);
        // The visibility follows allowsNotes, which is checked once when the menu is created.
        menu.findItem(R.id.menu_notes_new).setVisible(this.thisUnit.allowsNotes());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            this.finishWithResult();
        }
        else if (menuItem.getItemId() == R.id.menu_notes_new) {
            this.createNewNote();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK before the default back handling, so the caller sees the same result as
        // with the up button.
        this.finishWithResult();
        super.onBackPressed();
    }

    public void openNote(final int noteIndex) {
        // If the unit has no notes list, or the index is at or past its size, nothing opens.
        if (this.thisUnit.notes != null && noteIndex < this.thisUnit.notes.size()) {
            final Intent intent = new Intent(this, AddNoteActivity.class);
            final Bundle extras = new Bundle();
            extras.putBoolean("isNewNote", false);
            extras.putInt("noteIndex", noteIndex);
            intent.putExtras(extras);
            this.startActivity(intent);
        }
    }

    public void createNewNote() {
        final Intent intent = new Intent(this, AddNoteActivity.class);
        final Bundle extras = new Bundle();
        // A new note carries only the isNewNote flag and no index.
        extras.putBoolean("isNewNote", true);
        intent.putExtras(extras);
        this.startActivity(intent);
    }

    public void finishWithResult() {
        // The returned intent names GlanceActivity and carries no extras.
        this.setResult(RESULT_OK, new Intent(this, GlanceActivity.class));
        this.finish();
    }
}
