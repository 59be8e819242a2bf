/*
 * Copies the model's historical records under its data lock, then serializes that copy as XML into
 * the model's private history file, with one record element per entry holding the flattened
 * component name, time and weight. Write errors are logged rather than thrown. Once the stream is
 * opened, it is closed whatever happens.
 */
package com.prilezo.marathi;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a snapshot of the model's history to its file on the model's executor, in the form
 * {@link LoadHistoryTask} reads.
 */
final class PersistHistoryTask implements Runnable {
    final ActivityChooserModel model;

    private PersistHistoryTask(ActivityChooserModel model) {
        this.model = model;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    PersistHistoryTask(ActivityChooserModel model, byte unused) {
        this(model);
    }

    @Override // java.lang.Runnable
    public final void run() {
        List<ActivityTimeWeight> records;
        // Copying under dataLock lets the slow file write run without holding the lock, while
        // other threads go on changing historicalRecords; the file shows the list as it stood
        // here.
        synchronized (model.dataLock) {
            records = new ArrayList<ActivityTimeWeight>(model.historicalRecords);
        }
        FileOutputStream output = null;
        try {
            // MODE_PRIVATE replaces any earlier file rather than appending, so each run writes the
            // whole history afresh.
            output = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(output, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, LoadHistoryTask.TAG_RECORDS);
            for (ActivityTimeWeight record : records) {
                serializer.startTag(null, LoadHistoryTask.TAG_RECORD);
                serializer.attribute(null, LoadHistoryTask.ATTRIBUTE_ACTIVITY, record.componentName.flattenToString());
                serializer.attribute(null, LoadHistoryTask.ATTRIBUTE_TIME, String.valueOf(record.time));
                serializer.attribute(null, LoadHistoryTask.ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, LoadHistoryTask.TAG_RECORD);
            }
            serializer.endTag(null, LoadHistoryTask.TAG_RECORDS);
            serializer.endDocument();
        } catch (IOException exception) {
            Log.e(ActivityChooserModel.LOG_TAG, "Error writing history file " + model.historyFileName, exception);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException exception) {
                }
            }
        }
    }
}
