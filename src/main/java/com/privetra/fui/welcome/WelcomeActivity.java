/*
 * Runs the splash screen: it picks a random slogan and shows a screen-sized background with an
 * entry animation, then schedules the intro effects once that animation ends. The open icon,
 * loading animation and shimmer appear only when showOpenIcon is set, which happens on first
 * launch or when AppUtils reports ready. The activity is itself the Runnable for a ripple ticker
 * that re-posts itself on the main handler every tickIntervalMs. The running flag and the
 * lifecycle callbacks start and stop that ticker. Tapping the open icon starts image picking;
 * onActivityResult sends picked images on to cropping and hands the cropped result to
 * MainActivity.
 */
package com.privetra.fui.welcome;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetra.fui.BaseActivity;
import com.privetra.fui.R;
import com.privetra.fui.crop.CropHelper;
import com.privetra.fui.utils.AppUtils;
import com.privetra.fui.utils.BitmapUtils;
import com.privetra.fui.loglib.util.GuideState;
import com.privetra.fui.loglib.util.HandlerUtils;
import com.privetra.fui.main.MainActivity;
import com.privetra.fui.widget.bookloading.BookLoading;
import com.privetra.fui.widget.ripple.RippleView;
import com.privetra.fui.widget.lifecycle.LifecycleCallback;
import com.privetra.fui.widget.lifecycle.LifecycleManager;
import com.privetra.fui.widget.shimmer.ShimmerAnimator;
import com.privetra.fui.widget.shimmer.ShimmerTextView;

import java.util.Random;

public class WelcomeActivity extends BaseActivity implements Runnable{

