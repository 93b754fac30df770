/*
 * Binds the login screen's layout to typed fields. inflate builds the view tree from the layout
 * resource and passes it to bind, which looks up the sign-in button, the client, password and user
 * fields, and the server label, in that order. A binding can exist only once all five views are
 * found; the first missing one ends bind with an exception naming it. The object just keeps
 * references to those views and the LinearLayout root, so callers skip repeated lookups.
 */
package info.obvobex.fuelapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import info.obvobex.fuelapp.R;

/**
 * A view binding for the {@link R.layout#activity_login} view resource.
 *
 * <p>As with all view bindings this class exists to cache a {@link ViewGroup ViewGroup}'s
 * subviews.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the given view to LinearLayout, so a layout with another root
   * type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final EditText txtClient;

  @NonNull
  public final EditText txtPassword;

  @NonNull
  public final TextView txtServer;

  @NonNull
  public final EditText txtUser;

  /**
   * Private, so instances come only from bind, after every required view was found.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull Button btnSignIn,
      @NonNull EditText txtClient, @NonNull EditText txtPassword, @NonNull TextView txtServer,
      @NonNull EditText txtUser) {
    this.rootView = rootView;
    this.btnSignIn = btnSignIn;
    this.txtClient = txtClient;
    this.txtPassword = txtPassword;
    this.txtServer = txtServer;
    this.txtUser = txtUser;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout attributes on the XML root that need a container are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the view afterwards, so bind receives the layout root
    // itself rather than the parent. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up; the code after the block reads it to name the missing view.
    int id;
    // The first view not found ends the block with id still set to it.
    missingId: {
      id = R.id.btnSignIn;
      // ViewBindings.findChildViewById searches only rootView's descendants, never rootView
      // itself.
      Button btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = R.id.txtClient;
      EditText txtClient = ViewBindings.findChildViewById(rootView, id);
      if (txtClient == null) {
        break missingId;
      }

      id = R.id.txtPassword;
      EditText txtPassword = ViewBindings.findChildViewById(rootView, id);
      if (txtPassword == null) {
        break missingId;
      }

      id = R.id.txtServer;
      TextView txtServer = ViewBindings.findChildViewById(rootView, id);
      if (txtServer == null) {
        break missingId;
      }

      id = R.id.txtUser;
      EditText txtUser = ViewBindings.findChildViewById(rootView, id);
      if (txtUser == null) {
        break missingId;
      }

      return new ActivityLoginBinding((LinearLayout) rootView, btnSignIn, txtClient, txtPassword,
          txtServer, txtUser);
    }
    // getResourceName returns the full package:type/entry form, such as
    // info.obvobex.fuelapp:id/txtUser when the user field is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
