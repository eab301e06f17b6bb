/*
 * Gson type descriptor used to parse stored JSON into UserToken.
 */
package com.brasara.merchant.view.loading

import com.google.gson.reflect.TypeToken
import com.brasara.merchant.pojo.UserToken

class UserTokenTypeToken : TypeToken<UserToken>()
