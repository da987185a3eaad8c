package com.norriren.satellitedirector.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** OnClickListener of the follow buttons: opens the publisher's follow page */
final class FollowClickListener implements View.OnClickListener {
    /** Same page as the follow entry in SettingsActivity */
    static final String FOLLOW_URL =
            "https://twitter.com/intent/user?screen_name=" + "SampleStudio";

    final Activity activity;

    FollowClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FOLLOW_URL)));
    }
}
