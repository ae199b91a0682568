package yo.lib.mp.model.landscape

/** type "picture" is a photo landscape; drawableId -1 means no image is shipped. */
class LandscapeManifest(val name: String?, val type: String, val drawableId: Int = -1)
