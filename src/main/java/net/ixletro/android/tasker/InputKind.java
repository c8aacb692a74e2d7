package net.ixletro.android.tasker;

/**
 * Kind of text a query field accepts. The ordinal is what actions and scene elements store, and
 * ActionSpecs.getInputTypeFlags turns each kind into the view's input type flags.
 */
public enum InputKind
{
	Normal,
	PassCode,
	CapWords,
	CapLetters,
	NumericDecimal,
	NumericInteger,
	Password,
	PhoneNumber
}
