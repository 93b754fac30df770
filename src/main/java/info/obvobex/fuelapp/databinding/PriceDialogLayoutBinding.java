/*
 * Inflates or binds the price_dialog_layout view and exposes seven of its children as final
 * fields: the save button, the center container, the value field, the close image, the spinner,
 * the currency symbol and the form message. Both inflate overloads pass the new root to bind. bind
 * checks the seven ids in a fixed order and stops at the first one that is absent. A binding is
 * built only when all seven lookups succeed, so none of the public fields is null.
 */
package info.obvobex.fuelapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import info.obvobex.fuelapp.R;

/**
 * A view binding for the {@link R.layout#price_dialog_layout} view resource.
 *
 * <p>As with all view bindings this class exists to cache a {@link ViewGroup ViewGroup}'s
 * subviews.
 */
public final class PriceDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final LinearLayout centerLayout;

  @NonNull
  public final EditText edtValue;

  @NonNull
  public final AppCompatImageView imgClose;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final TextView txtCurrencySymbol;

  @NonNull
  public final TextView txtFormMessage;

  private PriceDialogLayoutBinding(@NonNull RelativeLayout rootView, @NonNull Button btnSave,
      @NonNull LinearLayout centerLayout, @NonNull EditText edtValue,
      @NonNull AppCompatImageView imgClose, @NonNull Spinner spinner,
      @NonNull TextView txtCurrencySymbol, @NonNull TextView txtFormMessage) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.centerLayout = centerLayout;
    this.edtValue = edtValue;
    this.imgClose = imgClose;
    this.spinner = spinner;
    this.txtCurrencySymbol = txtCurrencySymbol;
    this.txtFormMessage = txtFormMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PriceDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root comes back detached and not sized for any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PriceDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflater returns the inflated root, which bind needs,
    // rather than parent. The parent is still used to size the root for that container.
    View root = inflater.inflate(R.layout.price_dialog_layout, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, since addView is called on it without a
      // check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PriceDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labeled block with break skips the constructor and falls through to the error
    // below, with id still set to the view that was missing.
    missingId: {
      // Lookups run from btnSave to txtFormMessage and stop at the first miss. If edtValue and
      // spinner were both absent, only edtValue would be reported.
      id = R.id.btnSave;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.centerLayout;
      LinearLayout centerLayout = ViewBindings.findChildViewById(rootView, id);
      if (centerLayout == null) {
        break missingId;
      }

      id = R.id.edtValue;
      EditText edtValue = ViewBindings.findChildViewById(rootView, id);
      if (edtValue == null) {
        break missingId;
      }

      id = R.id.imgClose;
      AppCompatImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.txtCurrencySymbol;
      TextView txtCurrencySymbol = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrencySymbol == null) {
        break missingId;
      }

      id = R.id.txtFormMessage;
      TextView txtFormMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtFormMessage == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, otherwise this cast throws ClassCastException instead
      // of the missing-view error.
      return new PriceDialogLayoutBinding((RelativeLayout) rootView, btnSave, centerLayout,
          edtValue, imgClose, spinner, txtCurrencySymbol, txtFormMessage);
    }
    // getResourceName turns the numeric id into its full resource name, so the message identifies
    // the view by the name used in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
