/*
 * Shows the support screen and wires its four buttons. Review and share get listeners built with
 * this app's package name, and share also gets the resources. Follow and more-apps use the same
 * listener classes as the help screen. The up arrow returns to SatelliteActivity as in the other
 * secondary screens.
 */
package com.norriren.satellitedirector.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.norriren.satellitedirector.R;

/** Activity with the text explaining the support buttons and relevant links */
public class SupportActivity extends Activity {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Resources r = this.getResources();
        // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in
        // that text into tappable links.
        Linkify.addLinks((TextView) this.findViewById(R.id.webLink), Linkify.ALL);

        final Button followButton = (Button) this.findViewById(R.id.follow);
        final Button moreAppsButton = (Button) this.findViewById(R.id.getMoreApps);
        // The package name is read once and given to both the review and share listeners.
        final String pkg = this.getPackageName();
        final Button reviewApp = (Button) this.findViewById(R.id.reviewApp);
        final Button shareApp = (Button) this.findViewById(R.id.shareApp);
        reviewApp.setOnClickListener(new StorePageClickListener(this, pkg));
        shareApp.setOnClickListener(new SupportShareClickListener(this, r, pkg));
        followButton.setOnClickListener(new FollowClickListener(this));
        moreAppsButton.setOnClickListener(new MoreAppsClickListener(this));
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, SatelliteActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
