@file:JvmName("RefuelsUploadWorkerKt")

package info.obvobex.fuelapp.db

import info.obvobex.lib.refuels.models.Refuel

/**
 * Maps the Room entity to the library model; snake_case entity fields map to camelCase, poi_id
 * becomes poiLocationId and timestamp becomes date.
 */
internal fun info.obvobex.fuelapp.db.entities.Refuel.toLibRefuel() = Refuel(
    id = id,
    vehicleId = vehicle_id,
    vehicleName = vehicle_name,
    licensePlate = licensePlate,
    total = total,
    liters = liters,
    poiLocationId = poi_id,
    gasStationName = gasStationName,
    fuelType = fuelType,
    receiptId = receiptId,
    odometer = odometer,
    notes = notes,
    date = timestamp,
    app = app,
    eventId = eventId
)
