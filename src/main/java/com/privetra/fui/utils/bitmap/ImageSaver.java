/*
 * Saves edited bitmaps to files along two paths, each showing an animated progress bar in the
 * given parent view while it runs. saveAsync writes one bitmap as a JPEG on an IO thread, then on
 * the main thread removes the bar and passes the result to an ItemFilter. saveFromActivity covers
 * the window with a click-blocking overlay and waits 200 ms. It then reads bitmaps and matching
 * Saving records from the main view and writes the files on an IO thread. Back on the main thread
 * it clears the overlay and bar and notifies the listener. Finally, on an IO thread, it stores the
 * records, reports analytics, counts backgrounds and remembers the last saved color.
 */
package com.privetra.fui.utils.bitmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.bundle.main.BitmapFile;
import com.privetra.fui.bundle.main.BitmapUri;
import com.privetra.fui.bz.bundle.saving.IntString;
import com.privetra.fui.bz.bundle.saving.Saving;
import com.privetra.fui.bz.bundle.saving.SavingStamp;
import com.privetra.fui.bz.callback.ItemFilter;
import com.privetra.fui.bz.callback.SaveImageListener;
import com.privetra.fui.bz.crop.CropShape;
import com.privetra.fui.editor.main.HintAndMenuHelper;
import com.privetra.fui.editor.main.MainActivity;
import com.privetra.fui.editor.main.MainView;
import com.privetra.fui.bz.main.draw.PaintHelper;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;
import com.privetra.fui.bz.stamp.edit.StampTraceInfo;
import com.privetra.fui.db.cache.SavingRecords;
import com.privetra.fui.net.scene.SceneCounter;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.UriUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.widget.AnimatedBarView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ImageSaver {
	public static void saveAsync(Context context, ViewGroup parentView, int color, Bitmap bitmap,
		ItemFilter filter, int duration) {
		AnimatedBarView bar = addBar(parentView, color);
		// RxJava 2 treats a null from the callable as an error, so a failed write reaches the
		// error branch, where the filter receives null. The bar is removed on both paths.
		Observable.fromCallable((Callable<BitmapFile>) () -> prepareImage(context, bitmap)).subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.map(file -> applyFilter(parentView, bar, filter, duration, file))
			.subscribe(Functions.emptyConsumer(), t -> {
				filterResult(parentView, bar, filter, null, duration);
				logError(t);
			});
	}

	private static BitmapFile prepareImage(Context context, Bitmap bitmap) {
		return ImageSaver.saveToExternal(context, bitmap);
	}

	private static Boolean applyFilter(ViewGroup parentView, AnimatedBarView bar, ItemFilter filter,
		int duration, BitmapFile file) {
		return ImageSaver.filterResult(parentView, bar, filter, file, duration);
	}

	private static void logError(Throwable t) {
		UiUtils.logThrowable(t);
	}

	/**
	 * Writes into the download directory with an empty type. saveToExternal differs only in using
	 * the Fui directory.
	 */
	public static BitmapFile saveToInternal(Context context, Bitmap bitmap) {
		String type = "";
		File file = UiUtils.createJpegFile(true, UiUtils.getDownloadDir(context), type);
		return writeBitmap(file, bitmap);
	}

	public static BitmapFile saveToExternal(Context context, Bitmap bitmap) {
		String type = "";
		File file = UiUtils.createJpegFile(true, UiUtils.getFuiDir(context), type);
		return writeBitmap(file, bitmap);
	}

	/**
	 * Returns null for an unusable bitmap, a null file, or a file that does not exist after
	 * compression.
	 */
	private static BitmapFile writeBitmap(File file, Bitmap bitmap) {
		if (!BitmapUtils.isBitmapUsable(bitmap)) {
			return null;
		}
		if (file == null) {
			return null;
		}
		BitmapUtils.saveMediumQuality(file, Bitmap.CompressFormat.JPEG, bitmap);
		if (!file.exists()) {
			return null;
		}
		return new BitmapFile(bitmap, file);
	}

	private static boolean filterResult(ViewGroup parentView, AnimatedBarView bar, ItemFilter filter,
		BitmapFile file, int duration) {
		// The bar is removed before the filter check, so it disappears even when there is no
		// filter to call.
		removeBar(parentView, bar);
		if (filter == null) {
			return false;
		}
		return filter.accept(file, duration);
	}

	public static void saveFromActivity(Activity activity, ViewGroup parentView,
		SaveImageListener l, int color) {
		final View overlay = ViewOverlay.addOverlay(activity);

		// The Handler binds to the calling thread's looper, so this must run on a looper thread.
		// The overlay may be null when the activity is not alive.
		new Handler().postDelayed(() -> runSaving(parentView, color, activity, overlay, l),
			200);
	}

	private static void runSaving(ViewGroup parentView, int color, Activity activity,
		View overlay, SaveImageListener l) {
		AnimatedBarView bar = addBar(parentView, color);
		// Both crop preferences are read once and passed to collectBitmaps and collectSavings, so
		// items and savings line up index by index. The views are read here on the main thread
		// before work moves to IO.
		boolean withCrop = PrefStore.isSavingWithCrop(activity);
		boolean frameOnlyCrop = PrefStore.isSavingFrameOnlyCrop(activity);

		List<BitmapUri> items = getItems(activity, withCrop, frameOnlyCrop);

		final MainView mainView = activity.findViewById(R.id.main_view);
		List<Saving> savings = mainView.collectSavings(withCrop, frameOnlyCrop);
		Observable
			.fromCallable((Callable<List<BitmapFile>>) () -> buildResultsAsync(activity, items, savings)).subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.map(res -> finishSaving(activity, parentView, overlay, bar, l, res))
			.observeOn(Schedulers.io())
			.map(bitmapFiles -> persistViewSavings(mainView, savings, bitmapFiles))
			.subscribe(Functions.emptyConsumer(), throwable -> logFailure(throwable));
	}

	private static List<BitmapFile> buildResultsAsync(Activity activity, List<BitmapUri> items,
		List<Saving> savings) {
		return buildResults(activity, items, savings);
	}

	private static List<BitmapFile> finishSaving(Activity activity, ViewGroup parentView,
		View overlay, AnimatedBarView bar, SaveImageListener l, List<BitmapFile> fs) {
		return completeSaving(activity, parentView, overlay, bar, fs, l);
	}

	/**
	 * Returns null when the main view is absent; buildResults treats null as an empty list.
	 */
	private static List<BitmapUri> getItems(Activity activity, boolean withCrop,
		boolean frameOnlyCrop) {
		MainView mainView = activity.findViewById(R.id.main_view);
		if (mainView == null)
			return null;
		Intent intent = activity.getIntent();
		List<PickedImage> extras = HintAndMenuHelper.getBatchImages(intent);
		List<BitmapUri> items = mainView.collectBitmaps(withCrop, frameOnlyCrop, extras);
		return items;
	}

	private static List<BitmapFile> persistViewSavings(MainView mainView, List<Saving> savings,
		List<BitmapFile> fs) {
		return persistSavingsFromView(mainView, savings, fs);
	}

	/**
	 * The overlay and bar are cleared before the listener is called. The list is returned
	 * unchanged so the chain can go on to persist it.
	 */
	private static List<BitmapFile> completeSaving(Activity activity, ViewGroup parentView, View overlay,
		AnimatedBarView bar, List<BitmapFile> fs, SaveImageListener l) {
		ViewOverlay.removeOverlay(activity, overlay);
		removeBar(parentView, bar);
		l.onSaveImageFinish(fs);
		return fs;
	}

	private static List<BitmapFile> persistSavingsFromView(MainView mainView, List<Saving> savings,
		List<BitmapFile> fs) {
		// The main view's image id is used as the index of the Saving whose color is remembered.
		int bgSavingIndex = mainView.getImageId();
		ImageSaver.persistSavings(mainView.getContext(), savings, bgSavingIndex);
		return fs;
	}

	/**
	 * Returns an empty list for no items. A single item uses the original crop URI from the intent instead
	 * of the item's own URI.
	 */
	private static List<BitmapFile> buildResults(Activity activity, List<BitmapUri> items, List<Saving> savings) {
		if (items == null || items.size() < 1) {
			return new ArrayList<>();
		}
		ArrayList<BitmapFile> fs = new ArrayList<>();
		if (items.size() == 1) {
			Uri uri = (Uri) activity.getIntent().getParcelableExtra("crop_image_original_uri");
			ImageSaver.addResult(activity, fs, items.get(0).getBitmap(), false, uri, savings.get(0));
		} else {
			for (int i = 0; i < items.size(); i++) {
				BitmapUri raw = items.get(i);
				if (raw != null) {
					Bitmap output = raw.getBitmap();
					Uri uri = raw.getUri();
					// Savings are matched by index and fall back to the first entry when the list
					// is shorter or the entry is null. Example: with 3 items and 2 savings, item 2
					// uses savings[0]. Null items are skipped, so fs can be shorter than items.
					Saving saving = savings.get(i > savings.size() - 1 ? 0
						: i);
					if (saving == null) {
						saving = savings.get(0);
					}
					ImageSaver.addResult(activity, fs, output, false, uri, saving);
				}
			}
		}
		return fs;
	}

	/**
	 * Alpha is never kept by callers here. The file name comes from the URI's path without its
	 * extension. A result is added only when the file exists and the bitmap is still usable.
	 */
	private static void addResult(Context context, List<BitmapFile> fs, Bitmap output,
		boolean saveAlpha, Uri uri, Saving saving) {
		File file = BitmapUtils.saveBitmap(context, uri, saveAlpha,
			FileUtils.getFileNameWithoutExtension(UriUtils.getPath(context, uri)), output, saving);
		if (file != null && file.exists()) {
			if (BitmapUtils.isBitmapUsable(output))
				fs.add(new BitmapFile(output, file));
		}
	}

	/**
	 * Records are stored first, then analytics are sent and backgrounds counted. The color is
	 * stored as Gson JSON only for an in-range index. The method always returns true.
	 */
	private static boolean persistSavings(Context context, List<Saving> savings, int index) {
		Logger.log("FrameStudio", savings.toString());
		SavingRecords.saveSavings(context, savings);
		trackSavings(context, savings);
		ImageSaver.prefetchBackgrounds(savings);
		// save ok, then saved color
		if (index > -1 && index < savings.size()) {
			String json = new Gson().toJson(savings.get(index));
			PrefStore.setLastSavedColor(context, json);
		}
		return true;
	}

	/**
	 * The label is sent only when shown. label_count is "1" only when the label is shown and
	 * non-empty. The shape is sent as the CropShape field name matching the value.
	 */
	private static Map<String, String> buildParams(Context context, Saving s) {
		Map<String, String> params = new HashMap<>();
		String origin = getSourceLabel(context);
		params.put("origin", origin);
		params.put("frame", s.savingFrame.name);

		params.put("background", SavingRecords.getColorLabel(s.savingBackground));
		params.put("matte", SavingRecords.getColorLabel(s.savingMatte));
		params.put("label",
			s.savingLabel.show ? s.savingLabel.content
				: "");
		String addLabel = s.savingLabel.show
			&& !TextUtils.isEmpty(s.savingLabel.content) ? "1" : "0";
		params.put("label_count", addLabel);
		params.put("sticker", String.valueOf(s.hasSticker));
		params.put("shape", UiUtils.getFieldNameByValue(s.bitmapShape, CropShape.class));
		params.put("stamp_count", String.valueOf(s.savingStamps.size()));
		return params;
	}

	/**
	 * Only a MainActivity context gives Batch or Delicate; any other context gives UnKnown.
	 */
	private static String getSourceLabel(Context context) {
		String origin = "UnKnown";
		if (context instanceof MainActivity) {
			MainActivity activity = (MainActivity) context;
			if (activity.isBatchMode()) {
				origin = "Batch";
			} else {
				origin = "Delicate";
			}
		}
		return origin;
	}

	/**
	 * Resets StampTraceInfo first. Then, for each non-null saving, it uploads the signature, one
	 * trace per stamp and a saving_param event. A final event sends pics_count, which counts every
	 * entry including nulls.
	 */
	private static void trackSavings(Context context, List<Saving> savings) {
		StampTraceInfo.reset();
		for (Saving s : savings) {
			if (s == null) {
				continue;
			}
			if (s.signature != null) {
				s.signature.upload(context);
			}
			for (int i = 0; i < s.savingStamps.size(); i++) {
				SavingStamp stamp = s.savingStamps.valueAt(i);
				new StampTraceInfo(context, stamp.position).upload(context);
			}
			Map<String, String> params = buildParams(context, s);
			UmengEventReporter.reportEvent(context, "saving_param", params);
		}

		Map<String, String> params = new HashMap<>();
		params.put("pics_count", String.valueOf(savings.size()));
		UmengEventReporter.reportEvent(context, "saving_param", params);
	}

	private static AnimatedBarView addBar(ViewGroup parentView, int color) {
		AnimatedBarView bar = createBar(parentView.getContext(), color);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the bar spans the full width at its own
		// height.
		parentView.addView(bar, new FrameLayout.LayoutParams(-1, -2));
		return bar;
	}

	private static AnimatedBarView createBar(Context context, int color) {
		AnimatedBarView result = new AnimatedBarView(context);
		result.setSpeed(1, UiUtils.dpToPxInt(6));
		// The colors run from the given color to 0, which is fully transparent.
		int[] colors = new int[]{color, 0};
		result.setStyle(UiUtils.dpToPxInt(3), 0, UiUtils.dpToPxInt(3), 0, colors);
		result.start(3);
		return result;
	}

	/**
	 * A non-null bar is stopped even when it cannot be detached because the parent is null.
	 */
	private static void removeBar(ViewGroup parentView, AnimatedBarView bar) {
		if (bar == null) {
			return;
		}
		bar.stop();
		if (parentView == null) {
			return;
		}
		parentView.removeView(bar);
	}

	/**
	 * Counts each saving's background through SceneCounter, keyed by parent folder and file name.
	 * Backgrounds outside the app directory are skipped.
	 */
	private static void prefetchBackgrounds(List<Saving> savings) {
		if (AppUtils.isListEmpty(savings)) {
			return;
		}
		for (Saving s : savings) {
			if (s == null) {
				continue;
			}
			String back = extractFolder(s.savingBackground);
			if (TextUtils.isEmpty(back)) {
				continue;
			}
			SceneCounter.getInstance().count(back);
		}
	}

	// Returns the last two path parts: parent folder and file name.
	private static String extractFolder(IntString item) {
		String left = item.name;
		if (!PaintHelper.isPathInAppDir(BaseApplication.getInstance(), left)) {
			return null;
		}
		try {
			// Example: "/a/b/c/d.png" gives parent "/a/b/c" and result "c/d.png". A path without a
			// separator makes substring throw, and the catch returns null.
			int index = left.lastIndexOf(File.separator);
			String parent = left.substring(0, index);
			index = parent.lastIndexOf(File.separator);
			left = left.substring(index + 1);
			return left;
		} catch (Exception e) {
			return null;
		}
	}

	private static void logFailure(Throwable throwable) {
		UiUtils.logThrowable(throwable);
	}
}
