/*
 * Keeps four 0–255 seek bars (alpha, red, green, blue), a hex edit and a preview square in step.
 * Moving a bar rebuilds the ARGB int and rewrites the text. Typing valid text moves the bars but
 * leaves the text alone. The updating flag makes the handlers ignore the bar and text changes that
 * showColour makes itself. Callers set a starting colour with setColour, show the dialog, and
 * after it closes read isAccepted and getColour.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks a colour as "#AARRGGBB": one bar per channel (alpha, red, green, blue), the hex text and a
 * preview. Bars and text follow each other.
 */
public class ColourPickerDialog extends BaseDialog
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, TextWatcher {
    private final SeekBar[] bars = new SeekBar[4];
    private final View preview;
    private final EditText hexEdit;
    private final Button okButton;
    private final Button cancelButton;
    private final LinearLayout content;
    /**
     * setColour resets it and onClick sets it, so closing the dialog without a button click leaves
     * it false after setColour.
     */
    private boolean accepted = false;
    /**
     * True while showColour writes the bars and the text, so the listener callbacks that those
     * writes fire return at once instead of recursing.
     */
    private boolean updating = false;

    public ColourPickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(context);
        int pad = TaskerUtils.scaleToDensity(8);
        content.setPadding(pad, pad, pad, pad);
        preview = new View(context);
        content.addView(preview, new LinearLayout.LayoutParams(TaskerUtils.scaleToDensity(64), TaskerUtils.scaleToDensity(64)));
        LinearLayout controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.VERTICAL);
        int[] tints = {Color.GRAY, Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 4; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            // Keeps the channel's RGB and masks the alpha down to 0x40, so Color.RED (0xFFFF0000)
            // becomes a faint 0x40FF0000 strip behind the red bar.
            bars[i].setBackgroundColor(tints[i] & 0x40FFFFFF);
            bars[i].setOnSeekBarChangeListener(this);
            controls.addView(bars[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        hexEdit = new EditText(context);
        hexEdit.setSingleLine(true);
        hexEdit.addTextChangedListener(this);
        controls.addView(hexEdit);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(this);
        okButton = new Button(context);
        okButton.setText(R.string.button_label_ok);
        okButton.setOnClickListener(this);
        buttons.addView(cancelButton);
        buttons.addView(okButton);
        controls.addView(buttons);
        content.addView(controls, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        setContentView(content);
        // Run once here because the orientation is only read on demand; callers call it again when
        // the configuration changes.
        relayout();
    }

    /**
     * Preview beside the controls in landscape, above them in portrait.
     */
    public void relayout() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        content.setOrientation(orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }

    /**
     * Starts from colour ("#RRGGBB" or "#AARRGGBB"); text that isn't a colour starts from black.
     */
    public void setColour(String colour) {
        accepted = false;
        // Text that fails to parse leaves c at black, and the bars and text are still reset to it.
        int c = Color.BLACK;
        try {
            c = Color.parseColor(colour);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Logger.warn("ColourPickerDialog", "setColour: bad colour " + colour);
        }
        // Rewrites the edit in normalised form, so "#FF0000" shows as "#FFFF0000".
        showColour(c, true);
    }

    /**
     * The colour as "#AARRGGBB".
     */
    public String getColour() {
        // Each bar's progress becomes two hex digits, in bar order: progress 128, 255, 0, 0 gives
        // "#80FF0000".
        return String.format("#%02X%02X%02X%02X", bars[0].getProgress(), bars[1].getProgress(),
                bars[2].getProgress(), bars[3].getProgress());
    }

    /**
     * True when the dialog was closed with OK.
     */
    public boolean isAccepted() {
        return accepted;
    }

    private void showColour(int c, boolean updateText) {
        updating = true;
        bars[0].setProgress(Color.alpha(c));
        bars[1].setProgress(Color.red(c));
        bars[2].setProgress(Color.green(c));
        bars[3].setProgress(Color.blue(c));
        if (updateText) {
            hexEdit.setText(getColour());
        }
        preview.setBackgroundColor(c);
        updating = false;
    }

    @Override
    public void onClick(View v) {
        // Cancel also lands here and sets false.
        accepted = v == okButton;
        dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (!updating) {
            // Rebuilds the colour from all four bars, not only the moved one. Changes made by
            // showColour are filtered out by updating rather than by fromUser.
            showColour(Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(),
                    bars[3].getProgress()), true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {}

    @Override
    public void onStopTrackingTouch(SeekBar bar) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Unfinished text such as "#FF0" fails isValid and is ignored until it forms a whole
        // colour.
        if (!updating && Colors.isValid(s.toString())) {
            try {
                // Passes false so the user's text stays as typed: "#ff0000" keeps its case and has
                // no alpha added while the bars move to 255, 255, 0, 0.
                showColour(Color.parseColor(s.toString()), false);
            } catch (IllegalArgumentException e) {
                // a partial entry waits for more text
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
