/*
 * Orders records by descending timestamp, whatever its kind.
 */
package app.pool

import com.drarolor.antistatic.models.RestorationRecord

/** Orders restore history newest first. */
class SortComparator(private val kind: Int) : Comparator<RestorationRecord> {
    /**
     * Swapping the operands puts the newest first: timestamps 5 and 9 sort as 9, then 5.
     */
    override fun compare(a: RestorationRecord, b: RestorationRecord): Int = b.timestamp.compareTo(a.timestamp)
}
