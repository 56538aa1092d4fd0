/*
 * Exposes the fragment's tempTable as a bound mutable property reference for reading and writing.
 */
package net.renraren.wagnetmobile.fragments

import kotlin.reflect.KMutableProperty0

import net.renraren.wagnetmobile.dataobjects.PivotTable

fun getTempTableRef4(fragment: EditorFragment): KMutableProperty0<PivotTable> {
    return fragment::tempTable
}
