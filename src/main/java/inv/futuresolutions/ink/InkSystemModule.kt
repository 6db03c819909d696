/*
 * Exposes Android platform services to JavaScript as bridge methods that settle a Promise instead
 * of returning values. Pickers and the save dialog keep their Promise in a pending field, launch a
 * system activity for a result, and let onActivityResult match the request code, clear the field
 * and settle the Promise from a worker thread after copying files. Only one picker and one save
 * dialog can be pending at a time, and the two picker methods share a slot plus a flag that
 * decides whether image sizes are read. The secure store encrypts each value with an AES key held
 * in the Android keystore and keeps the result as Base64 text in private shared preferences.
 * Window and system-bar changes are posted to the activity's UI thread before resolving.
 */
package inv.futuresolutions.ink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.MediaStore
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import java.io.File
import java.io.IOException
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec

/**
 * React Native bridge for platform features: haptics, document and image
 * pickers, the save dialog, sharing and viewing files, the clipboard,
 * launcher shortcuts, system bars and a keystore-backed secure store.
 */
class InkSystemModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), ActivityEventListener {

    /**
     * Shared by pickDocuments and pickImages: non-null means a picker is open, so a second call is
     * rejected with EBUSY. It is cleared in onActivityResult before the result is processed, or in
     * the launch catch block if the intent fails to start.
     */
    private var pendingPickPromise: Promise? = null
    /**
     * Kept separate from the picker slot, so a save dialog can be pending while a picker is open.
     * Always set and cleared together with pendingSaveSrcPath.
     */
    private var pendingSavePromise: Promise? = null
    private var pendingSaveSrcPath: String? = null

    init {
        // Without this registration, results from startActivityForResult would never reach
        // onActivityResult, and pending Promises would never settle.
        reactContext.addActivityEventListener(this)
    }

    /**
     * The name JavaScript uses to look the module up in the native modules registry.
     */
    override fun getName(): String = "InkSystemModule"

    /**
     * Sent to JavaScript once, when the module is set up, not on every call.
     */
    override fun getConstants(): Map<String, Any> = mapOf(
        "packageName" to reactApplicationContext.packageName,
    )

