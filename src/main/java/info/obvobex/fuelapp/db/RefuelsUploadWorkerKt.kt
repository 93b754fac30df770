@file:JvmName("RefuelsUploadWorkerKt")

package info.obvobex.fuelapp.db

import info.obvobex.lib.refuels.models.Refuel

/**
 * Maps the Room entity to the library model field by field; both use the same names.
 */
internal fun info.obvobex.fuelapp.db.entities.Refuel.toLibRefuel() = Refuel(
    id = id,
    vehicle_id = vehicle_id,
    vehicle_name = vehicle_name,
    licensePlate = licensePlate,
    total = total,
    liters = liters,
    poi_id = poi_id,
    gasStationName = gasStationName,
    fuelType = fuelType,
    receiptId = receiptId,
    odometer = odometer,
    notes = notes,
    timestamp = timestamp,
    app = app,
    eventId = eventId
)
