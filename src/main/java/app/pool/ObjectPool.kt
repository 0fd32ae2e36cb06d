/*
 * Holds up to a fixed number of reusable instances in an array used as a stack, so the last
 * instance released is the first one handed out. Release stores at index size and acquire takes
 * the top entry and nulls its slot. The no-argument constructor fixes the capacity at 256.
 */
package app.pool

open class ObjectPool<T : Any> {
    @JvmField
    val pool: Array<Any?>
    @JvmField
    var size = 0
    @JvmField
    val mode: Int

    constructor() {
        mode = 0
        pool = arrayOfNulls(256)
    }

    constructor(maxSize: Int) {
        mode = 1
        if (maxSize <= 0) throw IllegalArgumentException("The max pool size must be > 0")
        pool = arrayOfNulls(maxSize)
    }

    open fun acquire(): T? {
        return when (mode) {
            0 -> {
                if (size > 0) {
                    val lastIndex = size - 1
                    val result = pool[lastIndex]
                    pool[lastIndex] = null
                    size--
                    result as T?
                } else null
            }

            else -> {
                if (size > 0) {
                    size--
                    val result = pool[size]
                    pool[size] = null
                    result as T
                } else null
            }
        }
    }

    /**
     * When the pool is full, the instance is dropped without notice.
     */
    fun release(instance: T) {
        if (size < pool.size) {
            pool[size] = instance
            size++
        }
    }

    /**
     * The identity check means an equal but distinct object is still accepted; false means the
     * pool was full.
     */
    open fun releaseChecked(instance: T): Boolean {
        for (i in 0 until size) {
            if (pool[i] === instance) throw IllegalStateException("Already in the pool!")
        }
        return if (size < pool.size) {
            pool[size] = instance
            size++
            true
        } else false
    }
}
