/*
 * Builds a combined chart for one topic: a bar series plus an optional line overlay over the same
 * x labels. onActivityCreated reads the topic id, period type, data type and optional overlay type
 * from the fragment arguments, loads the topic into m_topic, then calls buildBarChart.
 * buildBarChart has a ChartDataCreator compute the series and picks formatters and legend titles.
 * It then sets zoom, axes and legend, and passes the datasets from createBarData and
 * createLineData to the chart. buildBarChart depends on both m_topic and the inflated view, so it
 * can only run after onCreateView and onActivityCreated have done their parts.
 */
package com.torrino.eworldtech.whendidi.chart;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.Measurement;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.prefs.Preferences;
import com.torrino.eworldtech.whendidi.storage.MeasurementStorageUtils;
import com.torrino.eworldtech.whendidi.storage.TopicsStorageUtils;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;

import java.util.ArrayList;
import java.util.List;

public class BarChartFragment extends ChartFragment {
    /**
     * Loaded in onActivityCreated and read throughout buildBarChart, so buildBarChart must not run
     * before it is set.
     */
    private Topic m_topic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain the R.id.chart CombinedChart that buildBarChart looks
        // up through getView().
        return inflater.inflate(R.layout.barchart_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TopicsStorageUtils topicsSU = StorageHelper.getTopicsStorageUtils(getActivity());

        Bundle bundle = getArguments();
        // Bundle.getLong returns 0 when "topicid" is absent, so a missing argument becomes a
        // lookup for id 0.
        long topicId = bundle.getLong("topicid");
        m_topic = topicsSU.fetchTopicById(topicId);

        // Absent keys default to DAILY and COUNT_TOTAL. A present string must match a constant
        // name, or valueOf below throws IllegalArgumentException.
        String chartDateTypeString = bundle.getString("chartdatetype", ChartDateType.DAILY.toString());
        String chartDataTypeString = bundle.getString("chartdatatype", ChartDataType.COUNT_TOTAL.toString());

        ChartDateType chartDateType = ChartDateType.valueOf(chartDateTypeString);
        ChartDataType chartDataType = ChartDataType.valueOf(chartDataTypeString);

        // Without an overlay argument there is no overlay.
        ChartDataType overlayDataType = ChartDataType.NONE;
        if (bundle.containsKey("overlaydatatype")) {
            String dataTypeString = bundle.getString("overlaydatatype");
            overlayDataType = ChartDataType.valueOf(dataTypeString);
        }

        // Runs here because by now both the view from onCreateView and m_topic exist.
        buildBarChart(chartDateType, chartDataType, overlayDataType);
    }

