/*
 * Supplies the Store type to Gson for StoreProperty decoding.
 */
package com.brasara.merchant.view.account.mine

import com.google.gson.reflect.TypeToken
import com.brasara.merchant.pojo.Store

internal class StoreTypeToken : TypeToken<Store>()
