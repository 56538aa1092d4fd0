/*
 * Builds the More page as a plain ListView in code, with no layout file. Each row's label and the
 * activity it opens share an index in two parallel arrays, and a tap starts the activity at the
 * tapped row's position.
 */
package net.renraren.wagnetmobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.LegendActivity;
import net.renraren.wagnetmobile.activities.NewsfeedActivity;

/**
 * The pager's More section: a list whose rows open the news feed and the map legend.
 */
public class MoreFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Row order matches the activities below.
		String[] rows = new String[] { getString(R.string.newsfeed_title), getString(R.string.legend_title) };
		// Must keep the same length and order as rows; a row with no entry here would throw
		// ArrayIndexOutOfBoundsException when tapped.
		final Class<?>[] activities = new Class<?>[] { NewsfeedActivity.class, LegendActivity.class };

		ListView moreList = new ListView(getActivity());
		moreList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
		moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is the tapped row's index in rows, so 0 opens NewsfeedActivity and 1
				// opens LegendActivity.
				startActivity(new Intent(getActivity(), activities[position]));
			}
		});
		return moreList;
	}
}
