/*
 * Login/register tab switcher on a card. Clicking a label sets tab, whose setter skips the current
 * value, runs the inner Animator and then pushes the new index to onChange. onLayout keeps the
 * indicator's far offset up to date, and the Animator reads it each time a switch begins.
 */
package com.brasara.merchant.view.account

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.brasara.merchant.R
import io.reactivex.subjects.BehaviorSubject

class AccountTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    /**
     * Inflating into this card must run before the login and register lookups below, which depend
     * on property initializers running in order.
     */
    private val indicator: View = LayoutInflater.from(context)
        .inflate(R.layout.account_tab, this).findViewById(R.id.indicator)

    private val normalColor = context.resources.getColor(R.color.tabColorNormal)
    private val highlightColor = context.resources.getColor(R.color.tabColorHighlight)

    private val login: TextView = findViewById(R.id.login)
    private val register: TextView = findViewById(R.id.register)

    /**
     * Keeps the three animators of the latest switch so that a new switch can cancel them
     * mid-flight.
     */
    private inner class Animator {
        private val animators = ArrayList<ValueAnimator>()

        // Duration for the next animation; updated with how long the last one has played, and
        // reset to 250 ms by a switch that finds no animation running
        private var residueDuration = 250L

        // Stays 0 until the first layout, so the register position is only known after onLayout.
        var maxTranslationX = 0F

        fun setTab(tab: Int) {
            // Only a switch in mid-move is shortened.
            if (animators.none { it.isRunning }) residueDuration = 250L
            // Cancelling stops the old listeners from fighting the new ones over the same views.
            for (animator in animators) {
                animator.cancel()
            }
            animators.clear()

            // 选中指示器移动动画
            ValueAnimator
                .ofFloat(indicator.translationX, if (tab == TAB_REGISTER) maxTranslationX else 0F)
                .setDuration(residueDuration)
                .apply {
                    addUpdateListener {
                        // Example: reversing 100 ms into a 250 ms move records 100, so the return
                        // trip lasts 100 ms.
                        this@Animator.residueDuration = currentPlayTime
                        indicator.translationX = it.animatedValue as Float
                    }
                    animators.add(this)
                }

            // 登录文字颜色渐变
            ValueAnimator
                .ofArgb(
                    login.currentTextColor,
                    if (tab == TAB_LOGIN) highlightColor else normalColor
                )
                .setDuration(residueDuration)
                .apply {
                    addUpdateListener {
                        login.setTextColor(it.animatedValue as Int)
                    }
                    animators.add(this)
                }

            // 注册文字颜色渐变
            ValueAnimator
                .ofArgb(
                    register.currentTextColor,
                    if (tab == TAB_REGISTER) highlightColor else normalColor
                )
                .setDuration(residueDuration)
                .apply {
                    addUpdateListener {
                        register.setTextColor(it.animatedValue as Int)
                    }
                    animators.add(this)
                }

            for (animator in animators) {
                animator.start()
            }
        }
    }


    private val animator: Animator = Animator()


    companion object {

        const val TAB_LOGIN = 0

        const val TAB_REGISTER = 1
    }


    init {
        login.setOnClickListener {
            tab = TAB_LOGIN
        }
        register.setOnClickListener {
            tab = TAB_REGISTER
        }
    }

    /**
     * Setting the current value again does nothing, so no animation or emission follows.
     */
    var tab = TAB_LOGIN
        set(value) {
            if (field != value) {
                field = value
                animator.setTab(field)
                // 通知观察者
                onChange.onNext(field)
            }
        }

    /**
     * Seeded with the current tab, so each new subscriber gets the selection at once and then
     * every change.
     */
    val onChange: BehaviorSubject<Int> = BehaviorSubject.createDefault(tab)


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // 选中指示器移动动画的最大位移
        animator.maxTranslationX = (width - indicator.layoutParams.width).toFloat()
    }
}
