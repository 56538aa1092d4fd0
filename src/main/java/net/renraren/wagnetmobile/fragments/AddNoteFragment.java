/*
 * Shows a single note for viewing or editing: its date and time in the current unit's time zone,
 * the author's name and the note text. onCreateView finds the views and takes the current unit
 * from the application, then calls setupView. When no note has been set, setupView creates a new
 * one stamped with the current time and the application's user name, and makes the text editable.
 * A note passed to setSelectedNote is shown read-only when the unit disallows notes. Edits reach
 * the note only through commitTextToNote.
 */
package net.renraren.wagnetmobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.util.Date;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Note;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class AddNoteFragment extends Fragment {

    /**
     * Stays null until setupView creates a note or setSelectedNote supplies one.
     */
    public Note noteToAdd;

    public Unit thisUnit;

    public RenraRenApplication thisApp;

    public TextView dateText;
    public TextView usernameText;

    public EditText noteEditText;


    public AddNoteFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_note, container, false);

        dateText = (TextView) view.findViewById(R.id.date_label);
        usernameText = (TextView) view.findViewById(R.id.username_label);

        noteEditText = (EditText) view.findViewById(R.id.note_text_view);

        thisApp = (RenraRenApplication) this.getActivity().getApplication();
        thisUnit = thisApp.getCurrentUnit();

        setupView();

        return view;
    }

    /**
     * Uses thisUnit and the view fields, so it can run only after onCreateView has assigned them.
     * Calling setSelectedNote before that fails.
     */
    public  void setupView() {


        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
        // Times are shown in the unit's time zone rather than the device's.
        dateFormat.setTimeZone(thisUnit.timezone);

        // Lets long text wrap instead of scrolling sideways.
        noteEditText.setHorizontallyScrolling(false);

        // A brand-new note is always editable, whatever allowsNotes returns.
        if (noteToAdd == null) {
            noteToAdd = new Note();
            Date date = new Date();
            noteToAdd.time = date;
            noteToAdd.name = thisApp.name;
            noteToAdd.text = "";

            noteEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            noteEditText.setHint(this.getActivity().getString(R.string.add_note_title));
            noteEditText.setFocusableInTouchMode(true);
            noteEditText.setClickable(true);
            noteEditText.requestFocus();

        } else {

            // Existing notes are locked when the unit disallows notes, and the soft keyboard is
            // dismissed so no typing is left pending.
            if (!thisUnit.allowsNotes()) {
                noteEditText.clearFocus();
                noteEditText.setClickable(false);
                noteEditText.setFocusable(false);
                hide_keyboard_from(getActivity(), noteEditText);
            } else {
                noteEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                noteEditText.setFocusableInTouchMode(true);
                noteEditText.setClickable(true);
                noteEditText.requestFocus();
            }
        }

        dateText.setText(dateFormat.format(noteToAdd.time));
        usernameText.setText(noteToAdd.name);

        // Overwrites anything typed so far with the note's stored text.
        noteEditText.setText(this.noteToAdd.text);
    }

    public void setSelectedNote(Note note) {

         noteToAdd = note;
         setupView();
    }

    /**
     * Copies the field's current text into the note. Until this runs, edits live only in the view.
     */
    public void commitTextToNote() {

        if (noteEditText.getText().toString() != null) {
            noteToAdd.text = noteEditText.getText().toString();
        } else {
            noteToAdd.text = "";
        }
    }

    /**
     * Flag 0 hides the keyboard unconditionally for the window that holds the given view.
     */
    public static void hide_keyboard_from(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
