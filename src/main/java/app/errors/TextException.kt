/*
 * Exception that takes one message and passes it unchanged to Exception.
 */
package app.errors

class TextException(msg: String) : Exception(msg)
{

}
