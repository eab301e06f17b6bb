package cn.com.syrazo.appupdate

/**
 * Outcome of a version check, emitted by the Observable that AppUpdate.check returns.
 */
enum class UpdateStatus {
    NONE,   // 不处理
    CANCEL, // 取消
    EXIT,   // 退出
    UPDATE, // 更新
    FAIL    // 失败
}
