package search

/**
 * A location picked in the search; isSelected tells whether it became the selected location.
 */
class LocationSearchResult(val locationId: String?, val isSelected: Boolean)
