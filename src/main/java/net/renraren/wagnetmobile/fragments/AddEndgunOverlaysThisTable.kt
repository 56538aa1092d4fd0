/*
 * Exposes the thisTable property of a single EditorFragment as a bound mutable property reference,
 * where get reads the field and set replaces it on that same fragment.
 */
package net.renraren.wagnetmobile.fragments

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import net.renraren.wagnetmobile.dataobjects.PivotTable

class AddEndgunOverlaysThisTable(fragment: EditorFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? {
        return (this.receiver as EditorFragment).thisTable
    }

    /**
     * A null or non-PivotTable value fails the cast and throws before thisTable is assigned.
     */
    override fun set(value: Any?) {
        (this.receiver as EditorFragment).thisTable = (value as PivotTable)
    }

    override val name: String get() {
        return "thisTable"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(EditorFragment::class.java)
    }

    /**
     * The getter's JVM descriptor: it takes no arguments and returns PivotTable.
     */
    override fun getSignature(): String {
        return "getThisTable()Lnet/renraren/wagnetmobile/dataobjects/PivotTable;"
    }

}
