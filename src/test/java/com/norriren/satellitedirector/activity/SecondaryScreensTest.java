/*
 * Opens each secondary screen from the main screen's menu, or builds it directly, and checks the
 * intents its buttons start, its up navigation, and how settings and the premium flag change what
 * the screens show. openFromMenu clicks a menu item, checks that the started intent names the
 * expected class and builds that screen from the same intent. Button checks read the next started
 * intent from the shadow, so no other app is launched. Settings are written through the preference
 * widgets and checked both in the stored preferences and after the main activity pauses and
 * resumes.
 */
package com.norriren.satellitedirector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norriren.satellitedirector.PrefsHelper;
import com.norriren.satellitedirector.R;
import com.norriren.satellitedirector.billing.BillingActivity;
import com.norriren.satellitedirector.ui.Globe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings, help, support, billing, force upgrade, up and back */
@RunWith(RobolectricTestRunner.class)
public class SecondaryScreensTest extends AppHarness {

    /** Opens the screen of the given menu item of the main screen */
    private static <T extends Activity> T openFromMenu(SatelliteActivity main, int item,
            Class<T> screen) {
        // The menu click must start the named class; building from the captured intent hands the
        // new screen whatever the main screen put in that intent.
        shadowOf(main).clickMenuItem(item);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns the intent the click started, or null if it started none.
     */
    private static Intent click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Up must restart the main activity with CLEAR_TOP set, so the existing main screen comes
     * forward instead of a second copy stacking on top of it.
     */
    private static void assertUpGoesToMain(Activity activity) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(SatelliteActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * Preferences changed in SettingsActivity are stored at once, and the main screen applies them
     * on its next resume: label count, keep-awake flag, footprints and fog colour.
     */
    @Test public void settingsAreStoredAndAppliedOnReturn() throws Exception {
        ActivityController<SatelliteActivity> controller = launch();
        SatelliteActivity main = controller.get();
        SettingsActivity settings = openFromMenu(main, R.id.settings, SettingsActivity.class);
        ((CheckBoxPreference) settings.findPreference("transparentGlobe")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("animateSatellite")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("keepAwake")).setChecked(true);
        ((ListPreference) settings.findPreference("labels")).setValue("top50");
        // Reading through the main activity's context shows the checkbox wrote to the stored
        // preferences straight away.
        assertTrue(PrefsHelper.getBooleanPref(main, "transparentGlobe"));
        assertUpGoesToMain(settings);

        // The values are only checked after the main activity pauses and resumes, as it would when
        // coming back from settings.
        controller.pause().resume();
        assertEquals(50, main.labelCount);
        assertTrue((main.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse((boolean) field(Globe.getInstance(), "showFootprints"));
        float[] fog = field(main.globeView.renderer, "fogColor");
        // The fog's blue part is a third of the accent colour's blue scaled to 0 to 1; an accent
        // blue of 255 gives 1 / 3, about 0.333.
        assertEquals(Color.blue(PrefsHelper.accentColor) / 255f / 3f, fog[2], 1e-6);
    }

    /**
     * Raising the label setting before a resume must label every loaded track, four here, although
     * the element sets stay the same.
     */
    @Test public void moreLabelsOnReturnWhileTheElementSetsStayTheSame() throws Exception {
        PrefsHelper.putStringPref(context(), "labels", "none");
        ActivityController<SatelliteActivity> controller = launch();
        SatelliteActivity main = controller.get();
        // Waits for the first load so the label change comes after the tracks exist, while no
        // labels are shown.
        assertTrue(waitFor(() -> field(main.ticker, "satellites") != null));
        PrefsHelper.putStringPref(main, "labels", "top50");
        // The clock moves on before the resume, as in the refresh tests of the main screen.
        advance(5000);

        controller.pause().resume();
        assertTrue(waitFor(() -> ((String[]) field(main.globeView.renderer, "labels")).length == 4));
    }

    /**
     * Help shows the altitude colour key, with different backgrounds for its first and last rows,
     * links to billing and outside pages, and hides its upgrade section for premium users.
     */
    @Test public void helpShowsAltitudeColoursAndLinks() throws Exception {
        SatelliteActivity main = launch().get();
        HelpActivity help = openFromMenu(main, R.id.help, HelpActivity.class);
        TextView first = help.findViewById(R.id.r1);
        TextView last = help.findViewById(R.id.r8);
        assertEquals("300 KM", first.getText().toString());
        assertEquals("1000KM +", last.getText().toString());
        assertTrue(((ColorDrawable) first.getBackground()).getColor()
                != ((ColorDrawable) last.getBackground()).getColor());

        assertEquals(View.VISIBLE, help.findViewById(R.id.pro_section).getVisibility());
        assertEquals(BillingActivity.class.getName(),
                click(help, R.id.getPro).getComponent().getClassName());
        // The follow button opens a web page with ACTION_VIEW.
        Intent follow = click(help, R.id.follow);
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        assertTrue(follow.getDataString().startsWith("https://twitter.com/"));
        assertTrue(click(help, R.id.getMoreApps).getDataString().startsWith("market://search?q=pub:"));
        assertUpGoesToMain(help);

        // A new HelpActivity is built so that its setup reads the premium flag just set.
        PrefsHelper.putBooleanPref(main, "premium", true);
        help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(View.GONE, help.findViewById(R.id.pro_section).getVisibility());
    }

    /**
     * Support buttons start the store review page, a share chooser, and the publisher's pages.
     */
    @Test public void supportButtonsOpenStoreShareAndPublisherPages() throws Exception {
        SatelliteActivity main = launch().get();
        SupportActivity support = openFromMenu(main, R.id.supportAppMenu, SupportActivity.class);
        assertEquals("market://details?id=com.norriren.satellitedirector",
                click(support, R.id.reviewApp).getDataString());
        Intent chooser = click(support, R.id.shareApp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent under EXTRA_INTENT, so the action and text are
        // checked on that inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.norriren.satellitedirector"));
        assertTrue(click(support, R.id.follow).getDataString().startsWith("https://twitter.com/"));
        assertTrue(click(support, R.id.getMoreApps).getDataString().startsWith("market://search"));
        assertUpGoesToMain(support);
    }

    /**
     * The billing screen starts with only the buy button visible; pressing it in this runtime
     * shows a failure dialog and the premium flag stays false.
     */
    @Test public void premiumPurchaseFailsAndStaysUnpaid() throws Exception {
        SatelliteActivity main = launch().get();
        BillingActivity billing = openFromMenu(main, R.id.goPremium, BillingActivity.class);
        assertEquals(View.VISIBLE, billing.findViewById(R.id.buy).getVisibility());
        assertEquals(View.GONE, billing.findViewById(R.id.premiumPaid).getVisibility());
        assertEquals(View.GONE, billing.findViewById(R.id.wait).getVisibility());

        billing.findViewById(R.id.buy).performClick();
        // The message doubles as the assertion text, so any other outcome shows what the dialog
        // said.
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("Purchase failed: "));
        assertFalse(PrefsHelper.getBooleanPref(billing, "premium"));
        assertUpGoesToMain(billing);
    }

    /**
     * Built directly, without the main screen; its update button must open the app's store page.
     */
    @Test public void forceUpgradeOpensTheStorePage() {
        ForceUpgradeActivity upgrade = Robolectric.buildActivity(ForceUpgradeActivity.class)
                .setup().get();
        Intent intent = click(upgrade, R.id.update);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.norriren.satellitedirector", intent.getDataString());
    }
}