    public void buildBarChart(ChartDateType chartDateType, ChartDataType chartDataType, ChartDataType overlayDataType) {
        MeasurementStorageUtils measurementStorageUtils = StorageHelper.getMeasurementStorageUtils(getActivity());

        Context context = getActivity();
        //  calculate the data
        ChartDataCreator chartDataCreator = new ChartDataCreator(getActivity(), m_topic);
        // calculate must run before getData, which reads the computed series.
        chartDataCreator.calculate();

        CombinedChart chart = (CombinedChart) getView().findViewById(R.id.chart);

        //  get data labels and values
        ChartDataCreator.GraphData barGraphData = chartDataCreator.getData(chartDateType, chartDataType);
        ChartDataCreator.GraphData lineGraphData = null;
        // lineGraphData stays null for NONE, which later skips adding the line layer.
        if (overlayDataType != ChartDataType.NONE) {
            lineGraphData = chartDataCreator.getData(chartDateType, overlayDataType);
        }
        double[] aValues = barGraphData.getValues();

        //  calculate the number of values displayed
        float noValues = aValues.length;
        // An empty series is counted as one value, so the derived x scale is never zero.
        if (noValues == 0) {
            noValues = 1f;
        }

        ValueFormatter valueFormatter = createValueFormatter(chartDataType);
        // For NONE this returns the default DecimalFormatter, but it is only used when an overlay
        // exists.
        ValueFormatter linevalueFormatter = createValueFormatter(overlayDataType);

        // msrmt can be null here; createBarData and createLineData check it before converting
        // values.
        Measurement msrmt = measurementStorageUtils.fetchByTopic(m_topic);

        String barTitle = ChartUtils.getDataLabel(context, chartDataType);
        // Only the three quantity types replace the plain label with deriveTitle's result; other
        // constants, with no default branch, keep the label from getDataLabel.
        switch (chartDataType) {
            case QUANTITY_AVERAGE:
                // fall through
            case QUANTITY_TOTAL:
                // fall through
            case QUANTITY_MAX:
                barTitle = deriveTitle(msrmt, barTitle);
                break;
        }
        String lineTitle = ChartUtils.getDataLabel(context, overlayDataType);
        switch (overlayDataType) {
            case QUANTITY_AVERAGE:
                // fall through
            case QUANTITY_TOTAL:
                // fall through
            case QUANTITY_MAX:
                lineTitle = deriveTitle(msrmt, lineTitle);
                break;
        }

        // Scale is the value count divided by the bars meant to fit on screen: 7 for daily, 8 for
        // weekly, 14 for monthly. For example, 30 daily values give 30 / 7 ≈ 4.29. The two
        // aggregate types stay at 1.
        float xAxisScaleX = 1f;

        String periodType = "";
        switch (chartDateType) {
            case DAILY:
                periodType = context.getString(R.string.day);
                xAxisScaleX = noValues / 7;
                break;
            case WEEKLY:
                periodType = context.getString(R.string.week);
                xAxisScaleX = noValues / 8;
                break;
            case MONTHLY:
                periodType = context.getString(R.string.month);
                xAxisScaleX = noValues / 14;
                break;
            case HOURS_AGGREGATE:
                periodType = context.getString(R.string.hours_aggregate);
                xAxisScaleX = 1f;
                break;
            case DAY_OF_WEEK_AGGREGATE:
                periodType = context.getString(R.string.day_of_week_aggregate);
                xAxisScaleX = 1f;
                break;
        }

        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        String caption = m_topic.getName() + " by " + periodType;
        chart.setDescription("");

        Preferences prefs = Preferences.getPreferences(context);

        // Applied only above 1, so 5 daily values (5 / 7 ≈ 0.71) keep the default zoom instead of
        // zooming out.
        if (xAxisScaleX > 1.0)
            chart.setScaleMinima(xAxisScaleX, 1f);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(true);
        // The two-second Y animation plays only when the user preference enables it.
        if (prefs.doChartAnimation())
            chart.animateY(2000);

        chart.setHighlightEnabled(false); // disables receiving selection events

        XAxis xLabels = chart.getXAxis();
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
        xLabels.setDrawGridLines(false);
        xLabels.setSpaceBetweenLabels(2);

        YAxis leftAxis = chart.getAxisLeft();
        // Left axis labels always use DecimalFormatter, whatever formatter the bar values use.
        leftAxis.setValueFormatter(new DecimalFormatter());
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.enableGridDashedLine(1.0f, 0.8f, 1.0f);

        YAxis rightAxis = chart.getAxisRight();
        // With the right axis disabled, bars and line share the left axis scale.
        rightAxis.setEnabled(false);

        Legend legend = chart.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setFormSize(9f);
        legend.setTextSize(11f);
        legend.setXEntrySpace(4f);

        // X labels come only from the bar series; line entries are placed by the same index
        // positions.
        List<String> xVals = barGraphData.getLabelsList();

        CombinedData combinedData = new CombinedData(xVals);

        BarData barData = createBarData(barGraphData, barTitle, valueFormatter, msrmt, chartDataType);

        // CombinedData holds one BarData and at most one LineData, each set through its own
        // setData overload.
        combinedData.setData(barData);
        if (lineGraphData != null) {
            LineData lineData = createLineData(lineGraphData, lineTitle, linevalueFormatter, msrmt, overlayDataType);
            combinedData.setData(lineData);
        }
        chart.setData(combinedData);
    }

