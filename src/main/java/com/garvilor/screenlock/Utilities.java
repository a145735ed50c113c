/*
 * Static helpers the screens call: a short vibration on a wrong entry, and the menu's intents to
 * mail the contact address, open the app's store page and share its link as plain text.
 */
package com.garvilor.screenlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

/**
 * Helpers shared by the screens: the error vibration and the menu's contact, rate and share
 * actions.
 */
public class Utilities {

    public static void errorVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(300);
    }

    public static void RateUs(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static void contactUs(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + activity.getString(R.string.contact_email))));
    }

    /**
     * ACTION_SEND with text/plain lets the user pick any app that takes text, and the link is
     * built from the package name, so it follows the installed app's id.
     */
    public static void ShareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(intent);
    }
}
