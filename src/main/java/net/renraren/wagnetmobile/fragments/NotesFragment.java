package net.renraren.wagnetmobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.NotesAdapter;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Lists the notes of the current unit.
 */
public class NotesFragment extends Fragment {
	

	public NotesAdapter notesAdapter;
	
	public ListView notesList;
	
	public Unit thisUnit;
	
	private Unit adapterUnit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
		View mainView = inflater.inflate(R.layout.fragment_notes, container, false);
		
		thisUnit = ((RenraRenApplication)getActivity().getApplication()).getCurrentUnit();
		
		notesList = (ListView) mainView.findViewById(R.id.notes_ListView);
		
		// The adapter is kept across view recreation while the unit it was built with is still current.
		// thisUnit is reread every time.
		if (notesAdapter == null || adapterUnit != thisUnit) {
			
			notesAdapter = new NotesAdapter(getActivity(), 0, thisUnit);
			adapterUnit = thisUnit;
		}
		notesList.setAdapter(notesAdapter);
		notesAdapter.notifyDataSetChanged();
		
		return mainView;
	}
	
	@Override
	public void onResume() {

		super.onResume();
		
		// The adapter is null if no view was ever created.
		if (notesAdapter != null) {

			notesAdapter.notifyDataSetChanged();
		}
	}

}
