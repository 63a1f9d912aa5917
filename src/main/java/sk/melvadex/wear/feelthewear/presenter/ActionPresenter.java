/*
 * Presents one entry's action and parameter strings. On attach it pushes the enabled flag of the
 * ReceiverState read at construction. Each handler copies one string to the clipboard and tells
 * the view whether the copy worked. The context is held only through a weak reference.
 */
package sk.melvadex.wear.feelthewear.presenter;

import android.content.Context;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.lang.ref.WeakReference;

import sk.melvadex.wear.feelthewear.Helpers;
import sk.melvadex.wear.feelthewear.model.SettingsProvider;
import sk.melvadex.wear.feelthewear.model.data.ReceiverState;
import sk.melvadex.wear.feelthewear.views.VibrationPatternView;

public final class ActionPresenter
        extends MvpBasePresenter<VibrationPatternView> {

    public final ReceiverState actionList;
    /**
     * Weak, so the presenter keeps no strong reference to the context; get() in the handlers may
     * therefore yield null once the context is gone.
     */
    private final WeakReference<Context> contextRef;

    public ActionPresenter(final Context context,
                           final SettingsProvider settings) {
        contextRef = new WeakReference<>(context);
        // Read once here; attachView later reads its enabled flag from this same object.
        actionList = settings.getSettings();
    }

    @Override
    public final void detachView(final boolean retainInstance) {
        super.detachView(retainInstance);
    }

    @Override
    public final void attachView(final VibrationPatternView view) {
        super.attachView(view);
        view.setEnabled(actionList.isEnabled());
    }

    public final void handleAction(final String action) {
        // The two handlers differ only in the clip label and the view messages; the boolean from
        // the helper picks success or failure. Without an attached view, the copy still happens
        // but no message is shown.
        boolean success = Helpers.copyToClipboard(contextRef.get(), "Action", action);
        if (success) {
            if (isViewAttached()) {
                getView().showActionCopied();
            }
        } else {
            if (isViewAttached()) {
                getView().showActionCopyFailed();
            }
        }
    }
    public final void handleParameter(final String parameter) {
        boolean success = Helpers.copyToClipboard(contextRef.get(), "Parameter", parameter);
        if (success) {
            if (isViewAttached()) {
                getView().showParameterCopied();
            }
        } else {
            if (isViewAttached()) {
                getView().showParameterCopyFailed();
            }
        }
    }
}
