/*
 * Base framework Fragment that wires Mosby's MVP delegate into the fragment lifecycle. The
 * delegate is created lazily on first use and is given the fragment itself as its callback, so the
 * fragment supplies the presenter storage and the view. Only view creation and view destruction
 * are forwarded to the delegate. The other lifecycle overrides just make sure the delegate exists.
 * A subclass must itself implement V, because getMvpView casts this fragment to it.
 */
package sk.melvadex.android.mosby.mvp;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.hannesdorfmann.mosby.mvp.delegate.BaseMvpDelegateCallback;
import com.hannesdorfmann.mosby.mvp.delegate.FragmentMvpDelegate;
import com.hannesdorfmann.mosby.mvp.delegate.FragmentMvpDelegateImpl;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

public abstract class MvpFragmentNative<V extends MvpView, P extends MvpPresenter<V>> extends Fragment
        implements BaseMvpDelegateCallback<V, P>, MvpView {

    /**
     * Holds the presenter passed to setPresenter and returned by getPresenter. It is public here,
     * so code outside the class can also replace it.
     */
    public P presenter;
    protected FragmentMvpDelegate<V, P> mvpDelegate;

    /**
     * Creates the delegate on the first call and returns the same instance on every later call, so
     * all lifecycle events reach one delegate per fragment.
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
        // True only when the fragment is retained and its activity is being recreated for a
        // configuration change. The null check makes a detached fragment return false instead of
        // failing.
        return getRetainInstance() && (getActivity() != null && getActivity().isChangingConfigurations());
    }

    @Override
    public V getMvpView(){
        // Unchecked cast: because of erasure it cannot fail here, so a subclass that does not
        // implement V only fails where the result is used as V.
        return (V)this;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The delegate receives the new view only after the framework's own onViewCreated has run.
        this.getMvpDelegate().onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View teardown reaches the delegate after super.onDestroyView has completed.
        this.getMvpDelegate().onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Invokes no delegate method; it only makes sure the delegate has been created.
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
