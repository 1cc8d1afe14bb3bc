/*
 * Exception carrying only a message; its cause stays null.
 */
package app.errors

class DetailMessageException(msg: String) : Exception(msg)
