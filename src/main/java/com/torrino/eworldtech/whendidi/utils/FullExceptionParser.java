package com.torrino.eworldtech.whendidi.utils;

import com.google.analytics.tracking.android.ExceptionParser;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports an uncaught exception with its thread and whole stack trace.
 */
public class FullExceptionParser implements ExceptionParser {

	@Override
	public String getDescription(String threadName, Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return "Thread: " + threadName + ", Exception: " + writer;
	}
}
