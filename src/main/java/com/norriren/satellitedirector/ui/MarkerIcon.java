package com.norriren.satellitedirector.ui;

import android.graphics.Color;

public final class MarkerIcon {

    public float   red   = 0f;
    public float   green = 0;
    public float   blue  = 0;
    public float   alpha = 0;
    public int color;
    
    /**
     * Derives a color from a position in the visible spectrum.
     *
     * @param spectrumPosition position in the spectrum, mapped onto a wavelength of 380 to 645 nm
     * @param alpha stored as the alpha value
     */
    public MarkerIcon(float spectrumPosition, float alpha) {
        float wavelength = Math.round(spectrumPosition * 265.0 + 380.0);
        if (wavelength >= 380 && wavelength <= 439) {
            red = -(wavelength - 440f) / (440f - 380f);
            blue = 1;
        }
        else if (wavelength >= 440 && wavelength <= 489) {
            green = (wavelength - 440f) / (490f - 440f);
            blue = 1;
        } else if (wavelength >= 490 && wavelength <= 509) {
            green = 1;
            blue = -(wavelength - 510f) / (510f - 490f);
        } else if (wavelength >= 510 && wavelength <= 579) {
            green = 1;
            red = (wavelength - 510f) / (580f - 510f);
        } else if (wavelength >= 580 && wavelength <= 644) {
            red = 1;
            green = -(wavelength - 645f) / (645f - 580f);
        } else if (wavelength >= 645) {
            red = 1;
            green = 0;
        }

        this.alpha = alpha;
        
        this.color = Color.rgb((int) (255f * red), (int) (255f * green), (int) (255f * blue));
    }
    
    
}
