/*
 * Logs in through the app's Api and calls a bare client that has ErrorInterceptor. The right
 * password gives a successful body carrying the phone. A wrong password gives status false and no
 * data, not an error. A non-200 reply is turned into a 200 whose body holds the error code.
 */
package com.brasara.merchant.common.network

import org.robolectric.RuntimeEnvironment
import com.brasara.merchant.TestGateway
import com.brasara.merchant.common.network.request.Login
import com.brasara.merchant.third.ThirdPart
import com.syrazo.network.Network
import okhttp3.Request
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

    @Test
    fun aNon200ReplyBecomesAFailedBodyAndItsConnectionGoesBackToThePool() {
        val client = Network.newClient().addInterceptor(ErrorInterceptor()).build()
        // No access token: the gateway answers 401.
        val reply = client.newCall(Request.Builder().url("${TestGateway.server.url}/api/x").build()).execute()
        // The 401 arrives as a 200 with the code in the body. One idle pooled connection after the
        // body is read shows the connection was released for reuse.
        assertEquals(200, reply.code)
        assertTrue(reply.body!!.string().contains("\"ErrorCode\": \"401\""))
        assertEquals(1, client.connectionPool.idleConnectionCount())
    }
}
