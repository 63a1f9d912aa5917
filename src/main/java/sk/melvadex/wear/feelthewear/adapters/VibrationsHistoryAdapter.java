/*
 * Binds rows of the vibration history from a cursor. onBindViewHolder reads each column by name,
 * formats the timestamp with the static date and time formatters set in the constructor, and
 * starts an asynchronous icon load on every bind. onClick moves the cursor to the tapped row and
 * copies its columns into a NotificationVibration for the HistoryItemListener. Each icon task is
 * tied to its holder through boundPackageName and a cancelled flag, so only the latest load for a
 * row sets the icon.
 */
package sk.melvadex.wear.feelthewear.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import sk.melvadex.android.adapter.CursorRecyclerAdapter;
import sk.melvadex.android.icons.IconCache;
import sk.melvadex.android.locale.LocaleHelper;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;
import sk.melvadex.wear.feelthewear.model.dtos.NotificationVibration;

public final class VibrationsHistoryAdapter extends CursorRecyclerAdapter implements View.OnClickListener {

    /**
     * Both formatters are static, so every adapter uses the locale and 12/24-hour setting of the
     * most recently constructed one.
     */
    private static SimpleDateFormat timeFormat;
    private static DateFormat dateFormat;

    private final Context context;
    private final RecyclerView recyclerView;
    private final HistoryItemListener listener;

    public interface HistoryItemListener {
        void onHistoryItemClick(NotificationVibration notificationVibration);
    }

