package com.torrino.eworldtech.whendidi.eventactivities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;

/**
 * The home screen's Recent tab: the newest events of all topics.
 */
public class MainScreenEventsFragment extends Fragment implements Runnable {

    private static final int MAX_EVENTS = 30;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.events_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        run();
    }

    /** Reloads the list. */
    @Override
    public void run() {
        ListView listView = (ListView) getView().findViewById(R.id.events_list);
        listView.setEmptyView(getView().findViewById(R.id.events_empty));
        EventsListAdapter.show(listView, StorageHelper.getEventsStorageUtils(getActivity()).fetchCursorBySelection(null),
                false, MAX_EVENTS, this);
    }
}
