package ua.valtavo.ip.model

import ua.valtavo.ip.vpn.Server
import ua.valtavo.ip.vpn.ServerModel

/** The backend's answer: free servers, and VIP countries each with its locations. */
data class MainServerModel(
    var freeServers: ArrayList<Server>? = null,
    var paidServers: ArrayList<ServerModel>? = null
)
