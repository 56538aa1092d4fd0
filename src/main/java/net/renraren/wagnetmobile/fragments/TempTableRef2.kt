/*
 * Gives callers a bound reference that reads and reassigns the fragment's tempTable.
 */
package net.renraren.wagnetmobile.fragments

import kotlin.reflect.KMutableProperty0

import net.renraren.wagnetmobile.dataobjects.PivotTable

fun getTempTableRef2(fragment: EditorFragment): KMutableProperty0<PivotTable> {
    return fragment::tempTable
}
