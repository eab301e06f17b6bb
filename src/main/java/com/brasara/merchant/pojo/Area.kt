/*
 * Nested picker option whose display text in the picker is its value.
 */
package com.brasara.merchant.pojo

import com.contrarywind.interfaces.IPickerViewData

data class Area(
    val id: String,
    val value: String,
    val children: List<Area>
) : IPickerViewData {

    override fun getPickerViewText() = value

}
