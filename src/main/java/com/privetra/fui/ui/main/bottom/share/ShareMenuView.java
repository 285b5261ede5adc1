/*
 * Inflates a vertical panel of eight share entries and registers itself as the click handler for
 * each one. A click maps the view id to a ShareType code, reports an analytics event "share_by"
 * whose value is looked up from that code in ShareType, and then passes the code to the listener.
 * Detaching from the window drops the listener, so a view that is attached again needs setListener
 * called again before clicks reach anyone.
 */
package com.privetra.fui.ui.main.bottom.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.privetra.fui.R;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;

public class ShareMenuView extends LinearLayout implements View.OnClickListener {

    private ShareItemListener listener;


    public ShareMenuView(Context context) {
        super(context);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_main_bottom_panel_share, this, true);

        setOrientation(VERTICAL);
        // A clickable root consumes touches on the panel's blank areas instead of letting them
        // reach views behind it.
        setClickable(true);
        setBackgroundColor(getResources().getColor(R.color.white_1));

        findViewById(R.id.share_common).setOnClickListener(this);
        findViewById(R.id.share_wx_f).setOnClickListener(this);
        findViewById(R.id.share_wx_t).setOnClickListener(this);
        findViewById(R.id.share_qq_f).setOnClickListener(this);
        findViewById(R.id.share_qq_z).setOnClickListener(this);
        findViewById(R.id.share_app).setOnClickListener(this);
        findViewById(R.id.share_publish).setOnClickListener(this);
        findViewById(R.id.share_gallery).setOnClickListener(this);
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public ShareMenuView setListener(ShareItemListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Dropped here so a detached panel holds no reference to its caller; clicks after
        // reattaching go nowhere until a new listener is set.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // An id outside the switch keeps UNKNOWN, which is still reported and forwarded.
        int shareType = ShareType.UNKNOWN;

        switch (v.getId()) {
            case R.id.share_publish:
                shareType = ShareType.AS_PUBLISH;

                break;

            case R.id.share_common:
                shareType = ShareType.COMMON;

                break;

            case R.id.share_app:
                shareType = ShareType.App;

                break;

            case R.id.share_gallery:
                shareType = ShareType.AS_Gallery;

                break;

            case R.id.share_qq_f:
                shareType = ShareType.QQ_F;

                break;

            case R.id.share_qq_z:
                shareType = ShareType.QQ_Z;

                break;

            case R.id.share_wx_f:
                shareType = ShareType.WX_F;

                break;

            case R.id.share_wx_t:
                shareType = ShareType.WX_T;

                break;
        }

        // The event value comes from UiUtils.getFieldNameByValue, given the code and the ShareType
        // class.
        UmengEventReporter.reportEventValue(v.getContext(), "share_by", UiUtils.getFieldNameByValue(shareType, ShareType.class));

        if (listener != null) {
            listener.onShareItemClicked(shareType);
        }
    }
}
