/*
 * Binds and releases the TextView of a SoundsListAdapter hint holder. The constructor finds
 * android.R.id.title in the row and stores it in textView. unbind nulls the field and throws
 * IllegalStateException if it is called again.
 */
package sk.melvadex.wear.feelthewear.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SoundsListAdapter$HintViewHolder_ViewBinding implements Unbinder {
  private SoundsListAdapter.HintViewHolder target;

  public SoundsListAdapter$HintViewHolder_ViewBinding(SoundsListAdapter.HintViewHolder target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    SoundsListAdapter.HintViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
