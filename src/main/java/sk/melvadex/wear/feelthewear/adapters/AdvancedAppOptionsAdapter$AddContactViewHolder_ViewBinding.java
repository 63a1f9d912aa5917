/*
 * Connects the add-contact row's android.R.id.button1 to AddContactViewHolder.onClickAdd and
 * removes that link on unbind. The button is kept in addView because unbind needs it to detach the
 * listener. unbind may run once; a second call throws IllegalStateException.
 */
package sk.melvadex.wear.feelthewear.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AdvancedAppOptionsAdapter$AddContactViewHolder_ViewBinding implements Unbinder {

    private AdvancedAppOptionsAdapter.AddContactViewHolder target;
    private View addView;

    public AdvancedAppOptionsAdapter$AddContactViewHolder_ViewBinding(final AdvancedAppOptionsAdapter.AddContactViewHolder target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, android.R.id.button1, "method 'onClickAdd'");
        addView = view;
        // The debouncing listener drops rapid repeat taps, and doClick then forwards each
        // remaining tap to the holder.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClickAdd();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        addView.setOnClickListener(null);
        addView = null;
    }
}
