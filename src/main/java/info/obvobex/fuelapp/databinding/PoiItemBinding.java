/*
 * Inflates or binds the poi_item layout and keeps typed references to its tack image and its
 * contact and name text views. Both inflate overloads end in bind. bind looks up each required
 * child by resource id and throws a NullPointerException naming the first id it cannot find. The
 * fields are final and set once in the private constructor, so a binding always refers to the
 * views under the one root it was built from.
 */
package info.obvobex.fuelapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import info.obvobex.fuelapp.R;

public final class PoiItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView imgTack;

  @NonNull
  public final AppCompatTextView txtContact;

  @NonNull
  public final AppCompatTextView txtName;

  private PoiItemBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageView imgTack,
      @NonNull AppCompatTextView txtContact, @NonNull AppCompatTextView txtName) {
    this.rootView = rootView;
    this.imgTack = imgTack;
    this.txtContact = txtContact;
    this.txtName = txtName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PoiItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches the view here, because inflating with attachToRoot true would
    // return the parent instead of the inflated root. Passing parent still lets the inflater size
    // the root for that container.
    View root = inflater.inflate(R.layout.poi_item, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoiItemBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup, so after a break it holds the id that was not found.
    int id;
    missingId: {
      id = R.id.imgTack;
      AppCompatImageView imgTack = ViewBindings.findChildViewById(rootView, id);
      if (imgTack == null) {
        break missingId;
      }

      id = R.id.txtContact;
      AppCompatTextView txtContact = ViewBindings.findChildViewById(rootView, id);
      if (txtContact == null) {
        break missingId;
      }

      id = R.id.txtName;
      AppCompatTextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a RelativeLayout.
      return new PoiItemBinding((RelativeLayout) rootView, imgTack, txtContact, txtName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
