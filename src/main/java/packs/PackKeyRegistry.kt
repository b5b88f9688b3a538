package packs

/**
 * The titles of all learning groups, in the order the screen lists them: alphabets, numbers,
 * write, words, action words, shapes, draw.
 */
object PackKeyRegistry {
    fun getPackKeys(): Array<Any> = arrayOf(
        PackCategory.Alphabets.toString(), PackCategory.Numbers.toString(), "Write", "Words",
        PackCategory.ActionWords.toString(), PackCategory.Shapes.toString(), PackCategory.Draw.toString()
    )
}