    @ReactMethod
    fun vibrate(pattern: ReadableArray, promise: Promise) {
        try {
            // From Android 12 the vibrator comes from VibratorManager. The casts here are
            // unchecked, so a missing service throws and the call rejects with EVIBRATE.
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (reactApplicationContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                reactApplicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
            // On devices without a vibrator the call resolves false instead of rejecting.
            if (!vibrator.hasVibrator()) {
                promise.resolve(false)
                return
            }
            // JavaScript numbers arrive as doubles and are truncated toward zero, so 12.7 becomes
            // 12 ms.
            val timings = (0 until pattern.size()).map { pattern.getDouble(it).toLong() }
            // An empty pattern, or a single duration of zero or less, has nothing to play.
            // Multi-entry patterns are passed through even if some entries are zero.
            if (timings.isEmpty() || (timings.size == 1 && timings[0] <= 0L)) {
                promise.resolve(false)
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val effect = if (timings.size == 1) {
                    VibrationEffect.createOneShot(timings[0], VibrationEffect.DEFAULT_AMPLITUDE)
                } else {
                    // Android waveforms start with an off period, so a leading 0 makes the first
                    // entry a vibration. For example, [100, 50, 200] becomes [0, 100, 50, 200]:
                    // buzz 100 ms, pause 50 ms, buzz 200 ms. The -1 means play once with no
                    // repeat.
                    VibrationEffect.createWaveform((listOf(0L) + timings).toLongArray(), -1)
                }
                vibrator.vibrate(effect)
            } else {
                // Before API 26 the deprecated overloads take the same timings, with the same
                // leading zero.
                @Suppress("DEPRECATION")
                if (timings.size == 1) vibrator.vibrate(timings[0])
                else vibrator.vibrate((listOf(0L) + timings).toLongArray(), -1)
            }
            // Resolves as soon as vibrate returns; it does not wait for the pattern to finish
            // playing.
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("EVIBRATE", e.message, e)
        }
    }

    @ReactMethod
    fun performHaptic(kind: String, promise: Promise) {
        try {
            val context = reactApplicationContext
            val sdk = Build.VERSION.SDK_INT
            val vibrator = if (sdk >= Build.VERSION_CODES.S) {
                (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
            // The safe casts mean a missing vibrator service resolves false here, where vibrate
            // would reject instead. Below API 26 there are no VibrationEffects, so it resolves
            // false too.
            if (vibrator == null || !vibrator.hasVibrator() || sdk < Build.VERSION_CODES.O) {
                promise.resolve(false)
                return
            }
            // Waveform timings and amplitudes pair up entry by entry. For "success", 0 ms at 0,
            // then 18 ms at 120, 70 ms off, and 35 ms at full 255. Predefined effects need API 29
            // (Q); below that, one-shots or waveforms stand in for them.
            val effect = when (kind) {
                "success" -> VibrationEffect.createWaveform(
                    longArrayOf(0L, 18L, 70L, 35L), intArrayOf(0, 120, 0, 255), -1
                )
                "double" -> if (sdk >= Build.VERSION_CODES.Q) {
                    VibrationEffect.createPredefined(VibrationEffect.EFFECT_DOUBLE_CLICK)
                } else {
                    // Without an amplitude array the device default strength is used: 20 ms on, 60
                    // ms off, 20 ms on.
                    VibrationEffect.createWaveform(longArrayOf(0L, 20L, 60L, 20L), -1)
                }
                "tick" -> if (sdk >= Build.VERSION_CODES.Q) {
                    VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
                } else {
                    VibrationEffect.createOneShot(10L, 80)
                }
                "click" -> if (sdk >= Build.VERSION_CODES.Q) {
                    VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK)
                } else {
                    VibrationEffect.createOneShot(20L, 160)
                }
                "error" -> VibrationEffect.createWaveform(
                    longArrayOf(0L, 60L, 40L, 120L), intArrayOf(0, 255, 0, 255), -1
                )
                "heavy" -> if (sdk >= Build.VERSION_CODES.Q) {
                    VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK)
                } else {
                    VibrationEffect.createOneShot(30L, 255)
                }
                "warning" -> VibrationEffect.createWaveform(
                    longArrayOf(0L, 25L, 60L, 25L, 60L, 25L), intArrayOf(0, 200, 0, 200, 0, 200), -1
                )
                else -> VibrationEffect.createOneShot(15L, 120)
            }
            // Reached only on API 26 or higher with a working vibrator, because of the early
            // return above.
            vibrator.vibrate(effect)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("EHAPTIC", e.message, e)
        }
    }

    @ReactMethod
    fun pickDocuments(mimeTypes: ReadableArray, multiple: Boolean, promise: Promise) {
        val activity = reactApplicationContext.currentActivity
        if (activity == null) { promise.reject("ENOACT", "no current activity"); return }
        // The check also covers an open pickImages call, because both methods share
        // pendingPickPromise.
        if (pendingPickPromise != null) { promise.reject("EBUSY", "a picker is already open"); return }
        try {
            // Null entries in the array are dropped.
            val mimes = (0 until mimeTypes.size()).mapNotNull { mimeTypes.getString(it) }
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = if (mimes.size == 1) mimes[0] else "*/*"
                if (mimes.size > 1) putExtra(Intent.EXTRA_MIME_TYPES, mimes.toTypedArray())
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
            }
            // The Promise is stored before launching so the result callback can find it. If
            // startActivityForResult throws, for example because no activity handles the intent,
            // the catch block clears it again.
            pendingPickPromise = promise
            // Tells onActivityResult to skip reading image dimensions for this pick.
            pendingPickIsImages = false
            activity.startActivityForResult(intent, REQ_PICK_DOCUMENTS)
        } catch (e: Exception) {
            pendingPickPromise = null
            promise.reject("EPICK", e.message, e)
        }
    }

