/*
 * Abstraction for reading and switching a receiver's on/off state.
 */
package sk.melvadex.wear.feelthewear.model.data;

public interface ReceiverState {

    boolean isEnabled();
    void setEnabled(boolean enabled);
}
