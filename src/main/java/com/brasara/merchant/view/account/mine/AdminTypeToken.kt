/*
 * Gives Gson the Boolean type used when AdminProperty decodes values.
 */
package com.brasara.merchant.view.account.mine

import com.google.gson.reflect.TypeToken

internal class AdminTypeToken : TypeToken<Boolean>()
