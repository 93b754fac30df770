/*
 * Gives typed access to the timeline_item_layout view: a circular vehicle photo and three text
 * views for the data, the date-time and the vehicle name. Callers can inflate a new root,
 * optionally adding it to a parent, or pass an existing root to bind. Both paths go through bind,
 * which resolves the four children by id before it constructs the binding. If a child is missing,
 * bind throws a NullPointerException that carries that child's resource name, so no binding is
 * ever returned with null fields.
 */
package info.obvobex.fuelapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import info.obvobex.fuelapp.R;

/**
 * A view binding for the {@link R.layout#timeline_item_layout} view resource.
 *
 * <p>As with all view bindings this class exists to cache a {@link ViewGroup ViewGroup}'s
 * subviews.
 */
public final class TimelineItemLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircleImageView imgVehiclePhoto;

  @NonNull
  public final AppCompatTextView txtData;

  @NonNull
  public final AppCompatTextView txtDateTime;

  @NonNull
  public final AppCompatTextView txtVehicleName;

  private TimelineItemLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull CircleImageView imgVehiclePhoto, @NonNull AppCompatTextView txtData,
      @NonNull AppCompatTextView txtDateTime, @NonNull AppCompatTextView txtVehicleName) {
    this.rootView = rootView;
    this.imgVehiclePhoto = imgVehiclePhoto;
    this.txtData = txtData;
    this.txtDateTime = txtDateTime;
    this.txtVehicleName = txtVehicleName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelineItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // The returned root is not attached to any view hierarchy, and it has no parent to size it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimelineItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the item root itself. With true it would return
    // parent, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.timeline_item_layout, parent, false);
    if (attachToParent) {
      // parent must not be null here, or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimelineItemLayoutBinding bind(@NonNull View rootView) {
    // The failure branch reads id to learn which lookup came back null.
    int id;
    missingId: {
      id = R.id.imgVehiclePhoto;
      // imgVehiclePhoto is checked first. If several views are missing, this one is reported
      // before any of the text views.
      CircleImageView imgVehiclePhoto = ViewBindings.findChildViewById(rootView, id);
      if (imgVehiclePhoto == null) {
        break missingId;
      }

      id = R.id.txtData;
      AppCompatTextView txtData = ViewBindings.findChildViewById(rootView, id);
      if (txtData == null) {
        break missingId;
      }

      id = R.id.txtDateTime;
      AppCompatTextView txtDateTime = ViewBindings.findChildViewById(rootView, id);
      if (txtDateTime == null) {
        break missingId;
      }

      id = R.id.txtVehicleName;
      AppCompatTextView txtVehicleName = ViewBindings.findChildViewById(rootView, id);
      if (txtVehicleName == null) {
        break missingId;
      }

      // The cast assumes a RelativeLayout root. Any other root type throws ClassCastException.
      return new TimelineItemLayoutBinding((RelativeLayout) rootView, imgVehiclePhoto, txtData,
          txtDateTime, txtVehicleName);
    }
    // Reached only after a break, when id holds the first of the four ids whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
