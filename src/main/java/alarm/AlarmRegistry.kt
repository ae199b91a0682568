package alarm

/** The user's alarms by id. */
class AlarmRegistry {
    val alarms: MutableMap<Long, Alarm> = LinkedHashMap()

    class Alarm(val id: Long, var isEnabled: Boolean)

    companion object {
        @JvmField
        val instance = AlarmRegistry()
    }
}
