/*
 * Gson type descriptor used to parse a stored JSON string value.
 */
package com.brasara.merchant.view.loading

import com.google.gson.reflect.TypeToken

class VersionTypeToken : TypeToken<String>()
