/*
 * Single-method callback type that lets callers hand over an argument-less action.
 */
package sk.melvadex.android.callback;

public interface ActionCallback {

    public void call();

}
