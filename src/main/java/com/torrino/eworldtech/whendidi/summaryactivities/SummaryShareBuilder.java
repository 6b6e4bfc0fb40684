/*
 * Turns the summary from SummaryBuilder into two-column share rows, pairing each period name with
 * one of its lines, such as Today and Events: 3. The summary is rebuilt from the database on each
 * write.
 */
package com.torrino.eworldtech.whendidi.summaryactivities;

import android.content.Context;

import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.storage.WhenDidIDatabaseAdapter;
import com.torrino.eworldtech.whendidi.utils.ShareBuilder;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Shares a topic's summary, one row per period and figure.
 */
public class SummaryShareBuilder extends ShareBuilder {
	private final SummaryBuilder m_summaryBuilder;

	public SummaryShareBuilder(Context context, WhenDidIDatabaseAdapter dbAdapter, Topic topic) {
		super(context);
		m_summaryBuilder = new SummaryBuilder(context, dbAdapter, topic);
	}

	@Override
	protected void writeData(Writer writer, boolean useHtml) throws IOException {
		// m_useHeader and createRow come from ShareBuilder; the header row names the two columns.
		if (m_useHeader) {
			writer.write(createRow(useHtml, Arrays.asList("Period", "Summary")));
		}
		for (Map.Entry<String, List<String>> period : m_summaryBuilder.buildSummary().entrySet()) {
			for (String row : period.getValue()) {
				writer.write(createRow(useHtml, Arrays.asList(period.getKey(), row)));
			}
		}
	}
}
