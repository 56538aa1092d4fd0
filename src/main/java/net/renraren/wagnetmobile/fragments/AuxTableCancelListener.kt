/*
 * A dialog click listener whose onClick ignores the dialog and the index passed in.
 */
package net.renraren.wagnetmobile.fragments

import android.content.DialogInterface

object AuxTableCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {}
}
