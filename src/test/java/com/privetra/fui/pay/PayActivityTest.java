package com.privetra.fui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.privetra.fui.R;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.widget.dialog.DialogActivity;

import com.privetra.fui.bz.social.SocialTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class, shadows = ServerStandIn.Api.class, instrumentedPackages = "com.privetra.fui.net.ApiService")
public class PayActivityTest {
    static final String PRODUCTS = "{\"code\":0,\"data\":["
            + "{\"type\":1,\"onSale\":1,\"sub\":["
            + "{\"price\":{\"month\":1,\"value\":1000}},{\"price\":{\"month\":2,\"value\":1800}},"
            + "{\"price\":{\"month\":6,\"value\":5000}},{\"price\":{\"month\":12,\"value\":9000}}]},"
            + "{\"type\":2,\"onSale\":1,\"sub\":["
            + "{\"price\":{\"month\":12,\"value\":3000}},{\"price\":{\"month\":24,\"value\":5000}}]},"
            + "{\"type\":1000,\"onSale\":1,\"sub\":[{\"price\":{\"month\":1,\"value\":100}}]}]}";

    private PayActivity pay;

    /** The products arrive from the server through the fetch's own handler. */
    static void loadProducts(Activity activity, String json) {
        ProductManager.getInstance().clearCache(activity);
        assertFalse(ProductManager.getInstance().fetchProducts(activity, true, null));
        ServerStandIn.answer("product", json);
    }

    @Before
    public void openPayScreen() {
        ServerStandIn.loadConfig();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        loadProducts(host, PRODUCTS);
        PayActivity.start(host);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(12400, started.requestCode);
        pay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    private String itemText(int item, int id) {
        return ((TextView) pay.findViewById(item).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProductsOfTheResponse() {
        assertEquals("10", itemText(R.id.pay_item_1, R.id.pay_item_price_all));
        assertEquals("18", itemText(R.id.pay_item_2, R.id.pay_item_price_all));
        assertEquals("90", itemText(R.id.pay_item_12, R.id.pay_item_price_all));
        // two one-month prices cost 2000, so the two-month plan saves 2
        assertEquals(pay.getString(R.string.pay_price_discount, "2"), itemText(R.id.pay_item_2, R.id.pay_item_price_discount));
        assertEquals(View.GONE, pay.findViewById(R.id.pay_item_1).findViewById(R.id.pay_item_price_discount).getVisibility());
        assertTrue(text(R.id.gold_f).endsWith("30)"));
        assertTrue(text(R.id.gold_s).endsWith("50)"));
        pay.findViewById(R.id.pay_item_6).performClick();
        assertEquals("50", text(R.id.pay_main_price));
    }

    @Test
    public void anInviteCouponTakesItsMoneyOffItsOwnMonthOnly() {
        pay.findViewById(R.id.coupon_use).performClick();
        ShadowActivity.IntentForResult dialog = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(DialogActivity.class.getName(), dialog.intent.getComponent().getClassName());
        assertEquals(7001, dialog.intent.getIntExtra("dialog_type_key", -1));
        shadowOf(pay).receiveResult(dialog.intent, Activity.RESULT_OK,
                new Intent(dialog.intent).putExtra("dia_input", "INVITE42"));

        ServerStandIn.answer("coupon", "{\"code\":0,\"data\":[{\"type\":1,\"money\":500,\"month\":2}]}");
        shadowOf(Looper.getMainLooper()).idle();
        // the coupon's month is picked by itself: 1800 - 500
        assertEquals("13", text(R.id.pay_main_price));
        assertEquals("-5", text(R.id.pay_discount));
        TextView ticket = pay.findViewById(R.id.coupon_ticket);
        assertNotEquals(0, ticket.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        pay.findViewById(R.id.pay_item_6).performClick();
        assertEquals("50", text(R.id.pay_main_price));
        assertEquals(View.GONE, ((View) ticket.getParent()).getVisibility());
    }

    @Test
    public void aShortInviteCodeIsRefusedWithoutARequest() {
        pay.findViewById(R.id.coupon_use).performClick();
        ShadowActivity.IntentForResult dialog = shadowOf(pay).getNextStartedActivityForResult();
        shadowOf(pay).receiveResult(dialog.intent, Activity.RESULT_OK,
                new Intent(dialog.intent).putExtra("dia_input", "123"));
        assertFalse(ServerStandIn.handlers.containsKey("coupon"));
    }

    @Test
    public void payingWithoutWeChatSendsNoOrder() {
        pay.findViewById(R.id.pay_item_2).performClick();
        pay.findViewById(R.id.pay_go).performClick();
        assertFalse(ServerStandIn.handlers.containsKey("order"));
    }

    @org.junit.After
    public void unloadConfig() {
        ServerStandIn.unloadConfig();
    }
}
