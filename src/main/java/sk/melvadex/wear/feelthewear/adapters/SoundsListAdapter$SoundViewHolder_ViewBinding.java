/*
 * Binds and releases the four views of a SoundsListAdapter sound row. The constructor looks up the
 * name text and the copy, delete and play buttons by id and stores them in the holder's fields.
 * ButterKnife.bind in the holder's constructor runs this, so the buttons exist before click
 * listeners are attached. unbind nulls all four and throws if it is called twice.
 */
package sk.melvadex.wear.feelthewear.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sk.melvadex.wear.feelthewear.R;

public class SoundsListAdapter$SoundViewHolder_ViewBinding implements Unbinder {
  private SoundsListAdapter.SoundViewHolder target;

  public SoundsListAdapter$SoundViewHolder_ViewBinding(SoundsListAdapter.SoundViewHolder target,
      View source) {
    this.target = target;

    target.textSoundName = Utils.findRequiredViewAsType(source, R.id.sound_name, "field 'textSoundName'", TextView.class);
    target.buttonCopyUri = Utils.findRequiredViewAsType(source, R.id.btn_copy_uri_to_clipboard, "field 'buttonCopyUri'", ImageButton.class);
    target.buttonDeleteSound = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'buttonDeleteSound'", ImageButton.class);
    target.buttonPlaySound = Utils.findRequiredViewAsType(source, R.id.btn_play, "field 'buttonPlaySound'", ImageButton.class);
  }

  @Override
  public void unbind() {
    SoundsListAdapter.SoundViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later unbind call fails at the null check.
    this.target = null;

    target.textSoundName = null;
    target.buttonCopyUri = null;
    target.buttonDeleteSound = null;
    target.buttonPlaySound = null;
  }
}
