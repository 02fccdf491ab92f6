/*
 * Stand-in for the class of the same name in MPAndroidChart (com.github.PhilJay:MPAndroidChart),
 * which the build does not take from a registry. Only the members the app calls, drawing the data simply.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

/** Data of a radar chart. */
public class RadarData extends ChartData<IRadarDataSet> {
    public RadarData(List<IRadarDataSet> dataSets) {
        super(dataSets);
    }

    /** The largest number of entries of one data set: the number of spokes. */
    public int getMaxEntryCount() {
        int max = 0;
        for (IRadarDataSet set : mDataSets) {
            max = Math.max(max, set.getEntryCount());
        }
        return max;
    }
}