    private final int tickIntervalMs = 2000;
    private final int maxRipples = 5;
    private ShimmerAnimator shimmerAnimator;
    private Random random = new Random();
    private RippleView openIconView;
    private Handler handler;
    /**
     * Starts true so the first start comes from scheduleIntro; onResume re-posts the ticker only
     * after stopTicker has cleared the flag.
     */
    private volatile boolean running = true;
    /**
     * Read once in onCreate; it gates the ripple ticker for the whole life of the activity.
     */
    private boolean ready;
    private boolean showOpenIcon;
    private LifecycleCallback listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        handler = new HandlerUtils.MainHandler(getApplicationContext());
        ready = AppUtils.isReady();
        // Marking the guide shown straight away means only the very first launch counts as first,
        // even if that launch is left early.
        boolean firstBootance = !GuideState.isShown(WelcomeActivity.this);
        if (firstBootance) {
            GuideState.markShown(WelcomeActivity.this);
        }
        showOpenIcon = (firstBootance || ready);
        Resources resources = getResources();
        final TextView slogan = (TextView) findViewById(R.id.slogan);
        String[] sloganArray = resources.getStringArray(R.array.slogan);
        // nextInt(length) gives an index from 0 to length - 1; an empty slogan array would make
        // nextInt throw.
        int index = random.nextInt(sloganArray.length);
        slogan.setText(sloganArray[index]);
        ImageView imageView = (ImageView) findViewById(R.id.splash_bg_image);
        Pair<Integer, Integer> realSize = AppUtils.getScreenSize(this);
        // Decoded against the screen width and height from getScreenSize rather than at the
        // resource's full size.
        Bitmap bitmap = BitmapUtils.decodeResource(this, R.drawable.bg_welcome, realSize.first,realSize.second);
        imageView.setBackground(new BitmapDrawable(resources, bitmap));
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.launcher_splash);
        imageView.startAnimation(animation);
        setupOpenIcon(showOpenIcon);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                scheduleIntro(slogan);
            }
        };

        // The intro waits for the splash animation's duration, so it starts as the background
        // animation ends.
        handler.postDelayed(runnable, animation.getDuration());
        findViewById(R.id.app_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        View brokenViewRoot = findViewById(R.id.broken_view_root);
        new BrokenViewLoader(brokenViewRoot, listener, this).execute();
    }

    private RippleView addOpenIconView() {
        RelativeLayout rootView = (RelativeLayout)findViewById(R.id.welcome_root_view);
        RippleView rippleView = new RippleView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The ripple layer fills the parent but is placed above the open icon view.
        params.addRule(RelativeLayout.ABOVE, R.id.open_icon);
        rootView.addView(rippleView, params);
        return rippleView;
    }

    private boolean showLoading(final BookLoading loader) {
        loader.setVisibility(View.VISIBLE);
        loader.prepare();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                loader.start();
            }
        };
        // prepare runs now, and the animation itself starts half a second later.
        handler.postDelayed(runnable, 500);
        return true;
    }

    private boolean scheduleIntro(final TextView slogan) {
        if (showOpenIcon) {
            ViewStub stub = (ViewStub)findViewById(R.id.view_stub_open_icon);
            // After inflate a ViewStub leaves the hierarchy, so findViewById returns null on any
            // later call and the ripple view is added only once.
            if (stub != null) {
               stub.inflate();
               openIconView = addOpenIconView();
            }
            BookLoading loader = (BookLoading) findViewById(R.id.animation_open_icon);
            if (loader != null) {
                showLoading(loader);
            }
        }
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (running) {
                        // The ticker is posted only while running is true and the app is ready;
                        // the wave and the shimmer below run either way.
                        if (handler != null && isReady()) {
                            handler.post(WelcomeActivity.this);
                        }
                        if (slogan.getVisibility() == View.VISIBLE) {
                            Animation animation = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.slogan_breath);
                            slogan.startAnimation(animation);
                        }
                    }
                    showWave();
                    startShimmer();
                }

                private void showWave() {
                    ViewStub stub = (ViewStub)findViewById(R.id.view_stub_welcome_wave);
                    if (stub != null) {
                        stub.inflate();
                    }
                    View waveView = findViewById(R.id.wave_view);
                    if (waveView != null) {
                        waveView.setVisibility(View.VISIBLE);
                    }
                }
            }, showOpenIcon? 2200 * 2: 1000);
        }
        return true;
    }

    private RelativeLayout setupOpenIcon(boolean active) {
        final RelativeLayout openIcon = (RelativeLayout)findViewById(R.id.open_icon);
        if (!active) {
            // Only the inactive icon gets the selector background; an active one keeps its layout
            // background.
            openIcon.setBackgroundResource(R.drawable.welcome_open_selector);
        }
        openIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 9162 for a tap and 9163 for a long press; onActivityResult sends
                // both on to cropping.
                CropHelper.pickImage(WelcomeActivity.this, 9162);
            }
        });
        openIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                CropHelper.pickImage(WelcomeActivity.this, 9163);
                return true;
            }
        });
        return openIcon;
    }

    boolean isReady() {
        return ready;
    }

    private boolean shouldShowOpenIcon() {
        return showOpenIcon;
    }

    @Override
    public void run() {
        // Each tick adds a random number of ripples and schedules the next tick, so the ticker
        // keeps going until stopTicker removes it or handler is null.
        showRipples(maxRipples);
        if (handler != null) {
            handler.postDelayed(this, tickIntervalMs);
        }
    }

    private void showRipples(int max) {
        // The loop ends at the first roll not greater than i, so rolls 3, 4, 1 add two ripples and
        // a first roll of 0 adds none; with max 5 at most four are added.
        if (random != null && openIconView != null) {
            // The bound is re-rolled on every iteration.
            for (int i = 0; i < random.nextInt(max); i++) {
                openIconView.addRipple();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleManager.getInstance(getApplicationContext()).resume();
        // Restarts the ticker only when onPause actually stopped it, and onPause does that only
        // when ready.
        if (isReady() && !running && handler != null) {
            handler.post(this);
            running = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LifecycleManager.getInstance(getApplicationContext()).pause();
        if (isReady()) {
            stopTicker();
        }
        // The shimmer is started only when the open icon is shown, so only then is it stopped
        // here.
        if (shouldShowOpenIcon()) {
            stopShimmer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    void stopTicker() {
        if (handler != null) {
            handler.removeCallbacks(this);
        }
        // Cleared after the callbacks are removed, so a pending intro step or onResume sees the
        // ticker as stopped.
        running = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LifecycleManager.getInstance(getApplicationContext()).release();
        stopShimmer();
        if (listener != null) {
            listener.detach(this);
        }
        // Swaps in an empty layout, which detaches the splash views and their bitmap from the
        // window.
        setContentView(R.layout.null_view);
        AppUtils.clearCache();
        random = null;
        if (openIconView != null) {
            openIconView.release();
        }
        openIconView = null;
        // A tick already queued still runs once, but with handler and openIconView null it adds no
        // ripples and does not re-post.
        handler = null;
    }

    private void startShimmer() {
        // Created lazily and reused; the isAnimating check keeps a second call from restarting a
        // running shimmer.
        if (shimmerAnimator == null) {
            shimmerAnimator = new ShimmerAnimator();
        }
        ShimmerTextView tv = (ShimmerTextView) findViewById(R.id.shimmer_tv);
        if (tv != null && shouldShowOpenIcon()) {
            tv.setVisibility(View.VISIBLE);
            if (!shimmerAnimator.isAnimating()) {
                shimmerAnimator.start(tv);
            }
        }
    }

    private void stopShimmer() {
        if (shimmerAnimator != null && shimmerAnimator.isAnimating()) {
            shimmerAnimator.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A picked image from any of the three pick codes goes to CropHelper with the same
            // code; a result with code 6709 is re-targeted at MainActivity and started with its
            // data and extras.
            if (requestCode == 9162 || requestCode == 9163 || requestCode == 9164) {
                CropHelper.startCrop(this, data.getData(), requestCode);
            } else if (requestCode == 6709) {
                data.setClass(this, MainActivity.class);
                startActivity(data);
            }
        } else if (resultCode == 404) {
            AppUtils.showToast(this, getString(R.string.crop_error_msg), 3000);
        }
    }
}
