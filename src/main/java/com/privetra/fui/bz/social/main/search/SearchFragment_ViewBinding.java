/*
 * Connects SearchFragment's four view fields to the views with matching ids under the given root,
 * and detaches them again. findRequiredViewAsType fails if a view is missing or of the wrong type,
 * and names the field in the error.
 */
package com.privetra.fui.bz.social.main.search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.main.flow.FlowModel;
import com.privetra.fui.bz.social.main.list.UserModel;
import com.privetra.fui.bz.social.view.SearchView;

public class SearchFragment_ViewBinding implements Unbinder {

    private SearchFragment target;

    public SearchFragment_ViewBinding(SearchFragment target, View source) {
        this.target = target;
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search, "field 'searchView'", SearchView.class);
        target.flowModel = Utils.findRequiredViewAsType(source, R.id.flow_result, "field 'flowModel'", FlowModel.class);
        target.userModel = Utils.findRequiredViewAsType(source, R.id.list_result, "field 'userModel'", UserModel.class);
        target.searchFilterView = Utils.findRequiredViewAsType(source, R.id.range, "field 'searchFilterView'", SearchFilterView.class);
    }

    @Override
    public void unbind() {
        SearchFragment target = this.target;
        // target is cleared first, so unbind works once and a second call throws. Afterwards the
        // fragment's fields are null, which its checks in reloadResults and refresh allow for.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchView = null;
        target.flowModel = null;
        target.userModel = null;
        target.searchFilterView = null;
    }
}
