/*
 * Wraps a message plus a parent exception, which becomes the cause in chained stack traces.
 */
package app.errors

class CauseException(msg: String, parent: Exception) : Exception(msg, parent)
{

}
