/*
 * Converts between stored doubles and user text, treating a null measurement as a plain number.
 * Durations use h:mm:ss; other units use the app decimal format, and only forDisplay adds the
 * symbol.
 */
package com.torrino.eworldtech.whendidi.data;

import com.torrino.eworldtech.whendidi.utils.ConversionException;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;

/**
 * Converts quantities between storage and text; durations are stored in seconds and shown as h:mm:ss.
 */
public class MeasurementConverter {

	public static String forDisplay(Measurement measurement, double quantity) {
		if (measurement != null && measurement.isDuration()) {
			return forInput(measurement, quantity);
		}
		String symbol = (measurement == null || measurement.getSymbolText() == null) ? "" : " " + measurement.getSymbolText();
		return forInput(measurement, quantity) + symbol;
	}

	public static String forInput(Measurement measurement, double quantity) {
		if (measurement != null && measurement.isDuration()) {
			// Rounds to whole seconds, so 3725.4 gives "1:02:05". Hours do not wrap: 90000 gives
			// "25:00:00".
			long seconds = Math.round(quantity);
			return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
		}
		return ConversionUtils.getDecimalFormat().format(quantity);
	}

	public static double forStorage(Measurement measurement, String text) throws ConversionException {
		String value = text.trim();
		if (measurement != null && measurement.isDuration()) {
			// Accepts h:mm or h:mm:ss, with one- or two-digit parts that are not range-checked.
			// "1:02:05" gives 3725, and "0:90" gives 5400.
			if (!value.matches("\\d+:\\d{1,2}(:\\d{1,2})?")) {
				throw new ConversionException("Not a duration: " + text);
			}
			String[] parts = value.split(":");
			double seconds = Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60;
			return parts.length == 3 ? seconds + Long.parseLong(parts[2]) : seconds;
		}
		// Needs at least one digit, with an optional leading minus and any dots or commas;
		// localParseDouble decides what the separators mean.
		if (!value.matches("-?[\\d.,]*\\d[\\d.,]*")) {
			throw new ConversionException("Not a number: " + text);
		}
		return ConversionUtils.localParseDouble(value);
	}
}
