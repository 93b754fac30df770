// Stand-in for androidx.viewbinding.ViewBinding (the view-binding support interface that
// generated bindings implement). Written from this project's binding classes, which use getRoot.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
  @NonNull
  View getRoot();
}
