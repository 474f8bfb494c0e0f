package com.zalberel.weather.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A dialog preference that persists an int between a minimum and a maximum. Subclasses give the
 * dialog layout and the defaults, and show the value in the dialog.
 */
public abstract class AbstractNumberPickerDialogPreference extends DialogPreference {
    private int value;

    public AbstractNumberPickerDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        value = getDefaultValue();
        setLayout();
    }

    /** Sets the dialog layout and buttons. */
    protected abstract void setLayout();

    protected abstract int getDefaultValue();

    protected abstract int getDefaultMinValue();

    protected abstract int getDefaultMaxValue();

    public int getMinValue() {
        return getDefaultMinValue();
    }

    public int getMaxValue() {
        return getDefaultMaxValue();
    }

    public int getValue() {
        return value;
    }

    /** Stores the value, kept within min and max, and persists it under the preference key. */
    public void setValue(int newValue) {
        newValue = Math.max(getMinValue(), Math.min(getMaxValue(), newValue));
        boolean changed = newValue != value;
        value = newValue;
        persistInt(newValue);
        if (changed) {
            notifyChanged();
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, getDefaultValue());
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        int initial = defaultValue instanceof Integer ? (Integer) defaultValue : getDefaultValue();
        value = restorePersistedValue ? getPersistedInt(initial) : initial;
        if (!restorePersistedValue) {
            persistInt(value);
        }
    }
}
