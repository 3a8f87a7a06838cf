/*
 * Runs a BLE scan, then removes repeated candidates and ranks the rest, so callers get one ordered
 * list.
 */
package com.dradavia.coodiag.core.adapter

import android.content.Context
import com.dradavia.coodiag.platform.ble.BleScanner

/**
 * adapter 후보 스캔.
 */
class QdtAdapterScanner {

    private val bleScanner = BleScanner()

    /** 정렬+dedup. preferred 우선, RSSI 내림차순, 이름 오름차순. */
    private fun sortAndDeduplicate(list: List<AdapterCandidate>): List<AdapterCandidate> {
        val seen = mutableSetOf<String>()
        // Keeps the first candidate for each transport, address or USB name, and displayName key,
        // because add returns false on a repeat.
        val deduped = list.filter { c ->
            val key = "${c.transportType.name}_${c.address ?: c.usbDeviceName ?: ""}_${c.displayName}"
            seen.add(key)
        }
        // A missing RSSI counts as -999, so unmeasured candidates sort after measured ones that
        // share the same preference.
        return deduped.sortedWith(
            compareByDescending<AdapterCandidate> { it.isPreferred }
                .thenByDescending { it.rssi ?: -999 }
                .thenBy { it.originalName ?: it.displayName }
        )
    }

    /**
     * BLE 스캔 후 정렬+중복 제거한 후보 목록 반환.
     */
    suspend fun scanAll(context: Context): List<AdapterCandidate> {
        val all = mutableListOf<AdapterCandidate>()
        val btResult = bleScanner.scan(context)
        all.addAll(btResult)
        return sortAndDeduplicate(all)
    }
}
