// Stand-in for the seek-bar preference library's PersistValueListener, which no registry serves:
// told each value the user selects on a SeekBarPreferenceView.
package com.pavelsikun.seekbarpreference;

public interface PersistValueListener {
    boolean persistInt(int value);
}
