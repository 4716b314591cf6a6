// Stand-in for strongSwan's Android classes (not served by any registry here): only what this app calls.
package org.strongswan.android.data

import java.util.UUID

class VpnProfile {
    var id: Long = -1
    var uuid: UUID? = null
    var name: String? = null
    var gateway: String? = null
    var username: String? = null
    var password: String? = null
    var vpnType: VpnType = VpnType.IKEV2_EAP

    override fun equals(other: Any?) = other is VpnProfile && other.uuid == uuid
    override fun hashCode() = uuid.hashCode()
    override fun toString() = "VpnProfile($name, $gateway)"
}

/**
 * Only IKEV2_EAP exists here; strongSwan's VpnType has further types.
 */
enum class VpnType(private vararg val features: VpnTypeFeature) {
    IKEV2_EAP(VpnTypeFeature.USER_PASS);

    fun has(feature: VpnTypeFeature) = feature in features

    enum class VpnTypeFeature { USER_PASS }
}

interface VpnProfileDataSource {
    fun open(): VpnProfileDataSource
    fun close()
    fun insertProfile(profile: VpnProfile): VpnProfile
    fun deleteVpnProfile(profile: VpnProfile): Boolean
    fun getVpnProfile(uuid: String): VpnProfile?
}
