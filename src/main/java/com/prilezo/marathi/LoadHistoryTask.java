/*
 * Parses the activity, time and weight of each historical-record element into a list. Then, under
 * the model's dataLock, it puts those records in front of the model's historicalRecords and prunes
 * them. Sorting is posted to the model's handler afterwards, outside the lock. A missing file ends
 * the task quietly. A parse or read error is logged and leaves the model's records as they were,
 * because merging happens only after the whole file has been read.
 */
package com.prilezo.marathi;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Reads the model's history file on the model's executor. The file's records come before the ones
 * added since the model was made; a record already present is kept once.
 */
final class LoadHistoryTask implements Runnable {
    static final String TAG_RECORDS = "historical-records";
    static final String TAG_RECORD = "historical-record";
    static final String ATTRIBUTE_ACTIVITY = "activity";
    static final String ATTRIBUTE_TIME = "time";
    static final String ATTRIBUTE_WEIGHT = "weight";

    final ActivityChooserModel model;

    private LoadHistoryTask(ActivityChooserModel model) {
        this.model = model;
    }

    /**
     * The byte argument is ignored and only gives this constructor a separate signature.
     */
    LoadHistoryTask(ActivityChooserModel model, byte unused) {
        this(model);
    }

    @Override // java.lang.Runnable
    public final void run() {
        FileInputStream input;
        try {
            input = model.context.openFileInput(model.historyFileName);
        } catch (FileNotFoundException exception) {
            // No history has been written yet.
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, null);
            List<ActivityTimeWeight> readRecords = new ArrayList<ActivityTimeWeight>();
            // Other tags, historical-records included, are passed over, and only record start tags
            // yield entries.
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && TAG_RECORD.equals(parser.getName())) {
                    readRecords.add(new ActivityTimeWeight(parser.getAttributeValue(null, ATTRIBUTE_ACTIVITY),
                            Long.parseLong(parser.getAttributeValue(null, ATTRIBUTE_TIME)),
                            Float.parseFloat(parser.getAttributeValue(null, ATTRIBUTE_WEIGHT))));
                }
            }
            synchronized (model.dataLock) {
                // Example: file records [A, B] and in-memory [B, C] merge to [A, B, C]. B keeps
                // its file position because a LinkedHashSet keeps first-insertion order and drops
                // later equal records.
                LinkedHashSet merged = new LinkedHashSet(readRecords);
                merged.addAll(model.historicalRecords);
                model.historicalRecords.clear();
                model.historicalRecords.addAll(merged);
                model.pruneHistory();
            }
            // Posted rather than called here, so sorting runs on the handler's thread after the
            // lock has been released.
            model.handler.post(new Runnable() {
                @Override
                public void run() {
                    model.sortActivitiesIfNeeded();
                }
            });
        } catch (XmlPullParserException exception) {
            Log.e(ActivityChooserModel.LOG_TAG, "Error reading history file " + model.historyFileName, exception);
        } catch (IOException exception) {
            Log.e(ActivityChooserModel.LOG_TAG, "Error reading history file " + model.historyFileName, exception);
        } finally {
            // The stream is closed whether parsing succeeded or failed, and a failure to close is
            // ignored.
            try {
                input.close();
            } catch (IOException exception) {
            }
        }
    }
}
