package inv.futuresolutions.ink

import android.content.Context
import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Container that blurs its own content.
 * API 31+: a `RenderEffect` blur with the radius given in dp.
 * Older versions: a translucent white foreground as a frosted look instead.
 */
class InkBlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private var radiusDp = 12f

    init {
        // Applied at construction so the default 12dp takes effect before any prop arrives.
        applyBlur()
    }

    private fun applyBlur() {
        val px = radiusDp * resources.displayMetrics.density
        // RenderEffect needs API 31 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setRenderEffect(
                if (px > 0.5f) {
                    RenderEffect.createBlurEffect(px, px, Shader.TileMode.CLAMP)
                } else null,
            )
        } else {
            // Below API 31 the content is not blurred. A translucent white overlay is drawn on
            // top, and a radius of 0.5px or less removes it.
            foreground = if (px > 0.5f) {
                Color.argb(140, 255, 255, 255).toDrawable() // frosted fallback
            } else null
        }
    }

    fun setBlurRadius(dp: Float) {
        radiusDp = dp
        applyBlur()
    }
}

private fun Int.toDrawable() = ColorDrawable(this)
