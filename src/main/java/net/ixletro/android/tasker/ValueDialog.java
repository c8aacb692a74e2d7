package net.ixletro.android.tasker;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

/**
 * Asks for a colour value (#AARRGGBB or #RRGGBB) and shows it as a swatch while it is typed.
 * Done keeps what was typed; cancel or back give back the value the dialog was opened with. Its
 * dismiss listener reads the value either way.
 */
public class ValueDialog extends Dialog
{
	private final EditText valueEdit;
	private final View swatch;
	private String original = null;

	public ValueDialog(Context context)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.valuedialog);
		valueEdit = (EditText) findViewById(R.id.value_edit);
		swatch = findViewById(R.id.value_swatch);
		valueEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				showSwatch();
			}
		});
		findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancel();
			}
		});
		setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(android.content.DialogInterface dialog)
			{
				valueEdit.setText(original == null ? "" : original);
			}
		});
		ThemeUtils.applyThemeToDialog(this);
	}

	public void setValue(String value)
	{
		original = value;
		valueEdit.setText(value == null ? "" : value);
	}

	public String getValue()
	{
		return valueEdit.getText().toString().trim();
	}

	private void showSwatch()
	{
		String v = getValue();
		swatch.setBackgroundColor(Colors.isValid(v) ? Colors.parseColor(v) : 0);
	}
}
