/*
 * Orders candidate activities by their share history, giving recent use more weight.
 */
package com.prilezo.marathi;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ScoreReorderer implements ActivitySorter {
    final ActivityChooserModel registry;
    private final Map scores;

    private ScoreReorderer(ActivityChooserModel model) {
        this.registry = model;
        this.scores = new HashMap();
    }

    ScoreReorderer(ActivityChooserModel model, byte b) {
        this(model);
    }

    @Override
    public final void sort(List currentActivities, List historicalRecords) {
        // Current activities are keyed by package name, and their weights reset to 0. If two share
        // a package, only the later one receives history weight.
        Map map = this.scores;
        map.clear();
        int currentCount = currentActivities.size();
        for (int i = 0; i < currentCount; i++) {
            WeightedResolveInfo currentActivity = (WeightedResolveInfo) currentActivities.get(i);
            currentActivity.weight = 0.0f;
            map.put(currentActivity.resolveInfo.activityInfo.packageName, currentActivity);
        }
        // Records are read newest-last, from the end back. Each matching record adds its weight
        // times a decay factor, which shrinks by 0.95 only on a match. For example, records A, B,
        // A (each weight 1) give A 1 + 0.9025 = 1.9025 and B 0.95. Unknown packages are skipped
        // without decay.
        int lastShareIndex = historicalRecords.size() - 1;
        float nextRecordWeight = 1.0f;
        while (lastShareIndex >= 0) {
            ActivityTimeWeight historicalRecord = (ActivityTimeWeight) historicalRecords.get(lastShareIndex);
            WeightedResolveInfo resultWeightedResolveInfo = (WeightedResolveInfo) map.get(historicalRecord.componentName.getPackageName());
            if (resultWeightedResolveInfo != null) {
                resultWeightedResolveInfo.weight = (historicalRecord.weight * nextRecordWeight) + resultWeightedResolveInfo.weight;
                nextRecordWeight *= 0.95f;
            }
            lastShareIndex--;
        }
        // Final order comes from WeightedResolveInfo's natural ordering.
        Collections.sort(currentActivities);
    }
}
