/*
 * Provides one shared Jackson ObjectMapper that ignores unknown JSON properties, injected wherever
 * get() asks for it.
 */
package com.syvetor.store.wooplazamode.di

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import org.koin.dsl.module.applicationContext

val apiModule = applicationContext {
    bean { ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false) }
}
