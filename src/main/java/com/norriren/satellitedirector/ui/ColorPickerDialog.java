/*
 * Builds a hue/saturation/brightness color picker inside an AlertDialog. The starting color is
 * converted into the shared hsv array, which the touch listeners edit in place; each edit moves a
 * marker and repaints the new-color swatch. The old swatch keeps the starting color. Markers are
 * placed by a one-shot layout listener once sizes are measured, and only OK reports a color.
 */
package com.norriren.satellitedirector.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norriren.satellitedirector.R;

public final class ColorPickerDialog
{
    final AlertDialog dialog;
    final ColorPickerListener listener;
    final View hueView;
    final ColorPickerView satBriView;
    final ImageView cursor;
    final View oldColorView;
    final View newColorView;
    final ImageView target;
    final ViewGroup container;

    /**
     * Index 0 holds hue in degrees from 0 up to 360; indexes 1 and 2 hold saturation and value
     * from 0 to 1, as filled by Color.colorToHSV.
     */
    final float[] hsv = new float[3];

    public ColorPickerDialog(final Context context, final int color, final ColorPickerListener listener) {
        this.listener = listener;
        Color.colorToHSV(color, this.hsv);
        final View view = LayoutInflater.from(context).inflate(R.layout.ambilwarna_dialog, null);
        this.hueView = view.findViewById(R.id.ambilwarna_viewHue);
        this.satBriView = (ColorPickerView) view.findViewById(R.id.ambilwarna_viewSatBri);
        cursor = (ImageView) view.findViewById(R.id.ambilwarna_cursor);
        this.oldColorView = view.findViewById(R.id.ambilwarna_warnaLama);
        newColorView = view.findViewById(R.id.ambilwarna_warnaBaru);
        target = (ImageView) view.findViewById(R.id.ambilwarna_target);
        container = (ViewGroup) view.findViewById(R.id.ambilwarna_viewContainer);
        satBriView.setHue(this.hsv[0]);
        oldColorView.setBackgroundColor(color);
        newColorView.setBackgroundColor(color);
        hueView.setOnTouchListener(new HueTouchListener(this));
        satBriView.setOnTouchListener(new SatBriTouchListener(this));
        this.dialog = new AlertDialog.Builder(context).setPositiveButton(android.R.string.ok, new PositiveClickListener(this)).setNegativeButton(android.R.string.cancel, new NegativeClickListener(this)).setOnCancelListener(new DialogCancelListener(this)).create();
        // Zero spacing lets the inflated layout fill the dialog without extra padding.
        this.dialog.setView(view, 0, 0, 0, 0);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, view));
    }

    protected final void moveHueCursor() {
        // Hue runs from bottom to top; on a 360-pixel strip, hue 90 gives y = 270. Hue 0 gives y
        // equal to the full height, which is moved to 0, so the cursor shows at the top.
        float y = this.hueView.getMeasuredHeight() - this.hsv[0] * this.hueView.getMeasuredHeight() / 360.0F;

        if (y == this.hueView.getMeasuredHeight()) {
            y = 0.0F;
        }

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.cursor.getLayoutParams();
        // Margins are measured inside the container's padding, so the padding is subtracted, and
        // half the cursor size is taken off to centre the cursor on the point.
        layoutParams.leftMargin = (int) (this.hueView.getLeft() - Math.floor(this.cursor.getMeasuredWidth() / 2) - this.container.getPaddingLeft());
        layoutParams.topMargin = (int) (y + this.hueView.getTop() - Math.floor(this.cursor.getMeasuredHeight() / 2) - this.container.getPaddingTop());
        this.cursor.setLayoutParams(layoutParams);
    }

    protected final void moveSatBriTarget() {
        // Saturation runs left to right and value top to bottom, inverted; s = 0.5 and v = 0.25 in
        // a 200x200 square give x = 100 and y = 150.
        float x = hsv[1];
        x = x * satBriView.getMeasuredWidth();
        float y = 1.0F - hsv[2];
        y = y * satBriView.getMeasuredHeight();
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
        layoutParams.leftMargin = (int) (x + satBriView.getLeft() - Math.floor(target.getMeasuredWidth() / 2) - container.getPaddingLeft());
        layoutParams.topMargin = (int) (y + satBriView.getTop() - Math.floor(target.getMeasuredHeight() / 2) - container.getPaddingTop());
        target.setLayoutParams(layoutParams);
    }

    public final void show() {
        dialog.show();
    }
}
