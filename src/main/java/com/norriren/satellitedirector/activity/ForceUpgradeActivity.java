package com.norriren.satellitedirector.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.norriren.satellitedirector.R;

/** Activity that asks the user to update the app */
public class ForceUpgradeActivity extends Activity {
    /**
     * Shows the upgrade layout and hands this activity to StorePageClickListener for the update
     * button.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.upgrade);
        ((Button) this.findViewById(R.id.update))
                .setOnClickListener(new StorePageClickListener(this, getPackageName()));
    }

}
