/*
 * Wraps a Material BottomSheetDialog that lists items as tappable rows and reports the chosen one.
 * Builder fills a Params holder, which the constructor reads once to set up the cancel row, the
 * title and one row per item. A row tap calls itemClickListener with the index and item, then
 * dismisses. observable() installs that listener and a dismiss listener before showing, so a
 * subscription gets at most one item and then completes, also when the sheet is cancelled.
 */
package rx.android.common

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.android.R

class BottomPickerDialog<T : Any>(params: Params<T>) : DialogInterface {
    private val dialog = BottomSheetDialog(params.context)
    init {
        dialog.setContentView(R.layout.dialog_bottom_picker)
        // The container is found by the Material library's sheet id; its behavior and background
        // are changed in a post, so the change runs later on the view's message queue, after
        // setContentView has finished.
        val parent = dialog.delegate.findViewById<View>(R.id.design_bottom_sheet)!!
        parent.post {
            val behavior = BottomSheetBehavior.from(parent)
            behavior.isHideable = false
            parent.setBackgroundColor(Color.TRANSPARENT)
        }
        val cancel: View = dialog.delegate.findViewById<View>(R.id.cancel)!!
        dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside)
        // Only the cancel row depends on cancelable; outside touches follow canceledOnTouchOutside
        // on their own.
        if (params.cancelable) {
            cancel.show()
            cancel.setOnClickListener {
                dialog.cancel()
            }
        } else {
            cancel.hide()
        }
        val title: TextView = dialog.delegate.findViewById<TextView>(R.id.title)!!
        if (params.title != null) {
            title.text = params.title
            title.show()
        } else {
            title.hide()
        }
        val content: ViewGroup = dialog.delegate.findViewById<ViewGroup>(R.id.content)!!
        val inflater = LayoutInflater.from(params.context)
        // setData must be called before build, because data and nameGetter are lateinit and
        // reading them here without it throws.
        params.data.forEachIndexed { index, item ->
            val tv = inflater.inflate(R.layout.item_dialog_bottom_picker, content, false) as TextView
            tv.text = params.nameGetter(item)
            tv.setOnClickListener {
                // The listener is read at click time, so a value set later by observable() is the
                // one called, and the row still dismisses when none is set.
                itemClickListener?.invoke(index, item)
                dismiss()
            }
            content.addView(tv)
        }
    }

    /**
     * Its null initializer runs after the init block, which is harmless because init only reads it
     * inside click lambdas.
     */
    private var itemClickListener: ((Int, T) -> Unit)? = null

    class Builder<T : Any>(private val context: Context) {
        private val p = Params<T>(context)
        fun setData(data: List<T>, nameGetter: ((T) -> String)): Builder<T> {
            p.data = data
            p.nameGetter = nameGetter
            return this
        }

        fun title(title: String): Builder<T> {
            p.title = title
            return this
        }

        fun title(title: Int): Builder<T> {
            p.title = context.getString(title)
            return this
        }

        fun cancelable(cancelable: Boolean): Builder<T> {
            p.cancelable = cancelable
            return this
        }

        fun canceledOnTouchOutside(cancelable: Boolean): Builder<T> {
            p.canceledOnTouchOutside = cancelable
            return this
        }

        fun build(): BottomPickerDialog<T> {
            return BottomPickerDialog(p)
        }
    }

    override fun dismiss() {
        dialog.dismiss()
    }

    override fun cancel() {
        dialog.cancel()
    }


    fun show() {
        dialog.show()
    }

    fun observable(): Observable<T> {
        // Each subscription replaces both listeners and shows the dialog; cancel also ends in a
        // dismiss, so a cancelled sheet completes with no item.
        return Observable.create<T> { emitter ->
            dialog.setOnDismissListener {
                emitter.onComplete()
            }
            itemClickListener = { _: Int, data: T ->
                emitter.onNext(data)
            }
            dialog.show()
        }.observeOn(AndroidSchedulers.mainThread())
    }

    class Params<T>(val context: Context) {
        lateinit var nameGetter: ((T) -> String)
        lateinit var data: List<T>
        /**
         * Defaults: no title, cancel row shown, outside touches leave the sheet open.
         */
        var title: String? = null
        var cancelable = true
        var canceledOnTouchOutside = false

    }
}
