/*
 * Opens a chooser of apps that accept plain text, prefilled with the share message from resources
 * followed by a web store link for the package given at construction.
 */
package com.norriren.satellitedirector.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.norriren.satellitedirector.R;

/** OnClickListener of the share button: shares a message with this package's store link */
final class SupportShareClickListener implements View.OnClickListener {
    final Activity activity;
    final Resources resources;
    final String pkg;

    SupportShareClickListener(Activity activity, Resources resources, String pkg) {
        this.activity = activity;
        this.resources = resources;
        this.pkg = pkg;
    }

    @Override public final void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // A single space separates the message from the link, so the text reads as the message and
        // then the URL.
        intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.share_text)
                + " https://play.google.com/store/apps/details?id=" + pkg);
        // The chooser is shown on every click, titled with the share_app string, so no default app
        // is picked without asking.
        activity.startActivity(
                Intent.createChooser(intent, resources.getString(R.string.share_app)));
    }
}
