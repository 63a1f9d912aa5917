/*
 * Binds the hint row's TextView with id android.R.id.title to
 * ContactsSupportHintViewHolder.message and clears that field again on unbind. No click handlers
 * are attached, so unbind only nulls the one field, and it throws if the binding was already
 * cleared.
 */
package sk.melvadex.wear.feelthewear.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AdvancedAppOptionsAdapter$ContactsSupportHintViewHolder_ViewBinding implements Unbinder {

    private AdvancedAppOptionsAdapter.ContactsSupportHintViewHolder target;

    public AdvancedAppOptionsAdapter$ContactsSupportHintViewHolder_ViewBinding(AdvancedAppOptionsAdapter.ContactsSupportHintViewHolder target, View source) {
        this.target = target;

        target.message = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'message'", TextView.class);
    }

    @Override
    public void unbind() {
        AdvancedAppOptionsAdapter.ContactsSupportHintViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.message = null;
    }
}
