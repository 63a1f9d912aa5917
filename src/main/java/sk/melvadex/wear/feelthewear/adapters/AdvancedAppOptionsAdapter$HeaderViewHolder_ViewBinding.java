/*
 * Binds the header row's view with id container_list_item_app, which must be a TextView, to
 * HeaderViewHolder.textView and nulls it on unbind. A second unbind call throws
 * IllegalStateException because target is already null.
 */
package sk.melvadex.wear.feelthewear.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sk.melvadex.wear.feelthewear.R;

public class AdvancedAppOptionsAdapter$HeaderViewHolder_ViewBinding implements Unbinder {

    private AdvancedAppOptionsAdapter.HeaderViewHolder target;

    public AdvancedAppOptionsAdapter$HeaderViewHolder_ViewBinding(AdvancedAppOptionsAdapter.HeaderViewHolder target, View source) {
        this.target = target;

        target.textView = Utils.findRequiredViewAsType(source, R.id.container_list_item_app, "field 'textView'", TextView.class);
    }

    @Override
    public void unbind() {
        AdvancedAppOptionsAdapter.HeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textView = null;
    }
}
