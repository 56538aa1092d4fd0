/*
 * Forwards each finished edit of a view's text to an OnEditTextChangeListner, swapping every '.'
 * for the default locale's decimal separator; the other two watcher hooks do nothing.
 */
package net.renraren.wagnetmobile.utilities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.text.DecimalFormatSymbols;

import net.renraren.wagnetmobile.listners.OnEditTextChangeListner;

public class GenericTextWatcher implements TextWatcher {

	private View view;
	private OnEditTextChangeListner onEditTextChangeListner;

	public GenericTextWatcher(View view, OnEditTextChangeListner onEditTextChangeListner)
	{
		this.view = view;
		this.onEditTextChangeListner = onEditTextChangeListner;
	}

	public void afterTextChanged(Editable editable) {
		String text = editable.toString();
		final char decimalChar = DecimalFormatSymbols.getInstance().getDecimalSeparator();
		// Under a locale whose separator is ',', "12.5" is sent as "12,5"; where it is '.', the
		// text passes unchanged.
		onEditTextChangeListner.sendResponse(text.replace('.', decimalChar), view);

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
