/*
 * Shows a full-screen dialog with a transparent background and one input field, by default a
 * decimal number with a currency symbol, and reports the entered text to a FormDialogCallbacks
 * listener. newInstance packs the message, currency flag and input type into the fragment
 * arguments, and onViewCreated reads them back to configure the views. Either the keyboard's Done
 * action or the Save button can deliver the value, and both paths dismiss the dialog. Subclasses
 * may replace the layout and view wiring while still getting the window setup from
 * onActivityCreated.
 */
package info.obvobex.lib.refuels.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import info.obvobex.lib.auth.AuthApiClient
import info.obvobex.lib.refuels.R

open class FormDialog : DialogFragment() {
    private var callback: FormDialogCallbacks? = null

    /**
     * Runs once the dialog exists, so its window can be stretched to fill the screen and given a
     * transparent background. The status bar colour is only set on API 21 and up, where that
     * setter exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (dialog != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)  {
                dialog?.window?.statusBarColor = Color.RED
            }
            dialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    interface FormDialogCallbacks {
        fun onFinishEdit(value: String)
    }

    open fun setCallbackListener(listener: FormDialogCallbacks) {
        callback = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.price_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        requireView().findViewById<TextView>(R.id.txtFormMessage).text = arguments?.getString(MESSAGE, "")
        // A missing SHOW_CURRENCY key reads as false, which hides the symbol view. A symbol of "$"
        // is used unless the application context is an AuthApiClient.
        if (arguments?.getBoolean(SHOW_CURRENCY) == true) {
            var symbol = "$"
            val ctx = requireContext().applicationContext
            if (ctx is AuthApiClient) {
                symbol = ctx.stsaPrefs.currencySymbol
            }
            requireView().findViewById<TextView>(R.id.txtCurrencySymbol).text = symbol
        } else requireView().findViewById<TextView>(R.id.txtCurrencySymbol).visibility = View.GONE
        // The elvis default only applies when arguments is null; with arguments present but no
        // INPUT_TYPE key, getInt yields 0.
        requireView().findViewById<EditText>(R.id.edtValue)
            .inputType = (arguments?.getInt(INPUT_TYPE)
            ?: (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS))
        requireView().findViewById<EditText>(R.id.edtValue)
            .setOnEditorActionListener { v: TextView, actionId: Int, _: KeyEvent? ->
                var handled = false
                // Returning false for other actions or for empty text leaves the IME's default
                // handling in place and keeps the dialog open.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!TextUtils.isEmpty(v.text)) {
                        callback?.onFinishEdit(v.text.toString())
                        dialog?.dismiss()
                        handled = true
                    }
                }
                handled
            }
        requireView().findViewById<AppCompatImageView>(R.id.imgClose).setOnClickListener {
            dialog?.dismiss()
        }
        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener{
            // Empty text is not reported, but the dialog is still dismissed; non-empty text is
            // passed untrimmed.
            if (!TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.edtValue).text)) {
                callback?.onFinishEdit(requireView().findViewById<EditText>(R.id.edtValue).text.toString())
            }
            dialog?.dismiss()
        }
    }

    companion object {
        const val MESSAGE = "message"
        const val INPUT_TYPE = "input_type"
        const val SHOW_CURRENCY = "show_currency"

        /**
         * The defaults give a decimal number field with the currency symbol shown.
         */
        fun newInstance(message: String, showCurrency: Boolean = true, inputType: Int = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL): FormDialog {
            val f = FormDialog()
            val args = Bundle()
            args.putString(MESSAGE, message)
            args.putBoolean(SHOW_CURRENCY, showCurrency)
            args.putInt(INPUT_TYPE, inputType)
            f.arguments = args
            return f
        }
    }
}
