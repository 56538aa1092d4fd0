/*
 * Returns a bound property reference for reading and replacing the fragment's tempTable.
 */
package net.renraren.wagnetmobile.fragments

import kotlin.reflect.KMutableProperty0

import net.renraren.wagnetmobile.dataobjects.PivotTable

fun getTempTableRef1(fragment: EditorFragment): KMutableProperty0<PivotTable> {
    return fragment::tempTable
}
