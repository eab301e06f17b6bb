/*
 * Builds up everything needed to open a screen, then hands itself to _Router.instance to launch an
 * Activity, replace the current one, start one for a result, or load a Fragment. Each chained
 * setter fills one field or the shared extras Bundle and returns the same Postcard.
 * toActivityIntent then merges all of these onto a copy of an optional template Intent. Start
 * animations stay in fields and are applied by overridePendingTransition on an Activity context.
 * Finish animations travel inside the extras under FINISH_ENTER_ANIM and FINISH_EXIT_ANIM, which
 * goBack reads in the opened Activity.
 */
package rx.android.router

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import io.reactivex.Observable
import java.io.Serializable
import rx.android.result.ActivityResult

/**
 *
 * 采用建造者模式，来创建一个要传递到目标Activity中的内容封装： 主要内容有 :
 * 1.需要启动Activity的类名             [可选]
 * 2.需要跳转的动画 , Activity的切换动画  [可选，若没有，则系统默认处理]
 * 3.需要携带的Bundle数据               [可选]
 */
class Postcard(val context: Context, val target: Class<*>?) {

    /**
     * Every with() overload and the finish animations write into this one Bundle. A later put
     * under the same key replaces the earlier value.
     */
    val bundle: Bundle = Bundle()

    var isGreenChannel: Boolean = false
        private set

    var action: String? = null
        private set

    /**
     * A null value means toActivityIntent writes 0. This replaces any flags the template intent
     * carried.
     */
    var flags: Int? = null
        private set

    var type: String? = null
        private set

    var chooser: String? = null
        private set

    /**
     * Each category() call appends. Nothing here removes duplicates.
     */
    var categories: ArrayList<String> = arrayListOf()
        private set

    //ActivityOptionsCompat参数集合
    var optionsCompat: Bundle? = null
        private set

    //Activiaty动画
    var startEnterTransition: Int = -1
        private set

    var startExitTransition: Int = -1
        private set

    var intent: Intent? = null
        private set

    private var data: Uri? = null

    fun getData(): Uri? {
        return data
    }

    fun setData(data: Uri?) {
        this.data = data
    }

    /**
     * The intent is kept as a template. toActivityIntent builds from a copy of it, so the built
     * Intent can change without touching this one.
     */
    fun intent(intent: Intent): Postcard {
        this.intent = intent
        return this
    }

    fun data(uri: Uri): Postcard {
        this.data = uri
        return this
    }

    fun with(key: String, value: Int): Postcard {
        this.bundle.putInt(key, value)
        return this
    }

    fun with(key: String, value: Float): Postcard {
        this.bundle.putFloat(key, value)
        return this
    }

    fun with(key: String, value: Double): Postcard {
        this.bundle.putDouble(key, value)
        return this
    }

    fun with(key: String, value: Long): Postcard {
        this.bundle.putLong(key, value)
        return this
    }

    fun with(key: String, value: Char): Postcard {
        this.bundle.putChar(key, value)
        return this
    }

    fun with(key: String, value: String): Postcard {
        this.bundle.putString(key, value)
        return this
    }

    fun with(key: String, value: Parcelable): Postcard {
        this.bundle.putParcelable(key, value)
        return this
    }

