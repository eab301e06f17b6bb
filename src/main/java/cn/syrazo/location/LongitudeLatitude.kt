/*
 * Holds a longitude/latitude pair, with value equality from the data class.
 */
package cn.syrazo.location

data class LongitudeLatitude(val longitude: Double, val latitude: Double) {

}
