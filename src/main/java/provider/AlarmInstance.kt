package provider

/** One ringing of an alarm; alarmId names the AlarmRegistry alarm. */
class AlarmInstance(val id: Long, val alarmId: Long)
