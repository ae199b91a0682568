package yo.lib.mp.model.storage

/** The app's storage areas; the landscape folder is YoStorage.landscapeStorage. */
object YoStorage {
    internal val landscapes = LandscapeStorage()
}
