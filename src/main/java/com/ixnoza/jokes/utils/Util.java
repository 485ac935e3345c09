package com.ixnoza.jokes.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The cached category response, sharing, the clipboard and downloads.
 */
public class Util {
    private static final String CATEGORY_RESPONSE = "category_response";
    private Context context;

    public Util(Context context) {
        this.context = context;
    }

    /**
     * Returns "" when no category response was cached yet.
     */
    public String getCategoryResponse() {
        return AndroidHelper.getSharedPreferenceString(context, CATEGORY_RESPONSE);
    }

    public void setCategoryResponse(String response) {
        setData(CATEGORY_RESPONSE, response);
    }

    public void setData(String key, String value) {
        AndroidHelper.addSharedPreference(context, key, value);
    }

    public static boolean isNetworkAvailable(Context context) {
        return AndroidHelper.isNetworkAvailable(context);
    }

    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("joke", text));
    }

    public static void shareText(Context context, String text) {
        context.startActivity(Intent.createChooser(textIntent(text), "Share via"));
    }

    public static void shareTextOnWhatsapp(Context context, String text) {
        Intent intent = textIntent(text);
        intent.setPackage("com.whatsapp");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            AndroidHelper.openToast(context, "Whatsapp have not been installed.");
        }
    }

    private static Intent textIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Queues the file at url for DownloadManager, into the public Downloads folder, and returns the
     * download id that ACTION_DOWNLOAD_COMPLETE reports.
     */
    public static long downloadData(String url, Context context) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager.enqueue(request);
    }
}
