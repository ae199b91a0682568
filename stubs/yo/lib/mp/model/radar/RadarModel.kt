// Stand-in for the radar capabilities download (there is no radar server here). It keeps the
// number of load requests so a run can see them.
package yo.lib.mp.model.radar

class RadarModel {
    var loadRequestCount = 0
        private set

    fun load() {
        loadRequestCount++
    }
}
