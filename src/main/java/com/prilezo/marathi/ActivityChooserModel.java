/*
 * Keeps one shared model per history file name, holding the activities that match an intent and a
 * capped list of weighted past choices, and reorders the activities through the sorter.
 * getInstance creates or reuses the model and queues a history load on a single background thread.
 * chooseActivity and setDefaultActivity each append a record, which trims the list, queues a save
 * on that same thread and re-sorts. The lists are guarded by dataLock, and getInstance must have
 * queued a load before any record is added.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Keeps the activities that can handle an intent together with a weighted
 * history of earlier choices, which is read from and written to a file.
 */
class ActivityChooserModel
    extends DataSetObservable
{
    private static final Object INSTANCE_LOCK;
    /**
     * Maps the history file name as passed to getInstance, before any .xml suffix is added, to its
     * one shared model.
     */
    private static final Map sModels;
    /**
     * Single background thread, so queued history loads and saves run one at a time in the order
     * they were submitted.
     */
    private static final Executor sExecutor;
    private Intent intent;
    private ChooserPolicy policy;
    final Context context;
    /**
     * Guards the activity list, the record list and the history flags; addHistoricalRecord enters
     * it again while already holding it, which Java's reentrant monitors allow.
     */
    final Object dataLock = new Object();
    /**
     * WeightedResolveInfo entries for the current intent, in the order the sorter leaves them;
     * index 0 is what getDefaultActivity returns.
     */
    private final List activities = new ArrayList();
    /**
     * ActivityTimeWeight records, oldest first, since new ones are appended and pruning removes
     * from the front.
     */
    final List historicalRecords = new ArrayList();
    final String historyFileName;
    private ActivitySorter sorter;
    private int historySize;
    private boolean canReadHistory;
    /**
     * historyRead turns true once getInstance queues a load, and it must be true before a record
     * is added; historyChanged marks records not yet queued for saving.
     */
    private boolean historyRead;
    boolean historyChanged;
    static final String LOG_TAG;
    final Handler handler;

    static 
    {
        LOG_TAG = ActivityChooserModel.class.getSimpleName();
        INSTANCE_LOCK = new Object();
        sModels = new HashMap();
        sExecutor = Executors.newSingleThreadExecutor();
    }

    public static ActivityChooserModel getInstance(Context context, String historyFileName)
    {
        ActivityChooserModel activitychoosermodel;
        synchronized(INSTANCE_LOCK)
        {
            activitychoosermodel = (ActivityChooserModel)sModels.get(historyFileName);
            // Later calls with the same name return the existing model, and the Context passed
            // then is ignored.
            if(activitychoosermodel == null)
            {
                activitychoosermodel = new ActivityChooserModel(context, historyFileName);
                sModels.put(historyFileName, activitychoosermodel);
            }
            synchronized(activitychoosermodel.dataLock)
            {
                // Start loading the history once, in the background
                if(activitychoosermodel.canReadHistory && activitychoosermodel.historyChanged)
                {
                    activitychoosermodel.canReadHistory = false;
                    activitychoosermodel.historyRead = true;
                    if(!TextUtils.isEmpty(activitychoosermodel.historyFileName))
                        sExecutor.execute(new LoadHistoryTask(activitychoosermodel, (byte)0));
                }
            }
        }
        return activitychoosermodel;
    }

    private ActivityChooserModel(Context context, String historyFileName)
    {
        sorter = new ScoreReorderer(this, (byte)0);
        historySize = 50;
        canReadHistory = true;
        historyRead = false;
        historyChanged = true;
        // The Handler binds to the looper of the thread running the constructor, so the first
        // getInstance call for a name must come from a thread that has a looper.
        handler = new Handler();
        this.context = context.getApplicationContext();
        // Appends .xml when missing: "share_history" becomes "share_history.xml", while "h.xml"
        // stays as it is and a null or empty name is kept unchanged.
        if(!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml"))
            this.historyFileName = (new StringBuilder()).append(historyFileName).append(".xml").toString();
        else
            this.historyFileName = historyFileName;
    }

    /**
     * Appends a record, trims history to historySize, queues a save when anything changed, then
     * re-sorts the activities, all while holding dataLock.
     */
    private boolean addHistoricalRecord(ActivityTimeWeight activitytimeweight)
    {
        boolean flag;
        synchronized(dataLock)
        {
            flag = historicalRecords.add(activitytimeweight);
            if(flag)
            {
                historyChanged = true;
                pruneHistory();
                synchronized(dataLock)
                {
                    // Throws IllegalStateException when getInstance never queued a load for this
                    // model.
                    if(!historyRead)
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    if(historyChanged)
                    {
                        historyChanged = false;
                        canReadHistory = true;
                        if(!TextUtils.isEmpty(historyFileName))
                            sExecutor.execute(new PersistHistoryTask(this, (byte)0));
                    }
                }
                sortActivitiesIfNeeded();
            }
        }
        return flag;
    }

    final void sortActivitiesIfNeeded()
    {
        synchronized(dataLock)
        {
            if(sorter != null && !activities.isEmpty())
            {
                // The sorter gets a read-only view of the records, so it can reorder activities
                // but cannot change the history.
                sorter.sort(activities, Collections.unmodifiableList(historicalRecords));
                notifyChanged();
            }
        }
    }

    final void pruneHistory()
    {
        List list = historicalRecords;
        // Example: 53 records with historySize 50 gives 3, and the loop removes index 0 three
        // times, dropping the three oldest records.
        int i = list.size() - historySize;
        if(i <= 0)
            return;
        historyChanged = true;
        for(int j = 0; j < i; j++)
        {
            list.remove(0);
        }
    }

    public final int getActivityCount()
    {
        synchronized(dataLock)
        {
            return activities.size();
        }
    }

    /**
     * Matches by reference, so a ResolveInfo that is equal in content but a different object gives
     * -1, as does an empty list.
     */
    public final int getActivityIndex(ResolveInfo resolveinfo)
    {
        List list = activities;
        int i = list.size();
        for(int j = 0; j < i; j++)
        {
            WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo)list.get(j);
            if(weightedresolveinfo.resolveInfo == resolveinfo)
                return j;
        }

        return -1;
    }

    public final ResolveInfo getActivity(int i)
    {
        synchronized(dataLock)
        {
            return ((WeightedResolveInfo)activities.get(i)).resolveInfo;
        }
    }

    public final void setIntent(Intent intent1)
    {
        synchronized(dataLock)
        {
            if(intent != intent1)
            {
                intent = intent1;
                activities.clear();
                if(intent != null)
                {
                    List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
                    int j = list.size();
                    for(int i = 0; i < j; i++)
                    {
                        ResolveInfo resolveinfo = list.get(i);
                        activities.add(new WeightedResolveInfo(this, resolveinfo));
                    }
                    sortActivitiesIfNeeded();
                } else
                {
                    // A null intent leaves the list empty and still notifies observers, since
                    // sortActivitiesIfNeeded skips an empty list.
                    notifyChanged();
                }
            }
        }
    }

    public final void setChooserPolicy(ChooserPolicy chooserpolicy)
    {
        policy = chooserpolicy;
    }

    public final Intent chooseActivity(int i)
    {
        WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo)activities.get(i);
        ComponentName componentname = new ComponentName(weightedresolveinfo.resolveInfo.activityInfo.packageName, weightedresolveinfo.resolveInfo.activityInfo.name);
        Intent intent1 = new Intent(intent);
        intent1.setComponent(componentname);
        if(policy != null)
        {
            new Intent(intent1);
            // When the policy reports the choice as handled, null is returned and nothing is added
            // to the history.
            if(policy.isChoiceHandled())
                return null;
        }
        addHistoricalRecord(new ActivityTimeWeight(componentname, System.currentTimeMillis(), 1.0F));
        return intent1;
    }

    public final ResolveInfo getDefaultActivity()
    {
        synchronized(dataLock)
        {
            if(!activities.isEmpty())
                return ((WeightedResolveInfo)activities.get(0)).resolveInfo;
            return null;
        }
    }

    /**
     * Example: a first entry of weight 3.0 and a chosen entry of weight 1.0 give a record of 3.0 -
     * 1.0 + 5 = 7.0; the resulting order depends on the sorter.
     */
    public final void setDefaultActivity(int i)
    {
        WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo)activities.get(i);
        WeightedResolveInfo weightedresolveinfo1 = (WeightedResolveInfo)activities.get(0);
        // Give the chosen activity more weight than the current first one
        float f = weightedresolveinfo1 != null ? weightedresolveinfo1.weight - weightedresolveinfo.weight + 5F : 1.0F;
        ComponentName componentname = new ComponentName(weightedresolveinfo.resolveInfo.activityInfo.packageName, weightedresolveinfo.resolveInfo.activityInfo.name);
        addHistoricalRecord(new ActivityTimeWeight(componentname, System.currentTimeMillis(), f));
    }
}
