package net.ixletro.android.tasker;

/**
 * Where the text of a text, edit or button element sits in its view (param 5, stored by ordinal,
 * so the order must stay fixed). A button's icon goes to the same place, or to the opposite side
 * when the button also shows text (MyButton.adjustGravityForText).
 */
public enum Alignment
{
	Centre,
	Left,
	Right,
	Top,
	Bottom
}
