/*
 * Why a storage folder is asked for; request only logs it.
 */
package ui

enum class StorageRequestReason {
    SAVE_LANDSCAPE
}
