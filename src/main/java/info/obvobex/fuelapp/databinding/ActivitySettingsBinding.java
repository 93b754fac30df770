package info.obvobex.fuelapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import info.obvobex.fuelapp.R;

/**
 * A view binding for the {@link R.layout#activity_settings} view resource.
 *
 * <p>As with all view bindings this class exists to cache a {@link ViewGroup ViewGroup}'s
 * subviews.
 *
 * <p>Only the views the activity reads are bound; the rows and the log-out button reach it
 * through android:onClick.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat branchAnalyticsSwitch;

  @NonNull
  public final TextView txtServerAndVersion;

  /**
   * Only two views are bound, as the class note says. Views that reach the activity through
   * android:onClick need no field.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat branchAnalyticsSwitch, @NonNull TextView txtServerAndVersion) {
    this.rootView = rootView;
    this.branchAnalyticsSwitch = branchAnalyticsSwitch;
    this.txtServerAndVersion = txtServerAndVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached first, so the root passed to bind() is the settings layout itself.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // A true value requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    // The first view not found ends the block with id still set to it.
    missingId: {
      // A missing branchAnalyticsSwitch is reported before txtServerAndVersion is even looked for.
      id = R.id.branchAnalyticsSwitch;
      SwitchCompat branchAnalyticsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (branchAnalyticsSwitch == null) {
        break missingId;
      }

      id = R.id.txtServerAndVersion;
      TextView txtServerAndVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtServerAndVersion == null) {
        break missingId;
      }

      // The cast holds only while activity_settings has a LinearLayout root.
      return new ActivitySettingsBinding((LinearLayout) rootView, branchAnalyticsSwitch,
          txtServerAndVersion);
    }
    // getResourceName gives the full name, including package and type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