    /**
     * Chooses how point values are printed. COUNT_TOTAL uses CountFormatter, the three PRICE types
     * use CurrencyFormatter, and every other type, including NONE and the QUANTITY types, gets a
     * DecimalFormatter.
     */
    private ValueFormatter createValueFormatter(ChartDataType chartDataType) {
        ValueFormatter valueFormatter = new DecimalFormatter();
        if (chartDataType == ChartDataType.COUNT_TOTAL) {
            valueFormatter = new CountFormatter();
        } else if (chartDataType == ChartDataType.QUANTITY_AVERAGE ||
                chartDataType == ChartDataType.QUANTITY_TOTAL ||
                chartDataType == ChartDataType.QUANTITY_MAX) {
            valueFormatter = new DecimalFormatter();
        } else if (chartDataType == ChartDataType.PRICE_AVERAGE ||
                chartDataType == ChartDataType.PRICE_TOTAL ||
                chartDataType == ChartDataType.PRICE_MAX) {
            valueFormatter = new CurrencyFormatter();
        }
        return valueFormatter;
    }

    private BarData createBarData(ChartDataCreator.GraphData graphData, String barTitle, ValueFormatter valueFormatter,
                               Measurement msrmt, ChartDataType chartDataType) {

        FragmentActivity context = getActivity();

        double[] values = graphData.getValues();

        List<BarEntry> yVals = new ArrayList<BarEntry>();

        // The loop index i is the x index, so bar i sits under label i of xVals.
        for (int i = 0; i < values.length; i++) {
            float yValue = (float) values[i];

            // Only QUANTITY_MAX values go through convertDurationQuantity, and only when a
            // measurement exists. All other values are cast straight from double to float.
            if (msrmt != null && chartDataType == ChartDataType.QUANTITY_MAX) {
                yValue = (float) ChartUtils.convertDurationQuantity(values[i], msrmt, context);
            }

            yVals.add(new BarEntry(yValue, i));
        }

        BarDataSet graphDataSet = new BarDataSet(yVals, barTitle);
        // 35 percent of each bar slot is left as gap between bars.
        graphDataSet.setBarSpacePercent(35f);
        int color = context.getResources().getColor(R.color.accentColor);
        graphDataSet.setColor(color);
        graphDataSet.setValueTextSize(10f);
        // The formatter only affects the value text drawn above each bar (setDrawValueAboveBar),
        // not the axis labels.
        graphDataSet.setValueFormatter(valueFormatter);

        BarData barData = new BarData();
        barData.addDataSet(graphDataSet);
        return barData;
    }

    private LineData createLineData(ChartDataCreator.GraphData graphData, String lineTitle, ValueFormatter valueFormatter,
                                    Measurement msrmt, ChartDataType chartDataType) {

        FragmentActivity context = getActivity();
        double[] aValues = graphData.getValues();
        List<Entry> vals = new ArrayList<Entry>();

        // Same index mapping as the bars, so point i lines up with bar i and label i.
        for (int i = 0; i < aValues.length; i++) {
            float value = (float) aValues[i];

            if (msrmt != null && chartDataType == ChartDataType.QUANTITY_MAX) {
                value = (float) ChartUtils.convertDurationQuantity(aValues[i], msrmt, context);
            }

            vals.add(new Entry(value, i));
        }

        // create the line dataset with its title
        LineDataSet lineDataSet = new LineDataSet(vals, lineTitle);

        // primaryDark is used for both line and circles so the overlay stands apart from the
        // accentColor bars.
        int color = context.getResources().getColor(R.color.primaryDark);

        lineDataSet.setColor(color);
        lineDataSet.setLineWidth(2.5f);
        lineDataSet.setCircleColor(color);
        lineDataSet.setCircleSize(5f);
        lineDataSet.setFillColor(Color.rgb(240, 238, 70));
        // Cubic drawing smooths the line between points but does not change the plotted values.
        lineDataSet.setDrawCubic(true);
        lineDataSet.setDrawValues(true);
        lineDataSet.setValueTextSize(10f);
        lineDataSet.setValueTextColor(Color.rgb(100, 100, 100));
        // Values on the line use the overlay's own formatter, which can differ from the bar
        // formatter, e.g. currency over counts.
        lineDataSet.setValueFormatter(valueFormatter);
        LineData lineData = new LineData();
        lineData.addDataSet(lineDataSet);

        return lineData;
    }
}
