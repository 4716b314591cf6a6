package ua.valtavo.ip.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ua.valtavo.ip.R

/** Shown at the first connection: what to do when a network asks to sign in. */
class NetworkAuthenticationDialog : DialogFragment() {
    /**
     * As a DialogFragment it is restored after a configuration change, unlike the plain
     * AlertDialogs.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) =
        AlertDialog.Builder(requireContext()).setMessage(R.string.network_authentication).setPositiveButton(R.string.ok, null).create()

    companion object {
        fun newInstance() = NetworkAuthenticationDialog()
    }
}
