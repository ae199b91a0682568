package yo.lib.mp.model.options

object SoundOptions {
    /** 0 is silent, 1 is full volume. */
    var volume by PrefFloat("sound.volume", 1f)
}
