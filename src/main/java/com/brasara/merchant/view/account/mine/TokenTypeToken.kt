/*
 * Supplies the UserToken type to Gson for TokenProperty decoding.
 */
package com.brasara.merchant.view.account.mine

import com.google.gson.reflect.TypeToken
import com.brasara.merchant.pojo.UserToken

internal class TokenTypeToken : TypeToken<UserToken>()
