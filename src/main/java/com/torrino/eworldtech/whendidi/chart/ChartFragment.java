package com.torrino.eworldtech.whendidi.chart;

import android.support.v4.app.Fragment;

import com.torrino.eworldtech.whendidi.data.Measurement;
import com.torrino.eworldtech.whendidi.prefs.Preferences;

/**
 * Base of the chart fragments.
 */
public abstract class ChartFragment extends Fragment {

    /** The label plus the measurement's symbol, or the duration unit, in brackets; the label alone without a measurement. */
    String deriveTitle(Measurement msrmt, String label) {
        if (msrmt == null) {
            return label;
        }
        String unit = msrmt.isDuration() ? Preferences.getPreferences(getActivity()).getDurationConversion().toString()
                : msrmt.getSymbolText();
        return label + " (" + unit + ")";
    }
}
