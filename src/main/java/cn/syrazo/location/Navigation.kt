package cn.syrazo.location

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Shows a destination in the user's map app. The destination's data is "longitude,latitude" in the coordinate
 * system its type names ("bd09", "gcj02" or empty), turned into GCJ-02, which map apps take.
 */
class Navigation(private val context: Context) {
    fun showNavigation(destination: NavigationDestination) {
        val (longitude, latitude) = destination.data.split(",").map { it.trim().toDouble() }
        val point = LocationNavigationPoint(destination.type, longitude, latitude, destination.name).toGCJ02(context)
        val uri = Uri.parse("geo:${point.latitude},${point.longitude}?q=${point.latitude},${point.longitude}(${Uri.encode(destination.name)})")
        context.startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, uri), destination.name))
    }
}
