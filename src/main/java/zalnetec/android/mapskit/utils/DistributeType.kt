package zalnetec.android.mapskit.utils

/**
 * Support distribution on Google Play or Huawei AppGallery
 */
enum class DistributeType { GOOGLE_SERVICES, HUAWEI_SERVICES }
