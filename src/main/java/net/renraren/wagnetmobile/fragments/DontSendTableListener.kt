/*
 * Ignores every click; EditorFragment's send prompt gives it to the don't-send button, which then
 * just closes the dialog.
 */
package net.renraren.wagnetmobile.fragments

import android.content.DialogInterface

object DontSendTableListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {}
}
