/*
 * Supplies property delegates for Boolean, Long, Float and nullable String preferences that hold
 * no value of their own. Every get reads the key from prefs(), and every set goes through
 * edit().apply(). That call writes to disk in the background but updates the in-memory value at
 * once, so a read right after a set sees the new value. Because the dispatch comes after apply(),
 * listeners that read the option get the new value.
 */
package yo.lib.mp.model.options

import android.content.SharedPreferences
import yo.lib.mp.model.YoModel
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Option values kept in the model's SharedPreferences. An options delegate (notify = true)
 * dispatches [Options.onChange] after each write.
 */
internal fun prefs(): SharedPreferences = YoModel.prefs

/**
 * thisRef is typed Any, so the owner must be non-null, as the option objects are. The default is
 * returned while the key is absent.
 */
internal class PrefBoolean(private val key: String, private val default: Boolean, private val notify: Boolean = true) :
    ReadWriteProperty<Any, Boolean> {
    override fun getValue(thisRef: Any, property: KProperty<*>) = prefs().getBoolean(key, default)
    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
        prefs().edit().putBoolean(key, value).apply()
        if (notify) Options.onChange.dispatch(key)
    }
}

internal class PrefLong(private val key: String, private val default: Long, private val notify: Boolean = true) :
    ReadWriteProperty<Any, Long> {
    override fun getValue(thisRef: Any, property: KProperty<*>) = prefs().getLong(key, default)
    override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) {
        prefs().edit().putLong(key, value).apply()
        if (notify) Options.onChange.dispatch(key)
    }
}

internal class PrefFloat(private val key: String, private val default: Float, private val notify: Boolean = true) :
    ReadWriteProperty<Any, Float> {
    override fun getValue(thisRef: Any, property: KProperty<*>) = prefs().getFloat(key, default)
    override fun setValue(thisRef: Any, property: KProperty<*>, value: Float) {
        prefs().edit().putFloat(key, value).apply()
        if (notify) Options.onChange.dispatch(key)
    }
}

/**
 * There is no default, so an absent key reads as null, and writing null removes the key.
 */
internal class PrefString(private val key: String, private val notify: Boolean = true) : ReadWriteProperty<Any, String?> {
    override fun getValue(thisRef: Any, property: KProperty<*>): String? = prefs().getString(key, null)
    override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
        prefs().edit().putString(key, value).apply()
        if (notify) Options.onChange.dispatch(key)
    }
}
