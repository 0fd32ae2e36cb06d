/*
 * Applies one of three mappings picked by kind. Kind 0 ignores its input and returns a random int
 * from 65536 to Int.MAX_VALUE, kind 1 casts an Element to Node, and any other kind capitalizes the
 * first character of a string.
 */
package app.sequence

import org.w3c.dom.Element
import org.w3c.dom.Node
import java.util.Locale

internal class MappingFunction(private val kind: Int) : Function1<Any, Any?> {
    override fun invoke(it: Any): Any? {
        return when (kind) {
            0 -> (65536..Int.MAX_VALUE).random()
            1 -> (it as Element) as? Node
            else -> {
                var str = it as String
                if (str.isNotEmpty()) {
                    val sb2 = StringBuilder()
                    val charAt = str[0]
                    // Only a lowercase first character changes, e.g. "apple" becomes "Apple"; an
                    // uppercase or non-letter start is kept.
                    val title: String = if (charAt.isLowerCase()) {
                        charAt.uppercase()
                            .let { titleUpper ->
                                if (titleUpper.length > 1) {
                                    // U+0149 keeps its full upper-case expansion
                                    if (charAt == 329.toChar()) titleUpper
                                    else "${titleUpper[0]}${
                                        titleUpper.substring(1).lowercase(Locale.ROOT)
                                    }"
                                } else {
                                    Character.toTitleCase(charAt).toString()
                                }
                            }
                    } else {
                        charAt.toString()
                    }
                    sb2.append(title)
                    val substring = str.substring(1)
                    str = sb2.append(substring).toString()
                }
                str
            }
        }
    }
}
