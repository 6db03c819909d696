package app.style

/** How a block of text is set. */
class BlockStyle(val textSize: Float)
