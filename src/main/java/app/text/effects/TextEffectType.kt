/*
 * Maps an effect name to a factory that builds a TextEffect from the view's animator; "solid"
 * selects SOLID, and any other name, including null, selects PARTICLES.
 */
package app.text.effects

enum class TextEffectType(val factory: (TextDrawableAnimator) -> TextEffect) {
  PARTICLES(::createParticleEffect),
  SOLID(::createSolidEffect);

  companion object {
    fun fromName(name: String?): TextEffectType =
        when (name) {
          "solid" -> SOLID
          else -> PARTICLES
        }
  }
}

private fun createParticleEffect(animator: TextDrawableAnimator): TextEffect =
    ParticleEffect(animator)

private fun createSolidEffect(unused: TextDrawableAnimator): TextEffect = SolidEffect()
