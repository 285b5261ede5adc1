/*
 * Drives the full-screen image pager. attach builds an ImagePagerAdapter over the host's image
 * list at the host's current index. It also installs a touch listener that schedules hiding on tap
 * while controls are visible. When editing is allowed, a long press plays an overlay effect and
 * then deletes the pressed image. After a deletion, the adapter is marked as transitioning, all
 * pages are rebuilt, and the front page fades and scales in before the transitioning flag is
 * cleared. Page selections reach the host only while setPageListening(true) is in effect. detach
 * releases the overlay and empties the pager.
 */
package com.privetra.fui.bz.gallery.pager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.privetra.fui.R;
import com.privetra.fui.bz.callback.seekbar.AnimationEndAdapter;
import com.privetra.fui.gallery.GalleryHost;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.widget.effect.OverlayAnimation;
import com.privetra.fui.widget.effect.OverlayView;
import com.privetra.fui.widget.effect.style.OverlayStyle;

import java.util.ArrayList;

public class PagerController {
    private GalleryHost host;
    private ViewPager pager;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int state) {
            // Negative positions are ignored. A valid selection updates the host's index and
            // restarts its hide timer.
            if (state >= 0 && pager != null) {
                pager.setCurrentItem(state);
                host.setCurrentIndex(state, true);
                host.scheduleHide();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    public void detach() {
        ViewPager aPager = pager;
        if (aPager == null) return;
        aPager.clearAnimation();
        ImagePagerAdapter adapter = (ImagePagerAdapter) aPager.getAdapter();
        // release removes the overlay view through the touch listener, so it must happen before
        // the listener is cleared.
        adapter.release();
        adapter.setTouchListener(null);
        aPager.removeOnPageChangeListener(pageListener);
        aPager.setAdapter(null);
    }

    public void setPageListening(boolean listening) {
        ViewPager aPager = pager;
        if (aPager == null) return;
        if (!listening) {
            aPager.removeOnPageChangeListener(pageListener);
        } else {
            int index = host.getCurrentIndex();
            // The pager jumps to the host's index before the listener is added, so that jump is
            // not reported back as a selection.
            aPager.setCurrentItem(index, false);
            aPager.addOnPageChangeListener(pageListener);
        }
    }

    public void attach(final Activity activity, final GalleryHost host, ViewPager pager) {
        this.pager = pager;
        this.host = host;

        TouchImageView.OnTouchImageViewListener loadListener = new TouchImageView.OnTouchImageViewListener() {
            // Attached once per attach call. onRelease removes it from the activity's content view
            // and sets it to null.
            OverlayView overlay = OverlayView.attach(activity);

            @Override
            public void onRelease() {
                if (overlay != null) {
                    ViewGroup content = activity.findViewById(android.R.id.content);
                    content.removeView(overlay);
                    overlay = null;
                }
            }

            @Override
            public void onSingleTap(ImageView trigger) {
                if (host.isControlsVisible()) host.scheduleHide();
            }

            @Override
            public void onLongPress(final ImageView view) {
                if (!host.isEditable()) return;
                LinearLayout parent = (LinearLayout) view.getParent();
                final long delay;
                Object tag = parent.getTag();
                // The page's stored color, or 0 when the adapter has not stored one yet.
                final int bgColor = tag instanceof Integer ? (int) tag : 0;
                OverlayStyle style = UiUtils.getOverlayStyle();
                OverlayAnimation asset = overlay.play(view, style);
                // The deletion waits for the effect's start delay, and the reveal is timed from
                // the effect's duration. With no effect, both are 0 and the deletion runs on the
                // handler's next pass.
                delay = asset == null ? 0 : asset.getStartDelay();
                final long duration = asset == null ? 0 : asset.getDuration();
                host.getHandler2().postDelayed(() -> notifyImageLoaded(view, bgColor, duration), delay);
            }

            private void notifyImageLoaded(ImageView view, int bgColor, long duration) {
                if (view == null) return;
                onImageLoaded(view, bgColor, duration);
            }

            @Override
            public void onStateChanged() {
            }
        };
        populate(activity, this.pager, loadListener);
    }

    private ImagePagerAdapter getAdapter() {
        ViewPager aPager = pager;
        if (aPager == null) return null;
        return (ImagePagerAdapter) aPager.getAdapter();
    }

    public void pause() {
        setAdapterPaused(true);
    }

    public void resume() {
        setAdapterPaused(false);
    }

    private void populate(Activity activity, ViewPager pager, TouchImageView.OnTouchImageViewListener listener) {
        ArrayList<String> paths = host.getImageList();
        ImagePagerAdapter adapter = new ImagePagerAdapter(activity, paths, listener);
        pager.setAdapter(adapter);
        pager.setCurrentItem(host.getCurrentIndex());
    }

    private boolean onImageLoaded(ImageView imageView, int bgColor, long duration) {
        String path = (String) imageView.getTag();
        // Only when deleteImage returns true are the pages rebuilt and revealed; the overlay is
        // dismissed and hiding scheduled in every case.
        boolean failed = host.deleteImage(path);
        if (failed) {
            // Set before the refresh, so rebuilt pages store their color in the tag without
            // painting it.
            setAdapterTransitioning(true);
            refreshAdapter();
            revealPage(bgColor, duration);
        }
        host.dismissOverlay();
        host.scheduleHide();
        return failed;
    }

    private void setAdapterTransitioning(boolean animating) {
        ImagePagerAdapter adapter = getAdapter();
        if (adapter != null) adapter.setTransitioning(animating);
    }

    private void setAdapterPaused(boolean paused) {
        ImagePagerAdapter adapter = getAdapter();
        if (adapter != null) adapter.setPaused(paused);
    }

    // Fades and scales in the page that now shows, once the overlay animation is about to end.
    private void revealPage(final int bgColor, long duration) {
        ViewPager aPager = pager;
        if (aPager == null) return;
        if (aPager.getChildCount() < 1) return;
        // The pager's last child is taken as the page to reveal; with no children there is nothing
        // to animate.
        final View parent = aPager.getChildAt(aPager.getChildCount() - 1);
        if (parent == null) return;

        View anim = parent.findViewById(R.id.frame);
        if (anim == null) return;

        // Hidden at once, so the rebuilt page does not flash before the delayed animation starts.
        anim.setAlpha(0);

        // The long-pressed image's color is painted right away, so the background does not jump
        // while the new page fades in.
        applyBackground(parent, bgColor);

        final int page_reveal_duration = AnimationConfig.getRevealDuration();

        host.getHandler2().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (anim == null) return;
                AnimatorSet set = createAnimatorSet(anim, page_reveal_duration);
                set.addListener(new AnimationEndAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The page's own tag is painted only if it holds an Integer. Clearing the
                        // flag afterwards lets later palette colors paint directly.
                        if (parent != null) applyBackground(parent, parent.getTag());
                        setAdapterTransitioning(false);
                    }
                });
                set.start();
            }

            private AnimatorSet createAnimatorSet(View anim, int duration) {
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(anim, View.ALPHA, 0f, 1f);
                // Scale starts at 0.91, so the page grows slightly while it fades in.
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(anim, View.SCALE_X, 0.91f, 1f);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(anim, View.SCALE_Y, 0.91f, 1f);

                AnimatorSet set = new AnimatorSet();
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.setDuration(duration);
                set.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
                return set;
            }
        }, Math.max(duration - page_reveal_duration, 0));
    }

    private void applyBackground(View parent, Object tag) {
        if (tag instanceof Integer) {
            parent.setBackgroundColor((Integer) tag);
        }
    }

    /**
     * Combined with POSITION_NONE in the adapter, this rebuilds every page; it does nothing
     * without a pager or adapter.
     */
    public void refreshAdapter() {
        ViewPager aPager = pager;
        if (aPager == null) return;
        androidx.viewpager.widget.PagerAdapter adapter = aPager.getAdapter();
        if (adapter == null) return;
        adapter.notifyDataSetChanged();
    }
}
