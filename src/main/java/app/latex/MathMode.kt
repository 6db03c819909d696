package app.latex

/** Math set within a line, or as a block of its own. */
enum class MathMode { INLINE, DISPLAY }
