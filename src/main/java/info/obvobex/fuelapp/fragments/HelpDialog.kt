/*
 * Reuses FormDialog's full-screen, transparent window styling to show a help screen that names the
 * reporting server. It inflates its own layout binding and overrides onViewCreated without calling
 * super, so none of the parent's form wiring or callback logic runs.
 */
package info.obvobex.fuelapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import info.obvobex.fuelapp.R
import info.obvobex.fuelapp.app.FuelApp
import info.obvobex.fuelapp.databinding.HelpDialogLayoutBinding

class HelpDialog : FormDialog() {
    private var _binding: HelpDialogLayoutBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = HelpDialogLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(binding) {
            imgClose.setOnClickListener {
                dialog?.dismiss()
            }
            // Fills the reporting_to template with the app's server first and its server name
            // second.
            txtReportingServer.text = String.format(getString(R.string.reporting_to), FuelApp.app.server, FuelApp.app.serverName)
        }
    }

    override fun onDestroyView() {
        // The super call also clears the parent's binding field, which this subclass never
        // inflates.
        super.onDestroyView()
        _binding = null
    }

    companion object {

        fun newInstance(): HelpDialog {
            return HelpDialog()
        }
    }
}
