/*
 * Holds the row views for an installed app in a RecyclerView list, bound by ButterKnife, and loads
 * the app icon off the main thread. The row and its test button share one click listener, so that
 * listener must tell them apart by the clicked view. The row also takes a long-click listener.
 */
package sk.melvadex.wear.feelthewear.viewholders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import sk.melvadex.android.icons.IconCache;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;

public class InstalledAppViewHolder extends RecyclerView.ViewHolder {
    @BindView(android.R.id.icon)
    public ImageView appIcon;
    @BindView(android.R.id.text1)
    public TextView appName;
    @BindView(R.id.btn_test_vibrate_pattern)
    public ImageButton buttonTestVibratePattern;
    public AppVibratePattern appVibratePattern;
    public IconLoadTask iconLoadTask;
    @BindView(R.id.text_sound_name)
    public TextView textViewSoundName;
    @BindView(android.R.id.text2)
    public TextView textViewVibrationPattern;

    /**
     * Callers set holder and packageName before execute. onPreExecute reads the context from the
     * holder's view and clears the old icon so a stale one is not shown while loading.
     */
    public static final class IconLoadTask extends AsyncTask {
        public InstalledAppViewHolder holder;
        public String packageName;
        private Context context;
        public volatile boolean cancelled = false;

        @Override
        protected final Object doInBackground(Object[] params) {
            return IconCache.getIcon(this.context, this.packageName);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The icon is applied only if the task was not cancelled and the holder still shows
            // the same package, since a recycled holder may have been rebound to another app. Only
            // in that case are the holder links cleared.
            Drawable drawable = (Drawable) result;
            // The context is dropped in every case so the finished task keeps no reference to it.
            this.context = null;
            if (!this.cancelled && this.packageName.equals(this.holder.appVibratePattern.packageName)) {
                this.holder.appIcon.setImageDrawable(drawable);
                this.holder.iconLoadTask = null;
                this.holder = null;
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            this.context = this.holder.itemView.getContext();
            this.holder.appIcon.setImageDrawable(null);
        }
    }

    public InstalledAppViewHolder(View view, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        super(view);
        ButterKnife.bind(this, view);
        view.setOnClickListener(onClickListener);
        this.buttonTestVibratePattern.setOnClickListener(onClickListener);
        view.setOnLongClickListener(onLongClickListener);
    }
}
