// Stand-in for the Crashlytics kit of Fabric; reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty, with none of the real kit's static log methods.
 */
public class Crashlytics extends Kit {
}
