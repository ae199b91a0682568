package app.landscape

/**
 * Every callback here is empty, so calling them has no effect.
 */
class FragmentCallbacks(private val myFragment: MainFragment) {
    fun onVisibilityChanged(isVisible: Boolean) {
    }

    fun onRefresh() {
    }

    fun onSizeChanged(width: Int, height: Int) {
    }

    fun onReady() {
    }
}
