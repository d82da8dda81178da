package com.dalvetra.utilities;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Scaling factors for sizes given in density-independent units: index 0 scales widths and
 * index 1 heights. Both follow the screen density (1.0 on mdpi, 1.5 on hdpi, 2.0 on xhdpi...).
 */
public class Scaler {

    public static double[] getScalingFactor(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new double[]{metrics.density, metrics.density};
    }
}
