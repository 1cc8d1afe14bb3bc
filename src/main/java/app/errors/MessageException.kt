/*
 * Exception holding just the given message text, with no cause attached.
 */
package app.errors

class MessageException(msg: String) : Exception(msg)
