// Stand-in for Koin 0.9's logger interface.
package org.koin.log

interface Logger {
    fun log(msg: String)
    fun debug(msg: String)
    fun err(msg: String)
}
