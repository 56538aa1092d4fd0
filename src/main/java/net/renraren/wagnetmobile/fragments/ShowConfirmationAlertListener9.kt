package net.renraren.wagnetmobile.fragments

import android.content.DialogInterface

object ShowConfirmationAlertListener9 : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {}
}
