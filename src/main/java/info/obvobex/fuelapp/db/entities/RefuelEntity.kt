/*
 * Converts a library-model refuel into the Room entity by copying all fifteen values by position,
 * so the argument order must follow the entity constructor's parameter order.
 */
package info.obvobex.fuelapp.db.entities

fun info.obvobex.lib.refuels.models.Refuel.toRefuelEntity() : info.obvobex.fuelapp.db.entities.Refuel {
    return info.obvobex.fuelapp.db.entities.Refuel(
        this.id,
        this.vehicle_id,
        this.vehicle_name,
        this.licensePlate,
        this.total,
        this.liters,
        this.poi_id,
        this.gasStationName,
        this.fuelType,
        this.receiptId,
        this.odometer,
        this.notes,
        this.timestamp,
        this.app,
        this.eventId
    )
}
