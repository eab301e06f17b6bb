/*
 * Immutable value grouping a destination's type, data and name strings, with data-class equality
 * and copy.
 */
package cn.syrazo.location

data class NavigationDestination(val type: String, val data: String, val name: String)
