// Stand-in for the seek-bar preference library's SeekBarPreferenceView, which no registry serves:
// a seek bar from 0 to 100 that tells its PersistValueListener each value the user moves it to.
package com.pavelsikun.seekbarpreference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarPreferenceView extends SeekBar {
    private PersistValueListener onValueSelectedListener;

    public SeekBarPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The range is fixed at 0 to 100 in this stub, unlike the library's view, whose minimum
        // and maximum can be set.
        setMax(100);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values set from code are not reported.
                if (fromUser && onValueSelectedListener != null) {
                    onValueSelectedListener.persistInt(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setCurrentValue(int value) {
        setProgress(value);
    }

    public void setOnValueSelectedListener(PersistValueListener listener) {
        onValueSelectedListener = listener;
    }
}
