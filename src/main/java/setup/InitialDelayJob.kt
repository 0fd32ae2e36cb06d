/*
 * After a 500 ms delay, starts AutoDebloatJob on the Default dispatcher and sets
 * pairingFlagLiveData to true, unless that flag is already true.
 */
package setup

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InitialDelayJob(private val viewModel: SetupViewModel) {
    suspend fun run() {
        delay(500)
        val flag = viewModel.pairingFlagLiveData
        if (flag.value != true) {
            viewModel.viewModelScope.launch(Dispatchers.Default) {
                AutoDebloatJob(viewModel).run()
            }
            flag.value = true
        }
    }
}
