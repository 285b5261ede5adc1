/*
 * Base for fragments whose layout comes from getLayoutId(). onCreateView inflates the layout,
 * keeps the view with id base_model and binds annotated fields with ButterKnife. onDestroyView
 * releases those bindings, so bound fields are usable only between the two calls. Subclasses must
 * supply refresh() and may override interceptsBack() and the no-op onUserUpdated and
 * onStatusUpdated hooks. postTask and postDelayedTask hand runnables to the application instance.
 */
package com.privetra.fui.bz.social.main.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.net.entity.user.UserEntity;

import java.util.Map;

public abstract class BaseFragment extends Fragment {
    private Unbinder unbinder;
    private View modelView;

    // Inflates the layout and binds the annotated views.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // findViewById returns null when the layout has no base_model view, so getModelView() can
        // return null.
        modelView = view.findViewById(R.id.base_model);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    // Releases the view bindings when the view goes away.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set only in onCreateView, so this relies on onCreateView having run for this
        // view.
        unbinder.unbind();
    }

    /**
     * Returns the first fragment for which isVisible() is true, in the map's iteration order. Returns null
     * when none match or the map is empty.
     */
    public static BaseFragment findVisibleFragment(Map<Integer, BaseFragment> map) {
        for (BaseFragment fragment : map.values()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Empty by default; subclasses that react to user changes override it.
     */
    public void onUserUpdated(UserEntity userEntity, long time) {
    }

    public void onStatusUpdated(Status status) {
    }

    protected abstract int getLayoutId();

    public abstract void refresh();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public boolean interceptsBack() {
        return false;
    }

    public View getModelView() {
        return modelView;
    }

    protected void postTask(Runnable runnable) {
        BaseApplication.getInstance().postTask(runnable);
    }

    protected void postDelayedTask(Runnable runnable, int time) {
        BaseApplication.getInstance().postTaskDelayed(runnable, time);
    }
}
