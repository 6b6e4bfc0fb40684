package com.torrino.eworldtech.whendidi.utils;

/**
 * Text could not be read as a value of the measurement.
 */
public class ConversionException extends Exception {
	public ConversionException(String message) {
		super(message);
	}
}
