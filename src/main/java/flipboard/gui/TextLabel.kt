/*
 * A FLTextView under another name, with the constructors that layout inflation needs.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet

class TextLabel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FLTextView(context, attrs)
