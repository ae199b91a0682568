/*
 * Exposes YoStorage's internal landscape storage as a public extension property.
 */
package yo.lib.mp.model

import yo.lib.mp.model.storage.LandscapeStorage
import yo.lib.mp.model.storage.YoStorage

val YoStorage.landscapeStorage: LandscapeStorage
    get() = landscapes
