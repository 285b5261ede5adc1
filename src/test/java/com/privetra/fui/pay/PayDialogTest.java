package com.privetra.fui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privetra.fui.R;
import com.privetra.fui.bz.setting.SettingActivity;
import com.privetra.fui.net.dialog.PayDialog;
import com.privetra.fui.net.entity.product.ProductManager;

import com.privetra.fui.bz.social.SocialTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class, shadows = ServerStandIn.Api.class, instrumentedPackages = "com.privetra.fui.net.ApiService")
public class PayDialogTest {
    private AppCompatActivity tool;

    @Before
    public void loadUnpaidProducts() {
        ServerStandIn.loadConfig();
        tool = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PayActivityTest.loadProducts(tool, PayActivityTest.PRODUCTS);
    }

    @Test
    public void anUnpaidProductAsksAGuestToLogInAndKeepsTheToolShut() {
        assertFalse(ProductManager.getInstance().canUse(1000));
        int result = ProductManager.getInstance().checkPurchase(tool, 1000, PayDialog.getInstance());
        assertEquals(-2, result);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.activity_dialog_title);
        assertEquals(tool.getString(R.string.setting_t_dialog_title_login), title.getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(tool).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aTypeTheServerDoesNotSellIsFree() {
        assertTrue(ProductManager.getInstance().canUse(4711));
        assertEquals(Integer.MAX_VALUE, ProductManager.getInstance().checkPurchase(tool, 4711, PayDialog.getInstance()));
    }

    @Test
    public void aValidDiamondPlanUnlocksEveryType() {
        PayActivityTest.loadProducts(tool, PayActivityTest.PRODUCTS.replace(
                "{\"price\":{\"month\":1,\"value\":1000}}", "{\"valid\":true,\"price\":{\"month\":1,\"value\":1000}}"));
        assertTrue(ProductManager.getInstance().canUse(1000));
        assertTrue(ProductManager.getInstance().hasValidType1());
    }

    @Test
    public void aValidGoldPlanUnlocksAllButTheBatchType() {
        PayActivityTest.loadProducts(tool, PayActivityTest.PRODUCTS.replace(
                "{\"price\":{\"month\":12,\"value\":3000}}", "{\"valid\":true,\"price\":{\"month\":12,\"value\":3000}}"));
        assertFalse(ProductManager.getInstance().canUse(1000));
        assertTrue(ProductManager.getInstance().canUse(5010));
    }

    @org.junit.After
    public void unloadConfig() {
        ServerStandIn.unloadConfig();
    }
}
