package com.torrino.eworldtech.whendidi.favourites;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.Favourite;
import com.torrino.eworldtech.whendidi.utils.DisplayUtils;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Quick Links tab: a tap opens the link's screen for its topic, a long-press deletes the link.
 */
public class FavouritesFragment extends Fragment {
	private ListView m_listView;
	private List<Favourite> m_favourites = new ArrayList<Favourite>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favourites, container, false);
		m_listView = (ListView) view.findViewById(R.id.favourites_list);
		m_listView.setEmptyView(view.findViewById(R.id.favourites_empty));
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Favourite favourite = m_favourites.get(position);
				Intent intent = new Intent(getActivity(), favourite.getType().getActivityClass());
				intent.putExtra("topicid", favourite.getTopicId());
				startActivity(intent);
			}
		});
		m_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				final Favourite favourite = m_favourites.get(position);
				DisplayUtils.createYesNoWarningDialog(getActivity(), getString(R.string.quick_link_delete), "Yes", "No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								StorageHelper.getFavouritesStorageUtils(getActivity()).deleteFavourite(favourite.getId());
								refresh();
							}
						}, null).show();
				return true;
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		m_favourites = StorageHelper.getFavouritesStorageUtils(getActivity()).fetchAllFavouritesList();
		List<String> descriptions = new ArrayList<String>();
		for (Favourite favourite : m_favourites) {
			descriptions.add(favourite.getDescription());
		}
		m_listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, descriptions));
	}
}
