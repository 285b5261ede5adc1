/*
 * Process-wide singleton that counts how often each scene key is hit and writes the whole map to a
 * file after every count. The map is loaded from that file on first access. If reading or casting
 * throws, counting starts from an empty map.
 */
package com.privetra.fui.net.scene;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.UiUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SceneCounter {
    private Map<String, MutableInt> counts;
    private final File storageFile = UiUtils.getRsFile(BaseApplication.getInstance());

    private SceneCounter() {
        try {
            Object object = FileUtils.readObjectFromFile(storageFile);
            counts = (Map<String, MutableInt>) object;
        } catch (Exception e) {
            counts = new HashMap<>();
        }
    }

    /**
     * The first hit stores a new MutableInt, whose initial value of 1 records it, and later hits
     * increment it. For example, three calls with the same key leave 3.
     */
    public void count(String sceneKey) {
        MutableInt count = counts.get(sceneKey);
        if (count == null) {
            counts.put(sceneKey, new MutableInt());
        } else {
            count.increment();
        }
        persist();
    }

    private void persist() {
        UiUtils.saveObjectToCache(counts, storageFile.getAbsolutePath());
    }

    /**
     * Holder idiom: the instance, and its file read, are created lazily on the first getInstance
     * call, and class initialization guarantees a single instance.
     */
    public static SceneCounter getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final SceneCounter instance = new SceneCounter();

    }
}
