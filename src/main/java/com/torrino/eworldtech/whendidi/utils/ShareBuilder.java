package com.torrino.eworldtech.whendidi.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.exception.MissingPermissionException;
import com.torrino.eworldtech.whendidi.prefs.Preferences;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.List;

/**
 * Writes shared data as HTML table rows or CSV lines, following the share preferences, and sends
 * it with a chooser.
 */
public abstract class ShareBuilder {

    protected Context m_context;
    protected boolean m_useHeader;
    private final boolean m_useNotes;
    private final int m_maxEvents;

    public ShareBuilder(Context context) {
        m_context = context;
        Preferences prefs = ApplicationUtils.getPreferences(context);
        m_useHeader = prefs.doCreateHeaders();
        m_useNotes = prefs.doShareNotes();
        String amount = prefs.getShareEventsAmount();
        m_maxEvents = "all".equals(amount) ? Integer.MAX_VALUE : Integer.parseInt(amount);
    }

    /** Writes every row; HTML rows go inside a table the caller opens and closes. */
    protected abstract void writeData(Writer writer, boolean useHtml) throws IOException;

    public int getMaxEvents() {
        return m_maxEvents;
    }

    public boolean useNotes() {
        return m_useNotes;
    }

    /** One HTML table row (cells escaped) or one CSV line; CSV cells must already be quoted where needed. */
    public String createRow(boolean useHtml, List<String> cols) {
        StringBuilder row = new StringBuilder(useHtml ? "<tr>" : "");
        for (int i = 0; i < cols.size(); i++) {
            if (useHtml) {
                row.append("<td>").append(TextUtils.htmlEncode(cols.get(i))).append("</td>");
            } else {
                row.append(i > 0 ? "," : "").append(cols.get(i));
            }
        }
        return row.append(useHtml ? "</tr>\n" : "\n").toString();
    }

    /** Whether the share date format puts commas in a date, which CSV then has to quote. */
    public boolean doDatesContainCommas() {
        return ConversionUtils.formatDate(new Date()).contains(",");
    }

    public String formatDateForCSV(String date) {
        return "\"" + date + "\"";
    }

    public String formatNoteForCSV(String note) {
        return "\"" + note.replace("\"", "\"\"") + "\"";
    }

    /**
     * With the attachment preference the data goes as a CSV file on external storage, which needs
     * the storage permission; otherwise as an HTML table in the text.
     */
    public static void callShareIntent(Activity activity, ShareBuilder builder, String subject, Topic topic) throws MissingPermissionException {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            if (ApplicationUtils.getPreferences(activity).doAttachment()) {
                String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                if (ApplicationUtils.isPermissionRequired(activity, permission)) {
                    throw new MissingPermissionException(permission);
                }
                File dir = new File(Environment.getExternalStorageDirectory(), "WhenDidI");
                dir.mkdirs();
                String name = topic == null ? "events" : topic.getName().replaceAll("\\W", "_");
                File file = new File(dir, name + ".csv");
                Writer writer = new FileWriter(file);
                builder.writeData(writer, false);
                writer.close();
                intent.setType("text/csv");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                StringWriter writer = new StringWriter();
                writer.write("<table>\n");
                builder.writeData(writer, true);
                writer.write("</table>");
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_TEXT, writer.toString());
            }
        } catch (IOException e) {
            Logger.logError("Failed writing share data", e);
            return;
        }
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
