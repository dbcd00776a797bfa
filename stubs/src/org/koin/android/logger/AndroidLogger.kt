// Stand-in for Koin 0.9's Android logger: writes to android.util.Log.
package org.koin.android.logger

import android.util.Log
import org.koin.log.Logger

class AndroidLogger : Logger {
    override fun log(msg: String) { Log.i("KOIN", msg) }
    override fun debug(msg: String) { Log.d("KOIN", msg) }
    override fun err(msg: String) { Log.e("KOIN", msg) }
}
