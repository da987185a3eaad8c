package com.norriren.satellitedirector.billing;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.veltavo.billing.util.IabHelper;
import com.veltavo.billing.util.OnIabPurchaseFinishedListener;
import com.veltavo.billing.util.QueryInventoryFinishedListener;
import com.norriren.satellitedirector.PrefsHelper;
import com.norriren.satellitedirector.R;
import com.norriren.satellitedirector.activity.SatelliteActivity;

public class BillingActivity extends Activity {
    static final String BILLING_TAG = "BillingActivity";

    // the helper object
    IabHelper helper;
    static String publicKey;
    // public key used to verify purchase signatures, stored in parts
    static final String[] keyParts = new String[] {"BASE64_PUBLIC_KEY_PLACEHOLDER"};

    static {
        publicKey = "";
        for (String part : keyParts) {
            publicKey = publicKey + part;
        }
    }

    
    boolean isPremium = false;
    // billing is always enabled
    static boolean isBillingEnabled() {
        return true;
    }

    // Callback when the user finishes a purchase
    OnIabPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(this);

    // Listener that's called when we finish querying the items and subscriptions we own
    QueryInventoryFinishedListener inventoryListener = new QueryInventoryListener(this);

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();

        // very important:
        Log.d(BILLING_TAG, "Destroying helper.");
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(BILLING_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (!helper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(BILLING_TAG, "onActivityResult handled by IABUtil.");
        }
    }

    // updates UI to reflect model
    public void updateBuyButtons() {
        findViewById(R.id.buy).setVisibility(isPremium ? View.GONE : View.VISIBLE);
        findViewById(R.id.premiumPaid).setVisibility(isPremium ? View.VISIBLE : View.GONE);
    }

    // Enables or disables the "please wait" screen.
    void setWaitVisible(final boolean visible) {
        findViewById(R.id.wait).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void showAlert(final String message) {
        final AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(BILLING_TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    void reportError(final String message) {
        Log.e(BILLING_TAG, "**** Error: " + message);
        showAlert(message);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing);

        ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);

        // Create the helper, passing it our context and the public key to verify signatures with
        helper = new IabHelper(this, publicKey);

        isPremium = PrefsHelper.getBooleanPref(this, "premium");
        
        updateBuyButtons();

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        setWaitVisible(true);
        helper.startSetup(new SetupFinishedListener(this));

        ((Button) findViewById(R.id.buy)).setOnClickListener(new UpgradeClickListener(this));

    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent intent = new Intent(this, SatelliteActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
