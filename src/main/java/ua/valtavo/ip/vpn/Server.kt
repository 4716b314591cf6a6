package ua.valtavo.ip.vpn

import java.io.Serializable

/** One VPN server; serverIP "auto" picks a random free one, "down" is out of service. */
data class Server(
    var id: String? = null,
    var flag: String? = null,
    var serverName: String? = null,
    var serverPing: Int = 1,
    var serverIP: String? = null,
    var userName: String? = null,
    var pass: String? = null,
    var connected: Int = 0
) : Serializable

/** A VIP country: its title (also its flag) and its locations. */
data class ServerModel(var title: String? = null, var data: ArrayList<Server>? = null) : Serializable
