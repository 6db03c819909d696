package app.latex

/**
 * A request to measure a math snippet at a given font size.
 */
data class MathMeasureRequest(
    val fontSize: Float,
    val latex: String,
    val mode: MathMode,
)
