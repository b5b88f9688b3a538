package packs

/**
 * The learning screen's groups of packs whose title is the category's name.
 */
enum class PackCategory {
    Alphabets, Numbers, ActionWords, Shapes, Draw
}
