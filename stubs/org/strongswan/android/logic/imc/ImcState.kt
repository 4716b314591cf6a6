// Stand-in for strongSwan's Android classes (not served by any registry here): only what this app calls.
package org.strongswan.android.logic.imc

enum class ImcState { UNKNOWN, BLOCK }
