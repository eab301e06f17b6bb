package com.brasara.barcode

import kotlinx.coroutines.CancellationException

/**
 * 用户放弃本轮选择（点暂停层或按返回键），扫码重新开始
 */
class UserCancelException : CancellationException("用户取消")
