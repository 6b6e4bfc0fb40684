/*
 * Chart screen for the topic picked in the inherited navigation list. Picking a topic rebuilds the
 * data and overlay spinners from what that topic records, then draws. Count is always offered;
 * quantity and price types appear only when the topic has them. The overlay spinner also offers
 * NONE. Any change of the period, data or overlay spinner redraws through showChart, which passes
 * the topic id and the three choices by name to a new BarChartFragment.
 */
package com.torrino.eworldtech.whendidi.chart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.commonactivities.TopicNavigationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Charts of the selected topic: period, data and overlay spinners over a BarChartFragment.
 */
public class MainChartActivity extends TopicNavigationActivity {
    /**
     * Position i of the data spinner maps to m_dataTypes.get(i), and likewise for the overlay
     * list; fillSpinner replaces each list together with its adapter.
     */
    private final List<ChartDataType> m_dataTypes = new ArrayList<ChartDataType>();
    private final List<ChartDataType> m_overlayTypes = new ArrayList<ChartDataType>();
    private Spinner m_periodSpinner;
    private Spinner m_dataSpinner;
    private Spinner m_overlaySpinner;

    /** Any change of the three chart spinners redraws the chart. */
    private final AdapterView.OnItemSelectedListener m_chartListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            showChart();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.chartmain);
        m_periodSpinner = (Spinner) findViewById(R.id.period_spinner);
        m_dataSpinner = (Spinner) findViewById(R.id.data_spinner);
        m_overlaySpinner = (Spinner) findViewById(R.id.overlay_spinner);
        ArrayAdapter<CharSequence> periods = ArrayAdapter.createFromResource(this, R.array.chart_periods,
                android.R.layout.simple_spinner_item);
        periods.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_periodSpinner.setAdapter(periods);
        // Only the period spinner gets the listener here. Its first selection can fire before a
        // topic is chosen, and showChart then returns early.
        m_periodSpinner.setOnItemSelectedListener(m_chartListener);
    }

    @Override
    protected boolean hasShare() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws on return from any started activity, whatever the result code.
        showChart();
    }

    public void onItemSelected(AdapterView<?> adapterView, View item, int position, long id) {
        // The navigation list's item id is used as the topic id.
        m_selectedTopic = getTopicsStorageUtils().fetchTopicById(id);
        m_lastNavigationListPos = position;
        List<ChartDataType> types = new ArrayList<ChartDataType>();
        types.add(ChartDataType.COUNT_TOTAL);
        if (m_selectedTopic.hasQuantity()) {
            types.add(ChartDataType.QUANTITY_AVERAGE);
            types.add(ChartDataType.QUANTITY_TOTAL);
            types.add(ChartDataType.QUANTITY_MAX);
        }
        if (m_selectedTopic.hasPrice()) {
            types.add(ChartDataType.PRICE_AVERAGE);
            types.add(ChartDataType.PRICE_TOTAL);
            types.add(ChartDataType.PRICE_MAX);
        }
        fillSpinner(m_dataSpinner, m_dataTypes, types);
        // NONE is added only after the data spinner is filled, so only the overlay offers it.
        // Example: a topic with quantity but no price gives four data types, and the overlay gets
        // those four with NONE first.
        types.add(0, ChartDataType.NONE);
        fillSpinner(m_overlaySpinner, m_overlayTypes, types);
        showChart();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /** Replaces the spinner's types, keeping the chosen type when the topic still allows it; the chart is not redrawn. */
    private void fillSpinner(Spinner spinner, List<ChartDataType> current, List<ChartDataType> types) {
        // The listener is detached while the adapter and selection are replaced and attached again
        // at the end. The caller then draws the chart once.
        spinner.setOnItemSelectedListener(null);
        // The previous choice is read before the list is cleared; on the first fill the list is
        // empty and no choice is carried over.
        ChartDataType chosen = current.isEmpty() ? null : current.get(spinner.getSelectedItemPosition());
        current.clear();
        current.addAll(types);
        List<String> labels = new ArrayList<String>();
        for (ChartDataType type : types) {
            labels.add(type == ChartDataType.NONE ? getString(R.string.chart_no_overlay) : ChartUtils.getDataLabel(this, type));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // indexOf gives -1 for a type the new topic lacks, or for null, and max turns that into
        // the first item. For example, PRICE_TOTAL on a topic without price becomes COUNT_TOTAL,
        // or NONE in the overlay.
        spinner.setSelection(Math.max(0, types.indexOf(chosen)));
        spinner.setOnItemSelectedListener(m_chartListener);
    }

    /** Shows a new BarChartFragment for the topic and the three spinners' choices. */
    private void showChart() {
        if (m_selectedTopic == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong("topicid", m_selectedTopic.getId());
        // The period position is used directly as a ChartDateType ordinal, so the chart_periods
        // array must list the periods in the enum's order.
        args.putString("chartdatetype", ChartDateType.values()[m_periodSpinner.getSelectedItemPosition()].name());
        // The enum names are passed as strings, which BarChartFragment turns back into
        // ChartDataType values.
        args.putString("chartdatatype", m_dataTypes.get(m_dataSpinner.getSelectedItemPosition()).name());
        args.putString("overlaydatatype", m_overlayTypes.get(m_overlaySpinner.getSelectedItemPosition()).name());
        BarChartFragment fragment = new BarChartFragment();
        fragment.setArguments(args);
        // The topic can be chosen inside onLoadFinished, where commit() is refused; the chart is rebuilt on recreation anyway.
        getSupportFragmentManager().beginTransaction().replace(R.id.chart_container, fragment).commitAllowingStateLoss();
    }
}
