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

    /**
     * The system property qdt.server.base (e.g. a local test server, "http://127.0.0.1:8080/qdt/"),
     * when set, replaces QDT_BASE_URL at the start of the given URL; without it the URL stays.
     */
    public static String resolve(String url) {
        String base = System.getProperty("qdt.server.base");
        return base == null ? url : url.replace(QDT_BASE_URL, base);
    }
}
