package info.obvobex.locationrepository.providers

/** Options for selecting Standard providers. */
enum class UseProvider { GPS, NET, GPS_AND_NET }
