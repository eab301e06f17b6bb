package com.syrazo.push

import cn.jpush.android.service.JCommonService

/**
 * The push client's service; declared disabled in the manifest and enabled by Push.init.
 */
class PushService : JCommonService()
