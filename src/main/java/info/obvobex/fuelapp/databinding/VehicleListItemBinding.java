/*
 * Inflates or binds the vehicle_list_item layout and exposes the vehicle photo, license plate and
 * vehicle name views together with vehicleLayout. bind looks up the three child views by id in
 * that order and throws a NullPointerException naming the first one that is absent. vehicleLayout
 * is never looked up. It is taken from the root, so getRoot and vehicleLayout return the same
 * object. A listener or background set through one is therefore seen through the other.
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

public final class VehicleListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircleImageView imgVehiclePhoto;

  @NonNull
  public final AppCompatTextView txtLicensePlate;

  @NonNull
  public final AppCompatTextView txtVehicleName;

  @NonNull
  public final RelativeLayout vehicleLayout;

  private VehicleListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull CircleImageView imgVehiclePhoto, @NonNull AppCompatTextView txtLicensePlate,
      @NonNull AppCompatTextView txtVehicleName, @NonNull RelativeLayout vehicleLayout) {
    this.rootView = rootView;
    this.imgVehiclePhoto = imgVehiclePhoto;
    this.txtLicensePlate = txtLicensePlate;
    this.txtVehicleName = txtVehicleName;
    this.vehicleLayout = vehicleLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VehicleListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is detached and has no parent to size it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VehicleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the item root itself rather than parent, which is
    // the view bind must search.
    View root = inflater.inflate(R.layout.vehicle_list_item, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VehicleListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves this block with id set to the child that was not found, and the code below
    // turns that id into the error message.
    missingId: {
      id = R.id.imgVehiclePhoto;
      CircleImageView imgVehiclePhoto = ViewBindings.findChildViewById(rootView, id);
      if (imgVehiclePhoto == null) {
        break missingId;
      }

      id = R.id.txtLicensePlate;
      AppCompatTextView txtLicensePlate = ViewBindings.findChildViewById(rootView, id);
      if (txtLicensePlate == null) {
        break missingId;
      }

      id = R.id.txtVehicleName;
      AppCompatTextView txtVehicleName = ViewBindings.findChildViewById(rootView, id);
      if (txtVehicleName == null) {
        break missingId;
      }

      // The root layout doubles as the vehicle layout
      RelativeLayout vehicleLayout = (RelativeLayout) rootView;

      // The root and vehicleLayout come from the same cast of rootView. A root of another type
      // therefore throws ClassCastException, not a missing-view error.
      return new VehicleListItemBinding((RelativeLayout) rootView, imgVehiclePhoto, txtLicensePlate,
          txtVehicleName, vehicleLayout);
    }
    // Reached only after a break. Only the three child ids can appear in this message, because
    // vehicleLayout needs no lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
