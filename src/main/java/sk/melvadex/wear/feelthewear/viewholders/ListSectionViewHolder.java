/*
 * Holds a list section header whose single title TextView is bound by ButterKnife from the view
 * with id container_list_item_app.
 */
package sk.melvadex.wear.feelthewear.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import sk.melvadex.wear.feelthewear.R;

public class ListSectionViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.container_list_item_app)
    public TextView title;

    public ListSectionViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
