/*
 * Button that drops to half opacity while disabled and returns to full opacity when enabled,
 * setting alpha before handing the flag to the base class.
 */
package com.obrovio.core

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class CommonButton : AppCompatButton {
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)
    constructor(context: Context) : super(context)

    override fun setEnabled(enabled: Boolean) {
        alpha = if (enabled) 1f else .5f
        super.setEnabled(enabled)
    }

}
