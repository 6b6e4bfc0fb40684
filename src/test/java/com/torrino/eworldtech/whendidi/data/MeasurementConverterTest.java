/*
 * Checks the conversion of measurement values between stored doubles and text, in both directions.
 * Plain numbers get the measurement's symbol for display but not for input, and a null measurement
 * gives the bare number. A duration measurement shows stored seconds as h:mm:ss and parses clock
 * text back into seconds. Text that fits neither form throws ConversionException.
 */
package com.torrino.eworldtech.whendidi.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrino.eworldtech.whendidi.utils.ConversionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MeasurementConverter: numbers keep their symbol, durations are seconds shown as h:mm:ss. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementConverterTest {

	@Test
	public void numbersAndDurations() throws ConversionException {
		Measurement km = measurement("km", false);
		assertEquals("2.5 km", MeasurementConverter.forDisplay(km, 2.5));
		assertEquals("2.5", MeasurementConverter.forInput(km, 2.5));
		assertEquals("3", MeasurementConverter.forDisplay(null, 3));
		// Surrounding spaces are accepted when parsing, so " 2.5 " is stored as 2.5.
		assertEquals(2.5, MeasurementConverter.forStorage(km, " 2.5 "), 0);

		Measurement duration = measurement("h:mm:ss", true);
		// 3725 seconds is 1 hour (3600), 2 minutes (120) and 5 seconds, which gives 1:02:05.
		assertEquals("1:02:05", MeasurementConverter.forDisplay(duration, 3725));
		assertEquals("0:00:45", MeasurementConverter.forInput(duration, 45));
		assertEquals(3725, MeasurementConverter.forStorage(duration, "1:02:05"), 0);
		// Two parts are read as hours and minutes: 1*3600 + 30*60 = 5400 seconds.
		assertEquals(5400, MeasurementConverter.forStorage(duration, "1:30"), 0);

		assertThrows(km, "abc");
		assertThrows(duration, "abc");
		assertThrows(duration, "1:xx");
		// A bare number without a colon is refused for a duration measurement.
		assertThrows(duration, "90");
	}

	private static Measurement measurement(String symbol, boolean duration) {
		Measurement measurement = new Measurement();
		measurement.setSymbolText(symbol);
		measurement.setDuration(duration);
		return measurement;
	}

	/**
	 * Fails the test when forStorage returns normally instead of throwing ConversionException.
	 */
	private static void assertThrows(Measurement measurement, String text) {
		try {
			MeasurementConverter.forStorage(measurement, text);
			fail("accepted " + text);
		} catch (ConversionException expected) {
		}
	}
}
