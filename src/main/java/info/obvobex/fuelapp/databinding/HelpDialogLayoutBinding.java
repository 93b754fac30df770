/*
 * Binds the help dialog's layout. inflate builds the view tree and passes it to bind, which finds
 * the close image and the reporting-server text, throwing for the first one absent. The binding
 * keeps both views and the RelativeLayout root, so the dialog code reaches them directly.
 */
package info.obvobex.fuelapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import info.obvobex.fuelapp.R;

/**
 * A view binding for the {@link R.layout#help_dialog_layout} view resource.
 *
 * <p>As with all view bindings this class exists to cache a {@link ViewGroup ViewGroup}'s
 * subviews.
 */
public final class HelpDialogLayoutBinding implements ViewBinding {
  /**
   * bind casts the root to RelativeLayout, so a layout whose root has another type fails with
   * ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final TextView txtReportingServer;

  /**
   * Private, so bind is the only way to create one, and only after both views were found.
   */
  private HelpDialogLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgClose,
      @NonNull TextView txtReportingServer) {
    this.rootView = rootView;
    this.imgClose = imgClose;
    this.txtReportingServer = txtReportingServer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and then added by hand, so bind gets the layout root itself; a null
    // parent with attachToParent true is not allowed.
    View root = inflater.inflate(R.layout.help_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The first view not found ends the block with id still set to it.
    missingId: {
      // The search covers rootView's descendants only, never rootView itself.
      id = R.id.imgClose;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.txtReportingServer;
      TextView txtReportingServer = ViewBindings.findChildViewById(rootView, id);
      if (txtReportingServer == null) {
        break missingId;
      }

      return new HelpDialogLayoutBinding((RelativeLayout) rootView, imgClose, txtReportingServer);
    }
    // Names the missing view in full package:type/entry form, for example
    // info.obvobex.fuelapp:id/imgClose.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
