/*
 * A SeekBar that is its own change listener and does nothing while being dragged. On release it
 * reads the position reached, puts the thumb back to 0 and then hands the read value to the
 * callback given through setSliderProgressCallback, if one is set.
 */
package com.dalvetra.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Slide-to-act bar. When the user lets go, the position reached (0 to max) is reported to the
 * {@link SliderProgressCallback} and the thumb goes back to the start.
 */
public class Slider extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private SliderProgressCallback sliderProgressCallback;

    public interface SliderProgressCallback {
        void onSliderProgressChanged(int progress);
    }

    public Slider(Context context) {
        super(context);
        // Each constructor registers the bar as its own listener; a later outside call to
        // setOnSeekBarChangeListener replaces it, and releases then stop resetting or reporting.
        setOnSeekBarChangeListener(this);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnSeekBarChangeListener(this);
    }

    public void setSliderProgressCallback(SliderProgressCallback sliderProgressCallback) {
        this.sliderProgressCallback = sliderProgressCallback;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The position must be read before setProgress(0) below, or the callback would always
        // receive 0.
        int progress = getProgress();
        setProgress(0);
        // With no callback set, a release only resets the thumb.
        if (sliderProgressCallback != null) {
            sliderProgressCallback.onSliderProgressChanged(progress);
        }
    }
}
