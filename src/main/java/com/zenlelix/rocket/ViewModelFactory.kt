package com.zenlelix.rocket

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.kodein.di.DKodein
import org.kodein.di.TT

/**
 * Creates each ViewModel from the container when it binds that class, else through its no-arg
 * constructor.
 */
class ViewModelFactory(private val kodein: DKodein) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        kodein.InstanceOrNull(TT(modelClass)) ?: modelClass.getDeclaredConstructor().newInstance()
}
