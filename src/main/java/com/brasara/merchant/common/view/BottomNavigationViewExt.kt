/*
 * Adds, shows or hides a badge view on one item of a bottom navigation bar, and the item's tag
 * keeps the badge once it has been created.
 */
package com.brasara.merchant.common.view

import android.view.LayoutInflater
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.brasara.merchant.R
import rx.android.common.hide
import rx.android.common.show

@Suppress("unused")
fun BottomNavigationView.showBadge(index: Int) {
    // Assumes that the first child of the navigation view is its menu view and that index names an
    // existing item.
    val menu = getChildAt(0) as BottomNavigationMenuView
    val item = menu.getChildAt(index) as BottomNavigationItemView
    if (item.tag == null) {
        // The badge is inflated only once for each item, without being attached, then added to the
        // item and stored in its tag for later calls.
        item.tag = LayoutInflater.from(item.context).inflate(R.layout.view_notification_badge, item, false).also(item::addView)
    }
    (item.tag as View).show()
}

@Suppress("unused")
fun BottomNavigationView.hideBadge(index: Int) {
    val menu = getChildAt(0) as BottomNavigationMenuView
    val item = menu.getChildAt(index) as BottomNavigationItemView
    // Does nothing for an item whose badge was never created.
    if (item.tag != null) {
        (item.tag as View).hide()
    }
}
