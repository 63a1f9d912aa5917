/*
 * Shows a sectioned RecyclerView of sounds: a hint row, then custom, notification and ringtone
 * sounds, each section under a header. The caller fills items with the row titles in exactly that
 * order and sets the three maps from title to URI. Row types and URIs are then worked out from the
 * position and the map sizes. The adapter itself is the shared click listener for sound-row
 * buttons; it finds the clicked row's holder and forwards that holder's key and URI to a
 * SoundActionListener.
 */
package sk.melvadex.wear.feelthewear.adapters;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sk.melvadex.wear.feelthewear.R;

public final class SoundsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public static class SoundViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.sound_name)
        public TextView textSoundName;

        @BindView(R.id.btn_copy_uri_to_clipboard)
        public ImageButton buttonCopyUri;

        @BindView(R.id.btn_delete)
        public ImageButton buttonDeleteSound;

        @BindView(R.id.btn_play)
        public ImageButton buttonPlaySound;

        /**
         * Filled in onBindViewHolder so that onClick can read the row's key and URI without
         * looking them up in the maps again.
         */
        public String soundKey;
        public String soundUri;


        /**
         * The adapter passes itself as clickListener, so all three buttons share one handler that
         * tells them apart by view id.
         */
        public SoundViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            buttonDeleteSound.setOnClickListener(clickListener);
            buttonPlaySound.setOnClickListener(clickListener);
            buttonCopyUri.setOnClickListener(clickListener);
        }
    }


    public static class HintViewHolder extends RecyclerView.ViewHolder {
        @BindView(android.R.id.title)
        public TextView textView;

        public HintViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.container_list_item_app)
        public TextView textView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    public interface SoundActionListener {
        void onPlaySound(String uri);
        void onDeleteSound(String soundKey, String soundUri);
        void onCopyUri(String soundKey, String soundUri);
    }


    /**
     * With c custom and n notification sounds, positions are: 0 hint, 1 custom header, 2 to c+1
     * custom sounds, c+2 notification header, c+3 to c+n+2 notification sounds, c+n+3 ringtone
     * header, then ringtones. The maps must be non-null, and their sizes must match the titles
     * placed here.
     */
    public final List<String> items = new ArrayList<>(32);
    /**
     * Keys are the displayed titles and values are the sound URIs. A title missing from its map
     * binds a null URI.
     */
    public Map<String, String> customSounds;
    public Map<String, String> notificationSounds;
    public Map<String, String> ringtoneSounds;
    public final String hintText;
    public final String customHeader;
    public final String notificationHeader;
    public final String ringtoneHeader;
    protected final SoundActionListener listener;
    protected final RecyclerView recyclerView;


    /**
     * The header and hint texts are read from resources once, here. Nothing in this class adds
     * them to items.
     */
    public SoundsListAdapter(RecyclerView recyclerView, SoundActionListener listener) {
        super();
        this.recyclerView = recyclerView;
        this.listener = listener;
        Resources resources = recyclerView.getContext().getResources();
        this.hintText = resources.getString(R.string.text__custom_sounds_duration_hint);
        this.customHeader = resources.getString(R.string.list_section__custom_sounds);
        this.notificationHeader = resources.getString(R.string.list_section__notification_sounds);
        this.ringtoneHeader = resources.getString(R.string.list_section__ringtone_sounds);
    }


    @Override
    public final int getItemCount() {
        return items.size();
    }


    /* view types: 0 custom sound, 1 notification sound, 2 ringtone, 3 section header, 4 hint */
    @Override
    public final int getItemViewType(int position) {
        // For example, with 2 custom and 3 notification sounds: 0 is type 4; 1, 4 and 8 are type
        // 3; 2 and 3 are type 0; 5 to 7 are type 1; 9 onward is type 2. Headers are tested before
        // the ranges because position 1 lies below customSounds.size()+2 and would otherwise be
        // typed as a custom sound.
        if (position == 0) {
            return 4;
        }
        if (position == 1 || position == customSounds.size()+2 || position == customSounds.size() + notificationSounds.size() + 3) {
            return 3;
        }
        if (position < customSounds.size() + 2) {
            return 0;
        }
        else if (position < customSounds.size() + notificationSounds.size() + 3) {
            return 1;
        }

        return 2;
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0, 1 and 2 all share the sound layout and differ only in the delete button's
        // visibility, which is set at bind time.
        if (viewType == 3) {
            View headerLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_simple_header, parent, false);
            return new HeaderViewHolder(headerLayout);
        }
        if (viewType == 4) {
            View headerLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contacts_support_hint, parent, false);
            return new HintViewHolder(headerLayout);
        }

        View soundItemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sound, parent, false);
        return new SoundViewHolder(soundItemLayout, this);
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        final String title = items.get(position);

        if (viewType == 3) {
            ((HeaderViewHolder)holder).textView.setText(title);
            return;
        }

        if (viewType == 4) {
            ((HintViewHolder)holder).textView.setText(title);
            return;
        }

        String uri = null;
        // Repeats the section ranges of getItemViewType. Header and hint rows have already
        // returned, so the final branch covers only ringtones.
        if (position >= 0 && position < items.size() && title != null) {
            if (position < customSounds.size() + 2) {
                uri = customSounds.get(title);
            }
            else if (position < customSounds.size() + notificationSounds.size() + 3) {
                uri = notificationSounds.get(title);
            }
            else {
                uri = ringtoneSounds.get(title);
            }
        }

        SoundViewHolder soundHolder = (SoundViewHolder)holder;
        int visibility = View.VISIBLE;

        // only custom sounds can be deleted
        if (viewType != 0) {
            visibility = View.GONE;
        }

        soundHolder.soundKey = title;
        soundHolder.soundUri = uri;
        soundHolder.textSoundName.setText(title);
        // Holders are recycled, so visibility is set on every bind in both directions. Otherwise a
        // reused custom row could keep a hidden delete button.
        soundHolder.buttonDeleteSound.setVisibility(visibility);
    }


    @Override
    public final void onClick(View v) {
        // With no listener, clicks are ignored.
        if (listener == null) {
            return;
        }
        // The button's id is saved before v is reassigned while climbing its parents.
        int itemId = v.getId();
        // Climbs from the button to the row root, which must carry id container_list_item_app. The
        // root's adapter position identifies the holder that stored this row's key and URI.
        while (R.id.container_list_item_app != v.getId()) {
            v = (View) v.getParent();
        }
        int position = recyclerView.getChildAdapterPosition(v);
        // The cast holds because only sound rows contain these buttons.
        SoundViewHolder soundHolder = (SoundViewHolder) recyclerView.findViewHolderForAdapterPosition(position);

        switch (itemId) {
            case R.id.btn_delete: {
                listener.onDeleteSound(soundHolder.soundKey, soundHolder.soundUri);
                break;
            }

            case R.id.btn_play: {
                listener.onPlaySound(soundHolder.soundUri);
                break;
            }

            case R.id.btn_copy_uri_to_clipboard: {
                listener.onCopyUri(soundHolder.soundKey, soundHolder.soundUri);
                break;
            }
        }
    }
}
