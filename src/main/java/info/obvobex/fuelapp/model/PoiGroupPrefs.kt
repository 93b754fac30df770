/*
 * Holds two immutable strings, n and c, with no behavior.
 */
package info.obvobex.fuelapp.model

class PoiGroupPrefs(val n:String, val c:String) {
}
