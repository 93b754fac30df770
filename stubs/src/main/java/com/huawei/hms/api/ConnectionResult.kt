// Stand-in for Huawei HMS Core result codes (com.huawei.hms.api.ConnectionResult). Written from
// this project's callers.
package com.huawei.hms.api

object ConnectionResult {
    const val SUCCESS = 0
    const val SERVICE_MISSING = 1
}
