/*
 * A FrameLayout row that inflates its own layout binding as a child and shows an area word in its
 * areaWord text. The bindingEvent property reads or replaces the stored binding.
 */
package com.taptap.compat.account.ui.areacode.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.taptap.compat.account.ui.databinding.AccountAreaBorderItemBinding

class AreaDividerItemView : FrameLayout {
    private lateinit var binding: AccountAreaBorderItemBinding

    var bindingEvent: AccountAreaBorderItemBinding
        set(value) {
            binding = value
        }
        get() = binding

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The shorter constructors delegate here, so every instance is inflated and binding is set
        // before setAreaWord runs.
        binding = AccountAreaBorderItemBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setAreaWord(areaWord: String?) {
        binding.areaWord.text = areaWord
    }
}
