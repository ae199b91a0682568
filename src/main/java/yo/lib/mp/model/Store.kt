/*
 * The stores YoModel can name; YoModel.store is PLAY_STORE, and isRustore compares it against
 * RUSTORE.
 */
package yo.lib.mp.model

enum class Store { PLAY_STORE, RUSTORE, HUAWEI }
