/*
 * Process-wide switches, exposed as plain fields for Java; each is false until it is set.
 */
package runtime

object DebugFlags {
    @JvmField var isDebug = false
    @JvmField var isDevMode = false
    @JvmField var isInternal = false
    @JvmField var isKiosk = false
    @JvmField var isDemo = false
    @JvmField var isSkyTest = false
    @JvmField var toastsEnabled = false
    @JvmField var verbose = false
}
