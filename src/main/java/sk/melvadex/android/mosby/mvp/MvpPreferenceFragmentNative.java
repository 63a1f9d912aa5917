/*
 * Base PreferenceFragment that plugs Mosby's MVP delegate into the fragment lifecycle. The
 * delegate is created lazily and is given the fragment itself as its callback, which provides the
 * presenter storage and the view. Only onViewCreated and onDestroyView pass events on to the
 * delegate. The remaining lifecycle overrides only make sure the delegate is created. Subclasses
 * must implement V themselves, since getMvpView casts this fragment to that type.
 */
package sk.melvadex.android.mosby.mvp;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;

import com.hannesdorfmann.mosby.mvp.delegate.BaseMvpDelegateCallback;
import com.hannesdorfmann.mosby.mvp.delegate.FragmentMvpDelegate;
import com.hannesdorfmann.mosby.mvp.delegate.FragmentMvpDelegateImpl;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

public abstract class MvpPreferenceFragmentNative<V extends MvpView, P extends MvpPresenter<V>> extends PreferenceFragment
        implements BaseMvpDelegateCallback<V, P>, MvpView {

    /**
     * Stores the presenter set through setPresenter. It is protected, so subclasses may read it
     * directly.
     */
    protected P presenter;
    protected FragmentMvpDelegate<V, P> mvpDelegate;

    /**
     * Creates the delegate on the first call and returns the same instance afterwards, so one
     * delegate serves the whole fragment lifetime.
     */
    private FragmentMvpDelegate<V, P> getMvpDelegate(){

        if(this.mvpDelegate == null){
            this.mvpDelegate = new FragmentMvpDelegateImpl<>(this);
        }

        return this.mvpDelegate;
    }

    @Override
    public P getPresenter() {
        return this.presenter;
    }

    @Override
    public void setPresenter(final P presenter) {
        this.presenter = presenter;
    }

    @Override
    public final boolean isRetainInstance() {
        return getRetainInstance();
    }

    @Override
    public final boolean shouldInstanceBeRetained() {
        // Retention happens only if the fragment is retained and the activity is changing
        // configuration. With no attached activity, the result is false instead of an exception.
        return getRetainInstance() && (getActivity() != null && getActivity().isChangingConfigurations());
    }

    @Override
    public V getMvpView(){
        // Unchecked cast that erasure makes unconditional; if the subclass does not implement V,
        // the error appears only where the view is used as V.
        return (V)this;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Super runs first, so the framework has processed the view before the delegate is given
        // it.
        this.getMvpDelegate().onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The delegate learns of view destruction after the framework has handled it.
        this.getMvpDelegate().onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No delegate method is called for this event; the call only forces the delegate's
        // creation.
        this.getMvpDelegate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.getMvpDelegate();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.getMvpDelegate();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.getMvpDelegate();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.getMvpDelegate();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.getMvpDelegate();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.getMvpDelegate();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.getMvpDelegate();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.getMvpDelegate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.getMvpDelegate();
    }
}
