package com.dradavia.coodiag.core.network;

/**
 * Fixed server endpoints. Each URL is written out in full, so changing QDT_BASE_URL does not move
 * the others.
 */
public final class QdtServerConfig {
    public static final int $stable = 0;
    public static final QdtServerConfig INSTANCE = new QdtServerConfig();
    public static final String QDT_BASE_URL = "https://www.vendor.example/qdt/";
    public static final String APK_PUBLIC_URL = "https://www.vendor.example/qdt/apk/app-release.apk";
    public static final String APK_UPDATE_URL = "https://www.vendor.example/qdt/api/app-update.php";
    public static final String DIAGNOSTIC_LOG_UPLOAD_URL = "https://www.vendor.example/qdt/api/upload.php";

    private QdtServerConfig() {
    }
}
