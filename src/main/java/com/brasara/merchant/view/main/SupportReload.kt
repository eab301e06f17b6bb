/*
 * Contract for screens whose content can be refreshed on demand.
 */
package com.brasara.merchant.view.main

/**
 * 可刷新
 */
interface SupportReload {

    fun reload()

}
