/*
 * Wraps a SelectionPopup anchored to a given view and reports its visibility through a Boolean
 * subject. toggle emits true itself after showing the popup, while false comes only from the
 * popup's dismiss listener, not from the closing calls here. Position selections are passed
 * straight through from the popup's own subject, so subscribers to getPositionPublisher see
 * whatever the popup emits.
 */
package com.privetra.fui.bz.social.main.status;

import io.reactivex.subjects.PublishSubject;
import android.view.View;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.widget.popup.SelectionPopup;

public class SocialStatusNotifier {
    private final SelectionPopup popup;
    private final PublishSubject<Boolean> showingPublisher = PublishSubject.create();
    private final View anchor;

    public SocialStatusNotifier(View anchor) {
        this.popup = new SelectionPopup(BaseApplication.getInstance().getBaseContext());
        this.anchor = anchor;
        popup.setOnDismissListener(this::onDismiss);
    }

    private void onDismiss() {
        this.showingPublisher.onNext(false);
    }

    public PublishSubject<Boolean> getShowingPublisher() {
        return showingPublisher;
    }

    public PublishSubject<Integer> getPositionPublisher() {
        return this.popup.getPositionPublisher();
    }

    /**
     * The state is read before acting: a hidden popup is shown and true is emitted here, while a
     * showing popup is dismissed and any false event comes from onDismiss.
     */
    public void toggle() {
        boolean willShow = !popup.isShowing();
        setShowing(willShow);
        if (willShow) {
            this.showingPublisher.onNext(true);
        }
    }

    private void setShowing(boolean show) {
        if (show) {
            popup.showAt(anchor, 2, 3, false);
        } else if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * dismiss is called whether or not the popup is visible; the return value tells the caller
     * only whether it was showing just before.
     */
    public boolean dismissIfShowing() {
        boolean showing = popup.isShowing();
        popup.dismiss();
        return showing;
    }
}
