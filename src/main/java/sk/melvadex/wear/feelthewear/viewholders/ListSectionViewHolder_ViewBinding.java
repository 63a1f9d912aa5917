/*
 * Binds the section holder's title to the TextView with id container_list_item_app, failing if
 * that view is missing or not a TextView, and nulls it on unbind.
 */
package sk.melvadex.wear.feelthewear.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sk.melvadex.wear.feelthewear.R;

public class ListSectionViewHolder_ViewBinding implements Unbinder {
    private ListSectionViewHolder target;

    public ListSectionViewHolder_ViewBinding(ListSectionViewHolder listSectionViewHolder, View view) {
        this.target = listSectionViewHolder;
        listSectionViewHolder.title = Utils.findRequiredViewAsType(view, R.id.container_list_item_app, "field 'title'", TextView.class);
    }

    @Override
    public void unbind() {
        ListSectionViewHolder listSectionViewHolder = this.target;
        // A second unbind throws, since target is cleared by the first.
        if (listSectionViewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        listSectionViewHolder.title = null;
    }
}
