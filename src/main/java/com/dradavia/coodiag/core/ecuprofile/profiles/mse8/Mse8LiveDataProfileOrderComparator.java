/*
 * Orders LiveDataPid items by the index a supplied map gives their "01"-prefixed, upper-cased PID;
 * a PID with no entry gets Integer.MAX_VALUE and so sorts after every mapped one.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse8;

import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import unnamed.ComparisonUtils;

public final class Mse8LiveDataProfileOrderComparator<T> implements Comparator {
    public Mse8LiveDataProfileOrderComparator(Map map) {
        this.orderMap = map;
    }

    final Map orderMap;

    @Override
    public final int compare(Object obj, Object obj2) {
        LiveDataPid liveDataPid = (LiveDataPid) obj;
        // With the MSE8 map, PID "0d" looks up "010D" and gets 8; the prefix must match how the
        // map keys were built.
        Object item = this.orderMap.get("01" + liveDataPid.getPid().toUpperCase(Locale.ROOT));
        Integer integer = (Integer) item;
        int firstOrder = integer != null ? integer.intValue() : Integer.MAX_VALUE;
        LiveDataPid liveDataPid2 = (LiveDataPid) obj2;
        Object item2 = this.orderMap.get("01" + liveDataPid2.getPid().toUpperCase(Locale.ROOT));
        Integer integer2 = (Integer) item2;
        return ComparisonUtils.compareInts(Integer.valueOf(firstOrder), Integer.valueOf(integer2 != null ? integer2.intValue() : Integer.MAX_VALUE));
    }
}
