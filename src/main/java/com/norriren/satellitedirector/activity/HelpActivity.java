/*
 * Builds the help screen. It holds a legend of eight color swatches for 300 to 1000 km, a text
 * view with links, the pro upgrade section, and follow and more-apps buttons. Each swatch takes
 * its color from a MarkerIcon built for its distance as a fraction of 1000 km. Premium users get
 * no pro section. For everyone else its button opens the billing screen.
 */
package com.norriren.satellitedirector.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norriren.satellitedirector.PrefsHelper;
import com.norriren.satellitedirector.R;
import com.norriren.satellitedirector.ui.MarkerIcon;

/** Activity consisting of help content and the button to go pro */
public class HelpActivity extends Activity {

    /** IDs for the TextView color swatches */
    public static final int[] rowIds = {R.id.r1, R.id.r2, R.id.r3, R.id.r4, R.id.r5, R.id.r6,
            R.id.r7, R.id.r8};

    /** Distances (in km) corresponding to those ids */
    public static final int[] rowDistances = {300, 400, 500, 600, 700, 800, 900, 1000};

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        for(int i = 0; i < rowIds.length; ++i) {
            TextView row = (TextView) this.findViewById(rowIds[i]);
            // Float division maps 300 km to 0.3f and 1000 km to 1.0f. Integer division would give
            // 0 for every row but the last.
            float f = rowDistances[i] / 1000f;
            MarkerIcon icon = new MarkerIcon(f, 0f);
            // Each component is multiplied by 255 and truncated toward zero, so 0.5 gives 127.
            int r = (int) (icon.red * 0xff), g = (int) (icon.green * 0xff), b = (int) (icon.blue * 0xff);
            row.setBackgroundColor(Color.rgb(r, g, b));
            row.setText(rowDistances[i] + " KM");
            // The last row, 1000 km, replaces the text just set with "1000KM +", marking the
            // open-ended top band.
            if(i == rowIds.length - 1) {
                row.setText(rowDistances[i] + "KM " + "+");
            }
        }
        Linkify.addLinks((TextView) this.findViewById(R.id.webLink), Linkify.ALL);
        final Button button = (Button) findViewById(R.id.getPro);
        final View proSection = this.findViewById(R.id.pro_section);
        final boolean isPremium = PrefsHelper.getBooleanPref(this, "premium");
        if(isPremium) {
            proSection.setVisibility(View.GONE);
        } else {
            button.setText(R.string.upgrade_to_pro);
            // The listener is attached only on this branch. The premium branch hides the whole
            // section instead.
            button.setOnClickListener(new HelpUpgradeClickListener(this));
        }
        final Button followButton = (Button) this.findViewById(R.id.follow);
        final Button moreAppsButton = (Button) this.findViewById(R.id.getMoreApps);
        followButton.setOnClickListener(new FollowClickListener(this));
        moreAppsButton.setOnClickListener(new MoreAppsClickListener(this));
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, SatelliteActivity.class);
                // CLEAR_TOP finishes the activities above an existing SatelliteActivity rather
                // than stacking a new copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}
