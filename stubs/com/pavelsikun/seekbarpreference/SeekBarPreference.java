// Stand-in for the seek-bar preference library's SeekBarPreference, which no registry serves: an
// int preference shown with a seek bar from 0 to 100 under its title and summary.
package com.pavelsikun.seekbarpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SeekBarPreference extends Preference {
    private int currentValue;

    /**
     * Only the plain preference attributes are read in this stub, unlike the library, whose
     * preference also takes its minimum, maximum, interval and unit from XML attributes.
     */
    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            currentValue = getPersistedInt(currentValue);
        } else {
            currentValue = (Integer) defaultValue;
            persistInt(currentValue);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(super.onCreateView(layout));
        layout.addView(new SeekBarPreferenceView(getContext(), null));
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        final SeekBarPreferenceView seekBar = (SeekBarPreferenceView) ((ViewGroup) view).getChildAt(1);
        seekBar.setCurrentValue(currentValue);
        seekBar.setEnabled(isEnabled());
        seekBar.setOnValueSelectedListener(new PersistValueListener() {
            @Override
            public boolean persistInt(int value) {
                // A refused value goes back; a kept one is already shown, so the list is not redrawn.
                if (!callChangeListener(value)) {
                    seekBar.setCurrentValue(currentValue);
                    return false;
                }
                currentValue = value;
                return SeekBarPreference.this.persistInt(value);
            }
        });
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int value) {
        currentValue = value;
        persistInt(value);
        notifyChanged();
    }
}
