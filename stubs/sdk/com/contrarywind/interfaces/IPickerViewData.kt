/*
 * Stand-in for the picker-view library's item interface (not served): the text a picker shows for an item.
 */
package com.contrarywind.interfaces

interface IPickerViewData {
    fun getPickerViewText(): String
}
