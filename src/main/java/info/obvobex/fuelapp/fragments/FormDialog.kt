/*
 * Shows a full-screen dialog with a message and one text field, then passes the entered text to a
 * registered callback. Callers supply arguments under the MESSAGE, INPUT_TYPE and SHOW_CURRENCY
 * keys and register a listener through setCallbackListener; if no listener is registered, the
 * input is dropped. The view binding exists only between onCreateView and onDestroyView.
 * onViewCreated wires the close icon and the save button, which always dismiss, and the keyboard's
 * Done action, which dismisses only when the field has text.
 */
package info.obvobex.fuelapp.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.DialogFragment
import info.obvobex.fuelapp.app.FuelApp
import info.obvobex.fuelapp.databinding.PriceDialogLayoutBinding

open class FormDialog : DialogFragment() {
    private var _binding: PriceDialogLayoutBinding? = null
    /**
     * Non-null accessor that is valid only while the view exists; reading it after onDestroyView
     * throws.
     */
    private val binding get() = _binding!!
    private var callback: FormDialogCallbacks? = null

    interface FormDialogCallbacks {
        fun onFinishEdit(value: String)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs once the dialog exists, so its window can be stretched to match the parent in both
        // directions and given a transparent background.
        dialog?.run {
            val window = window

            window?.run {
                window.statusBarColor = Color.RED
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }

    }

    open fun setCallbackListener(listener: FormDialogCallbacks) {
        this.callback = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = PriceDialogLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        // A missing MESSAGE key shows empty text; a null arguments bundle sets the text to null.
        binding.txtFormMessage.text = arguments?.getString(MESSAGE, "")

        // The app-wide currency symbol appears only when the flag is explicitly true; otherwise
        // the symbol view is removed from the layout.
        if (arguments?.getBoolean(SHOW_CURRENCY) == true) {
            binding.txtCurrencySymbol.text =
                (requireContext().applicationContext as FuelApp).currencySymbol
        } else {
            binding.txtCurrencySymbol.visibility = View.GONE
        }

        // getInt returns 0 when the key is absent, so the text-with-capitalized-sentences fallback
        // applies only when there is no arguments bundle at all.
        binding.edtValue.inputType = arguments?.getInt(INPUT_TYPE) ?: InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        // Returning false for other IME actions, or for Done on an empty field, leaves them to
        // default handling and keeps the dialog open.
        binding.edtValue.setOnEditorActionListener { v, actionId, _ ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_DONE &&
                !TextUtils.isEmpty(v.text)
            ) {
                callback?.onFinishEdit(v.text.toString())
                dialog?.dismiss()
                handled = true
            }
            handled
        }

        binding.imgClose.setOnClickListener {
            dialog?.dismiss()
        }

        // Unlike Done, Save dismisses even when the field is empty; it just skips the callback.
        binding.btnSave.setOnClickListener {
            if (!TextUtils.isEmpty(binding.edtValue.text)) {
                callback?.onFinishEdit(binding.edtValue.text.toString())
            }
            dialog?.dismiss()
        }

    }

    companion object {
        const val MESSAGE = "message"
        const val INPUT_TYPE = "input_type"
        const val SHOW_CURRENCY = "show_currency"
    }
}
