package ua.valtavo.ip.internetSpeed

/** The last traffic sample of DataService, in bytes per second. */
object StoredData {
    /**
     * False until the first sample, so speeds read before then are only the zero defaults.
     */
    var isSetData = false
    var uploadSpeed: Long = 0
    var downloadSpeed: Long = 0
}
