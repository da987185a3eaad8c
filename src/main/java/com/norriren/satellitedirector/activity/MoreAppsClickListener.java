package com.norriren.satellitedirector.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** OnClickListener of the more-apps buttons: searches the store for the publisher's apps */
final class MoreAppsClickListener implements View.OnClickListener {
    /** Same search as the more-apps entry in SettingsActivity */
    static final String MORE_APPS_URL = "market://search?q=pub:" + '"' + "Sample Studio" + '"';

    final Activity activity;

    MoreAppsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MORE_APPS_URL)));
    }
}
