package inv.futuresolutions.ink

import com.facebook.react.common.assets.ReactFontManager

import android.content.Context
import android.graphics.Typeface
import android.os.Build

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import java.io.File

class InkFonts(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val UI_FONT_ASSET = "fonts/IBMPlexSans-Variable.ttf"

        /**
         * Two concurrent first calls may each load the font; whichever assignment lands last is
         * kept.
         */
        @Volatile private var cached: Typeface? = null

        /** The bundled UI font, cached after the first load; null if it can't be loaded. */
        fun ui(context: Context): Typeface? {
            cached?.let { return it }
            return try {
                Typeface.createFromAsset(context.assets, UI_FONT_ASSET).also { cached = it }
            } catch (_: Exception) {
                // Failure is not cached, so every later call retries the load.
                null
            }
        }

        /** The UI font at the given weight. Weight rendering is API 28+; older APIs get the bold
         *  face for `>= 600` and the regular face otherwise. Never null when [ui] resolves. */
        fun ui(context: Context, weight: Int): Typeface? {
            val base = ui(context) ?: return null
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The weight overload of Typeface.create exists only from API 28.
                Typeface.create(base, weight, false)
            } else {
                // Weights of 600 and above map to the bold face.
                if (weight >= 600) Typeface.create(base, Typeface.BOLD) else base
            }
        }
    }

    override fun getName(): String = "InkFonts"

    @ReactMethod
    fun registerFont(family: String, path: String, style: String?, promise: Promise) {
        try {
            val context = reactApplicationContext
            val typeface = if (path.startsWith("asset://")) {
                val assetPath = path.removePrefix("asset://")
                Typeface.createFromAsset(context.assets, assetPath)
            } else {
                val cleanPath = path.removePrefix("file://")
                Typeface.createFromFile(File(cleanPath))
            }

            val registry = ReactFontManager.getInstance()
            // Any other style, including null, gets a plain registration.
            if (style == "italic") {
                // Register as the italic style; fall back to a plain registration if that fails.
                try {
                    registry.setTypeface(family, Typeface.ITALIC, typeface)
                } catch (_: Throwable) {
                    registry.addCustomFont(family, typeface)
                }
            } else {
                registry.addCustomFont(family, typeface)
            }
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("EFONT", e.message, e)
        }
    }
}
