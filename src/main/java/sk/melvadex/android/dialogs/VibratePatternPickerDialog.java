/*
 * Records a vibration pattern from touches on the dialog body or from typed text, and hands it to
 * a listener when saved. A press starts a long vibration and appends the gap since the last
 * release; a release stops it and appends the press length, so the list reads 0, on, off, on, and
 * so on. The text field and the tap-count preview are kept in step by refreshDisplay, which tags
 * the field so that its own writes are not parsed back into the list. The Vibrator is fetched in
 * onActivityCreated and dropped in onDismiss, and touches and the Try button rely on it being
 * present in between.
 */
package sk.melvadex.android.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import sk.melvadex.wear.feelthewear.Notifications;
import sk.melvadex.wear.feelthewear.R;

public class VibratePatternPickerDialog extends DialogFragment implements View.OnTouchListener {

    /**
     * Called by the Save and Cancel buttons; Save passes the dialog's own pattern list object.
     */
    public interface PatternListener {
        void onPatternSaved(List<Long> pattern);
        void onPatternCancelled();
    }

    public PatternListener listener;

    /**
     * Durations in ms, starting with a 0 delay, so a size of 1 means empty; onCreateDialog keeps a
     * list already longer than 1, so a caller can fill it before showing to edit an existing
     * pattern.
     */
    public ArrayList<Long> pattern = new ArrayList<>(10);

    private static final long[] defaultPattern = {0L};

    /**
     * Read only in onCreateDialog, so it must be set before the dialog is created.
     */
    public boolean showInput;

    EditText patternInput;
    TextView preview;
    /**
     * Time in ms of the last press or release; only a positive value lets the next press extend
     * the pattern, and reset sets -1 while a typed pattern sets 0.
     */
    long lastTapTime;
    Vibrator vibrator;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Touch handling and the Try button call this vibrator without a null check.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        // Pixel sizes are n*dp + 0.5 truncated, which rounds to the nearest pixel: 240 dp at
        // density 1.5 gives 360.5, so 360.
        final float dp = context.getResources().getDisplayMetrics().density;
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Presses anywhere on the layout go to onTouch, which records the pattern.
        layout.setOnTouchListener(this);

