/*
 * Names, saves and shares PDF reports on Android. savePdfToDownloads creates a MediaStore
 * Downloads entry named by buildReportFileName and copies an existing PDF file into it. sharePdf
 * exposes a file through FileProvider and opens a send chooser. Checked exceptions during saving
 * are rethrown unchanged through sneakyThrow.
 */
package com.dradavia.coodiag.core.report;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.ListUtils;
import unnamed.StringConcatUtils;

public final class ReportFileManager {
    public static final int $stable = 0;
    public static final ReportFileManager INSTANCE = new ReportFileManager();

    private ReportFileManager() {
    }

    public final String buildReportFileName() {
        // The pattern has minute resolution, so two reports saved within the same minute get the
        // same display name. Locale.US keeps the digits ASCII.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(new Date());
        return StringConcatUtils.concat("QDT_REPORT_", timestamp, ".pdf");
    }

    public final Uri savePdfToDownloads(Context context, File source) {
        try {
            ContentResolver resolver = context.getContentResolver();
            String fileName = buildReportFileName();
            ContentValues contentValues = new ContentValues();
            // These keys are the MediaStore column names for display name, MIME type and relative
            // path. The Downloads collection they target is available from API 29.
            contentValues.put("_display_name", fileName);
            contentValues.put("mime_type", "application/pdf");
            contentValues.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            // A null insert result means no entry was created, and null is returned to the caller.
            if (uri == null) {
                return null;
            }
            OutputStream it = resolver.openOutputStream(uri);
            // When the resolver gives no stream, the entry's uri is returned without anything
            // copied into it.
            if (it != null) {
                // try-with-resources closes both streams, even when the copy throws.
                try (OutputStream output = it; FileInputStream input = new FileInputStream(source)) {
                    ListUtils.copyStream(input, output);
                }
            }
            return uri;
        } catch (Throwable thrown) {
            // Any failure, including an IOException from the copy, propagates as the original
            // Throwable.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * FileProvider.getUriForFile throws IllegalArgumentException when the canonical path cannot be
     * resolved or no configured root contains the file.
     */
    public final void sharePdf(Context context, File file) {
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // fails.
        String authority = context.getPackageName() + ".provider";
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("application/pdf");
        shareIntent.putExtra("android.intent.extra.STREAM", uri);
        // Flag value 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the
        // content uri.
        shareIntent.addFlags(1);
        context.startActivity(Intent.createChooser(shareIntent, "QDT Report senden"));
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime. The RuntimeException return
        // type only lets callers write "throw sneakyThrow(...)"; the method never returns.
        throw (T) thrown;
    }
}
