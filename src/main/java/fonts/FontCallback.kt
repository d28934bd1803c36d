package fonts

import android.graphics.Typeface

interface FontCallback {
  fun onFontLoaded(typeface: Typeface)
}
