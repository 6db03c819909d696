/*
 * A FrameLayout that shows a CameraX preview and is its own LifecycleOwner, so the camera use
 * cases bound to it follow the view's attachment: attaching resumes the lifecycle and starts the
 * camera, and detaching destroys the lifecycle and unbinds. Prop setters update fields and call
 * rebind(). The first rebind fetches the ProcessCameraProvider asynchronously, and later ones
 * rebind the preview, capture and (when streaming) analysis use cases at once. A new positive
 * capture nonce saves a JPEG to the cache directory, and the result comes back as a capture event
 * with either a uri or an error. While streaming, analysis frames are throttled, cropped to a
 * square, scaled, WEBP-encoded and sent as base64 frame events.
 */
package inv.futuresolutions.ink

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Build
import android.util.AttributeSet
import android.util.Base64
import android.util.Size
import android.widget.FrameLayout

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.UIManagerHelper

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.min

@SuppressLint("ViewConstructor")
class InkCamera @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
  FrameLayout(context, attrs), LifecycleOwner {

  /**
   * bindToLifecycle ties every use case to this registry. The state goes CREATED in init, RESUMED
   * on attach and DESTROYED on detach.
   */
  private val lifecycleRegistry = LifecycleRegistry(this)
  override val lifecycle: Lifecycle get() = lifecycleRegistry

  private val previewView = PreviewView(context).apply {
    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    scaleType = PreviewView.ScaleType.FILL_CENTER
    // Use the TextureView-based implementation.
    implementationMode = PreviewView.ImplementationMode.COMPATIBLE
  }

  private var cameraProvider: ProcessCameraProvider? = null
  private var imageCapture: ImageCapture? = null
  private var facing = CameraSelector.LENS_FACING_BACK // 1
  private var flash = ImageCapture.FLASH_MODE_OFF      // 2
  private var active = true
  /**
   * True only after bindToLifecycle succeeds. capture() refuses to run while it is false.
   */
  private var bound = false
  /**
   * Starts at -1, so the first positive nonce from JS always triggers a capture.
   */
  private var lastNonce = -1

  /* ── live frame streaming ─────────────────────────────────────────────────────
   * When `streaming` is on, analysis frames are handed to the RN side as small,
   * square, base64 frame events, throttled to `streamIntervalMs`. The capture
   * path (`captureNonce`) keeps working independently off a separate
   * `ImageCapture` use case. */
  private var streaming = false
  private var streamIntervalMs = 140
  private var streamSize = 320
  private var streamQuality = 60
  /**
   * Wall-clock time of the last frame that was encoded. Only the analysis thread reads and writes
   * it.
   */
  private var lastFrameAt = 0L
  /**
   * Created lazily by bindUseCases and reused across rebinds. Detach shuts it down and clears it.
   */
  private var analysisExecutor: ExecutorService? = null

  init {
    addView(previewView)
    // The lifecycle stays CREATED until the view is attached, so use cases bound earlier do not
    // start the camera.
    lifecycleRegistry.currentState = Lifecycle.State.CREATED
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // The state must be RESUMED before startCamera binds, so the bound use cases start running at
    // once.
    lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    startCamera()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    cameraProvider?.unbindAll()
    bound = false
    analysisExecutor?.shutdown()
    // Cleared because a shut-down executor rejects new tasks. The next bind after reattaching
    // creates a fresh one.
    analysisExecutor = null
  }

  // Run our own measure/layout pass one frame after every layout request so the
  // PreviewView child gets real dimensions.
  override fun requestLayout() {
    super.requestLayout()
    post(measureAndLayout)
  }

  /**
   * Measures the view at its current size with EXACTLY specs, then lays it out at its current
   * bounds. It runs on the UI thread through post().
   */
  private val measureAndLayout = Runnable {
    measure(
      MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
    )
    layout(left, top, right, bottom)
  }

  fun setActive(value: Boolean) {
    if (value == active) return
    active = value
    // Deactivating keeps the provider but unbinds everything. With bound false, a capture during
    // that time emits camera_not_ready.
    if (value) rebind() else { cameraProvider?.unbindAll(); bound = false }
  }

  fun setFacing(value: Int) {
    // Only 1 selects the front lens. Any other value, for example 0 or 2, means the back lens.
    val newFacing = if (value == 1) CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK
    if (newFacing == facing) return
    facing = newFacing
    rebind()
  }

  fun setFlash(value: Int) {
    flash = when (value) {
      1 -> ImageCapture.FLASH_MODE_ON
      2 -> ImageCapture.FLASH_MODE_AUTO
      else -> ImageCapture.FLASH_MODE_OFF
    }
    // Updates a capture use case that is already bound, without rebinding. A later rebind passes
    // the same value to the builder.
    imageCapture?.flashMode = flash
  }

  fun setCaptureNonce(value: Int) {
    // Zero and negative values are ignored, and so is a repeat of the last value. Any other change
    // fires a capture, including a move from 2 down to 1.
    if (value <= 0 || value == lastNonce) return
    lastNonce = value
    capture()
  }

  // ── streaming props ────────────────────────────────────────────────────────
  fun setStreaming(value: Boolean) {
    if (value == streaming) return
    streaming = value
    rebind()
  }

  /**
   * No rebind is needed, because analyzeFrame reads this value on every frame. Values of zero or
   * less are ignored.
   */
  fun setStreamIntervalMs(value: Int) { if (value > 0) streamIntervalMs = value }

  fun setStreamSize(value: Int) {
    // Values outside 96..1080 are ignored. The analysis target resolution is derived from this
    // size.
    if (value !in 96..1080 || value == streamSize) return
    streamSize = value
    if (streaming) rebind() // analysis resolution changes
  }

  /**
   * Values outside 1..100 are ignored. The new quality applies from the next encoded frame.
   */
  fun setStreamQuality(value: Int) { if (value in 1..100) streamQuality = value }

  private fun rebind() {
    // With no provider yet, startCamera binds once the provider future completes.
    if (cameraProvider == null) { startCamera(); return }
    bindUseCases()
  }

  private fun startCamera() {
    // The permission is checked but never requested. Without it, only an error event is sent.
    if (!hasCameraPermission()) {
      emit("", "camera_permission_missing")
      return
    }
    val future = ProcessCameraProvider.getInstance(context)
    // The listener runs on the main executor, so binding happens on the main thread.
    future.addListener({
      try {
        cameraProvider = future.get()
        bindUseCases()
      } catch (e: Exception) {
        emit("", e.message ?: "camera_provider_failed")
      }
    }, ContextCompat.getMainExecutor(context))
  }

  private fun bindUseCases() {
    val provider = cameraProvider ?: return
    // When inactive, the provider is kept but nothing is bound. setActive(true) calls rebind
    // later.
    if (!active) return

    try {
      val preview = Preview.Builder().build().also {
        it.setSurfaceProvider(previewView.surfaceProvider)
      }
      val capture = ImageCapture.Builder()
        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
        .setFlashMode(flash)
        .build()
      // This is stored before binding, so a failed bind leaves imageCapture set but bound false,
      // and capture() still refuses.
      imageCapture = capture
      val selector = CameraSelector.Builder()
        .requireLensFacing(facing)
        .build()
      // Unbinding first makes each rebind replace the previous set, for example when switching
      // lenses or turning streaming on or off.
      provider.unbindAll()
      if (streaming) {
        val analysis = ImageAnalysis.Builder()
          .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
          .setTargetResolution(Size(streamSize * 2, streamSize * 2))
          .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST) // never queue — drop frames instead
          .build()
        // The executor is single-threaded, so frames are analysed one at a time.
        val exec = analysisExecutor ?: Executors.newSingleThreadExecutor().also { analysisExecutor = it }
        analysis.setAnalyzer(exec) { frame -> analyzeFrame(frame) }
        provider.bindToLifecycle(this, selector, preview, capture, analysis)
      } else {
        provider.bindToLifecycle(this, selector, preview, capture)
      }
      bound = true
    } catch (e: Exception) {
      bound = false
      emit("", e.message ?: "camera_bind_failed")
    }
  }

  private fun capture() {
    val cap = imageCapture
    // This reports an error event instead of throwing when the provider, the bind or the active
    // flag is not in place.
    if (cap == null || !bound) { emit("", "camera_not_ready"); return }
    val dir = File(context.cacheDir, "captures").apply { mkdirs() }
    // The nanoTime-based name gives each shot its own file in the captures cache directory.
    val file = File(dir, "ink_${System.nanoTime()}.jpg")
    val options = ImageCapture.OutputFileOptions.Builder(file).build()
    cap.takePicture(
      options,
      ContextCompat.getMainExecutor(context),
      object : ImageCapture.OnImageSavedCallback {
        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
          emit(output.savedUri?.toString() ?: "file://${file.absolutePath}", "")
        }
        override fun onError(exception: ImageCaptureException) {
          emit("", exception.message ?: "capture_failed")
        }
      },
    )
  }

  /**
   * Grab one analysis frame, center-crop to a square, downscale + WEBP-encode it, and hand
   * it to JS as a base64 frame event. This runs on the analysis executor (a worker thread).
   */
  private fun analyzeFrame(image: ImageProxy) {
    try {
      val now = System.currentTimeMillis()
      // With the default 140 ms and frames about every 33 ms, roughly every fifth frame is
      // encoded. Skipped frames are still closed in finally.
      if (now - lastFrameAt < streamIntervalMs) return // throttle (drops the rest)
      lastFrameAt = now

      try {
        val plane = image.planes[0]
        val pixelStride = plane.pixelStride
        // This is the number of extra bytes per row. Example: width 640, pixelStride 4 and
        // rowStride 2624 give 64 bytes, so the bitmap is 656 pixels wide.
        val rowPadding = plane.rowStride - pixelStride * image.width
        var bmp = Bitmap.createBitmap(image.width + rowPadding / pixelStride, image.height, Bitmap.Config.ARGB_8888)
        bmp.copyPixelsFromBuffer(plane.buffer)
        // Cuts away the padding columns so that only the real image width remains.
        if (rowPadding != 0) bmp = Bitmap.createBitmap(bmp, 0, 0, image.width, image.height) // crop padding
        val rotation = image.imageInfo.rotationDegrees
        if (rotation != 0) {
          val m = Matrix().apply { postRotate(rotation.toFloat()) }
          // Rotates by the frame's rotationDegrees. A 90° turn swaps width and height before the
          // crop.
          bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, m, true)
        }
        // Center-crop to a square.
        val side = min(bmp.width, bmp.height)
        // Example: a 480x640 bitmap gives side 480, x 0 and y 80.
        val x = (bmp.width - side) / 2
        val y = (bmp.height - side) / 2
        val square = Bitmap.createBitmap(bmp, x, y, side, side)
        val scaled = Bitmap.createScaledBitmap(square, streamSize, streamSize, true)
        // WEBP_LOSSY exists from API 30. Older versions fall back to the deprecated WEBP format.
        val format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
          Bitmap.CompressFormat.WEBP_LOSSY else @Suppress("DEPRECATION") Bitmap.CompressFormat.WEBP
        val out = ByteArrayOutputStream()
        scaled.compress(format, streamQuality, out)
        // NO_WRAP keeps the base64 text on one line, with no line breaks.
        emitFrame(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP))
      } catch (_: Exception) {
        // swallow per-frame errors — preview must keep running
      }
    } finally {
      image.close() // always release the frame back to CameraX
    }
  }

  private fun emitFrame(base64: String) {
    // Outside a ReactContext, the frame is dropped silently.
    val reactContext = context as? ReactContext ?: return
    val payload = Arguments.createMap().apply { putString("base64", base64) }
    UIManagerHelper.getEventDispatcherForReactTag(reactContext, id)?.dispatchEvent(
      InkFrameEvent(UIManagerHelper.getSurfaceId(reactContext), id, payload)
    )
  }

  /**
   * Success and failure share one event: errors send an empty uri, and successes send an empty
   * error.
   */
  private fun emit(uri: String, error: String) {
    val reactContext = context as? ReactContext ?: return
    val payload = Arguments.createMap().apply {
      putString("uri", uri)
      putString("error", error)
    }
    UIManagerHelper.getEventDispatcherForReactTag(reactContext, id)?.dispatchEvent(
      InkCaptureEvent(UIManagerHelper.getSurfaceId(reactContext), id, payload)
    )
  }

  /**
   * Only checks whether the CAMERA permission is granted. It never asks for it.
   */
  private fun hasCameraPermission(): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
}
