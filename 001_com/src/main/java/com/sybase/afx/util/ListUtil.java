package com.sybase.afx.util;

import java.util.List;

public abstract class ListUtil {

    /**
     * Adds the items of from at indices start up to but not including finish, stopping at the end
     * of from.
     */
    public static <T> void addSlice(List<T> to, List<T> from, int start, int finish) {
        int n = from.size();
        // Empty when start is at or past finish or past the end of from.
        for (int i = start; i < n && i < finish; i++) {
            to.add(from.get(i));
        }
    }

    /**
     * Skips skip items of from and adds at most take of the rest.
     */
    public static <T> void addAll(List<T> to, List<T> from, int skip, int take) {
        // Skip 2 and take 3 from four items adds the items at indices 2 and 3.
        addSlice(to, from, skip, skip + take);
    }
}
