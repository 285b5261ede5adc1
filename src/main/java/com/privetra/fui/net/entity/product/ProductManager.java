/*
 * Keeps one process-wide ProductQuery and answers entitlement questions from it, returning fixed
 * fallback values while no query is loaded. fetchProducts fills the query first from memory, then
 * from a serialized ProductBundle in a cache directory, and otherwise by an asynchronous network
 * request; storeProducts installs that result and writes it back to disk. A bundle is reused only
 * when its key matches the current user's IDBundle hash and the current hour key does not sort
 * after its stamp. checkPurchaseWithCancel turns the query into an int result. When access is
 * refused, it shows a login or purchase dialog, and a successful outcome opens the matching
 * screen.
 */
package com.privetra.fui.net.entity.product;

import android.content.Context;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.setting.SettingActivity;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.dialog.DialogViews;
import com.privetra.fui.net.dialog.PayDialog;
import com.privetra.fui.net.result.ErrorCodeHandler;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.net.upgrade.UpgradeManager;
import com.privetra.fui.pay.PayActivity;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.RegionUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.loglib.FuiLogger;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;

import java.io.File;
import java.io.InvalidClassException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class ProductManager {
    /**
     * The instance is created when this holder class is first initialized, which happens on the
     * first getInstance call; class-initialization locking makes that creation happen once even
     * across threads.
     */
    private static class SingletonHolder {
        private static final ProductManager INSTANCE = new ProductManager();
    }


    /**
     * Null until a bundle is loaded from the cache or stored from a fetch, and null again after
     * clearCache. The accessors below check it before delegating and return their own fallback
     * when it is null.
     */
    private ProductQuery query;


    public boolean hasQuery() {
        return this.query != null;
    }

    public List<Product> getProducts() {
        if (this.query == null) {
            return null;
        }
        return this.query.getProducts();
    }

    public int[] getMonthArrayType1() {
        if (this.query == null) {
            return null;
        }
        return this.query.getMonthArrayType1();
    }

    public int[] getMonthArrayType2() {
        if (this.query == null) {
            return null;
        }
        return this.query.getMonthArrayType2();
    }

    public long getOneMonthPoints() {
        if (this.query == null) {
            return 0;
        }
        return this.query.getOneMonthPoints();
    }

    public List<Pair> getMonthPricePairs() {
        if (this.query == null) {
            return null;
        }
        return this.query.getMonthPricePairs();
    }

    public boolean isTypeOnSale(int type) {
        if (this.query == null) {
            return false;
        }
        return this.query.isTypeOnSale(type);
    }

    public boolean isType5010OnSale() {
        if (this.query == null) {
            return false;
        }
        return this.query.isProduct5010OnSale();
    }

    public boolean hasAnyValidType() {
        return this.hasValidType1() || this.hasValidType2();
    }

    public boolean hasValidType1() {
        if (this.query == null) {
            return false;
        }
        return this.query.hasValidType1();
    }

    public boolean hasValidType2() {
        if (this.query == null) {
            return false;
        }
        return this.query.hasValidType2();
    }

    /**
     * -4 means no query is loaded. It lies below ProductQuery's own sentinels -1 to -3, so callers
     * can tell a missing query from a missing product, a null sub list or no qualifying entry.
     */
    public int getMonthsType1() {
        if (this.query == null) {
            return -4;
        }
        return this.query.getMonthsType1();
    }

    public int getMonthsType2() {
        if (this.query == null) {
            return -4;
        }
        return this.query.getMonthsType2();
    }

    public long getExpireType1() {
        if (this.query == null) {
            return -4;
        }
        return this.query.getExpireType1();
    }

    public long getExpireType2() {
        if (this.query == null) {
            return -4;
        }
        return this.query.getExpireType2();
    }

    public boolean canUseDefault() {
        return canUse(1000);
    }

    /**
     * Checks run in order. A debug build or a disabled feature switch grants access before the
     * query is consulted, and without a loaded query access is denied. canUseDefault passes 1000,
     * which makes ProductQuery skip the type 2 check.
     */
    public boolean canUse(int type) {
        if (UiUtils.isDebugBuild()) {
            return true;
        }

        if (!UiUtils.canUseFeature()) {
            return true;
        }

        if (!hasQuery()) {
            return false;
        }

        return query.canUse(type);
    }

    // check --------------------------------------

    public int checkPurchase(AppCompatActivity activity, int productType, PayDialog payDialog) {
        return checkPurchaseWithCancel(activity, productType, payDialog, null);
    }

    /**
     * @return (Integer.MAX_VALUE <==> success), (Integer.MIN_VALUE <==> not query), (-2 <==> not login),
     * (-3 <==> upgrade dialog), (>= 0 <==> remaining slots)
     */
    public int checkPurchaseWithCancel(AppCompatActivity activity, int productType, PayDialog payDialog, CancelCallback cancelCallback) {
        // The upgrade check is triggered on every call, before any early return.
        ensureUpgradeChecked();

        // When canUseFeature is false or RegionUtils reports the cached location as outside China,
        // the check succeeds with Integer.MAX_VALUE without needing a query.
        if (!UiUtils.canUseFeature()) {
            return Integer.MAX_VALUE;
        }

        if (RegionUtils.isCachedLocationOutsideChina()) {
            return Integer.MAX_VALUE;
        }

        // A missing query shows no dialog; only the return value signals it.
        if (query == null) {
            return Integer.MIN_VALUE;
        }

        if (query.canUse(productType)) {
            return Integer.MAX_VALUE;
        }

        // A signed-out user gets dialog 5000 and a return of -2 whatever show returns. The
        // listener removes itself on its first result, opens the login screen on success, and
        // calls cancelCallback in either outcome.
        if (!LoginManager.getInstance().isLoggedIn()) {
            payDialog.show(activity, 5000);

            payDialog.setResultListener((success, code, message) -> {
                payDialog.setResultListener(null);
                if (success) {
                    SettingActivity.startLogin(activity);
                }
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
            });
            return -2;
        }

        // A non-negative count is returned as the remaining slots, with no dialog. Only a negative
        // count falls through to the purchase dialog.
        int remainingCount = DialogViews.getRemainingSlots(activity, productType);
        if (remainingCount >= 0) {
            return remainingCount;
        }

        int msgType = 6000;
        // The listener is attached only if show reports the dialog as shown. Otherwise nothing
        // calls cancelCallback, yet -3 is still returned.
        boolean showDialog = payDialog.show(activity, msgType);
        if (showDialog) {
            payDialog.setResultListener((success, code, message) -> {
                        UmengEventReporter.reportButtonClick(activity, success ? 1912 : 1913);
                        payDialog.setResultListener(null);
                        if (success) {
                            PayActivity.start(activity);
                        }
                        if (cancelCallback != null) {
                            cancelCallback.onCancel();
                        }
                    }
            );
        }

        // Reports 1910 when the dialog was shown and 1911 when it was not. Inside the listener,
        // 1912 and 1913 mark success and failure.
        UmengEventReporter.reportButtonClick(activity, showDialog ? 1910 : 1911);
        return -3;
    }

    private void ensureUpgradeChecked() {
        UpgradeManager.getInstance().checkUpgrade(BaseApplication.getInstance());
    }

    // fetch ---------------------------------------

    /**
     * @return return true only if the query is available
     */
    public boolean fetchProducts(Context context, boolean quietSilent, SuccessCallback successCallback) {
        // The key is the hash of an IDBundle with an empty group id and the current source id. A
        // bundle fetched under another source id therefore fails the key check, barring a hash
        // collision.
        String sid = LoginManager.getInstance().getSourceId();
        IDBundle idBundle = new IDBundle("", sid);

        // First tier: the in-memory query is reused if its bundle still matches the key and the
        // hour.
        if (isBundleValid(idBundle.hashCode(), this.query == null ? null : this.query.bundle)) {
            return true;
        }

        // Second tier: a readable, still-valid cache file becomes the query.
        if (loadCachedBundle(context, idBundle.hashCode())) {
            return true;
        }

        // Without a network no request is made; quietSilent suppresses the toast.
        if (!NetworkUtils.isNetworkConnected(context)) {
            if (!quietSilent) {
                UiUtils.showLongToast(context.getString(R.string.not_network_hint));
            }
            return false;
        }

        // Third tier: the request is asynchronous, so this call returns false. New products arrive
        // later through storeProducts, followed by successCallback.
        ApiService.getInstance().queryProduct(context, idBundle, quietSilent, new ResultCallback() {
            @Override
            public void onSuccess(String string) {
                Gson gson = UiUtils.gson;
                Type type = new TypeToken<Result<List<Product>>>() {
                }.getType();
                Result<List<Product>> result = gson.fromJson(string, type);
                // When handleErrorCode reports that it handled the code, nothing is stored and
                // successCallback is not called.
                if (ErrorCodeHandler.handleErrorCode(result.getCode())) {
                    return;
                }

                storeProducts(context, result.getData(), idBundle.hashCode());
                if (successCallback != null) {
                    successCallback.onSuccess();
                }
            }

            @Override
            public void onError(Throwable error) {
                // A failed request only logs and, unless quiet, shows a toast; successCallback is
                // not called.
                Logger.error("JoeyFui", error, "");
                if (!quietSilent) {
                    UiUtils.showMediumToast(context.getString(R.string.fetching_product_error));
                }
            }
        });

        return false;
    }

    // store ---------------------------------------

    public void storeProducts(Context context, List<Product> products, int paramKey) {
        // A null list leaves the current query and the cache untouched.
        if (products == null) {
            return;
        }

        String now = TimeUtils.currentHourKey();

        // The new bundle carries the current hour key and the paramKey that the next fetchProducts
        // compares against. It replaces any previous query before being written to disk.
        this.query = new ProductQuery(new ProductBundle(paramKey, now, products));
        Logger.debug("JoeyFui", "p:" + this.query.bundle);
        saveBundle(context, this.query.bundle);
    }

    // cache --------------------------------------

    private static boolean isBundleValid(int paramKey, ProductBundle bundle) {
        if (bundle == null) {
            return false;
        }
        if (bundle.fetchingParamKey != paramKey) {
            return false;
        }
        // Stale once the current hour key sorts lexicographically after the stored stamp. A bundle
        // stored under the current hour key stays valid until currentHourKey returns a
        // later-sorting value.
        if (TimeUtils.currentHourKey().compareTo(bundle.fetchingHourStamp) > 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when something was removed. More than one file in the cache directory hands the
     * whole directory to FileUtils.renameAndDelete and reports the file list with a call stack. A
     * single file is deleted if its name sorts before the current suffix, and File.delete's result
     * is returned. A missing or empty directory gives false.
     */
    public boolean removeOutdatedCache(Context context) {
        File dir = new File(cacheFilePath(context));

        File[] files = dir.listFiles();
        if ((files == null) || (files.length < 1)) {
            return false;
        }

        if (files.length > 1) {
            FileUtils.renameAndDelete(dir);
            FuiLogger.reportCallStack(context, "m-pr:" + Arrays.asList(files));
            return true;
        }

        // a cache file named below the current suffix is outdated
        if (files[0].getName().compareTo(cacheFileSuffix()) < 0) {
            return files[0].delete();
        }

        return false;
    }

    /**
     * @return true if loaded cached bundle to the in memory
     */
    private boolean loadCachedBundle(Context context, int paramKey) {
        File dir = new File(cacheFilePath(context));
        File[] files = dir.listFiles();
        if ((files == null) || (files.length < 1)) {
            return false;
        }

        // Entries are ordered with directories first and the last one is read, so a directory
        // holding a single cache file uses that file.
        UiUtils.sortFilesDirectoriesFirst(files);
        File cacheFile = files[files.length - 1];
        try {
            Object object = FileUtils.readObjectFromFile(cacheFile.getAbsoluteFile());
            // A file holding anything other than a ProductBundle throws ClassCastException, which
            // the generic catch turns into false like any unreadable file.
            ProductBundle bundle = (ProductBundle) object;
            if (isBundleValid(paramKey, bundle)) {
                this.query = new ProductQuery(bundle);
                return true;
            }
        } catch (InvalidClassException e) {
            // InvalidClassException means the stored class no longer matches the current one, so
            // both the in-memory query and the cache directory are discarded.
            clearCache(context);
        } catch (Exception e1) {
        }
        return false;
    }

    private static void saveBundle(Context context, ProductBundle productBundle) {
        if (productBundle == null) {
            return;
        }
        File dir = new File(cacheFilePath(context));
        // The object is written into the cache directory using cacheFileSuffix, the same value
        // removeOutdatedCache compares file names against.
        UiUtils.saveObjectToFile(productBundle, dir, cacheFileSuffix());
    }

    // init ---------------------------------------

    public static ProductManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ProductManager() {
    }

    public void clearCache(Context context) {
        if (this.query != null) {
            // The bundle is emptied in place before the reference is dropped, so any code still
            // holding that bundle or its product list sees it emptied.
            this.query.clear();
        }
        this.query = null;
        FileUtils.renameAndDelete(new File(cacheFilePath(context)));
    }

    private static String cacheFilePath(Context context) {
        File base = UiUtils.getBaseDir(context);
        String filename = FileUtils.getAppCacheDir() + ".pr";
        File dir = new File(base, filename);
        return dir.getAbsolutePath();
    }

    private static String cacheFileSuffix() {
        return ".112";
    }
}
