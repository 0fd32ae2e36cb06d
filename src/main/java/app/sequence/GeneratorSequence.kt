package app.sequence

/** The sequence GeneratorIterator walks: each value is nextFunction applied to the one before. */
internal class GeneratorSequence(val nextFunction: MappingFunction) : Sequence<Any> {
    override fun iterator(): Iterator<Any> = GeneratorIterator(this)
}
