/*
 * Preference that stores a time of day as an "hour:minute" string and edits it through a Material
 * time picker instead of a dialog layout. The hour and minute fields are the in-memory value.
 * onSetInitialValue fills them from the persisted string or the XML default, and showDialog opens
 * the picker preset with them. onTimeSet receives the chosen time. Each accepted change goes
 * through saveTime, which persists it and notifies dependents, and then updateSummary, which
 * renders it in the device's 12- or 24-hour style.
 */
package sk.melvadex.android.preference;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MaterialTimePreference extends DialogPreference implements TimePickerDialog.OnTimeSetListener {

    private int hour;
    private int minute;

    private TimePickerDialog timePickerDialog;

    /**
     * Used as the fallback whenever no string has been persisted yet.
     */
    private final String defaultTime = "00:00";

    public MaterialTimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.hour = 0;
        this.minute = 0;

    }

    public MaterialTimePreference(Context context) {
        this(context, null);
    }

    private void saveTime(int hour, int minute) {

        this.hour = hour;
        this.minute = minute;

        // Values are not zero-padded, so 9:05 is persisted as "9:5"; the split-based parsing in
        // onSetInitialValue reads both forms.
        persistString(formatTime(this.hour, this.minute));

        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }

    private static String formatTime(int hour, int minute) {
        return String.valueOf(hour) + ":" + String.valueOf(minute);
    }

    private void updateSummary() {

        String time = String.valueOf(this.hour) + ":" + String.valueOf(this.minute);

        // If parsing fails, date stays null and the summary shows the raw "hour:minute" text.
        Date date = MaterialTimePreference.parseTime(time);
        if (date != null) {
            // Example: 13:05 becomes "13:05" on a 24-hour device and "01:05 PM" otherwise.
            SimpleDateFormat formatter = DateFormat.is24HourFormat(getContext()) ? new SimpleDateFormat("HH:mm", Locale.GERMANY) : new SimpleDateFormat("hh:mm a", Locale.US) ;
            time = formatter.format(date);
        }

        setSummary(time);
    }

    @Override
    protected void showDialog(Bundle state) {

        // The picker starts at the current value and reports back to this preference. The fragment
        // tag includes the key, so each time preference uses its own tag. The context must be an
        // Activity for the cast to succeed.
        this.timePickerDialog = TimePickerDialog.newInstance(this, this.hour, this.minute, DateFormat.is24HourFormat(getContext()));

        this.timePickerDialog.show(((Activity)getContext()).getFragmentManager(), "time_preference_" + getKey());
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // preset the picker's start time
        // Needs showDialog to have run first, since it is the only place timePickerDialog is
        // assigned.
        this.timePickerDialog.setStartTime(this.hour, this.minute);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a string, so it must have the "hour:minute" form that
        // onSetInitialValue splits.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

        String time;

        // When restoring, the persisted string is read with "00:00" as the fallback. Otherwise the
        // default value is used, and it must be non-null.
        if (restoreValue) {
            if (defaultValue == null) {
                time = getPersistedString(defaultTime);
            } else {
                time = getPersistedString(defaultTime);
            }
        } else {
            time = defaultValue.toString();
        }

        // Example: "7:30" gives hour 7 and minute 30. A missing colon or a non-numeric part throws
        // here.
        this.hour = Integer.parseInt(time.split(":")[0]);
        this.minute = Integer.parseInt(time.split(":")[1]);

        // Writes the value back even when it was only restored, so a default becomes persisted.
        saveTime(this.hour, this.minute);

        updateSummary();
    }

    private static Date parseTime(String time) {

        Date date = null;

        try {
            // Parsing uses the default locale. A ParseException is swallowed, and null is
            // returned.
            SimpleDateFormat inputFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            date = inputFormatter.parse(time);
        } catch (ParseException e) {
        }

        return date;
    }

    @Override
    public final void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {

        this.hour = hour;
        this.minute = minute;

        // The fields are updated before the change listener is asked; the value is persisted and
        // the summary refreshed only if the listener accepts it. The seconds argument is ignored.
        if (this.callChangeListener(formatTime(this.hour, this.minute))) {
            saveTime(this.hour, this.minute);
            updateSummary();
        }
    }
}
