@file:JvmName("TimelineActivityKt")

package info.obvobex.fuelapp

import info.obvobex.fuelapp.model.RefuelFormDB
import info.obvobex.lib.refuels.models.Refuel

/**
 * Arguments are positional, so their order must match the Refuel constructor.
 */
internal fun RefuelFormDB.toLibRefuel(): Refuel {
    return Refuel(
            this.id,
            this.vehicle_id,
            this.vehicle_name,
            this.licensePlate,
            this.total,
            this.liters,
            this.poi_id,
            this.gasStationName,
            this.fuelType,
            this.receiptId ?: "",
            this.odometer,
            this.notes,
            this.timestamp,
            this.app)
}
