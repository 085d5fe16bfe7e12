/*
 * An Exception subclass that carries only a message, which may be null.
 */
package app.brivatia.patch

class PatchException(message: String?) : Exception(message)
