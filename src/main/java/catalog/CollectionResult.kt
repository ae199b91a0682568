package catalog

/**
 * What the user picked in a landscape collection: the landscape and the category it was shown in.
 */
data class CollectionResult(val landscapeId: String?, val categoryId: String?)
