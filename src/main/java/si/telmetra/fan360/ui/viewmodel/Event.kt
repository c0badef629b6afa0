/*
 * Wraps a value for one-time delivery. The first getContentIfNotHandled or contentIfNotHandled
 * read returns it and marks it handled, and later reads return null. peekContent always returns
 * it.
 */
package si.telmetra.fan360.ui.viewmodel

class Event<T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    @get:JvmName("contentOnce")
    val contentIfNotHandled: T? get() = getContentIfNotHandled()

    fun peekContent(): T = content

    override fun toString(): String {
        return "Event(content=$content, hasBeenHandled=$hasBeenHandled)"
    }


}
