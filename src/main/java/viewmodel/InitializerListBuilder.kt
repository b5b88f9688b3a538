package viewmodel

import androidx.lifecycle.M_2
import kotlin.reflect.KClass

class InitializerListBuilder {

    private val items = ArrayList<FileStorage>()

    fun add(clazz: KClass<*>, initializer: Any.() -> Unit) {
        items += FileStorage(clazz.java, initializer)
    }

    /**
     * Copies the entries added so far into a new array on each call.
     */
    fun build(): M_2.b_2 = InitializerFactory(*items.toTypedArray())
}
