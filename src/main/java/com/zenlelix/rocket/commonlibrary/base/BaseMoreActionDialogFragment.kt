/*
 * Shows a bottom sheet with a title, a list of actions supplied by a subclass, and a cancel
 * button. onCreate sets the sheet style and onCreateDialog applies the draggable flag to the sheet
 * behavior. onCreateView inflates the layout, and onViewCreated passes it to bindViews, which
 * fills the list from getActions and wires up the title and the cancel button. Tapping a row or
 * cancel closes the sheet, and a row then also runs its own callback.
 */
package com.zenlelix.rocket.commonlibrary.base

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper

/**
 * Both parameters have defaults, so a no-argument constructor also exists; it uses the formatted
 * more-action string as the title and makes the sheet non-draggable.
 */
abstract class BaseMoreActionDialogFragment(
    private val title: String = StringResHelper.getFormattedString(R.string.tap_booster_more_action),
    private val draggable: Boolean = false
) : BottomSheetDialogFragment() {

    private var recyclerView: RecyclerView? = null

    /**
     * icon is a drawable resource id drawn at the start of the row, with 0 meaning no drawable;
     * action runs after the sheet has been asked to dismiss.
     */
    data class Action(val icon: Int, val title: String, val action: () -> Unit)

    private inner class ActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.item_action)
        fun bind(icon: Int, title: String) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
            titleView.text = title
        }
    }

    private inner class ActionAdapter(val items: List<Action>) :
        RecyclerView.Adapter<ActionViewHolder>() {
        override fun getItemCount() = items.size
        override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
            holder.bind(items[position].icon, items[position].title)
            // The listener reads items[position] using the position captured when the row was
            // bound. Taps that ClickThrottle.isFastClick flags are dropped; otherwise dismiss is
            // requested before the action runs.
            holder.itemView.setOnClickListener {
                if (ClickThrottle.isFastClick()) {
                    return@setOnClickListener
                }
                dismiss()
                items[position].action.invoke()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_more_action, parent, false)
            return ActionViewHolder(view)
        }
    }

    /**
     * Called from bindViews each time the view is created; the order of the returned list is the
     * order of the rows.
     */
    protected abstract fun getActions(): List<Action>

    private fun bindViews(parent: View) {
        recyclerView = parent.findViewById(R.id.more_action_list)
        recyclerView?.adapter = ActionAdapter(getActions())
        parent.findViewById<TextView>(R.id.more_action_title).text = title
        parent.findViewById<View>(R.id.more_action_cancel).setOnClickListener {
            if (ClickThrottle.isFastClick()) {
                return@setOnClickListener
            }
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val behavior = (dialog as? BottomSheetDialog)?.behavior
        // If the dialog is not a BottomSheetDialog, behavior is null and dragging keeps its
        // default.
        behavior?.setDraggable(draggable)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.layout_more_action, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    // 需要每次 clear
    private var viewCache: HashMap<Any?, Any?>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
