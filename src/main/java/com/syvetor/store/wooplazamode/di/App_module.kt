/*
 * Creates the buy dialog's view model from the application and the shared ObjectMapper bean.
 */
package com.syvetor.store.wooplazamode.di

import com.syvetor.store.wooplazamode.fragment.BuyBtnDialog.BuyBtnDialogViewModel
import org.koin.dsl.module.applicationContext

val app_module = applicationContext {
    viewModel { BuyBtnDialogViewModel(androidApplication(), get()) }
}