        preview = new TextView(context);
        // The id lets the input field be placed BELOW the preview through a RelativeLayout rule.
        preview.setId(1);
        preview.setGravity(Gravity.CENTER);
        preview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 34);
        preview.setFocusable(false);
        preview.setFocusableInTouchMode(false);
        preview.setEnabled(false);
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (240*dp + 0.5f));
        tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(preview, tvParams);

        ImageButton resetButton = new ImageButton(context, null, R.style.ImageButton);
        resetButton.setImageResource(R.drawable.ic_replay_grey600_36dp);

        TypedValue outValue = new TypedValue();
        // Lollipop and newer get the borderless ripple, older versions the plain selectable
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        } else {
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        resetButton.setBackgroundResource(outValue.resourceId);
        resetButton.setPadding((int) (4*dp), (int) (4*dp), (int) (4*dp), (int) (4*dp));

        RelativeLayout.LayoutParams resetButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resetButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        resetButtonParams.setMargins(0, (int) (8f*dp+0.5f), (int) (8f*dp+0.5f), 0);
        layout.addView(resetButton, resetButtonParams);

        patternInput = new EditText(context);
        patternInput.setSingleLine(true);
        patternInput.setLines(1);
        patternInput.setMaxLines(1);
        patternInput.setHint(R.string.text__pattern_string_hint);
        patternInput.setHintTextColor(preview.getCurrentTextColor());
        patternInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Shows a numeric keyboard, while the filter below still admits separators.
        patternInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        patternInput.setVisibility(showInput ? View.VISIBLE : View.GONE);
        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An insertion is kept only if every character is a digit, colon, comma or dot;
                // otherwise the whole insertion is dropped, so pasting "12a" inserts nothing.
                // Deletions pass as null or empty sources.
                return (source == null || source.equals("") || source.toString().matches("[0-9:,\\.]+")) ? source : "";
            }
        };
        patternInput.setFilters(new InputFilter[]{filter});
        patternInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The watcher is detached while it rewrites the text, so that setText does not
                // re-enter it; commas and dots become colons.
                patternInput.removeTextChangedListener(this);

                String text = patternInput.getText().toString();
                if (text.contains(",") || text.contains(".")) {
                    text = text.replace(",", ":").replace(".", ":");
                    patternInput.setText(text);
                }

                patternInput.addTextChangedListener(this);
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                // Separators are turned into semicolons and the text is colorized, then the cursor
                // is moved by the length change: cursor 5 in 5 characters that become 6 moves to
                // 6. A position of 0 or past the end puts the cursor at the end.
                patternInput.removeTextChangedListener(this);
                int textLength = patternInput.getText().length();
                int selectionStart = patternInput.getSelectionStart();
                String text = editable.toString();
                text = text.replace(':', ';');
                if (text.contains(",") || text.contains(".")) {
                    text = text.replace(",", ";").replace(".", ";");
                }
                patternInput.setText(Notifications.PatternFormat.colorizePattern(text));
                patternInput.addTextChangedListener(this);
                selectionStart += patternInput.getText().length() - textLength;
                if (selectionStart > 0 && selectionStart <= patternInput.getText().length()) {
                    patternInput.setSelection(selectionStart);
                } else {
                    patternInput.setSelection(patternInput.getText().length());
                }
                // only parse text typed by the user, not text set by refreshDisplay()
                if (patternInput.getTag() == null) {
                    // A null result leaves the current pattern untouched; a parsed one gets the
                    // leading 0 so that it matches the tapped layout.
                    long[] newPattern = Notifications.PatternFormat.parsePattern(text);
                    if (newPattern != null) {
                        pattern.clear();
                        pattern.add(0L);
                        for (long number : newPattern) {
                            pattern.add(number);
                        }
                        // The count is the number of on segments: [0, 100, 200, 100] has size 4
                        // and shows 2.
                        preview.setText(pattern.size() / 2 + "");
                        // A typed pattern ends the recording, so the next press discards it.
                        lastTapTime = 0;
                    }
                }
            }
        });
        int padding = (int) (16f*dp + 0.5f);
        RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48f*dp+0.5f));
        inputParams.addRule(RelativeLayout.BELOW, preview.getId());
        inputParams.leftMargin = padding; inputParams.rightMargin = padding;
        inputParams.bottomMargin = (int) (8f*dp+0.5f);
        layout.addView(patternInput, inputParams);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With only the leading 0 left, refreshDisplay puts the tap hint into the field.
                resetPattern();
                refreshDisplay();
            }
        });

        // A pattern passed in before showing is displayed; otherwise the list starts empty.
        if (pattern.size() > 1) {
            refreshDisplay();
        } else {
            resetPattern();
        }

        // With autoDismiss off, each button decides for itself: Save stays open with a toast when
        // empty, and Try never closes.
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.dlg__custom_vibration_title)
                .customView(layout, false)
                .positiveText(R.string.dlg__custom_vibration_button_save)
                .negativeText(R.string.dlg__custom_vibration_button_cancel)
                .neutralText(R.string.dlg__custom_vibration_button_try)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public final void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // A size below 2 means only the leading 0 is present.
                        if (pattern == null || pattern.size() < 2) {
                            Toast.makeText(getActivity(), R.string.toast_custom_vibration_pattern_cannot_be_empty, Toast.LENGTH_SHORT).show();
                        } else {
                            if (listener != null) {
                                listener.onPatternSaved(pattern);
                            }
                            dismiss();
                        }
                    }

                    @Override
                    public final void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        if (listener != null) {
                            listener.onPatternCancelled();
                        }
                        dismiss();
                    }

                    @Override
                    public final void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                        // Copies the list into a long array and plays it once, since a repeat
                        // index of -1 means no repeat.
                        long[] pat = new long[pattern.size()];
                        for (int i = 0; i < pat.length; i++) {
                            pat[i] = pattern.get(i);
                        }
                        vibrator.vibrate(pat, -1);
                    }
                })
                .build();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops a vibration still running from Try or from a held press.
        vibrator.cancel();
        vibrator = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consume = false;
        final long tapTime = System.currentTimeMillis();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                // Runs the motor for up to 30 s, so it buzzes for as long as the finger is down;
                // the release cancels it.
                vibrator.vibrate(30000);
                if (lastTapTime > 0) {
                    long delay = tapTime - lastTapTime;
                    // round to the nearest 25 ms
                    delay = (delay + 12) / 25 * 25;
                    pattern.add(delay);
                } else if (pattern.size() > 1) {
                    resetPattern();
                    Toast.makeText(v.getContext(), R.string.toast__previous_pattern_was_deleted, Toast.LENGTH_SHORT).show();
                }
                refreshDisplay();
                // Stored so that the release can measure how long the press lasted.
                lastTapTime = tapTime;
                consume = true;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                vibrator.cancel();
                // On release, or a cancelled gesture, the press duration becomes the on segment,
                // so the list stays 0, on, off, on, ...
                long delay = tapTime - lastTapTime;
                // Same rounding as on press: 137 ms gives 149 / 25 = 5, so 125, while 138 gives 6,
                // so 150.
                delay = (delay + 12) / 25 * 25;
                pattern.add(delay);
                refreshDisplay();
                lastTapTime = tapTime;
                consume = true;
                break;
            }
            default:
                // Moves and other actions are not consumed.
                consume = false;
        }
        return consume;
    }

    /**
     * The null check allows a call before the dialog's views exist.
     */
    public final void resetPattern() {
        if (preview != null) {
            preview.setText(R.string.text__tap_a_pattern_hint);
        }
        pattern.clear();
        pattern.add(0L);
        lastTapTime = -1;
    }

    /**
     * Writes the count to the preview and the formatted pattern to the field, or the hint when the
     * list holds only the leading 0.
     */
    final void refreshDisplay() {
        if (preview != null && pattern != null && patternInput != null) {
            if (pattern.size() > 1) {
                preview.setText(pattern.size() / 2 + "");

                String patternStr = Notifications.PatternFormat.patternListToString(pattern);
                // Cuts the first two characters so that the field omits the leading 0 entry; this
                // expects the string to begin with that entry and a one-character separator.
                patternStr = patternStr.substring(2, patternStr.length());

                // setText runs the watchers at once, so the tag is set only for that call, and
                // afterTextChanged skips parsing while it is there.
                patternInput.setTag("set_text_via_code");
                patternInput.setText(Notifications.PatternFormat.colorizePattern(patternStr));
                patternInput.setTag(null);
            } else {
                patternInput.setText(R.string.text__tap_a_pattern_hint);
            }
        }
    }
}
