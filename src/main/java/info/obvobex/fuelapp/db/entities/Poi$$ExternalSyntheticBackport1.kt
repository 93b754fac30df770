/*
 * Declares an empty class with no members, so it has no behaviour.
 */
package info.obvobex.fuelapp.db.entities

class `Poi$$ExternalSyntheticBackport1`
