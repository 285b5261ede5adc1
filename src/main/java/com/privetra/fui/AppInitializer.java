package com.privetra.fui;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.net.dialog.DialogViews;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.utils.loglib.compare.UsageCounter;

import java.util.concurrent.Callable;

class AppInitializer {

	private AppInitializer() {}

	public static AppInitializer getInstance() {
		return Holder.INSTANCE;
	}

	public void initialize(Context context) {
		ProductManager.getInstance().removeOutdatedCache(context);
		checkVersionUpgrade(context);
	}

	public void resetTrialIfNeeded(Context context) {
		// The reset runs only when the usage key can still be consumed.
		if (UsageCounter.tryConsume(UsageCounter.UsageKey.ResetTrial)) {
			Observable.fromCallable((Callable<AppInitializer>) () -> resetTrialQuotas(context))
					.subscribeOn(Schedulers.io())
					.subscribe();
		}
	}

	private AppInitializer resetTrialQuotas(Context context) {
		// The saving directories for these four ids are all cleared.
		DialogViews.clearSavingDir(context, 300L);
		DialogViews.clearSavingDir(context, 1000L);
		DialogViews.clearSavingDir(context, 100L);
		DialogViews.clearSavingDir(context, 5010L);
		return this;
	}

	private void checkVersionUpgrade(Context context) {
		int version = PrefStore.getLastVersionCode(context);
		// Every install older than 112 runs the migrations, then the code is saved as 112 so they
		// do not repeat.
		if (version < 112) {
			migrateFrom(version, 112);
		}
		PrefStore.setLastVersionCode(context, 112);
	}

	/**
	 * Steps are cumulative: an older from value triggers every later step whose threshold it
	 * meets. The to value is not read.
	 */
	private void migrateFrom(int from, int to) {
		// Only installs upgrading from 47 or 48 clear this setting.
		if (from == 47 || from == 48) {
			PrefStore.setQqPrivate(BaseApplication.getInstance(), null);
		}
		if (from <= 63) {
			PrefStore.setShaderBackground(BaseApplication.getInstance(), true);
		}
		if (from <= 65) {
			PrefStore.setHighlightPhoto(BaseApplication.getInstance(), false);
		}
		if (from <= 66) {
			FileUtils.deleteRecursively(UiUtils.getRawDir(BaseApplication.getInstance()));
		}
		if (from <= 102) {
			LoginManager.getInstance().getProvider().logout(BaseApplication.getInstance());
		}
	}

	/**
	 * The holder class gives lazy, thread-safe creation of the singleton.
	 */
	private final static class Holder {
		private final static AppInitializer INSTANCE = new AppInitializer();
	}
}
