/*
 * Lets a screen be told to switch its account tab by index.
 */
package com.brasara.merchant.view.account

interface SupportAccountTabChange {

    fun changeTab(index: Int)

}
