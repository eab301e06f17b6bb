package rx.android.router

/**
 * Activiaty动画参数
 * startEnter/startExit : 启动时的进入动画和退出动画
 * finishEnter/finishExit: finish时的进入动画和退出动画
 */
data class ActivityTransition(val startEnter: Int, val startExit: Int, val finishEnter: Int, val finishExit: Int)
