package com.brasara.merchant.common.network

import org.robolectric.RuntimeEnvironment
import com.brasara.merchant.TestGateway
import com.brasara.merchant.common.network.request.Login
import com.brasara.merchant.third.ThirdPart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiTest {

    @Test
    fun loginGoesThroughTheGatewayAndAWrongPasswordComesBackAsAFailedResponse() {
        TestGateway.server.reset()
        ThirdPart.init(RuntimeEnvironment.getApplication())

        val ok = Api.get().login(Login("13800000001", "abc12345")).blockingFirst()
        assertTrue(ok.status)
        assertEquals("13800000001", ok.data!!.phone)

        val wrong = Api.get().login(Login("13800000001", "wrong-password")).blockingFirst()
        assertFalse(wrong.status)
        assertNull(wrong.data)
    }
}
