/*
 * Holds an optional back-press handler that returns true when it handled the press.
 */
package com.brasara.merchant.common.web

interface SupportOnBackPressedDelegate {
    var onBackPressedDelegate: (() -> Boolean)?

}
