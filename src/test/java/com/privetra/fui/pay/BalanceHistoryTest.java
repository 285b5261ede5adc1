package com.privetra.fui.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.biz.session.LoginProvider;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.pay.history.BalanceHistoryActivity;

import java.time.Duration;

import org.junit.After;
import com.privetra.fui.bz.social.SocialTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class, shadows = ServerStandIn.Api.class, instrumentedPackages = "com.privetra.fui.net.ApiService")
public class BalanceHistoryTest {
    private LoginProvider provider;

    @Before
    public void logIn() {
        ServerStandIn.loadConfig();
        UserEntity user = new UserEntity();
        user.sourceID = "wx-1";
        user.inviteCode = "c1";
        user.nickName = "Joey";
        provider = LoginManager.getInstance().getProvider();
        provider.saveUser(user);
        provider.refresh();
    }

    @After
    public void logOut() {
        provider.saveUser(null);
        provider.refresh();
        ServerStandIn.unloadConfig();
    }

    @Test
    public void listsTheEntriesOfTheResponse() {
        PayActivityTest.loadProducts(Robolectric.buildActivity(Activity.class).get(), PayActivityTest.PRODUCTS);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        // the pay screen's "more" button
        pay.findViewById(R.id.option_more).performClick();
        Intent intent = shadowOf(pay).getNextStartedActivity();
        BalanceHistoryActivity history = Robolectric.buildActivity(BalanceHistoryActivity.class, intent).setup().get();

        ServerStandIn.answer("balance", "{\"code\":0,\"data\":["
                + "{\"time\":\"20260101120000\",\"month\":6,\"money\":5000,\"state\":5,\"transactionID\":\"t1\"},"
                + "{\"time\":\"20260102120000\",\"month\":1,\"money\":0,\"state\":511,\"fuiID\":\"f2\"}]}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewGroup zoom = (ViewGroup) ((ViewGroup) history.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView list = (RecyclerView) zoom.getChildAt(1);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView state = list.getChildAt(0).findViewById(R.id.balance_state);
        assertEquals(history.getString(R.string.state_pay_success), state.getText().toString());
        TextView reward = list.getChildAt(1).findViewById(R.id.balance_state);
        assertEquals(history.getString(R.string.state_reward_receive), reward.getText().toString());
        assertEquals("Joey", ((TextView) history.findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void aFailedRequestShowsTheDemoHistory() {
        BalanceHistoryActivity history = Robolectric.buildActivity(BalanceHistoryActivity.class).setup().get();
        ServerStandIn.fail("balance");
        ViewGroup zoom = (ViewGroup) ((ViewGroup) history.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(PayHelper.buildBalanceList("a").size(), ((RecyclerView) zoom.getChildAt(1)).getAdapter().getItemCount());
    }
}
