/*
 * Lets a host show or hide its navigation when asked.
 */
package com.brasara.merchant.common.web

interface SupportNavigationDelegate {
    fun navigationShow(isShow: Boolean)
}
