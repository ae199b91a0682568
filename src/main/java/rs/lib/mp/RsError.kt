/*
 * An exception that carries an error id beside its message; a task can fail with one.
 */
package rs.lib.mp

class RsError(val id: String, message: String) : Exception(message)
