/*
 * Binds and releases the single TextView of a SoundsListAdapter header holder. The constructor
 * finds the view with id container_list_item_app in the row and stores it in the holder's
 * textView. unbind clears that field and works only once; a second call throws
 * IllegalStateException.
 */
package sk.melvadex.wear.feelthewear.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sk.melvadex.wear.feelthewear.R;

public class SoundsListAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private SoundsListAdapter.HeaderViewHolder target;

  public SoundsListAdapter$HeaderViewHolder_ViewBinding(SoundsListAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.container_list_item_app, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    SoundsListAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
