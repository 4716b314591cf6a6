// Stand-in for strongSwan's Android classes (not served by any registry here): only what this app calls.
// Keeps the profiles for the life of the process (strongSwan keeps them in SQLite).
package org.strongswan.android.data

import android.content.Context

class VpnProfileSource(context: Context) : VpnProfileDataSource {
    override fun open() = this
    override fun close() {}

    override fun insertProfile(profile: VpnProfile): VpnProfile = synchronized(profiles) {
        profile.id = ++lastId
        profiles[profile.uuid.toString()] = profile
        profile
    }

    override fun deleteVpnProfile(profile: VpnProfile) = synchronized(profiles) { profiles.remove(profile.uuid.toString()) != null }

    override fun getVpnProfile(uuid: String) = synchronized(profiles) { profiles[uuid] }

    companion object {
        private val profiles = HashMap<String, VpnProfile>()
        private var lastId = 0L
    }
}
