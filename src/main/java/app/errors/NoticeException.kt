/*
 * Message-only exception; getCause() returns null because no cause is passed.
 */
package app.errors

class NoticeException(msg: String) : Exception(msg)
{
}
