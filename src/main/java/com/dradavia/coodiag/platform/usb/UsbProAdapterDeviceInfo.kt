/*
 * Describes an attached USB adapter and builds a readable label from the names and ids it reports.
 */
package com.dradavia.coodiag.platform.usb

data class UsbProAdapterDeviceInfo(
    val deviceName: String,
    val vendorId: Int,
    val productId: Int,
    val manufacturerName: String?,
    val productName: String?,
    val serialNumber: String?,
    val interfaceCount: Int
) {
    val displayName: String
        get() {
            val rawProduct = productName?.takeIf { it.isNotBlank() }
            val rawManufacturer = manufacturerName?.takeIf { it.isNotBlank() }

            // Blank names count as missing. For example, a null manufacturer with a blank product
            // gives "USB Pro Adapter". When both names are present they are joined with a space,
            // manufacturer first.
            val label = when {
                rawManufacturer != null && rawProduct != null -> "$rawManufacturer $rawProduct"
                rawProduct != null -> rawProduct
                rawManufacturer != null -> rawManufacturer
                else -> "USB Pro Adapter"
            }

            // The vendor and product ids follow in parentheses, each formatted by toHex4 and
            // joined by a colon.
            return "$label (${UsbProAdapterModelsKt.toHex4(vendorId)}:${UsbProAdapterModelsKt.toHex4(productId)})"
        }
}
