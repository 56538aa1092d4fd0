/*
 * Returns a bound reference to the fragment's tempTable, so callers can get or set it.
 */
package net.renraren.wagnetmobile.fragments

import kotlin.reflect.KMutableProperty0

import net.renraren.wagnetmobile.dataobjects.PivotTable

fun getTempTableRef3(fragment: EditorFragment): KMutableProperty0<PivotTable> {
    return fragment::tempTable
}
