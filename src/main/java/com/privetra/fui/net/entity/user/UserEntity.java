/*
 * Holds a user's login credentials, profile and social counters as a serializable, cloneable list
 * item. Server responses are merged into an existing instance through copyServerField.
 * forServerUser builds a reduced copy that carries only registration fields plus the current
 * device id. VIP status comes from the private validType code. getGenderByString maps free-text
 * gender labels to GenderType codes.
 */
package com.privetra.fui.net.entity.user;

import android.text.TextUtils;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.bz.social.main.base.BaseListItem;
import com.privetra.fui.utils.loglib.compare.DeviceInfo;

import java.io.Serializable;

public class UserEntity extends BaseListItem implements Serializable, Cloneable {

    public int gender;
    public int source; //代表用户注册来源
    public String sourceID;
    public String token;
    public String expires;
    public String inviteCode;

    public String nickName;
    public String avatar;
    public String describe;
    public long statusCount;
    public long likedCount;
    public long followingCount;
    public long followerCount;
    public int relationship;

    /**
     * Membership code read by the VIP checks: 1 means diamond, 2 means gold, and any other value
     * means no VIP. Within this class it is assigned only in copyServerField.
     */
    private int validType;
    private int role;
    public String deviceID;

    public UserEntity() {
    }

    /**
     * Builds an entity from third-party login credentials; every profile field keeps its default.
     */
    public UserEntity(String sourceID, String token, String expires) {
        this.sourceID = sourceID;
        this.token = token;
        this.expires = expires;
    }

    @Override
    public Object clone() {
        // Shallow copy through Object.clone, so the copy shares references to the same immutable
        // strings.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // not reached: this class implements Cloneable
        }
        return null;
    }

    /**
     * Overwrites id, profile, counters, gender, invite code, validType and role with the server
     * copy's values. Local token, expires, source, sourceID, deviceID and relationship stay
     * untouched. A null argument leaves this object unchanged.
     */
    public void copyServerField(UserEntity newUser) {
        if (newUser == null) {
            return;
        }
        setId(newUser.getId());
        describe = newUser.describe;
        avatar = newUser.avatar;
        statusCount = newUser.statusCount;
        likedCount = newUser.likedCount;
        followingCount = newUser.followingCount;
        followerCount = newUser.followerCount;
        nickName = newUser.nickName;
        gender = newUser.gender;
        inviteCode = newUser.inviteCode;
        validType = newUser.validType;
        role = newUser.role;
    }

    /**
     * These setters return this so calls can be chained; setDescribe is the exception and returns
     * void.
     */
    public UserEntity setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public UserEntity setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public UserEntity setSource(int source) {
        this.source = source;
        return this;
    }

    public UserEntity setGender(@GenderType int gender) {
        this.gender = gender;
        return this;
    }

    public UserEntity setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
        return this;
    }

    public UserEntity setStatusCount(long statusCount) {
        this.statusCount = statusCount;
        return this;
    }

    public UserEntity setLikedCount(long likedCount) {
        this.likedCount = likedCount;
        return this;
    }

    /**
     * True for validType 1 or 2. For example, 2 makes isGoldVIP true and therefore isVIP true.
     */
    public boolean isVIP() {
        return isGoldVIP() || isDiamondVIP();
    }

    public boolean isDiamondVIP() {
        return validType == 1;
    }

    public boolean isGoldVIP() {
        return validType == 2;
    }

    /**
     * Null or empty input gives OTHER. The Chinese word for male, or "man" in any case, gives MAN.
     * The Chinese word for female, or "women" in any case, gives WOMAN. Any other text, such as
     * "woman", falls through to OTHER.
     */
    public static int getGenderByString(String genderString) {
        if (TextUtils.isEmpty(genderString)) {
            return GenderType.OTHER;
        } else if ("男".equals(genderString)
                || genderString.equalsIgnoreCase("man")) {
            return GenderType.MAN;
        } else if ("女".equals(genderString)
                || genderString.equalsIgnoreCase("women")) {
            return GenderType.WOMAN;
        } else {
            return GenderType.OTHER;
        }
    }

    /**
     * Returns a fresh entity with only gender, source, sourceID, nickName and avatar copied, plus
     * the device id looked up with the application instance. Token, invite code and counters stay
     * at their defaults.
     */
    public UserEntity forServerUser() {
        UserEntity userEntity = new UserEntity();
        userEntity.gender = gender;
        userEntity.source = source;
        userEntity.sourceID = sourceID;
        userEntity.nickName = nickName;
        userEntity.avatar = avatar;
        userEntity.deviceID = DeviceInfo.getInstance()
                .getDeviceId(BaseApplication.getInstance());
        return userEntity;
    }

    /**
     * Lists credential and profile fields. Counters, relationship, validType, role and deviceID
     * are left out.
     */
    @Override
    public String toString() {
        return "UserEntity{" +
                "gender=" + gender +
                ", source=" + source +
                ", sourceID='" + sourceID + '\'' +
                ", token='" + token + '\'' +
                ", expires='" + expires + '\'' +
                ", inviteCode='" + inviteCode + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
