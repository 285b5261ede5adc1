/*
 * Points state sent by the server and kept by PointManager as a serialized file: the total, the
 * streak count, the last earn time, the server time, the points from the latest request and the
 * earn rules. serverTime and earnRuler have only getters, so in the shown code their values come
 * from parsing the response or from reading the stored file.
 */
package com.privetra.fui.net.entity.point;

import java.io.Serializable;
import java.util.Map;

/**
 * 基于文件的积分存储
 * pointAll 总积分
 * lastTime 上次获取积分的时间
 * countContinue 连续签到次数
 */
public class ToClientPointPack implements Serializable {
    /**
     * 连续签到次数
     */
    private long countContinue;
    /**
     * 上次获取积分的时间
     */
    private long lastTime;
    /**
     * 总积分
     */
    private long pointAll;
    /**
     * 当前服务器时间
     */
    private long serverTime;
    /**
     * 本次获取的积分
     */
    private long pointEarn;
    /**
     * 返回的积分规则
     */
    private Map<Integer, Integer> earnRuler;

    public long getCountContinue() {
        return countContinue;
    }

    public void setCountContinue(long countContinue) {
        this.countContinue = countContinue;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getPointAll() {
        return pointAll;
    }

    /**
     * PointManager overwrites this locally after earning or exchanging, without asking the server.
     */
    public void setPointAll(long pointAll) {
        this.pointAll = pointAll;
    }

    public long getPointEarn() {
        return pointEarn;
    }

    public void setPointEarn(long pointEarn) {
        this.pointEarn = pointEarn;
    }

    /**
     * PointManager turns this into the day key that names the stored file and decides whether the
     * cache belongs to today.
     */
    public long getServerTime() {
        return serverTime;
    }

    public Map<Integer, Integer> getEarnRuler() {
        return earnRuler;
    }

    @Override
    public String toString() {
        return "ToClientPointPack{" +
                "countContinue=" + countContinue +
                ", lastTime=" + lastTime +
                ", pointAll=" + pointAll +
                ", serverTime=" + serverTime +
                ", pointEarn=" + pointEarn +
                ", earnRuler=" + earnRuler +
                '}';
    }
}
