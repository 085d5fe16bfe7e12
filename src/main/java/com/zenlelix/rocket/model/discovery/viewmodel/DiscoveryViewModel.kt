/*
 * Holds LiveData for the discovery screen. refresh asks the repository to update its game list,
 * getTopWordList forwards each top word from the repository flow into topWord, and observeLoading
 * drives needLoading from the repository's game count.
 */
package com.zenlelix.rocket.model.discovery.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.bean.user.TopWordItem
import com.zenlelix.rocket.game.repository.GameRepositoryV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.kodein.di.Instance
import org.kodein.di.TT

class DiscoveryViewModel : ViewModel() {

    private val gameRepository: GameRepositoryV2 by BaseApplication.instance.kodein.Instance(
        TT(DiscoveryGameRepositoryProvider()),
        null
    )

    /**
     * Starts false and is changed only by observeLoading.
     */
    val needLoading: MutableLiveData<Boolean> = MutableLiveData(false)
    val topWord: MutableLiveData<TopWordItem> = MutableLiveData()

    private fun updateGameList() {
        viewModelScope.launch(Dispatchers.Default) {
            gameRepository.updateGameList(true)
        }
    }

    fun getTopWordList() {
        viewModelScope.launch(Dispatchers.Default) {
            // The empty catch swallows errors, so a failure just ends collection and topWord keeps
            // its last value. postValue is needed because collection runs on Dispatchers.Default.
            gameRepository.getTopWordList()
                .catch { }
                .collect {
                    topWord.postValue(it)
                }
        }
    }

    fun refresh() {
        updateGameList()
    }

    fun observeLoading(lifecycleOwner: LifecycleOwner) {
        val liveData = gameRepository.getGameCountLive()
        // An anonymous object rather than a lambda, so the observer can remove itself through
        // this.
        liveData.observe(lifecycleOwner, object : Observer<Int> {
            override fun onChanged(t: Int?) {
                // A null count also takes this branch. After the first non-zero count the observer
                // detaches, so later drops to zero no longer show loading.
                if (t != 0) {
                    needLoading.postValue(false)
                    liveData.removeObserver(this)
                } else {
                    needLoading.postValue(true)
                }
            }
        })
    }
}
