package com.privetra.fui.bz.social.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.SocialTests;
import com.privetra.fui.net.upload.qiniu.QiniuUploader;
import com.privetra.fui.net.upload.qiniu.UploadListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Publishing a picked photo (J7). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class PublishActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SocialTests.configLoaded();
        SocialTests.logIn("u1", "Ann");
    }

    private File picture(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[200]);
        }
        return file;
    }

    @Test
    public void opensOnThePickedPhotoWithTheCategoryGroupsAndStopsWithoutServerTime() throws Exception {
        PublishActivity.start(app, "file://" + picture("p.jpg").getAbsolutePath());
        Intent intent = shadowOf(app).getNextStartedActivity();
        PublishActivity activity = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();

        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.categories)).getChildCount());

        // The server time is unknown here (it comes from the server), so nothing is uploaded.
        activity.onConfirmAction();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.not_network_hint), SocialTests.lastToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theUploaderRefusesAFileThatIsNoImage() throws Exception {
        int[] state = {-1};
        QiniuUploader.getInstance().upload(app, picture("notes.txt"), new UploadListener() {
            @Override
            public void onParamsReady(Map<String, String> params) {
            }

            @Override
            public void onProgress(double percent) {
            }

            @Override
            public void onComplete(int code, JSONObject response) {
                state[0] = code;
            }
        });
        assertEquals(10, state[0]);
    }
}
