/*
 * Builds the dialog around a DoodleCanvas that holds a bitmap of the element's size. The six
 * swatch colours are copied from the element into colors. The small listener classes call back
 * into the static helpers below, passing the dialog in. After each clear, undo or redo,
 * updateButtons re-reads the canvas lock. confirm writes the colours back to the element before
 * the dialog closes.
 */
package net.ixletro.android.tasker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the picture of a doodle element: six colour swatches (the first one erases; a long press
 * edits a swatch's colour), stroke width, mask filter (emboss, blurs), undo, redo, clear and apply.
 * OK asks whether to keep the drawing and then writes it into the element.
 */
public class PaintDialog extends Dialog
{
	/**
	 * String ids of the mask filter choices, none first.
	 */
	static final int[] MASK_IDS = { 0, 585, 778, 1264, 1411, 1703 };

	/**
	 * Must equal the six swatch view ids in the constructor and the element's colour slots 0 to 5.
	 */
	private static final int SWATCH_COUNT = 6;

	final DoodleElement element;

	DoodleCanvas canvas;
	View undoButton;
	View redoButton;
	View okButton;
	TextView widthEdit;
	final String[] colors = new String[SWATCH_COUNT];
	final View[] swatches = new View[SWATCH_COUNT];
	/**
	 * Index into MASK_IDS, where 0 means no filter; it is passed to the radio dialog as the locked
	 * choice.
	 */
	int maskIndex = 0;
	/**
	 * Starts on 1 rather than 0, since swatch 0 erases.
	 */
	private int selectedColor = 1;
	private final StrokeWidthListener widthListener;

	public PaintDialog(Context context, DoodleElement element)
	{
		super(context);
		this.element = element;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paintdialog);

		canvas = (DoodleCanvas) findViewById(R.id.paint_canvas);
		canvas.setElement(element, element.getBitmap(context, element.getWidth(), element.getHeight()));

		undoButton = findViewById(R.id.button_undo);
		redoButton = findViewById(R.id.button_redo);
		okButton = findViewById(R.id.button_done);
		widthEdit = (TextView) findViewById(R.id.width_edit);

		int[] swatchIds = { R.id.swatch0, R.id.swatch1, R.id.swatch2, R.id.swatch3, R.id.swatch4, R.id.swatch5 };
		for (int i = 0; i < SWATCH_COUNT; i++)
		{
			// Kept as strings and parsed again with Colors.parseColor each time a swatch is
			// repainted, so an edited entry shows on the next repaint.
			colors[i] = element.getColor(i);
			swatches[i] = findViewById(swatchIds[i]);
			swatches[i].setBackgroundColor(Colors.parseColor(colors[i]));
			swatches[i].setOnClickListener(new ColorSwatchClickListener(this, i));
			swatches[i].setOnLongClickListener(new ColorSwatchLongClickListener(this, i));
		}

		undoButton.setOnClickListener(new UndoClickListener(this));
		redoButton.setOnClickListener(new RedoClickListener(this));
		findViewById(R.id.button_clear).setOnClickListener(new ClearClickListener(this));
		findViewById(R.id.button_mask).setOnClickListener(new MaskFilterClickListener(this));
		findViewById(R.id.button_apply).setOnClickListener(new ApplyClickListener(this));
		findViewById(R.id.button_cancel).setOnClickListener(new CancelClickListener(this));
		okButton.setOnClickListener(new ConfirmClickListener(this));
		canvas.setEnabledListener(new DialogEnableListener(this));

		widthListener = new StrokeWidthListener(this);
		// Shows the paint's stroke width as an int before the text watcher is attached, so this
		// first setText reaches no listener.
		updateWidthDisplay(this, (int) canvas.getPaint().getStrokeWidth());
		((EditText) widthEdit).addTextChangedListener(new TextWatcher()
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
				try
				{
					int w = Integer.parseInt(s.toString().trim());
					// Zero, negative and unchanged widths are ignored. For example, typing 0 keeps
					// the stroke, and typing 12 over a width of 8 sends 12 to the width listener.
					if (w > 0 && w != (int) canvas.getPaint().getStrokeWidth())
						widthListener.onIndexSelected(w);
				}
				catch (NumberFormatException e)
				{
					// kept until the text is a number
				}
			}
		});

		// Runs swatch 1's click listener, so the starting colour is selected the same way a tap
		// would select it.
		swatches[selectedColor].performClick();
		updateButtons();
		ThemeUtils.applyThemeToDialog(this);
	}

	/**
	 * Closes the dialog and asks whether to keep the drawing; yes writes it into the element. The
	 * swatch colours are kept in the element either way.
	 */
	void confirm()
	{
		// Saved before the question is shown, so the element keeps the colours whatever the
		// answer.
		saveColors();
		SelectionDialog d = new SelectionDialog(getContext());
		d.setSelectionWithText(0, getContext().getString(R.string.paint_confirm_keep));
		d.setOnDismissListener(new ConfirmDismissListener(this));
		d.show();
		// The confirmation is shown first; its dismiss listener keeps a reference to this dialog
		// to act on the answer after the dialog has closed.
		dismiss();
	}

	private void saveColors()
	{
		for (int i = 0; i < SWATCH_COUNT; i++)
			element.setColor(i, colors[i]);
	}

	private void updateButtons()
	{
		// Undo and redo are both disabled while the canvas is locked.
		boolean locked = canvas.isLocked();
		undoButton.setEnabled(!locked);
		redoButton.setEnabled(!locked);
	}

	static void selectColor(PaintDialog d, int index)
	{
		d.selectedColor = index;
		for (int i = 0; i < SWATCH_COUNT; i++)
		{
			// Each background is repainted from colors, so a colour edited by a long press shows
			// here.
			d.swatches[i].setBackgroundColor(Colors.parseColor(d.colors[i]));
			d.swatches[i].setSelected(i == index);
			// The selected swatch is fully opaque and the others are drawn at half alpha.
			d.swatches[i].setAlpha(i == index ? 1.0f : 0.5f);
		}
	}

	static void updateWidthDisplay(PaintDialog d, int width)
	{
		String text = String.valueOf(width);
		// Sets the text only when it differs; with width 8 and text "8", nothing is set and the
		// text watcher is not fired.
		if (!text.contentEquals(d.widthEdit.getText()))
			d.widthEdit.setText(text);
	}

	static void onClearClick(PaintDialog d)
	{
		d.canvas.clear();
		d.updateButtons();
	}

	static void onUndoClick(PaintDialog d)
	{
		d.canvas.undo();
		d.updateButtons();
	}

	static void onRedoClick(PaintDialog d)
	{
		d.canvas.redo();
		d.updateButtons();
	}

	static void onMaskFilterClick(PaintDialog d)
	{
		List<String> labels = new ArrayList<String>();
		for (int id : MASK_IDS)
			labels.add(id == 0 ? d.getContext().getString(R.string.paint_mask_none) : ResourceUtils.getString(d.getContext(), id, new Object[0]));
		RadioDialog rd = new RadioDialog(d.getContext(), R.string.paint_mask_title);
		rd.setItems(labels);
		rd.setLockedIndex(d.maskIndex);
		// The listener gets the same id table the labels were built from, so list positions line
		// up with MASK_IDS.
		rd.setOnDismissListener(new MaskFilterDismissListener(d, MASK_IDS));
		rd.show();
	}
}
