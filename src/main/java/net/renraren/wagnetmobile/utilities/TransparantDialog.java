package net.renraren.wagnetmobile.utilities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * A dialog without a frame or background of its own, so only its content shows. utils keeps up to
 * two of them.
 */
public class TransparantDialog extends Dialog {
	public TransparantDialog(Context context) {
		super(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
