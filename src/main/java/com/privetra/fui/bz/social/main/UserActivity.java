/*
 * Lists users related to a given user or status, such as followers, following, or people who liked
 * a status. Fragments start it for result with request code 12300, passing user, type, subtype and
 * status_title in the extras. onCreate builds the title from these and passes the whole bundle to
 * the list view. Tapping a user opens their profile, a returned user is updated in the list, and
 * for type 1 finish sends the loaded Users back to the caller.
 */
package com.privetra.fui.bz.social.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.base.TrackedToolbarActivity;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.social.adapter.StatusHolder;
import com.privetra.fui.bz.social.adapter.UserAdapter;
import com.privetra.fui.bz.social.main.list.UserModel;
import com.privetra.fui.bz.social.main.list.Users;
import com.privetra.fui.bz.social.main.profile.ProfileActivity;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.utils.loglib.compare.AppUtils;

public class UserActivity extends TrackedToolbarActivity implements UserAdapter.OnItemClickListener {
    @BindView(R.id.listMode)
    public UserModel listMode;


    /**
     * Started through the fragment, so the result with request code 12300 goes back to that
     * fragment.
     */
    private static void launch(Fragment f, UserEntity user, long subType, int type, String statusTitle) {
        Intent intent = new Intent(f.getContext(), UserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        bundle.putInt("type", type);
        bundle.putLong("subtype", subType);
        bundle.putString("status_title", statusTitle);
        intent.putExtras(bundle);
        f.startActivityForResult(intent, 12300);
    }

    /**
     * Passes no user, which makes getDisplayName fall back to the "my" string.
     */
    public static void startWithSubtype(Fragment f, long subType, int type, String statusTitle) {
        launch(f, null, subType, type, statusTitle);
    }

    public static void startWithUser(Fragment f, UserEntity user, int type) {
        // User-based launches always use -2 as the subtype.
        launch(f, user, -2, type, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_activity_user);

        // The extras are never null when either starter is used, since launch always attaches a
        // bundle.
        final Bundle bundle = getIntent().getExtras();
        final int type = bundle.getInt("type");
        final String statusTitle = bundle.getString("status_title");
        final UserEntity user = (UserEntity) bundle.getSerializable("user");
        setTitleText(buildTitle(type, statusTitle, user));
        listMode.loadWithRefresh(bundle);

        listMode.setItemClickListener(this::onItemClick);
    }


    /**
     * Type 3 gives a following title and type 2 a follower title, both prefixed with the display
     * name; type 1 puts the shortened status title into the like string. Any other type shows the
     * app name.
     */
    private String buildTitle(int type, String statusTitle, UserEntity user) {
        switch (type) {
            case 3:
                return getDisplayName(user) + getString(R.string.user_following);
            case 2:
                return getDisplayName(user) + getString(R.string.user_follower);
            case 1:
                return String.format(getString(R.string.user_like), StatusHolder.formatShortText(statusTitle));
            default:
                return getString(R.string.app_name);
        }
    }

    /**
     * A null user, a user whose invite code matches the logged-in one, or an empty nickname all
     * give the "my" string. Otherwise the formatted nickname fills suitable_name. isSelf is
     * checked first, so a null user never reaches user.nickName.
     */
    public static String getDisplayName(UserEntity user) {
        return isSelf(user) || TextUtils.isEmpty(user.nickName) ? BaseApplication.getInstance().getString(R.string.my) : String.format(BaseApplication.getInstance().getString(R.string.suitable_name), StatusHolder.formatName(user.nickName));
    }

    private static boolean isSelf(UserEntity user) {
        return null == user || AppUtils.isEqual(user.inviteCode, LoginManager.getInstance().getInviteCode());
    }

    @Override
    protected boolean onHomeAction() {
        finish();
        return true;
    }

    @Override
    public void onItemClick(UserEntity user) {
        ProfileActivity.start(UserActivity.this, user);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 12200 with a returned user changes the list, and only once listMode is
        // bound.
        if (12200 == requestCode && data != null) {
            UserEntity user = (UserEntity) data.getSerializableExtra("user");
            if (user != null && null != listMode) {
                listMode.updateUser(user);
            }
        }
    }

    @Override
    public void finish() {
        if (1 == getIntent().getExtras().getInt("type")) {
            Users users = listMode.getUsers();
            if (null != users) {
                setResult(RESULT_OK, new Intent().putExtra("users", users));
            }
        }

        super.finish();
    }

    @Override
    protected boolean onConfirmAction() {
        return false;
    }

    @Override
    protected boolean isMoreHidden() {
        return true;
    }
}
