/*
 * Finds which view a touch landed on and writes a trail entry for it. findTouchedNode walks the
 * view tree depth first from a root node, building a dotted path of simple class names and child
 * indexes. It returns the first leaf, or childless ViewGroup, found under the touch point, trying
 * the last children first. getViewText gives a readable label for a view, and uploadTrack writes a
 * path with a trailing "->" through LogWriter on one background thread, so entries keep their
 * order.
 */
package com.privetra.fui.utils.touch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.bundle.main.RayMenuTag;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.crash.LogWriter;
import com.privetra.fui.widget.tagview.TagViewUtils;
import com.privetra.fui.widget.verticaledittext.VerticalEditText;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ViewTracker {
    private static final String TAG = "DemoApp";

    /**
     * A single thread runs the track writes one at a time in submission order, off the caller's
     * thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Picks a label in this order: a TextView's text (with line breaks removed for
     * VerticalEditText, or the menu item for ActionMenuItemView), then a TagViewUtils text, then
     * the string of a RayMenuTag tag, and otherwise the resource id name or simple class name
     * taken from the view's toString.
     */
    public static String getViewText(View child) {
        final String viewString = child.toString();

        String clickText;
        if (child instanceof TextView) {
            clickText = ((TextView) child).getText().toString();
            if (child instanceof VerticalEditText) {
                clickText = clickText.replace("\n", ""); // 去掉换行
            } else if (child instanceof ActionMenuItemView) {
                clickText = ((ActionMenuItemView) child).getItemData().toString();
            }
        } else if (child instanceof TagViewUtils) {
            clickText = ((TagViewUtils) child).getText();
        } else {
            Object tag = child.getTag(R.id.main_ray_menu_tag);
            if (tag instanceof RayMenuTag) {
                int textId = ((RayMenuTag) tag).getTextId();
                clickText = child.getContext().getString(textId);
            } else {
                // viewString形如：android.widget.ImageView{... app:id/xxx}，取简单类名
                clickText = viewString.substring(0, viewString.indexOf('{'));
                clickText = clickText.substring(clickText.lastIndexOf('.') + 1);

                // 有资源id名时优先使用id名
                int idIndex = viewString.indexOf("app:id/");
                if (idIndex > -1) {
                    // Example: for "android.widget.ImageView{... app:id/btn_ok}" the label becomes
                    // "btn_ok", and without an app id it stays "ImageView"; adding 7 skips the
                    // "app:id/" prefix.
                    clickText = viewString.substring(idIndex + 7, viewString.lastIndexOf('}'));
                }
            }
        }
        return clickText;
    }

    /**
     * 先序遍历
     * @param index: 当前结点(root)在父结点中的序号
     */
    public static ViewTrackNode findTouchedNode(ViewTrackNode root, MotionEvent event, int index) {
        // The same node object is reused for the whole walk, and its view and path are overwritten
        // at each step. On a hit, the returned node is root itself, holding the touched view and
        // its full path; null means nothing was found under the touch. visitCount grows once for
        // every view on the way that contains the touch.
        View rootView = root.view;

        /* 跳过带忽略标记的视图 */
        if ((rootView == null ? null : rootView.getTag(R.id.track_ignore_tag)) != null) {
            return null;
        }

        /* 跳过tag为忽略字符串的视图 */
        if (rootView != null) {
            String ignoreTransfer = BaseApplication.getInstance().getString(R.string.ignore_track_tag);
            if (ignoreTransfer.equals(rootView.getTag())) {
                return null;
            }
        }

        // A null or invisible view, or a touch not strictly inside its screen bounds, ends this
        // branch.
        if (!isTouchInside(rootView, event)) {
            return null;
        }

        root.visitCount++;

        // 使用类名作为path
        root.path += ("." + rootView.getClass().getSimpleName() + "[" + index + "]");

        ViewTrackNode targetNode = null;
        if (!(rootView instanceof ViewGroup)) {
            // 叶节点ImageView/TextView/EditText...
            return root;
        } else {
            // A list view returns null, so the parent loop goes on to the next sibling instead of
            // choosing the list.
            if (rootView instanceof AbsListView) {
                // 不追踪列表内部的子视图
                return null;
            }

            ViewGroup viewGroup = (ViewGroup) rootView;
            final int childCount = viewGroup.getChildCount();
            if (childCount == 0) {
                // 没有子视图的ViewGroup自身即为目标
                return root;
            }

            /* 逆序递归遍历子节点 */
            final String parentPath = root.path;
            // Children are tried from last to first, so when siblings overlap, the one drawn on
            // top wins.
            for (int i = childCount - 1; i >= 0; i--) {
                // 复用同一个结点对象遍历子视图
                root.view = viewGroup.getChildAt(i);

                // The path is reset between siblings, so a miss after a partial descent leaves
                // none of its segments in the path.
                root.path = parentPath;
                targetNode = findTouchedNode(root, event, i);
                if (targetNode != null) {
                    return targetNode;
                }
            }
        }
        // Reached only when no child matched; the node then holds the last child tried, but null
        // is returned.
        return targetNode;
    }

    /**
     * Bounds are exclusive on every side, so a touch exactly on a view's edge counts as outside;
     * raw coordinates are truncated to ints before the comparison.
     */
    private static boolean isTouchInside(View inspected, MotionEvent event) {
        if (inspected == null || inspected.getVisibility() != View.VISIBLE) {
            return false;
        }

        // event的原始坐标是相对于屏幕左上角的
        final int touchX = (int) (event.getRawX());
        final int touchY = (int) (event.getRawY());

        // view的坐标是相对于屏幕左上角的
        int[] viewXy = new int[2];
        inspected.getLocationOnScreen(viewXy);
        final int viewX = viewXy[0];
        final int viewY = viewXy[1];

        final int width = inspected.getWidth();
        final int height = inspected.getHeight();

        return touchX > viewX && touchX < (viewX + width)
                && touchY > viewY && touchY < (viewY + height);
    }

    /**
     * Logs the path at once and then writes it on the executor's thread, whatever the value of
     * good; errors from the write go to UiUtils.logThrowable.
     */
    public static void uploadTrack(boolean good, final String path) {
        Logger.debug(TAG, path);
        Observable.just(good)
                .subscribeOn(Schedulers.from(executor)) // 在单线程池中写日志
                .map(flag -> checkTrackLog(path, flag))
                .subscribe(Functions.emptyConsumer(), (Consumer<Throwable>) error -> logError(error));
    }

    private static Boolean checkTrackLog(String path, Boolean flag) {
        return sendTrackLog(path);
    }

    private static void logError(Throwable throwable) {
        UiUtils.logThrowable(throwable);
    }

    /**
     * Appends "->" after each path as a separator and returns LogWriter's result.
     */
    public static boolean sendTrackLog(String path) {
        return LogWriter.write(BaseApplication.getInstance(), path + "->");
    }
}
