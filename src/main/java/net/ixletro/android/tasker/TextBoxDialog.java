/*
 * Shows a dialog with a title, an editable field, a read-only text view and up to three buttons,
 * and most setters return the dialog so calls can be chained. setText or setSpannedText must run
 * first, because setup sets button visibility and resets the input type and the read-only view. A
 * button press or the back key records a result code of -1 (done), -2 (cancel) or -3 (other) and
 * dismisses the dialog. Callers then read getResult, isOkPressed or getText, for example from a
 * listener set with setOnDismiss.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class TextBoxDialog extends BaseDialog implements View.OnClickListener
{
    private TextView titleText;
    private TextView valueText;

    private EditText input;

    private int titleRes = -1;

    protected ImageButton cancelButton;
    protected ImageButton doneButton;
    protected ImageButton otherButton;
    /**
     * Keeps -9999 until a button or the back key sets a code.
     */
    protected int result = -9999;

	public TextBoxDialog(Context context)
	{
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.textboxdialog);

        input = (EditText) findViewById(R.id.edittext);
        valueText = (TextView) findViewById(R.id.text);
        titleText = (TextView) findViewById(R.id.title);

        doneButton = (ImageButton) findViewById(R.id.button_done);
            doneButton.setOnClickListener(this);
        cancelButton = (ImageButton) findViewById(R.id.button_cancel);
            cancelButton.setOnClickListener(this);
        otherButton = (ImageButton) findViewById(R.id.button_other);
            otherButton.setOnClickListener(this);

        ThemeUtils.applyThemeToDialog(this);
    }

    public TextBoxDialog setSpannedText(int title, int doneLabel, int cancelLabel, int otherLabel, Spanned text)
    {
        // Null text is shown as empty.
        if(text == null)
            input.setText("");
        else
            input.setText(text);

        // The other button is hidden here because -1 is passed for its label.
        setup(title, R.string.button_label_ok, cancelLabel, -1);

        return this;
    }


    public TextBoxDialog setText(int title, int doneLabel, int cancelLabel, int otherLabel, String text)
    {
        if(text == null)
            input.setText("");
        else
            input.setText(text);

        // The other button is hidden here too, since -1 is passed for its label.
        setup(title, doneLabel, cancelLabel, -1);

        return this;
    }

    public TextBoxDialog setOnDismiss(DialogInterface.OnDismissListener listener)
    {
        super.setOnDismissListener(listener);
        return this;
    }

    public TextBoxDialog setCapSentencesInput()
    {
        // setup resets the input type, so this must be called after setText or setSpannedText.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        return this;
    }

    public TextBoxDialog setCapCharactersInput()
    {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        return this;
    }

    public TextBoxDialog setHintRes(int res)
    {
        input.setHint(ResourceUtils.getString(getContext(), res));
        return this;
    }

    public TextBoxDialog showInput()
    {
        input.setVisibility(View.VISIBLE);
        valueText.setVisibility(View.GONE);
        return this;
    }

    public TextBoxDialog showKeyboard()
    {
        TaskerUtils.setSoftKeyboardVisible(getContext(), input, true, 0L);
        return this;
    }

    public void setMultiLine(int maxLines)
    {
        input.setSingleLine(false);
    }

    public TextBoxDialog showText()
    {
        // Copies the trimmed input into the read-only view and swaps which of the two is visible.
        valueText.setText(TaskerUtils.getTrimmedText((TextView) input));

        input.setVisibility(View.GONE);
        valueText.setVisibility(View.VISIBLE);

        return this;
    }

    public TextBoxDialog alignLeft()
    {
        valueText.setGravity(Gravity.LEFT);
        return this;
    }

    public TextBoxDialog selectAll()
    {
        input.selectAll();
        return this;
    }

    public void selectText(int start)
    {
        // Selects from start to the end of the text; start must lie within the text.
        input.setSelection(start, input.length());
    }

    public int getTitleRes()
    {
        return titleRes;
    }

    public String getText()
    {
        // Reads from whichever of the two views is visible, trimmed.
        return TaskerUtils.getTrimmedText(input.getVisibility() == View.VISIBLE ? input : valueText);
    }

    public int getResult()
    {
        return result;
    }

    public boolean isOkPressed()
    {
        return result == -1;
    }

    @Override
    public void onClick(View v)
    {
        // Maps the pressed button to its result code before dismissing.
        if(doneButton.equals(v))
            result = -1;
        else if(cancelButton.equals(v))
            result = -2;
        else if(otherButton.equals(v))
            result = -3;

        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is treated as cancel and leaves result -2.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            cancelButton.performClick();
            result = -2;
            dismiss();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void setup(int title, int doneLabel, int cancelLabel, int otherLabel)
    {
        titleText.setText(ResourceUtils.getString(getContext(), title));
        titleRes = title;

        setButtonVisible(doneButton, doneLabel);

        setButtonVisible(cancelButton, cancelLabel);

        setButtonVisible(otherButton, otherLabel);

        // The read-only view is hidden and plain text input is restored, so any input-type or
        // showText call must come after this.
        valueText.setVisibility(View.GONE);
        setInputType(InputType.TYPE_CLASS_TEXT);

        TaskerUtils.moveCursorToEnd(input);
    }

    private void setInputType(int type)
    {
        input.setInputType(type);
    }

    private static void setButtonVisible(ImageButton button, int label)
    {
        // A label of -1 hides the button and any other value shows it; the label value itself is
        // not applied to the button.
        if(label != -1)
            button.setVisibility(View.VISIBLE);
        else
            button.setVisibility(View.GONE);
    }
}
