/*
 * Shows a unit's notes on one screen, with NotesFragment's list as the chooser and AddNoteFragment
 * as the editor, and sends creates, edits and deletes on background threads. selectedNote and
 * creatingNewNote are the shared state. Startup, a list tap and the add button set them,
 * setButtonVisibility reads them, and the save handler uses them to choose between an edit task
 * and a new-note task. Results arrive as local broadcasts, and the dialogs they raise change
 * thisUnit.notes and refresh both fragments only when the user taps OK. Leaving by Up or Back
 * returns RESULT_OK to the caller.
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
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Note;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.fragments.AddNoteFragment;
import net.renraren.wagnetmobile.fragments.NotesFragment;

public class TabletNotesActivity extends AppCompatActivity {

    private NotesFragment notesFragment;
    private AddNoteFragment addNoteFragment;

    public ImageButton addNoteButton;
    public ImageButton saveNoteButton;
    public ImageButton deleteNoteButton;
    /**
     * True while the editor holds a note that is not yet in thisUnit.notes. It decides which send
     * task is used, and whether a confirmed save inserts selectedNote at the top of the list.
     */
    private boolean creatingNewNote;

    public Unit thisUnit;
    /**
     * Null means the editor is in new-note mode, and setButtonVisibility then removes the delete
     * button.
     */
    public Note selectedNote;


    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.notes_title));
        // thisUnit is dereferenced below without a null check, so the application must already
        // hold a current unit when this screen opens.
        thisUnit = ((RenraRenApplication)getApplicationContext()).getCurrentUnit();
        // The alias is wrapped in a font tag so the subtitle renders in white over the green
        // action bar.
        Spanned alias = Html.fromHtml("<font color=\"#ffffff\">" + thisUnit.alias + "</font>");
        actionBar.setSubtitle(alias);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.agsense_green)));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.agsense_green )));

        // Update the status bar to match.
        if (Build.VERSION.SDK_INT >= 21)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.agsense_dark_green));
        }

        setContentView(R.layout.activity_tablet_notes);

        // Both fragments are declared in the layout, so they can only be looked up after
        // setContentView. createNewNote and setupView below rely on addNoteFragment being
        // non-null.
        notesFragment = (NotesFragment)getSupportFragmentManager().findFragmentById(R.id.notes_fragment);
        addNoteFragment = (AddNoteFragment)getSupportFragmentManager().findFragmentById(R.id.add_note_fragment);

        addNoteButton = (ImageButton) findViewById(R.id.add_note_button);
        saveNoteButton = (ImageButton) findViewById(R.id.save_note_button);
        deleteNoteButton = (ImageButton) findViewById(R.id.delete_note_button);

        // Preselects the first note. With no notes, the editor opens empty for a new note.
        if (thisUnit.notes.size() > 0)
            selectedNote = thisUnit.notes.get(0);
        else
            createNewNote();
        setupView();

        // noteResponseReceiver is registered for both the note-sent and the command action, so a
        // broadcast with either name raises the sent or not-sent dialog.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                noteResponseReceiver, new IntentFilter(this.getString(R.string.kNoteSentBroadcast)));

        LocalBroadcastManager.getInstance(this).registerReceiver(
                noteResponseReceiver, new IntentFilter(this.getString(R.string.kCommandBroadcast)));

        // Delete outcomes have their own receiver, because their OK handling also has to choose
        // what the editor shows next.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                deleteResponseReceiver, new IntentFilter(this.getString(R.string.kDeleteNoteBroadcast)));
    }


    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Both receivers are removed when the screen is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(noteResponseReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteResponseReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and Back both go through finishWithResult, so the caller gets RESULT_OK on either
        // path.
        if (item.getItemId() == android.R.id.home) {
            finishWithResult();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finishWithResult has already called finish(); the default Back handling still runs
        // afterwards.
        finishWithResult();
        super.onBackPressed();
    }

    public void setupView() {
        // openNote treats the row position as an index into thisUnit.notes, so the adapter's order
        // has to match that list.
        notesFragment.notesList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNote(position);
            }
        });
        addNoteFragment.setSelectedNote(selectedNote);

        setButtonVisibility();
    }

    /**
     * Example: a unit that disallows notes, with a note selected, shows no add, save or delete
     * button, and INVISIBLE keeps their layout space. With no selection, save stays visible and
     * delete is GONE whatever allowsNotes returns, while add still follows allowsNotes.
     */
    public void setButtonVisibility() {
        if (thisUnit.allowsNotes()) {
            addNoteButton.setVisibility(View.VISIBLE);
        } else {
            addNoteButton.setVisibility(View.INVISIBLE);
        }

        if ((selectedNote == null)) {
            saveNoteButton.setVisibility(View.VISIBLE);
            deleteNoteButton.setVisibility(View.GONE);
        } else {
            if (thisUnit.allowsNotes()) {
                saveNoteButton.setVisibility(View.VISIBLE);
                deleteNoteButton.setVisibility(View.VISIBLE);
            } else {
                saveNoteButton.setVisibility(View.INVISIBLE);
                deleteNoteButton.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Retapping the row that is already selected leaves creatingNewNote unchanged. Choosing a
     * different note ends new-note mode, so a later save goes out as an edit.
     */
    public void openNote(int noteNumber) {

        Note oldNote = selectedNote;
        selectedNote = thisUnit.notes.get(noteNumber);

        addNoteFragment.setSelectedNote(selectedNote);

        if (oldNote != selectedNote) {
            creatingNewNote = false;
        }

        setButtonVisibility();
    }

    /**
     * Clears the selection and puts the editor into new-note mode. On save, the note to send is
     * read back from addNoteFragment.noteToAdd.
     */
    public void createNewNote() {
        selectedNote = null;
        addNoteFragment.setSelectedNote(null);
        creatingNewNote = true;
        setButtonVisibility();
    }

    public void onAddNoteButtonClick(View v) {
        createNewNote();
    }

    /**
     * commitTextToNote must run before noteToAdd is read, so the typed text is in the note. The
     * edit task is used only for an existing note with non-empty text, and new-note mode, a null
     * note or empty text all fall to SendNoteTask. Each send runs on its own thread, and the
     * method returns at once.
     */
    public void onSaveNoteButtonClick(View v) {
        addNoteFragment.commitTextToNote();
        selectedNote = addNoteFragment.noteToAdd;

        if (!creatingNewNote && selectedNote != null && selectedNote.text != null && !selectedNote.text.isEmpty()) {
            RenraRenApplication.SendEditNoteTask sendEditNoteTask = new RenraRenApplication.SendEditNoteTask(thisUnit, selectedNote);
            Thread sendNoteThread = new Thread(sendEditNoteTask);
            sendNoteThread.start();
        }
        else {
            RenraRenApplication.SendNoteTask sendNoteTask = new RenraRenApplication.SendNoteTask(thisUnit, selectedNote);
            Thread sendNoteThread = new Thread(sendNoteTask);
            sendNoteThread.start();
        }
    }

    /**
     * The note counts as sent if either the 'success' or the 'good' extra is true. Both default to
     * false, so a broadcast without them shows the not-sent dialog.
     */
    private BroadcastReceiver noteResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean was_success = intent.getBooleanExtra("success", false);
            boolean was_good = intent.getBooleanExtra("good", false);
            String title = "";
            String message = "";

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TabletNotesActivity.this, R.style.agsense_alert_dialog_style);

            if ((was_success) || (was_good)) {
                title = getString(R.string.note_sent_title);
                message = getString(R.string.note_sent_message);

                alertDialogBuilder.setPositiveButton(getString(R.string.ok), new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // A confirmed new note is inserted at index 0 so it heads the
                                // list. The flag is then cleared, so saving again with text sends
                                // an edit.
                                if (creatingNewNote) {
                                    creatingNewNote = false;
                                    thisUnit.notes.add(0, selectedNote);
                                }
                                notesFragment.notesAdapter.notifyDataSetChanged();
                                addNoteFragment.setupView();
                            }
                        });

                alertDialogBuilder.setInverseBackgroundForced(true);
            }
            else
            {
                title = getString(R.string.note_not_sent_title);
                message = getString(R.string.note_not_sent_message);
                alertDialogBuilder.setPositiveButton(getString(R.string.ok), new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                alertDialogBuilder.setIcon(R.drawable.yellow_alert);
            }
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.show();
        }
    };


    /**
     * Confirming removes the editor's note from thisUnit.notes and refreshes the list before the
     * delete thread starts. A later kDeleteNoteBroadcast is handled by deleteResponseReceiver.
     */
    public void onDeleteNoteButtonClick(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);

        alertDialogBuilder.setPositiveButton(getString(R.string.confirm_title), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        thisUnit.notes.remove(addNoteFragment.noteToAdd);
                        notesFragment.notesAdapter.notifyDataSetChanged();
                        RenraRenApplication.SendDeleteNoteTask sendDeleteNoteTask = new RenraRenApplication.SendDeleteNoteTask(thisUnit, addNoteFragment.noteToAdd);
                        Thread sendDeleteNoteThread = new Thread(sendDeleteNoteTask);
                        sendDeleteNoteThread.start();
                    }
                });

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        alertDialogBuilder.setInverseBackgroundForced(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(getString(R.string.confirm_delete_title));
        alertDialog.setMessage(getString(R.string.confirm_delete_message));
        alertDialog.show();

    }

    /**
     * Uses the same success test as noteResponseReceiver. The list was already shortened on
     * confirm, so the failure path only informs the user and leaves the list as it is.
     */
    private BroadcastReceiver deleteResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean was_success = intent.getBooleanExtra("success", false);
            boolean was_good = intent.getBooleanExtra("good", false);

            String title = "";
            String message = "";

            // Build the alert dialog.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TabletNotesActivity.this, R.style.agsense_alert_dialog_style);

            if ((was_success) || (was_good)) {
                title = getString(R.string.note_deleted_success_title);
                message = getString(R.string.note_deleted_success_message);

                alertDialogBuilder.setPositiveButton(getString(R.string.ok), new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                notesFragment.notesAdapter.notifyDataSetChanged();
                                // Shows the first remaining note, or an empty editor for a new
                                // note when none is left.
                                if (thisUnit.notes.isEmpty()) {
                                    createNewNote();
                                } else {
                                    // Points the editor at the new first note by setting noteToAdd
                                    // directly and redrawing it; selectedNote is not changed here.
                                    addNoteFragment.noteToAdd = thisUnit.notes.get(0);
                                    addNoteFragment.setupView();
                                }
                            }
                        });
                alertDialogBuilder.setInverseBackgroundForced(true);
            } else {
                alertDialogBuilder.setPositiveButton(getString(R.string.ok), new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                alertDialogBuilder.setInverseBackgroundForced(true);

                alertDialogBuilder.setIcon(R.drawable.yellow_alert);
                title = getString(R.string.note_deleted_fail_title);
                message = getString(R.string.note_deleted_fail_message);
            }

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.show();
        }
    };

    /**
     * The result intent names GlanceActivity as its component and carries no extras, so the caller
     * only receives RESULT_OK.
     */
    public void finishWithResult()
    {
        Intent intent = new Intent(this, GlanceActivity.class);
        setResult(RESULT_OK, intent);
        finish();
    }
}
