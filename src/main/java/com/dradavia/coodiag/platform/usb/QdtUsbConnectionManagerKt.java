/*
 * Intent action name shared by every USB permission request in this package.
 */
package com.dradavia.coodiag.platform.usb;

public final class QdtUsbConnectionManagerKt {
    public static final String ACTION_QDT_USB_PERMISSION = "com.dradavia.coodiag.USB_PERMISSION";
}
