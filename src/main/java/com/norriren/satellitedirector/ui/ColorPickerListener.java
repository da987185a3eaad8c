/*
 * Callback that receives the color confirmed with the picker's OK button.
 */
package com.norriren.satellitedirector.ui;

public interface ColorPickerListener {
	public void onColorChanged(int color);
}
