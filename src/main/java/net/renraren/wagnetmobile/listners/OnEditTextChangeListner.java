/*
 * Callback receiving an edited value together with its source view.
 */
package net.renraren.wagnetmobile.listners;

import android.view.View;

public interface OnEditTextChangeListner {
	public void sendResponse(Object value, View view);
}
