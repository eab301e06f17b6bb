/*
 * Stand-in for the Baidu map SDK (see SDKInitializer): the outcome of a search.
 */
package com.baidu.mapapi.search.core

open class SearchResult(val error: ERRORNO) {
    enum class ERRORNO { NO_ERROR, RESULT_NOT_FOUND }
}
