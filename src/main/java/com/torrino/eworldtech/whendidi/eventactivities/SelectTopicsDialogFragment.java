package com.torrino.eworldtech.whendidi.eventactivities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.WhenDidIApplication;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.storage.TopicsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.WhenDidIDatabaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Allow user to select a list of topics using check boxes in list view and send them back to caller
 */
public class SelectTopicsDialogFragment extends DialogFragment {
    public interface SelectTopicsDialogListener {
        /**
         * Called after all topics changed in case classes that call this need to react to changes
         * @param selectionEnabled boolean whether filtering is set to be on
         * @param selectedTopicIdList list of selected topics
         */
        void onSelectTopicsDialogCompleted( boolean selectionEnabled, List<Long> selectedTopicIdList );
    }

    private static final String ENABLED_KEY = "enabled";
    private static final String SELECTED_KEY = "selected";
    protected List<Long> m_selectedTopicIdList = new ArrayList<Long>();
    /**
     * Create a new instance of SelectTopicsDialogFragment, providing preference bundle which contains all current selected topics
     * and set whether filtering is starting on or off
     * @param enabled boolean whether filtering is set to be on
     * @param selectedTopicIdList list of selected topics
     * @return SelectTopicsDialogFragment object
     */
    public static SelectTopicsDialogFragment newInstance( boolean enabled, List<Long> selectedTopicIdList ) {
        SelectTopicsDialogFragment f = new SelectTopicsDialogFragment();
        // set styles
        f.setStyle( DialogFragment.STYLE_NO_TITLE, 0 );
        // Supply topic id list and enabled state as an argument.
        Bundle args = new Bundle();
        // Bundle holds only primitive long arrays, so the list is unboxed one id at a time. A null
        // element would throw NullPointerException. An empty list gives an empty array.
        long[] idArray = new long[selectedTopicIdList.size()];
        for( int i = 0; i < idArray.length; i++ ) {
            idArray[i] = selectedTopicIdList.get( i );
        }
        args.putLongArray( SELECTED_KEY, idArray );
        args.putBoolean(ENABLED_KEY, enabled );
        f.setArguments( args );
        return f;
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate( R.layout.select_topics_fragment, container, false );
        // The selection is rebuilt from the arguments each time the view is created, so a second
        // onCreateView does not add the ids twice.
        m_selectedTopicIdList.clear();
        if( getArguments() != null ) {
            long [] idArray = getArguments().getLongArray( SELECTED_KEY );
            if( idArray != null ) {
                for( long id : idArray ) {
                    m_selectedTopicIdList.add( id );
                }
            }
        }
        // add listeners for clear and set all buttons
        ImageButton clearButton = (ImageButton) view.findViewById( R.id.clearButton );
        clearButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                clearAll();
            }
        } );
        ImageButton setallButton = (ImageButton) view.findViewById( R.id.setallButton );
        setallButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                setAll();
            }
        } );
        // The toggle starts off if the enabled flag was never supplied.
        if( getArguments() != null ) {
            ToggleButton enableButton = (ToggleButton) view.findViewById( R.id.enableTopicsSelection );
            boolean checked = getArguments().getBoolean(ENABLED_KEY, false );
            enableButton.setChecked( checked );
        }

        final WhenDidIDatabaseAdapter dbAdapter = ((WhenDidIApplication) getActivity().getApplication()).getDBAdapter();
        TopicsStorageUtils topicsStorage = new TopicsStorageUtils( dbAdapter );

        final ListView lv = (ListView) view.findViewById( R.id.topicslist );

        List<Topic> fullTopicsList = topicsStorage.fetchAllTopicsList();
        TopicsAdapter arrayAdapter = new TopicsAdapter( getActivity(), fullTopicsList );
        lv.setAdapter( arrayAdapter );
        return view;
    }

    /**
     * Ticking or unticking any topic turns filtering on. It only changes the toggle when it is
     * off.
     */
    protected void enableFilterOnButton() {
        ToggleButton enableButton = (ToggleButton) getView().findViewById( R.id.enableTopicsSelection );
        boolean checked = enableButton.isChecked();
        if( !checked ) {
            enableButton.setChecked( true );
        }
    }

    /**
     * Clearing first keeps each id in the list once. notifyDataSetChanged is needed because rows
     * read their checked state from the list only when they are redrawn.
     */
    protected void setAll() {
        m_selectedTopicIdList.clear();
        ListView lv = (ListView) getView().findViewById( R.id.topicslist );
        @SuppressWarnings ( "unchecked" )
        TopicsAdapter topicsAdapter = (TopicsAdapter) lv.getAdapter();
        for( int i = 0; i < topicsAdapter.getCount(); i++ ) {
            Topic topic = topicsAdapter.getItem(i);
            m_selectedTopicIdList.add( topic.getId() );
        }
        topicsAdapter.notifyDataSetChanged();
     }


    /**
     * The list is emptied and the rows redrawn. The filtering toggle is left as it is.
     */
    protected void clearAll() {
        m_selectedTopicIdList.clear();
        ListView lv = (ListView) getView().findViewById( R.id.topicslist );
        @SuppressWarnings ( "unchecked" )
        TopicsAdapter arrayAdapter = (TopicsAdapter) lv.getAdapter();
        arrayAdapter.notifyDataSetChanged();
    }

    /**
     * The selection goes back to the caller on every pause, so the listener may be called more
     * than once per dialog. The live list is passed, not a copy. Nothing is sent if the activity
     * does not implement the listener.
     */
    @Override
    public void onPause() {
        // need to notify caller about changes if activity is our listener
        ToggleButton enableButton = (ToggleButton) getView().findViewById( R.id.enableTopicsSelection );
        boolean checked = enableButton.isChecked();
        FragmentActivity activity = getActivity();
        if( activity instanceof SelectTopicsDialogListener ) {
            ( (SelectTopicsDialogListener) activity ).onSelectTopicsDialogCompleted( checked, m_selectedTopicIdList );
        }
        super.onPause();
    }

    protected class TopicsAdapter extends ArrayAdapter<Topic> {
        private LayoutInflater m_inflater;

        public TopicsAdapter( Context context, List<Topic> topicsList ) {
            super( context, R.layout.select_topics_dialog_row, topicsList );
            m_inflater = LayoutInflater.from( context );
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            Topic topic = getItem( position );
            CheckBox checkBox = null;
            // The click listener is attached only when a row is first inflated. It reads the topic
            // from the tag, so it stays correct when the row is recycled for another position.
            if( convertView == null ) {

                convertView = m_inflater.inflate( R.layout.select_topics_dialog_row, null );

                checkBox = (CheckBox) convertView.findViewById( R.id.checkBox );
                checkBox.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        CheckBox cb = (CheckBox) v;
                        Topic clickedTopic = (Topic) cb.getTag();
                        if( cb.isChecked() ) {
                            m_selectedTopicIdList.add( clickedTopic.getId() );
                        } else {
                            // The id is a long, so this removes by value, not by index. Only the
                            // first matching entry is removed.
                            m_selectedTopicIdList.remove( clickedTopic.getId() );
                        }
                        enableFilterOnButton();
                    }
                } );
            }

            // For a recycled row the check box was not looked up above, so it is found here.
            if( checkBox == null ) {
                checkBox = (CheckBox) convertView.findViewById( R.id.checkBox );
            }
            // rows get recycled, so tag the check box with the topic shown now
            checkBox.setTag( topic );

            // The checked state always comes from the selection list, never from the recycled
            // view, so redraws match the stored selection.
            boolean topicChecked = isTopicChecked(topic.getId());

            checkBox.setChecked( topicChecked );
            setTextView( convertView, R.id.topic, topic.getName() );

            // Backgrounds alternate by position: even rows use row_background and odd rows use
            // row_alt_background.
            if( (position % 2) == 0 ) {
                int color = getResources().getColor( R.color.row_background );
                convertView.setBackgroundColor(color);
            } else {
                int color = getResources().getColor( R.color.row_alt_background );
                convertView.setBackgroundColor(color);
            }

            return convertView;
        }
        /**
         * Check whether a given topic is currently in list of selected topic ids
         * @param id id of topic to search for
         * @return boolean whether found
         */
        private boolean isTopicChecked( long id ) {
            // Boxed Long values are compared with equals, so matching is by id value.
            return m_selectedTopicIdList.contains(id);
        }

        protected void setTextView( View view, int id, String text ) {
            TextView label = (TextView) view.findViewById( id );
            label.setText( text );
        }
    }
}
