/*
 * Immutable snapshot of the watch connection flags, built once through the constructor and only
 * read afterwards. wearAppPresent has no constructor argument of its own; it is derived from
 * wearAppUpToDate.
 */
package sk.melvadex.wear.feelthewear.mvp.state;

/**
 * What the main screen shows about the watch. Built by WatchSettingsPresenter.refreshState and read
 * by BaseMainActivity.showWatchState.
 */
public final class ViewState {

    /** Name of the last known watch, or null. */
    public final String watchInfo;
    /** The wear companion app is on the phone; otherwise the phone works alone. */
    public final boolean watchModeEnabled;
    /** The connected nodes are not known yet. */
    public final boolean infoOnly;
    /** No watch is connected. */
    public final boolean noWatch;
    /**
     * Whether the wear companion app is installed, passed through unchanged from the constructor
     * argument.
     */
    public final boolean wearAppInstalled;
    /** The watch reported a version of the wear app that this app works with. */
    public final boolean wearAppUpToDate;
    /** The wear app on the watch has answered with such a version; until then the watch is asked again. */
    public final boolean wearAppPresent;

    /**
     * Takes six flags; the seventh field, wearAppPresent, is filled from one of them below.
     */
    public ViewState(final String watchInfo, final boolean watchModeEnabled, final boolean infoOnly,
                     final boolean noWatch, final boolean wearAppInstalled, final boolean wearAppUpToDate) {
        this.watchInfo = watchInfo;
        this.watchModeEnabled = watchModeEnabled;
        this.infoOnly = infoOnly;
        this.noWatch = noWatch;
        this.wearAppInstalled = wearAppInstalled;
        this.wearAppUpToDate = wearAppUpToDate;
        // The copy means wearAppPresent and wearAppUpToDate always hold the same value in every
        // instance.
        this.wearAppPresent = wearAppUpToDate;
    }
}