    /**
     * Handles the save result first, then both picker codes through one path; every other request
     * code is ignored. Each branch clears its pending fields before doing any work, so a new
     * dialog can be opened while copying is still running.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQ_SAVE_FILE) {
            // If no save is pending, the result is dropped.
            val promise = pendingSavePromise ?: return
            val srcPath = pendingSaveSrcPath
            pendingSavePromise = null
            pendingSaveSrcPath = null
            val dest = data?.data
            // Cancellation, a missing destination or a missing source all resolve with an empty
            // string rather than rejecting. JavaScript can read the empty string as "not saved".
            if (resultCode != Activity.RESULT_OK || dest == null || srcPath == null) {
                promise.resolve("")
                return
            }
            // The copy runs on a new thread so this callback returns without waiting on file I/O.
            // The Promise is settled from that thread.
            Thread {
                try {
                    val src = File(srcPath.removePrefix("file://"))
                    if (!src.exists()) { promise.reject("ENOENT", "file not found: $srcPath"); return@Thread }
                    // Mode "wt" writes and truncates, so an existing document is fully replaced
                    // and no leftover bytes remain past the new end.
                    val out = reactApplicationContext.contentResolver.openOutputStream(dest, "wt")
                        ?: throw IOException("cannot open destination stream")
                    // Both streams are closed by use, even when the copy throws.
                    out.use { o -> src.inputStream().use { it.copyTo(o) } }
                    // Resolves with the destination content URI as text, not a file path.
                    promise.resolve(dest.toString())
                } catch (e: Exception) { promise.reject("ESAVE", e.message, e) }
            }.start()
            return
        }
        if (requestCode != REQ_PICK_DOCUMENTS && requestCode != REQ_PICK_IMAGES) return
        val promise = pendingPickPromise ?: return
        // The flag is read now, before the thread starts, so a later pick that resets it cannot
        // change how this result is reported.
        val onlyImages = pendingPickIsImages
        pendingPickPromise = null
        // A cancelled picker resolves with an empty array.
        if (resultCode != Activity.RESULT_OK || data == null) {
            promise.resolve(Arguments.createArray())
            return
        }
        // Copy each picked file into cacheDir so callers get plain file paths.
        Thread {
            try {
                val uris = mutableListOf<Uri>()
                // Multiple selections arrive in clipData, and a single one may arrive only in
                // data. data is used only when clipData gave nothing, so a URI is never listed
                // twice.
                data.clipData?.let { clip ->
                    for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
                }
                if (uris.isEmpty()) data.data?.let { uris.add(it) }
                val result = Arguments.createArray()
                for (uri in uris) {
                    // Files that cannot be copied are skipped, so the result can be shorter than
                    // the selection.
                    val copied = copyPickedToCache(uri) ?: continue
                    val map = Arguments.createMap()
                    map.putString("uri", "file://${copied.first.absolutePath}")
                    map.putString("name", copied.second)
                    map.putDouble("size", copied.first.length().toDouble())
                    if (onlyImages) {
                        // inJustDecodeBounds reads only the image header, without allocating
                        // pixels. When decoding fails the out sizes stay negative and are reported
                        // as 0.
                        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        BitmapFactory.decodeFile(copied.first.absolutePath, opts)
                        map.putInt("width", if (opts.outWidth > 0) opts.outWidth else 0)
                        map.putInt("height", if (opts.outHeight > 0) opts.outHeight else 0)
                    }
                    result.pushMap(map)
                }
                promise.resolve(result)
            } catch (e: Exception) {
                promise.reject("EPICK", e.message, e)
            }
        }.start()
    }

    @ReactMethod
    fun pickImages(multiple: Boolean, promise: Promise) {
        val activity = reactApplicationContext.currentActivity
        if (activity == null) { promise.reject("ENOACT", "no current activity"); return }
        if (pendingPickPromise != null) { promise.reject("EBUSY", "a picker is already open"); return }
        try {
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13+: the system Photo Picker.
                Intent(MediaStore.ACTION_PICK_IMAGES).apply {
                    type = "image/*"
                    if (multiple) {
                        // The maximum is set only for multiple selection. Without this extra the
                        // Photo Picker allows a single image, so multiple=false needs nothing
                        // more.
                        putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, MediaStore.getPickImagesMaxLimit())
                    }
                }
            } else {
                Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "image/*"
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
                }
            }
            pendingPickPromise = promise
            // Makes onActivityResult read the dimensions of each copied image.
            pendingPickIsImages = true
            activity.startActivityForResult(intent, REQ_PICK_IMAGES)
        } catch (e: Exception) {
            pendingPickPromise = null
            promise.reject("EPICK", e.message, e)
        }
    }

    /**
     * Set by each picker launch and read once in onActivityResult; it has no meaning while no pick
     * is pending.
     */
    private var pendingPickIsImages = false

