package com.horcrux.svg

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/** Test doubles of react-native-svg's views: InkBind drives their props by setter name. */
class SvgView(c: Context) : FrameLayout(c) {
  var redraws = 0
  override fun invalidate() { redraws++; super.invalidate() }
}

class PathView(c: Context) : View(c) {
  var d = ""
  var opacity = 1f
}
