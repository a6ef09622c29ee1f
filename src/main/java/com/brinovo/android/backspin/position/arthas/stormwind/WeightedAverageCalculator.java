/*
 * Smooths a stream of positions by blending each new one with recent results. Entries are weighted
 * by list index and by time elapsed since the oldest kept entry. Each call trims the history,
 * averages, then stores its own result, so later calls average earlier outputs rather than raw
 * inputs.
 */
package com.brinovo.android.backspin.position.arthas.stormwind;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the actual implementation of the weighted average.
 *
 * The configurable parameter historySize defines how many of the latest positions
 * will be used for a calculation.
 */
public final class WeightedAverageCalculator {

    private List<TimedPosition> history = new ArrayList<>();
    private int historySize;

    public WeightedAverageCalculator(int historySize) {
        this.historySize = historySize;
    }

    public final LatLng calculate(LatLng latLng) {
        // Trimming happens before averaging, so up to historySize stored results plus the new
        // input are blended; a size lowered by setHistorySize applies on the next call.
        while (history.size() > historySize) {
            history.remove(0);
        }

        Logger.Position.d("calculate weighted average over " + history.size() + " positions");

        double latSum = 0;
        double lngSum = 0;
        double weightSum = 0;
        long timeStart;
        if (history.size() == 0) {
            timeStart = System.currentTimeMillis();
        } else {
            timeStart = history.get(0).getTimestamp();
        }
        // Index history.size() stands for the new input, which gets the largest power weight,
        // 1.5^size; lower indexes are older entries.
        for (int i = history.size(); i >= 0; i--) {
            TimedPosition previousLatLng;
            if (i == history.size()) {
                previousLatLng = new TimedPosition(latLng);
            } else {
                previousLatLng = history.get(i);
            }
            long timeDiff = DateUtil.getTimeSpanBetweenTimestamps(timeStart, previousLatLng.getTimestamp());
            // The +1 keeps a zero time span from zeroing an entry's weight.
            timeDiff += 1;

            double weight = Math.pow(1.5, i);
            weight *= timeDiff;
            latSum += previousLatLng.getPosition().getLatitude() * weight;
            lngSum += previousLatLng.getPosition().getLongitude() * weight;
            weightSum += weight;
        }
        LatLng result = new LatLng(latSum / weightSum, lngSum / weightSum);

        history.add(new TimedPosition(result));
        return result;
    }

    public final void setHistorySize(int historySize) {
        this.historySize = historySize;
    }

}
