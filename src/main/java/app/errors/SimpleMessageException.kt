/*
 * Exception built from a single message string; no cause is attached.
 */
package app.errors

class SimpleMessageException(msg: String) : Exception(msg)
{

}
