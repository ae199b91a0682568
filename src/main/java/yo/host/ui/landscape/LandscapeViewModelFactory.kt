/*
 * One shared instance serves every caller. create builds the requested class by reflection, so a
 * view model without a no-argument constructor throws when it is first requested.
 */
package yo.host.ui.landscape

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Creates the landscape screens' view models through their no-argument constructors.
 */
class LandscapeViewModelFactory private constructor() : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.getDeclaredConstructor().newInstance()

    companion object {
        private val instance = LandscapeViewModelFactory()

        fun getInstance(): ViewModelProvider.Factory = instance
    }
}
