/*
 * Keeps the most recent scan batches, newest first, up to a fixed capacity, plus the connection
 * info from the latest push. entries flattens every stored batch, sorts it by BSSID then level,
 * and walks the sorted list. It emits one ScanEntry per BSSID, whose level is the integer mean of
 * that BSSID's levels across batches. Each entry keeps the last ScanResult of its group, which
 * after sorting is the one with the highest level.
 */
package com.pelberen.sdk.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import org.apache.commons.lang3.builder.CompareToBuilder;

public class ScanHistory {

    /**
     * The newest batch is at the head and the oldest at the tail.
     */
    private final Deque<List<ScanResult>> history = new ArrayDeque<>();
    private final int capacity;
    private WifiInfo connection = null;

    public ScanHistory(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Java integer division truncates toward zero: levels -50 and -53 give sum -103 and count 2,
     * so the level is -51.
     */
    private ScanEntry averageEntry(ScanResult scanResult, int sum, int count) {
        if (isRounding()) {
            return new ScanEntry(scanResult, sum / count);
        } else {
            int offset = 0;
            return new ScanEntry(scanResult, (sum + offset) / count);
        }
    }

    private boolean isRounding() {
        return false;
    }


    private List<ScanResult> collectScans(){
        List<ScanResult> all = new ArrayList<>();

        // Copies every batch into one list in deque order, newest first, before sorting regroups
        // it.
        org.apache.commons.collections4.IterableUtils.forEach(history, new ScanCollector(all));
        Collections.sort(all, new ScanComparator());

        return all;
    }

    public void push(List<ScanResult> scanResult, WifiInfo connection) {
        int cap = capacity();

        // Drops batches from the tail until there is room, so with capacity 3 a fourth push evicts
        // the oldest batch.
        while (history.size() >= cap) {
            history.pollLast();
        }

        history.addFirst(scanResult);
        // Only the latest connection is kept; each push replaces the previous one.
        this.connection = connection;
    }

    public int capacity() {
        return capacity;
    }

    public List<ScanEntry> entries() {
        List<ScanEntry> entries = new ArrayList<>();
        List<ScanResult> combinedHistory = collectScans();

        int sum = 0;
        int count = 0;
        ScanResult last = null;

        for (ScanResult scanResult : combinedHistory) {
            // Because the list is sorted by BSSID, a change of BSSID closes the previous group,
            // and sum and count restart for the next one.
            if (last != null && !scanResult.BSSID.equals(last.BSSID)) {
                entries.add(averageEntry(last, sum, count));
                sum = 0;
                count = 0;
            }

            count++;
            sum += scanResult.level;
            last = scanResult;
        }

        // Adds the final group, which the loop never closes; an empty history yields an empty
        // list.
        if (last != null) {
            entries.add(averageEntry(last, sum, count));
        }

        return entries;
    }

    public WifiInfo connectionInfo() {
        return connection;
    }

    private static class ScanComparator implements Comparator<ScanResult> {
        @Override
        public int compare(ScanResult scan1, ScanResult scan2) {
            // Orders by BSSID first so that equal BSSIDs are adjacent for grouping, then by
            // ascending level.
            return new CompareToBuilder().
                    append(scan1.BSSID, scan2.BSSID).
                    append(scan1.level, scan2.level).toComparison();
        }
    }

    private class ScanCollector implements org.apache.commons.collections4.Closure<List<ScanResult>> {

        private final List<ScanResult> target;

        @Override
        public void execute(List<ScanResult> scanResults) {
            target.addAll(scanResults);
        }

        private ScanCollector(List<ScanResult> target) {
            this.target = target;
        }
    }
}
