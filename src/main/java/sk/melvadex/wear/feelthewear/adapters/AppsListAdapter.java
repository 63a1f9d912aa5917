/*
 * Flattens three lists of app vibration patterns into one RecyclerView position space: entries of
 * headers come first, then a section header row before the special-case apps, then a legacy header
 * with its apps only when that list is non-empty, and last a header before the installed apps.
 * getItemCount, getItemId, getItemViewType, getPatternAt and the header branch of onBindViewHolder
 * each repeat the same offset arithmetic, so a change to the section order must be made in all of
 * them. Click and long-click handlers climb from the touched view to its row, map the adapter
 * position back to a pattern and pass it to the AppActionListener. Callers fill the three public
 * lists directly.
 */
package sk.melvadex.wear.feelthewear.adapters;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;
import sk.melvadex.wear.feelthewear.model.dtos.IdHolder;
import sk.melvadex.wear.feelthewear.viewholders.InstalledAppViewHolder;
import sk.melvadex.wear.feelthewear.viewholders.ListSectionViewHolder;

/**
 * {@link RecyclerView} {@link RecyclerView.Adapter} that provides an additional section (headers)
 * to group loaded apps with patterns based on following sections:
 * 1. Special cases
 * 2. Legacy apps
 * 3. Installed Apps
 */
