/*
 * Drives the colour dialog opened from the menu by touching its hue bar and its
 * saturation-brightness square. Cancel must leave the saved colour and the globe untouched. OK
 * must store cyan under "color" and set the globe's colour components. pickCyan serves both halves
 * of the test and returns the dialog still open.
 */
package com.norriren.satellitedirector.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norriren.satellitedirector.PrefsHelper;
import com.norriren.satellitedirector.R;
import com.norriren.satellitedirector.ui.Globe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The globe colour dialog */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest extends AppHarness {

    /**
     * Sends only a press; the picker reacts to the press itself, so no move or release is needed.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static AlertDialog pickCyan(SatelliteActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.color);
        // Lets the dialog show and lay out, so the views found below have measured sizes.
        advance(100);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        View hue = dialog.findViewById(R.id.ambilwarna_viewHue);
        View square = dialog.findViewById(R.id.ambilwarna_viewSatBri);
        View newColor = dialog.findViewById(R.id.ambilwarna_warnaBaru);
        View target = dialog.findViewById(R.id.ambilwarna_target);
        int targetLeft = target.getLeft();

        touch(hue, 0, hue.getMeasuredHeight() / 2f); // hue 180
        // Only the hue has changed so far: the new-colour swatch shows hue 180 at saturation 2/3
        // and full brightness, allowing a small difference in the packed value.
        assertEquals(Color.HSVToColor(new float[] {180, 2 / 3f, 1}),
                ((ColorDrawable) newColor.getBackground()).getColor(), 0x020202);
        touch(square, square.getMeasuredWidth(), 0); // full saturation and brightness
        assertEquals(Color.CYAN, ((ColorDrawable) newColor.getBackground()).getColor());
        advance(100);
        // The marker moves right by a third of the square because saturation goes from 2/3 to 1.
        // For example, a 300 px square moves it 100 px, within 2 px.
        assertEquals(square.getMeasuredWidth() / 3, target.getLeft() - targetLeft, 2);
        return dialog;
    }

    @Test public void okSavesAndAppliesTheColourCancelKeepsIt() throws Exception {
        SatelliteActivity activity = launch().get();
        Globe globe = Globe.getInstance();

        AlertDialog dialog = pickCyan(activity);
        // Cancel keeps the default accent colour as the saved value and leaves the globe's blue at
        // 1.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        advance(100);
        assertEquals(PrefsHelper.accentColor,
                PrefsHelper.getIntPrefOrDefault(activity, "color", PrefsHelper.accentColor));
        assertEquals(1f, (float) field(globe, "blue"), 0);

        dialog = pickCyan(activity);
        // OK saves cyan, and the globe takes cyan's red of 0 and green of 1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(100);
        assertEquals(Color.CYAN, PrefsHelper.getIntPref(activity, "color"));
        assertEquals(0f, (float) field(globe, "red"), 0);
        assertEquals(1f, (float) field(globe, "green"), 0);
    }
}