    /**
     * Copies a picked URI into the cache and returns the file together with the display name. It
     * returns null when the stream cannot be opened or the copy fails.
     */
    private fun copyPickedToCache(uri: Uri): Pair<File, String>? {
        val context = reactApplicationContext
        // This name is used when the provider gives no display name. For a last segment of
        // "primary:Pictures/a.png" it becomes "a.png".
        val fallbackName = uri.lastPathSegment?.substringAfterLast('/') ?: "picked"
        var displayName = fallbackName
        try {
            // A failed or empty query keeps the fallback name instead of failing the copy.
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val idx = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                if (idx >= 0 && cursor.moveToFirst()) cursor.getString(idx)?.let { displayName = it }
            }
        } catch (e: Exception) { /* keep fallback name */ }
        val dir = File(context.cacheDir, "ink_picked").apply { mkdirs() }
        // Only the last path segment is used so a provider-supplied name can't escape the cache folder.
        val target = File(
            File(dir, System.nanoTime().toString(36)).apply { mkdirs() },
            displayName.substringAfterLast('/').ifBlank { "picked" }
        )
        try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                target.outputStream().use { input.copyTo(it) }
            } ?: return null
        } catch (e: Exception) {
            return null
        }
        // The returned name is the provider's display name as given, while the file on disk uses
        // only its last segment.
        return target to displayName
    }

    @ReactMethod
    fun saveFileDialog(srcPath: String, suggestedName: String, promise: Promise) {
        val activity = reactApplicationContext.currentActivity
        if (activity == null) { promise.reject("ENOACT", "no current activity"); return }
        if (pendingSavePromise != null) { promise.reject("EBUSY", "a save dialog is already open"); return }
        try {
            val ext = suggestedName.substringAfterLast('.', "")
            // The MIME type comes from the lowercased extension: "sketch.PNG" gives "png" and then
            // image/png. A name without a dot, or with an unknown extension, falls back to
            // application/octet-stream.
            val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.lowercase())
                ?: "application/octet-stream"
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = mime
                putExtra(Intent.EXTRA_TITLE, suggestedName)
            }
            pendingSavePromise = promise
            pendingSaveSrcPath = srcPath
            activity.startActivityForResult(intent, REQ_SAVE_FILE)
        } catch (e: Exception) {
            pendingSavePromise = null
            pendingSaveSrcPath = null
            promise.reject("ESAVE", e.message, e)
        }
    }

    /**
     * Required by ActivityEventListener and intentionally left empty.
     */
    override fun onNewIntent(intent: Intent) {}

    /**
     * Lazy, so the preferences file is opened only on the first secure-store call.
     */
    private val securePrefs by lazy {
        reactApplicationContext.getSharedPreferences("ink_secure_store", Context.MODE_PRIVATE)
    }

    /**
     * Returns the keystore entry under SEC_KEY_ALIAS, or generates it on first use. The key can be
     * used only for AES in GCM mode with no padding, and its material stays inside the keystore.
     */
    private fun secureKey(): javax.crypto.SecretKey {
        val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (ks.getEntry(SEC_KEY_ALIAS, null) as? KeyStore.SecretKeyEntry)?.let { return it.secretKey }
        val gen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        gen.init(
            KeyGenParameterSpec.Builder(
                SEC_KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build()
        )
        return gen.generateKey()
    }

    @ReactMethod
    fun secureSet(key: String, value: String, promise: Promise) {
        try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // No IV is passed, so the cipher creates a fresh one. It must be stored, because
            // decryption needs the same IV.
            cipher.init(Cipher.ENCRYPT_MODE, secureKey())
            val enc = cipher.doFinal(value.toByteArray(Charsets.UTF_8))
            // The stored format is "ivBase64:ciphertextBase64". The Base64 alphabet has no colon,
            // so secureGet's split yields exactly two parts.
            val blob = "${Base64.encodeToString(cipher.iv, Base64.NO_WRAP)}:${Base64.encodeToString(enc, Base64.NO_WRAP)}"
            // apply() writes to disk asynchronously, so the Promise resolves before the write is
            // durable.
            securePrefs.edit().putString(key, blob).apply()
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("ESECSET", e.message, e)
        }
    }

    @ReactMethod
    fun secureGet(key: String, promise: Promise) {
        try {
            val blob = securePrefs.getString(key, null)
            if (blob == null) { promise.resolve(null); return }
            val parts = blob.split(":")
            // A value that is not in the two-part format is treated as absent, not as an error.
            if (parts.size != 2) { promise.resolve(null); return }
            val iv = Base64.decode(parts[0], Base64.NO_WRAP)
            val enc = Base64.decode(parts[1], Base64.NO_WRAP)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // A 128-bit tag matches the GCM default used when encrypting. doFinal checks the tag
            // and throws if the data or key does not match.
            cipher.init(Cipher.DECRYPT_MODE, secureKey(), GCMParameterSpec(128, iv))
            promise.resolve(String(cipher.doFinal(enc), Charsets.UTF_8))
        } catch (e: Exception) {
            // Any failure, including a keystore key that has been lost, deletes the entry and
            // resolves null. Callers then see the value as absent rather than getting an error.
            securePrefs.edit().remove(key).apply()
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun secureDelete(key: String, promise: Promise) {
        // Resolves true whether or not the key existed.
        securePrefs.edit().remove(key).apply()
        promise.resolve(true)
    }

    @ReactMethod
    fun isPowerSaveMode(promise: Promise) {
        try {
            val pm = reactApplicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            promise.resolve(pm.isPowerSaveMode)
        } catch (e: Exception) {
            // Any failure reads as "not in power-save mode".
            promise.resolve(false)
        }
    }

    @ReactMethod
    fun clipboardGetString(promise: Promise) {
        try {
            val cm = reactApplicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
            // Only the first clip item is read and turned into text. An empty or missing clip
            // resolves null.
            val text = cm.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)
                ?.coerceToText(reactApplicationContext)?.toString()
            promise.resolve(text)
        } catch (e: Exception) { promise.reject("ECLIP", e.message, e) }
    }

    @ReactMethod
    fun clipboardHasString(promise: Promise) {
        try {
            val cm = reactApplicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
            // Looks only at the clip description, plain text or HTML, without reading the clip
            // contents.
            val desc = cm.primaryClipDescription
            promise.resolve(desc != null &&
                (desc.hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_PLAIN) ||
                 desc.hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_HTML)))
        } catch (e: Exception) { promise.reject("ECLIP", e.message, e) }
    }

    @ReactMethod
    fun clipboardSetString(text: String, promise: Promise) {
        try {
            val cm = reactApplicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
            // "ink" is the clip label; the text itself is stored as plain text.
            cm.setPrimaryClip(android.content.ClipData.newPlainText("ink", text))
            promise.resolve(true)
        } catch (e: Exception) { promise.reject("ECLIP", e.message, e) }
    }

    /**
     * Asks the launcher to pin a shortcut that opens [url] in this app.
     */
    @ReactMethod
    fun createShortcut(id: String, label: String, url: String, iconPath: String?, promise: Promise) {
        try {
            val ctx = reactApplicationContext
            // Launchers that cannot pin shortcuts get a rejection rather than a silent no-op.
            if (!ShortcutManagerCompat.isRequestPinShortcutSupported(ctx)) {
                promise.reject("EUNSUPPORTED", "launcher does not support pinned shortcuts")
                return
            }
            // Already pinned → report it.
            if (ShortcutManagerCompat.getShortcuts(ctx, ShortcutManagerCompat.FLAG_MATCH_PINNED).any { it.id == id }) {
                promise.resolve("exists")
                return
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                // Limiting the intent to this package means the URL is opened by this app's own
                // handlers, not by other apps.
                setPackage(ctx.packageName)
            }
            // Uses the bitmap at iconPath if it decodes. A null path or a failed decode falls back
            // to the app's launcher icon.
            val icon = iconPath
                ?.let { android.graphics.BitmapFactory.decodeFile(it.removePrefix("file://")) }
                ?.let { IconCompat.createWithBitmap(it) }
                ?: IconCompat.createWithResource(ctx, ctx.applicationInfo.icon)
            val info = ShortcutInfoCompat.Builder(ctx, id)
                .setShortLabel(label.ifBlank { "Drawing" })
                .setIcon(icon)
                .setIntent(intent)
                .build()
            // The request only asks the launcher, with no callback. "requested" does not mean the
            // user accepted the pin.
            ShortcutManagerCompat.requestPinShortcut(ctx, info, null)
            promise.resolve("requested")
        } catch (e: Exception) {
            promise.reject("ESHORTCUT", e.message, e)
        }
    }

    @ReactMethod
    fun openWithViewer(path: String, mime: String, promise: Promise) {
        try {
            val context = reactApplicationContext
            val file = File(path.removePrefix("file://"))
            if (!file.exists()) { promise.reject("ENOENT", "file not found: $path"); return }
            // The authority is the package name plus ".inkfiles". Files outside the provider's
            // configured paths make getUriForFile throw, and the call rejects with EOPEN.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.inkfiles", file)
            val view = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, mime)
                // The read grant lets the viewer open the content URI. NEW_TASK is needed because
                // the start uses the application context, not an activity.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(view)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("EOPEN", e.message, e)
        }
    }

    @ReactMethod
    fun setSecureScreen(on: Boolean, promise: Promise) {
        val activity = reactApplicationContext.currentActivity
        if (activity == null) { promise.resolve(false); return }
        activity.runOnUiThread {
            try {
                if (on) activity.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
                else activity.window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
                promise.resolve(true)
            } catch (e: Exception) { promise.resolve(false) }
        }
    }

    /**
     * "immersive" draws edge to edge behind transparent system bars and hides
     * them until the user swipes from an edge; any other mode shows them again.
     */
    @ReactMethod
    fun setSystemBars(mode: String, promise: Promise) {
        val activity = reactApplicationContext.currentActivity
        if (activity == null) { promise.resolve(false); return }
        activity.runOnUiThread {
            try {
                val window = activity.window
                val ctrl = WindowInsetsControllerCompat(window, window.decorView)
                if (mode == "immersive") {
                    // Lets content lay out under the bars, not inside their insets.
                    WindowCompat.setDecorFitsSystemWindows(window, false)
                    window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.statusBarColor = Color.TRANSPARENT
                    window.navigationBarColor = Color.TRANSPARENT
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Turns off the contrast scrim the system may draw behind transparent
                        // bars.
                        window.isStatusBarContrastEnforced = false
                        window.isNavigationBarContrastEnforced = false
                    }
                    ctrl.hide(WindowInsetsCompat.Type.systemBars())
                    // Hidden bars reappear briefly on an edge swipe and then hide again.
                    ctrl.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                } else {
                    ctrl.show(WindowInsetsCompat.Type.systemBars())
                    // The bars stay visible after a swipe.
                    ctrl.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE
                }
                promise.resolve(true)
            } catch (e: Exception) { promise.reject("EBARS", e.message, e) }
        }
    }

    @ReactMethod
    fun shareFile(path: String, mime: String, title: String?, promise: Promise) {
        try {
            val context = reactApplicationContext
            val file = File(path.removePrefix("file://"))
            if (!file.exists()) { promise.reject("ENOENT", "file not found: $path"); return }
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.inkfiles", file)
            val send = Intent(Intent.ACTION_SEND).apply {
                type = mime
                putExtra(Intent.EXTRA_STREAM, uri)
                if (title != null) putExtra(Intent.EXTRA_SUBJECT, title)
                // Grants read access to the receiving app. The authority must match the one
                // openWithViewer uses.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val chooser = Intent.createChooser(send, title ?: "Share")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("ESHARE", e.message, e)
        }
    }

    /**
     * The three request codes must stay distinct, because onActivityResult tells the dialogs apart
     * only by code. Changing SEC_KEY_ALIAS makes stored values undecryptable, and secureGet then
     * deletes them and returns null.
     */
    companion object {
        private const val REQ_PICK_DOCUMENTS = 4803329
        private const val REQ_PICK_IMAGES = 4803330
        private const val REQ_SAVE_FILE = 4803331
        private const val SEC_KEY_ALIAS = "ink_secure_store_key"
    }
}