public final class AppsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /* Project classes */
    private final RecyclerView recyclerView;
    /**
     * Receives row clicks, long clicks and test-vibrate clicks; every handler checks it for null
     * before use.
     */
    private final AppActionListener listener;
    /**
     * Entries placed before all sections; each takes one position and supplies its id through
     * getItemId.
     */
    private final List<IdHolder> headers = new ArrayList<>(1);

    /* Data */
    public final List<AppVibratePattern> specialCaseApps = new ArrayList<>(4);
    /**
     * Only this section is optional: its header row and items count only while the list is
     * non-empty, whereas the special-case and installed headers are always present, even with
     * empty lists.
     */
    public final List<AppVibratePattern> legacyApps = new ArrayList<>(1);
    public final List<AppVibratePattern> installedApps = new ArrayList<>(100);

    /* Misc */
    private final int mutedColor;

    private static final int VIEW_TYPE_HEADER = 0;
    /* Items of headers, no view holder is created for them */
    private static final int VIEW_TYPE_TOP_ITEM = 1;
    private static final int VIEW_TYPE_APP = 2;

    public AppsListAdapter(RecyclerView recyclerView, AppActionListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;

        // Read once here and used only to tint the muted test icon of blocked apps.
        this.mutedColor = recyclerView.getContext().getResources().getColor(R.color.bg_fab_muted);

    }

    /**
     * Each section adds its size plus one for its header row. For example, no headers, 2 special
     * cases, 0 legacy and 3 installed apps give 0 + 3 + 0 + 4 = 7 rows.
     */
    @Override
    public int getItemCount() {
        int count = 0;

        count += headers.size();

        count += specialCaseApps.size() + 1;

        if (legacyApps.size() > 0) {
            count += legacyApps.size() + 1;
        }

        count += installedApps.size() + 1;

        return count;
    }

    @Override
    public long getItemId(int position) {
        // Performed within HEADERS
        if (position < headers.size()) {
            return headers.get(position).id;
        } else {
            position -= headers.size();

            // Performed BEFORE special cases
            if (position == 0) {

                // Each of the three section header rows gets its own constant negative id, so
                // header ids stay fixed while app rows take their ids from their patterns.
                return -4567L;

            } else
                // Performed AFTER special cases
                if (position <= specialCaseApps.size()) {

                    // After the header row, positions 1..size map to list indices 0..size-1, so
                    // the pre-decrement turns the row offset into the list index.
                    return specialCaseApps.get(--position).id;

                }

            // Skips the special-case header and its items; position is now relative to the next
            // section.
            position -= specialCaseApps.size() + 1;

            if (legacyApps.size() > 0) {
                // Performed BEFORE legacy apps
                if (position == 0) {
                    return -4568L;
                }
                // Performed AFTER legacy apps
                if (position <= legacyApps.size()) {
                    return legacyApps.get(--position).id;
                }
                position -= legacyApps.size() + 1;
            }

            // Performed BEFORE installed apps
            if (position == 0) {

                return -4569L;

            } else {

                // Performed with installed apps
                return installedApps.get(--position).id;
            }
        }
    }

    /**
     * With 2 special cases, no legacy apps and 3 installed apps, position 0 is a header, 1 and 2
     * are apps, 3 becomes 0 after subtracting 3 and is the installed header, and 4 to 6 are
     * installed apps.
     */
    @Override
    public int getItemViewType(int position) {
        // Performed within HEADERS
        if (position < headers.size()) {

            return VIEW_TYPE_TOP_ITEM;

        } else {
            position -= headers.size();

            // Performed BEFORE special cases
            if (position == 0) {

                return VIEW_TYPE_HEADER;

            } else
                // Performed AFTER special cases
                if (position <= specialCaseApps.size()) {

                    return VIEW_TYPE_APP;

                } else
                    // Performed BEFORE legacy apps
                    if ((position -= specialCaseApps.size() + 1) == 0) {

                        // The row right after the special cases is a header in both layouts: the
                        // legacy header when that list has items, otherwise the installed header.
                        return VIEW_TYPE_HEADER;

                    } else
                        // Performed AFTER legacy apps
                        if (legacyApps.size() > 0) {
                            if (position <= legacyApps.size()) {
                                return VIEW_TYPE_APP;
                            } else {
                                position -= legacyApps.size() + 1;
                            }
                        }

            // Performed BEFORE installed apps
            if (position == 0) {

                return VIEW_TYPE_HEADER;

            } else {

                // Performed with installed apps
                return VIEW_TYPE_APP;
            }
        }
    }

    /**
     * Header rows get a ListSectionViewHolder and the top-item type gets null. Every other type
     * gets an app row, to which this adapter, implementing both OnClickListener and
     * OnLongClickListener, is passed.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                final View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_simple_header, parent, false);

                return new ListSectionViewHolder(headerView);
            case VIEW_TYPE_TOP_ITEM:
                return null;
            default:
                final View installedAppView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_installed_app, parent, false);

                return new InstalledAppViewHolder(installedAppView, this, this);
        }
    }

    /**
     * The view type is recomputed from the position, so the same section walk decides both how the
     * row is bound and which holder class it is cast to.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_APP:
                final InstalledAppViewHolder installedAppViewHolder = (InstalledAppViewHolder) holder;
                final AppVibratePattern vibratePattern = getPatternAt(position);

                if (vibratePattern != null) {

                    // Computed before the holder's pattern is replaced, because the comparison
                    // needs the pattern it showed last. The icon is reloaded only when the pattern
                    // id differs, so rebinding the same app keeps its current load.
                    boolean appChanged = installedAppViewHolder.appVibratePattern == null ||
                            installedAppViewHolder.appVibratePattern.id != vibratePattern.id;

                    installedAppViewHolder.appVibratePattern = vibratePattern;

                    installedAppViewHolder.appName.setText(vibratePattern.appName);
                    installedAppViewHolder.textViewVibrationPattern.setText(
                            vibratePattern.vibratePatternNameSpannable);
                    installedAppViewHolder.textViewSoundName.setText(
                            vibratePattern.soundName);

                    // Pattern text is hidden when no pattern array is set, and the sound name is
                    // hidden when it is null.
                    installedAppViewHolder.textViewVibrationPattern.setVisibility(
                            vibratePattern.vibratePattern == null ? View.GONE : View.VISIBLE);
                    installedAppViewHolder.textViewSoundName.setVisibility(
                            vibratePattern.soundName != null ? View.VISIBLE : View.GONE);

                    // Blocked apps always show the muted icon tinted with mutedColor, whatever
                    // their pattern or sound.
                    if (vibratePattern.blocked) {
                        final ImageButton buttonTestVibratePattern = installedAppViewHolder.buttonTestVibratePattern;
                        final Drawable icon = ContextCompat.getDrawable(
                                installedAppViewHolder.buttonTestVibratePattern.getContext(),
                                R.drawable.ic_vibrate_watch_muted);
                        DrawableCompat.wrap(icon);
                        DrawableCompat.setTint(icon, mutedColor);
                        buttonTestVibratePattern.setImageDrawable(icon);
                        installedAppViewHolder.buttonTestVibratePattern.setVisibility(View.VISIBLE);
                    } else if ((vibratePattern.vibratePattern != null && vibratePattern.vibratePattern.length >= 2)
                            || vibratePattern.soundName != null) {
                        // Apps that are not blocked get the grey test icon when their pattern has
                        // at least two entries or a sound is set.
                        installedAppViewHolder.buttonTestVibratePattern.setImageDrawable(
                                ContextCompat.getDrawable(
                                        installedAppViewHolder.buttonTestVibratePattern.getContext(),
                                        R.drawable.ic_vibrate_watch_gray));
                        installedAppViewHolder.buttonTestVibratePattern.setVisibility(View.VISIBLE);
                    } else {
                        // The drawable is cleared so a recycled holder does not keep the previous
                        // app's icon. INVISIBLE, unlike GONE, keeps the button's space in the
                        // layout.
                        installedAppViewHolder.buttonTestVibratePattern.setImageDrawable(null);
                        installedAppViewHolder.buttonTestVibratePattern.setVisibility(View.INVISIBLE);
                    }

                    if (appChanged) {
                        String packageName = vibratePattern.packageName;
                        // The task that belonged to this holder before is flagged through its
                        // cancelled field before a new task for the current package replaces it.
                        if (installedAppViewHolder.iconLoadTask != null) {
                            installedAppViewHolder.iconLoadTask.cancelled = true;
                        }
                        installedAppViewHolder.iconLoadTask = new InstalledAppViewHolder.IconLoadTask();
                        installedAppViewHolder.iconLoadTask.holder = installedAppViewHolder;
                        installedAppViewHolder.iconLoadTask.packageName = packageName;
                        installedAppViewHolder.iconLoadTask.execute();
                    }
                }
                break;
            case VIEW_TYPE_HEADER:
                final ListSectionViewHolder listSectionViewHolder = (ListSectionViewHolder) holder;

                // Applies the same offsets as getItemViewType to choose which of the three titles
                // this header row shows.
                position -= headers.size();

                if (position == 0) {
                    listSectionViewHolder.title.setText(R.string.apps_list_section__special_cases);
                    break;
                }

                position -= specialCaseApps.size() + 1;

                if (legacyApps.size() > 0) {
                    if (position == 0) {
                        listSectionViewHolder.title.setText(R.string.apps_list_section__legacy_apps);
                        break;
                    }
                    position -= legacyApps.size() + 1;
                }

                // If no offset matches, the title is left as it was.
                if (position == 0)
                    listSectionViewHolder.title.setText(R.string.apps_list_section__installed_apps);

                break;
        }
    }

    /**
     * Taps on the row container produce onItemClick and taps on the test button produce
     * onTestVibrate; other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            AppVibratePattern vibratePattern;
            // The id is taken before the loop below, because that loop reassigns view to its
            // ancestors.
            final int viewId = view.getId();

            // Climbs the parent chain until it reaches the row container, since only the row root
            // is a RecyclerView child whose adapter position can be looked up.
            while (view.getId() != R.id.container_list_item_app) {
                view = (View) view.getParent();
            }

            final int position = recyclerView.getChildAdapterPosition(view);
            // getPatternAt returns null for header rows and for NO_POSITION (-1), because -1 is
            // always below headers.size(), so in those cases nothing is dispatched.
            if ((vibratePattern = getPatternAt(position)) != null) {

                if (viewId == R.id.container_list_item_app) {
                    listener.onItemClick(vibratePattern, position);
                } else if (viewId == R.id.btn_test_vibrate_pattern) {
                    listener.onTestVibrate(vibratePattern);
                }

            }

        }
    }

    /**
     * Resolves the pattern in the same way as onClick and always reports it as a long click on the
     * item, whichever child view was pressed.
     */
    @Override
    public boolean onLongClick(View view) {
        if (listener != null) {
            AppVibratePattern vibratePattern;
            final int viewId = view.getId();

            while (view.getId() != R.id.container_list_item_app) {
                view = (View) view.getParent();
            }

            final int position = recyclerView.getChildAdapterPosition(view);
            if ((vibratePattern = getPatternAt(position)) != null) {

                listener.onItemLongClick(vibratePattern, position);
            }
        }
        // Returns true even when there is no listener or no pattern, so the long press is always
        // consumed.
        return true;
    }

    /**
     * Maps an adapter position to its pattern through the same section walk as getItemViewType,
     * returning null for positions within headers and for every section header row. With 2 special
     * cases and no legacy apps, position 5 becomes 5 - 3 = 2 and yields installedApps.get(1).
     */
    private AppVibratePattern getPatternAt(int position) {
        // Performed within HEADERS
        if (position >= headers.size()) {
            position -= headers.size();

            // Performed BEFORE special cases
            if (position == 0) {
                return null;
            } else
                // Performed AFTER special cases
                if (position <= specialCaseApps.size()) {
                    return specialCaseApps.get(--position);
                } else
                    // Performed BEFORE legacy apps
                    if ((position -= specialCaseApps.size() + 1) == 0) {
                        return null;
                    } else
                        // Performed AFTER legacy apps
                        if (legacyApps.size() > 0) {
                            if (position <= legacyApps.size()) {
                                return legacyApps.get(--position);
                            } else {
                                position -= legacyApps.size() + 1;
                            }
                        }

            // Performed BEFORE installed apps
            if (position != 0) {

                // Performed with installed apps
                return installedApps.get(--position);
            }
        }

        // Reached for negative positions and positions within headers.
        return null;
    }

    /**
     * Implemented by the screen that owns the list. Both item callbacks receive the adapter
     * position together with the pattern.
     */
    public interface AppActionListener {
        void onItemClick(AppVibratePattern vibratePattern, int position);
        void onItemLongClick(AppVibratePattern vibratePattern, int position);
        void onTestVibrate(AppVibratePattern vibratePattern);
    }

}
