/*
 * Password-masking transformation for an EditTextElement's field, holding a reference to the
 * element it was created for.
 */
package net.ixletro.android.tasker;

import android.text.method.PasswordTransformationMethod;

final class EditTextPasswordTransformation extends
		PasswordTransformationMethod {
	
	final EditTextElement editText;
	EditTextPasswordTransformation( final EditTextElement editText )
		{ super(); this.editText = editText; }
}//EditTextPasswordTransformation
