/*
 * The app editions; YoModel fixes its edition to FREE.
 */
package yo.lib.mp.model

enum class Edition { UNLIMITED, FREE }