    public VibrationsHistoryAdapter(Context context,
                                    RecyclerView recyclerView,
                                    HistoryItemListener listener) {
        super(context);

        this.context = context;
        this.recyclerView = recyclerView;
        this.listener = listener;

        // Long date style. The time pattern follows the system 24-hour setting, so 14:05:09 shows
        // as "14:05:09" or as "2:05:09 PM".
        dateFormat = DateFormat.getDateInstance(DateFormat.LONG, LocaleHelper.getLocale(context));
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            timeFormat = new SimpleDateFormat("H:mm:ss", LocaleHelper.getLocale(context));
        } else {
            timeFormat = new SimpleDateFormat("h:mm:ss a", LocaleHelper.getLocale(context));
        }

    }

    /**
     * Every row uses one layout, and this adapter handles the row clicks.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vh = LayoutInflater.from(context)
                .inflate(R.layout.list_item_vibrations_history_app, parent, false);

        return new ViewHolder(vh, this);
    }

    /**
     * Column names are looked up on each bind, so the cursor must expose all of the named columns.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        ViewHolder holder = (ViewHolder) viewHolder;

        holder.appName.setText(cursor.getString(cursor.getColumnIndex("app_name")));

        // The holder's own Date is reused and reset for each row, so no Date is allocated per
        // bind.
        final long milliseconds = cursor.getLong(cursor.getColumnIndex("timestamp"));
        holder.timestamp.setTime(milliseconds);
        // The subtitle joins date and time with " @ ", for example "date @ 14:05:09".
        holder.subtitle.setText(dateFormat.format(holder.timestamp) + " @ " + timeFormat.format(holder.timestamp));

        holder.notificationTitle.setText(
                cursor.getString(cursor.getColumnIndex("notification_title")));

        holder.notificationId.setText(
                context.getString(R.string.string__notification_id,
                        cursor.getInt(cursor.getColumnIndex("notification_id"))));
        holder.notificationCategory.setText(
                context.getString(R.string.string__notification_category,
                        cursor.getString(cursor.getColumnIndex("notification_category"))));
        holder.repeatNumber.setText(
                context.getString(R.string.string__history_repeat_number,
                        cursor.getInt(cursor.getColumnIndex("repeat_number"))));

        // The contact line is shown only when the column holds a non-null name; otherwise it is
        // hidden entirely.
        final String contactName = cursor.getString(cursor.getColumnIndex("contact_name"));
        if (contactName != null) {
            holder.contactName.setVisibility(View.VISIBLE);
            holder.contactName.setText(context.getString(R.string.string__contact_name, contactName));
        } else {
            holder.contactName.setVisibility(View.GONE);
        }

        // Records which package this holder now shows. A finishing icon task compares its own
        // package with this field to tell whether its result still belongs to the row.
        holder.boundPackageName = cursor.getString(cursor.getColumnIndex("package_name"));
        holder.packageNameLabel.setText(holder.boundPackageName);

        final String packageName = holder.boundPackageName;
        // The previous task is flagged so its onPostExecute will not apply an outdated icon.
        // Unlike AppsListAdapter, a new load starts on every bind.
        if (holder.iconTask != null) {
            holder.iconTask.cancelled = true;
        }

        holder.iconTask = new AppIconLoadTask();
        holder.iconTask.holder = holder;
        holder.iconTask.context = context;
        holder.iconTask.packageName = packageName;
        holder.iconTask.execute();
    }

    /**
     * Climbs to the row container, resolves its adapter position and rebuilds the row's record
     * from the cursor.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {

            final int viewId = view.getId();

            while (view.getId() != R.id.container_list_item_app) {
                view = (View) view.getParent();
            }

            final int position = recyclerView.getChildAdapterPosition(view);
            // moveToPosition returns false for NO_POSITION (-1) and for rows past the end, so in
            // those cases no callback is made.
            if (cursor != null && cursor.moveToPosition(position)) {

                final NotificationVibration notificationVibration = new NotificationVibration();

                notificationVibration.notificationId = cursor.getInt(cursor.getColumnIndex("notification_id"));
                notificationVibration.notificationTitle = cursor.getString(cursor.getColumnIndex("notification_title"));
                notificationVibration.notificationCategory = cursor.getString(cursor.getColumnIndex("notification_category"));
                notificationVibration.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                notificationVibration.repeatNumber = cursor.getInt(cursor.getColumnIndex("repeat_number"));
                notificationVibration.bundleDump = cursor.getString(cursor.getColumnIndex("bundle_dump"));
                notificationVibration.contactName = cursor.getString(cursor.getColumnIndex("contact_name"));
                notificationVibration.appVibratePattern = new AppVibratePattern();
                notificationVibration.appVibratePattern.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                notificationVibration.appVibratePattern.appName = cursor.getString(cursor.getColumnIndex("app_name"));
                // Only the package and app name are copied into the pattern, and blocked is always
                // set to false.
                notificationVibration.appVibratePattern.blocked = false;

                listener.onHistoryItemClick(notificationVibration);

            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(android.R.id.icon) public ImageView appIcon;
        @BindView(android.R.id.text1) public TextView appName;
        @BindView(R.id.notification_title) public TextView notificationTitle;
        @BindView(android.R.id.text2) public TextView subtitle;
        @BindView(R.id.text_notification_id) public TextView notificationId;
        @BindView(R.id.text_notification_category) public TextView notificationCategory;
        @BindView(R.id.text_repeat_number) public TextView repeatNumber;
        @BindView(R.id.package_name) public TextView packageNameLabel;
        @BindView(R.id.contact_name) public TextView contactName;
        
        /**
         * One Date per holder, reused by onBindViewHolder.
         */
        public Date timestamp = new Date();
        public String boundPackageName;
        public AppIconLoadTask iconTask;

        public ViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(clickListener);
        }
    }

    /**
     * {@link android.os.AsyncTask} to load {@link android.graphics.drawable.Drawable} icons.
     */
    private static final class AppIconLoadTask extends AsyncTask {

        /**
         * Volatile because the bind on the main thread sets it while the task may still be
         * running.
         */
        public volatile boolean cancelled = false;

        public ViewHolder holder;
        public Context context;
        public String packageName;

        /**
         * Runs on a background thread and returns whatever IconCache gives for the package.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return IconCache.getIcon(context, packageName);
        }

        /**
         * Clears the icon on the main thread before loading starts, so a recycled row does not
         * show the previous app's icon.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            holder.appIcon.setImageDrawable(null);

        }

        @Override
        protected void onPostExecute(Object icon) {
            final Drawable drawable = (Drawable) icon;
            // The icon is applied only if the task was not flagged and the holder still shows this
            // package. References to the holder and context are then released, and the holder's
            // task slot is emptied.
            if (!cancelled && packageName.equals(holder.boundPackageName)) {
                holder.appIcon.setImageDrawable(drawable);
                holder.iconTask = null;
                holder = null;
                context = null;
            }
        }
    }
}
