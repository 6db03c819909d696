package app.text.effects

/** A drawable inside text that changes over time. */
interface AnimatableDrawable {
  fun tick(dtSec: Float, nowMs: Long)
}

/** How highlighted text is drawn. */
interface TextEffect

class ParticleEffect(val animator: TextDrawableAnimator) : TextEffect

class SolidEffect : TextEffect

data class HighlightRect(val x: Float, val y: Float, val width: Float, val height: Float)
