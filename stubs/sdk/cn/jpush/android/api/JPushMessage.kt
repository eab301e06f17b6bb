/*
 * Stand-in for the JPush client SDK (see JPushInterface): the answer to one tag operation.
 */
package cn.jpush.android.api

data class JPushMessage(val sequence: Int, val errorCode: Int, val tags: Set<String>)
