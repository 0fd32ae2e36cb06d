/*
 * Produces values lazily: the first is a random int, and each later value comes from applying the
 * sequence's MappingFunction to the previous one, ending when that returns null.
 */
package app.sequence

internal class GeneratorIterator(private val sequence: GeneratorSequence) : Iterator<Any> {

    /**
     * -2 means nothing computed yet, -1 means the value was consumed, 0 means done, 1 means a
     * value is ready.
     */
    private var state = -2

    private var nextValue: Any? = null


    override fun hasNext(): Boolean {
        if (this.state < 0) {
            calcNext()
        }
        return this.state == 1
    }

    override fun next(): Any {
        if (this.state < 0) {
            calcNext()
        }
        if (this.state == 0) {
            throw NoSuchElementException()
        }
        val value = nextValue
        state = -1
        return value!!
    }

    private  fun calcNext() {
        val nextNumber: Any?
        if (state == -2) {
            // First value: random int in [65536, Int.MAX_VALUE]
            nextNumber = (65536..Int.MAX_VALUE).random()
        } else {
            nextNumber = (sequence.nextFunction as MappingFunction).invoke(nextValue!!)
        }
        nextValue = nextNumber
        state = if (nextNumber != null) 1 else 0
    }
}
