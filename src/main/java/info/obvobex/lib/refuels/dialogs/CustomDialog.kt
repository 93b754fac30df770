/*
 * Shows a full-screen notes editor. It reuses FormDialog's window setup but swaps in its own
 * layout and view wiring. When Save is tapped, it hands the trimmed text to a NotesDialogCallbacks
 * listener. The listener must be set through setNotesCallbackListener before the user taps Save,
 * or the edit is dropped.
 */
package info.obvobex.lib.refuels.dialogs

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import info.obvobex.lib.refuels.R

class CustomDialog : FormDialog() {

    /**
     * Kept apart from FormDialog's callback; only this listener is called by this dialog's Save
     * button.
     */
    private var notesCallback: NotesDialogCallbacks? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.notes_dialog_layout, container, false)
    }

    /**
     * Does not call super, so none of FormDialog's message, currency, input type or Done-key
     * handling applies here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        requireView().findViewById<EditText>(R.id.edtValue).setText(arguments?.getString(MESSAGE, ""))
        requireView().findViewById<AppCompatImageView>(R.id.imgClose).setOnClickListener {
            dialog?.dismiss()
        }
        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener {
            // Unlike FormDialog, an empty or whitespace-only note is still delivered, as an empty
            // string after trim.
            notesCallback?.onFinishEdit(requireView().findViewById<EditText>(R.id.edtValue).text.toString().trim())
            dialog?.dismiss()
        }
    }

    interface NotesDialogCallbacks {
        fun onFinishEdit(value: String)
    }

    fun setNotesCallbackListener(listener: NotesDialogCallbacks) {
        notesCallback = listener
    }

    companion object {
        const val MESSAGE = "message"
        private const val TITLE = "title"
        private const val INPUT_TYPE = "input_type"

        fun newInstance(defaultValue: String, title: String = "", inputType: Int = InputType.TYPE_CLASS_TEXT): CustomDialog {
            val f = CustomDialog()
            val args = Bundle()
            args.putString(MESSAGE, defaultValue)
            args.putString(TITLE, title)
            args.putInt(INPUT_TYPE, inputType)
            f.arguments = args
            return f
        }
    }
}
