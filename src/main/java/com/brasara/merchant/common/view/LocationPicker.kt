package com.brasara.merchant.common.view

import android.content.Context
import com.brasara.merchant.R
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.config.property
import com.brasara.merchant.pojo.Area
import io.reactivex.Observable
import rx.android.common.BottomPickerDialog

/**
 * 省市区选择器: picks a province, then its city, then its district from the areas AreaPreload stored. A level with no
 * children ends the choice there, leaving the lower levels null; cancelling emits nothing.
 */
class LocationPicker(private val context: Context) {
    private val areas by Config.AREA.property()

    fun show(): Observable<Triple<Area?, Area?, Area?>> = pick(areas).flatMap { province ->
        if (province.children.isEmpty()) Observable.just(Triple<Area?, Area?, Area?>(province, null, null))
        else pick(province.children).flatMap { city ->
            if (city.children.isEmpty()) Observable.just(Triple<Area?, Area?, Area?>(province, city, null))
            else pick(city.children).map { Triple<Area?, Area?, Area?>(province, city, it) }
        }
    }

    private fun pick(data: List<Area>?): Observable<Area> = BottomPickerDialog.Builder<Area>(context)
        .setData(data.orEmpty(), Area::getPickerViewText)
        .title(R.string.please_select)
        .build()
        .observable()
}
