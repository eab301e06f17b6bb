/*
 * Checks LocationNavigationPoint.toGCJ02. A "Bd09" point comes back shifted into GCJ-02, keeping
 * its name and with type "gcj02". A point typed "GCJ02", or with an empty type, is returned as the
 * very same instance. A "wgs84" point throws IllegalAccessError.
 */
package cn.syrazo.location

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocationNavigationPointTest {

    @Test
    fun baiduPointsMoveToGcj02AndOthersStayOrAreRefused() {
        val context = RuntimeEnvironment.getApplication()
        // A Baidu point lies about 0.0065° east and 0.006° north of the same place in GCJ-02.
        val moved = LocationNavigationPoint("Bd09", 116.410885, 39.921057, "店").toGCJ02(context)
        assertEquals(116.404, moved.longitude, 0.001)
        assertEquals(39.915, moved.latitude, 0.001)
        assertEquals("店", moved.name)
        assertEquals("gcj02", moved.type)

        val gcj = LocationNavigationPoint("GCJ02", 116.4, 39.9, null)
        assertSame(gcj, gcj.toGCJ02(context))
        val plain = gcj.copy(type = "")
        assertSame(plain, plain.toGCJ02(context))
        try {
            LocationNavigationPoint("wgs84", 116.4, 39.9, null).toGCJ02(context)
            // Getting here means nothing was thrown; the catch below takes only
            // IllegalAccessError, so this AssertionError fails the test.
            throw AssertionError("wgs84 is not taken")
        } catch (e: IllegalAccessError) {
        }
    }
}
