package com.prideria.keyboard.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentManager;

/**
 * Store, share and mail intents of the settings screen, and the rate prompt shown on leaving it.
 */
public class AppUtils {

    private static final String PREF_RATE_COUNT = "rate_dialog_use_count";
    private static final String PREF_RATE_DONE = "rate_dialog_done";

    /**
     * Implemented by an activity that asks before Back: lets Back go on once the question is
     * answered.
     */
    public interface BackPressHandler {
        void callSuperBackPressed();
    }

    private static void startActivity(Context context, Intent intent, Intent fallback) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (fallback != null) {
                fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app: the same page is opened in the browser.
            if (fallback != null) {
                context.startActivity(fallback);
            }
        }
    }

    /**
     * Opens this app's page in the store.
     */
    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        startActivity(context,
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)),
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }

    /**
     * Offers text with a subject to any app that takes ACTION_SEND, in a chooser with the title.
     */
    public static void shareText(Context context, String title, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(context, Intent.createChooser(intent, title), null);
    }

    /**
     * Opens the store's list of the publisher's apps.
     */
    public static void openPublisherPage(Context context, String publisherName) {
        startActivity(context,
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + Uri.encode(publisherName))),
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + Uri.encode(publisherName))));
    }

    /**
     * Opens a mail app with the address and subject filled in.
     */
    public static void sendEmail(Context context, String to, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(context, intent, null);
    }

    /**
     * Counts the uses (one per call when count is true) in the default preferences. True once
     * they reach minUses, until the rate dialog has been answered.
     */
    public static boolean shouldShowRateDialog(Context context, int minUses, boolean count) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(PREF_RATE_DONE, false)) {
            return false;
        }
        int uses = prefs.getInt(PREF_RATE_COUNT, 0);
        if (count) {
            uses++;
            prefs.edit().putInt(PREF_RATE_COUNT, uses).commit();
        }
        return uses >= minUses;
    }

    /**
     * Asks for a rating with the message messageRes. OK opens the store page, Cancel lets Back go on
     * through the handler; either answer stops the question.
     */
    public static void showRateDialog(final Activity activity, FragmentManager fragmentManager,
                                      final BackPressHandler handler, int messageRes) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(activity);
        dialog.setTitleAndMessage(0, messageRes);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                prefs.edit().putBoolean(PREF_RATE_DONE, true).commit();
                dialogInterface.dismiss();
                rateApp(activity);
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                prefs.edit().putBoolean(PREF_RATE_DONE, true).commit();
                dialogInterface.dismiss();
                handler.callSuperBackPressed();
            }
        });
        dialog.setCancelable(false);
        dialog.show(fragmentManager, "RateDialog");
    }
}
