/*
 * Lets the user write, edit or delete one note on the application's current unit. onCreate takes
 * the unit from the application object and reads the intent extras "isNewNote" and "noteIndex". It
 * picks the note from the unit's list, or null for a new note, and hands it to the embedded
 * fragment. The save item copies the fragment's text and starts a send or edit task on a new
 * thread; the delete item asks for confirmation and then starts a delete task. Replies come back
 * as local broadcasts, registered in onStart and removed in onStop, and each reply shows a dialog
 * whose OK button refreshes the fragment and closes the screen.
 */
package net.renraren.wagnetmobile.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Note;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.fragments.AddNoteFragment;

public class AddNoteActivity extends AppCompatActivity {

    /**
     * Fragment declared in the layout; it owns the edited note object noteToAdd, which the save
     * handler reads back.
     */
    private AddNoteFragment addNoteFragment;
    /**
     * Null for a new note until the first save replaces it with the fragment's noteToAdd; for an
     * existing note it is the list element itself.
     */
    public Note theNote;
    public Unit thisUnit;
    public MenuItem saveNoteMenuItem;
    public MenuItem deleteNoteMenuItem;
    /**
     * Starts equal to isNewNote and is cleared by the success dialog, so a created note is added
     * to the unit's list at most once even if several replies arrive.
     */
    public boolean creatingNewNote;
    /**
     * Fixed in onCreate: chooses between the send and edit tasks and hides the delete item.
     */
    public boolean isNewNote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle(getString(R.string.notes_title));
        // The cast requires the application class to be RenraRenApplication, and the current unit
        // must be set because its alias is read on the next line.
        thisUnit = ((RenraRenApplication)getApplicationContext()).getCurrentUnit();
        mActionBar.setSubtitle(Html.fromHtml("<font color=\"#ffffff\">" + thisUnit.alias + "</font>"));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.agsense_green)));
        mActionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.agsense_green)));
        // Setting the status bar colour needs API 21 or later, so older devices keep the theme's
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.agsense_dark_green));
        }
        // The content view must be set before findFragmentById, because the fragment only exists
        // once the layout is inflated.
        setContentView(R.layout.activity_add_note);
        addNoteFragment = (AddNoteFragment)getSupportFragmentManager()
                .findFragmentById(R.id.add_note_fragment);
        // Callers must supply extras; if there are none, b is null and the next line throws.
        Bundle b = getIntent().getExtras();
        isNewNote = b.getBoolean("isNewNote");
        creatingNewNote = isNewNote;
        if (!isNewNote) {
            // Position in thisUnit.notes, for example 2 selects the third note; it must be within
            // the list's range or get throws.
            int noteIndex = b.getInt("noteIndex");
            theNote = thisUnit.notes.get(noteIndex);
        } else {
            theNote = null;
        }
       addNoteFragment.setSelectedNote(theNote);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Two filters share one receiver, so both the note-sent and the command broadcasts end in
        // the same sent or not-sent dialog.
        LocalBroadcastManager.getInstance(this).registerReceiver(noteResponseReceiver,
                new IntentFilter(getString(R.string.kNoteSentBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(noteResponseReceiver,
                new IntentFilter(getString(R.string.kCommandBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteResponseReceiver,
                new IntentFilter(getString(R.string.kDeleteNoteBroadcast)));
    }
    @Override
    public final void onStop() {
        super.onStop();
        // Unregistering in onStop pairs with onStart, so replies that arrive while the screen is
        // stopped show no dialog.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(noteResponseReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteResponseReceiver);
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_notes_save) {
            // The fragment must copy its text into noteToAdd before that object is read.
            addNoteFragment.commitTextToNote();
            theNote = addNoteFragment.noteToAdd;
            // Only notes with text are sent
            if (theNote.text != null && !theNote.text.isEmpty()) {
                if (isNewNote) {
                    Log.e("theNote: ", theNote.text);
                    // The task runs on a plain thread and reports back only through the broadcasts
                    // registered in onStart.
                    RenraRenApplication.SendNoteTask sendNote = new RenraRenApplication.SendNoteTask(thisUnit, theNote);
                    new Thread(sendNote).start();
                } else {
                    RenraRenApplication.SendEditNoteTask sendNote = new RenraRenApplication.SendEditNoteTask(thisUnit, theNote);
                    new Thread(sendNote).start();
                }
            }
        } else if (item.getItemId() == R.id.menu_notes_delete) {
            // Nothing is deleted until the user confirms in the dialog.
            deleteNote();
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_add_note, menu);
        saveNoteMenuItem = menu.findItem(R.id.menu_notes_save);
        deleteNoteMenuItem = menu.findItem(R.id.menu_notes_delete);
        // Units that do not allow notes get a read-only screen with both items hidden; a new note
        // hides only delete, because there is nothing on the server to remove yet.
        if (!thisUnit.allowsNotes()) {
            saveNoteMenuItem.setVisible(false);
            deleteNoteMenuItem.setVisible(false);
        } else {
            if (isNewNote) {
                deleteNoteMenuItem.setVisible(false);
            }
        }
        return true;
    }
    /**
     * Either the "success" or the "good" extra set to true counts as sent; if both are missing
     * they default to false and the failure dialog is shown.
     */
    private BroadcastReceiver noteResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final boolean success = intent.getBooleanExtra("success", false);
            final boolean good = intent.getBooleanExtra("good", false);
            String messageTitle, messageText;
            AlertDialog.Builder builder = new AlertDialog.Builder(AddNoteActivity.this, R.style.agsense_alert_dialog_style);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The flag is cleared before the insert so a later response cannot add the
                    // same note again. Index 0 puts the new note at the head of the unit's list.
                    // The insert only happens when the result was a success.
                    if (creatingNewNote && (success || good)) {
                        creatingNewNote = false;
                        thisUnit.notes.add(0, theNote);
                    }
                    // Refreshing the fragment before finish keeps its view in step with the
                    // updated note list.
                    addNoteFragment.setupView();
                    finish();
                }
            });
            builder.setInverseBackgroundForced(true);
            if (success || good) {
                messageTitle = getString(R.string.note_sent_title);
                messageText = getString(R.string.note_sent_message);

            } else {

                builder.setIcon(R.drawable.yellow_alert);
                messageTitle = getString(R.string.note_not_sent_title);
                messageText = getString(R.string.note_not_sent_message);
            }
            AlertDialog alert = builder.create();
            alert.setTitle(messageTitle);
            alert.setMessage(messageText);
            alert.show();
        }
    };
    /**
     * Same dialog flow as the send reply, but it does not touch the list, because deleteNote has
     * already removed the note locally.
     */
    private BroadcastReceiver deleteResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean success = intent.getBooleanExtra("success", false);
            boolean good = intent.getBooleanExtra("good", false);
            String messageTitle, messageText;
            AlertDialog.Builder builder = new AlertDialog.Builder(AddNoteActivity.this, R.style.agsense_alert_dialog_style);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    addNoteFragment.setupView();
                    finish();
                }
            });
            builder.setInverseBackgroundForced(true);
            if (success || good) {
                messageTitle = getString(R.string.note_deleted_success_title);
                messageText = getString(R.string.note_deleted_success_message);

            } else {

                builder.setIcon(R.drawable.yellow_alert);
                messageTitle = getString(R.string.note_deleted_fail_title);
                messageText = getString(R.string.note_deleted_fail_message);
            }
            AlertDialog alert = builder.create();
            alert.setTitle(messageTitle);
            alert.setMessage(messageText);
            alert.show();
        }
    };
    /**
     * On confirm the note is removed from the unit's list first, and then a thread sends the
     * delete request, so the local list changes whatever the reply is; cancel does nothing.
     */
    public void deleteNote() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);
        builder.setPositiveButton(getString(R.string.confirm_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                thisUnit.notes.remove(theNote);
                RenraRenApplication.SendDeleteNoteTask deleteNote = new RenraRenApplication.SendDeleteNoteTask(thisUnit, theNote);
                new Thread(deleteNote).start();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setInverseBackgroundForced(true);
        AlertDialog alert = builder.create();
        alert.setTitle(getString(R.string.confirm_delete_title));
        alert.setMessage(getString(R.string.confirm_delete_message));
        alert.show();
    }

}
