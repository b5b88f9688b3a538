/*
 * Collects ViewModel initializers keyed by class through add, then build turns all initializers
 * added so far into a ViewModelProvider.Factory.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import kotlin.reflect.KClass

class InitializerListBuilder {

    private val items = InitializerViewModelFactoryBuilder()

    fun <T : ViewModel> add(clazz: KClass<T>, initializer: CreationExtras.() -> T) {
        items.addInitializer(clazz, initializer)
    }

    fun build(): ViewModelProvider.Factory = items.build()
}