    fun with(key: String, value: Serializable): Postcard {
        this.bundle.putSerializable(key, value)
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun with(key: String, value: List<Parcelable>): Postcard {
        // Bundle needs an ArrayList. An ArrayList argument is passed through as is, while any
        // other List, such as listOf(a, b), is copied into a new ArrayList.
        this.bundle.putParcelableArrayList(key, value as? ArrayList<Parcelable> ?: ArrayList(value))
        return this
    }

    fun with(key: String, value: IntArray): Postcard {
        this.bundle.putIntArray(key, value)
        return this
    }

    fun with(key: String, value: FloatArray): Postcard {
        this.bundle.putFloatArray(key, value)
        return this
    }

    fun with(key: String, value: DoubleArray): Postcard {
        this.bundle.putDoubleArray(key, value)
        return this
    }


    fun with(key: String, value: CharArray): Postcard {
        this.bundle.putCharArray(key, value)
        return this
    }

    fun with(key:String, value:Array<String>): Postcard{
        this.bundle.putStringArray(key, value)
        return this
    }

    /**
     * Serialises the value to a JSON string with the shared Gson and stores it through the String
     * overload. The receiver must parse that JSON back.
     */
    fun withObject(key: String, value: Any): Postcard {
        val jsonStr = gson.toJson(value)
        with(key, jsonStr)
        return this
    }

    fun greenChannel(isGreenChannel: Boolean): Postcard {
        this.isGreenChannel = isGreenChannel
        return this
    }

    fun action(action: String): Postcard {
        this.action = action
        return this
    }

    fun flags(flags: Int): Postcard {
        this.flags = flags
        return this
    }

    fun category(category: String): Postcard {
        this.categories.add(category)
        return this
    }

    fun chooser(title: String): Postcard {
        this.chooser = title
        return this
    }

    fun type(type: String): Postcard {
        this.type = type
        return this
    }

    fun optionsCompat(compat: ActivityOptionsCompat?): Postcard {
        this.optionsCompat = compat?.toBundle()
        return this
    }

    /**
     * The start pair is kept locally for the launching side. The finish pair goes into the extras
     * so that it reaches the target Activity with the Intent.
     */
    fun transition(startEnter: Int, startExit: Int, finishEnter: Int, finishExit: Int): Postcard {
        startEnterTransition = startEnter
        startExitTransition = startExit
        bundle.putInt("FINISH_ENTER_ANIM", finishEnter)
        bundle.putInt("FINISH_EXIT_ANIM", finishExit)
        return this
    }

    fun transition(transition: ActivityTransition?): Postcard {
        if (transition == null) {
            // A null transition stores 0 for all four. Because 0 is not -1, both
            // overridePendingTransition and goBack still apply it, and in Android a value of 0
            // means no animation.
            transition(0, 0, 0, 0)
        } else {
            transition(transition.startEnter, transition.startExit, transition.finishEnter, transition.finishExit)
        }
        return this
    }

    fun toActivityIntent(): Intent {
        // The base is a copy of the template intent, or an empty Intent when no template is set.
        var activityIntent = intent?.let { Intent(it) } ?: Intent()
        if (target != null) {
            // A target makes the Intent explicit. Without one, resolution depends only on action,
            // data, categories and type.
            activityIntent.component = ComponentName(context, target)
        }
        // Extras are merged over those of the template, so keys in this bundle win.
        activityIntent.putExtras(bundle)

        action?.let {
            activityIntent.action = it
        }

        data?.let {
            activityIntent.data = it
        }

        categories.forEach {
            activityIntent.addCategory(it)
        }

        activityIntent.flags = flags ?: 0

        type?.let {
            activityIntent.type = it
        }

        // The chooser wrapper is applied last so that it contains the fully built intent. The
        // returned Intent is then the chooser, not the target intent.
        chooser?.let {
            activityIntent = Intent.createChooser(activityIntent, it)
        }

        return activityIntent
    }

    fun overridePendingTransition() {
        val context = context
        // Only an Activity context can override the transition. For other contexts the call has no
        // effect.
        if (context is Activity) {
            if (startEnterTransition != -1 && startExitTransition != -1)
                context.overridePendingTransition(startEnterTransition, startExitTransition)
        }
    }

    fun loadFragment(): Fragment = _Router.instance.loadFragment(this)

    fun start() = _Router.instance.startActivity(this)

    /**
     * Same launch path as start, with the extra argument true.
     */
    fun replace() = _Router.instance.startActivity(this, true)

    fun startForResult(): Observable<ActivityResult> = _Router.instance.startActivityForResult(this)

    override fun toString(): String {
        return "Postcard(context=$context, target=$target, bundle=$bundle, isGreenChannel=$isGreenChannel, action=$action, flags=$flags, type=$type, chooser=$chooser, categories=$categories, optionsCompat=$optionsCompat, startEnterTransition=$startEnterTransition, startExitTransition=$startExitTransition, intent=$intent, data=$data)"
    }

    companion object {
        /**
         * One Gson instance is shared by all Postcards for withObject.
         */
        private val gson = Gson()
        /**
         * The default transition from _Router.instance is applied first. Any later transition()
         * call on the returned Postcard overwrites both the start fields and the finish extras.
         */
        fun builder(context: Context, clazz: Class<*>? = null): Postcard {
            var postcard = Postcard(context, clazz)
            if (_Router.instance.defaultTransition != null) {
                val defaultTransition = _Router.instance.defaultTransition
                postcard = postcard.transition(defaultTransition!!)
            }
            return postcard
        }
    }
}
