// Replacement of the Anko library (served by no registry): only the symbols this app calls.
// The setter functions stand apart from Properties.kt, whose setters have the same JVM names.
package org.jetbrains.anko

import android.view.View
import android.widget.TextView

fun View.setBackgroundColorResource(colorId: Int) {
    backgroundColorResource = colorId
}

fun TextView.setTextColorResource(colorId: Int) {
    textColorResource = colorId
}

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun View.setBackgroundResource(resourceId: Int) {
    backgroundResource = resourceId
}
