/*
 * Opens the store's details page for the package name given at construction, by sending a view
 * intent with a market URI built from it.
 */
package com.norriren.satellitedirector.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** OnClickListener of the review and update buttons: opens the package's store page */
final class StorePageClickListener implements View.OnClickListener {
    final Activity activity;
    final String pkg;

    StorePageClickListener(Activity activity, String pkg) {
        this.activity = activity;
        this.pkg = pkg;
    }

    @Override public final void onClick(View view) {
        // If no app handles market URIs, startActivity throws ActivityNotFoundException.
        activity.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
    }
}
