package com.privetra.fui.utils.loglib.compare;

import com.privetra.fui.net.entity.SohuLocation;
import com.privetra.fui.utils.HttpUtils;
import com.privetra.fui.utils.JsonUtils;

import java.io.IOException;

/**
 * Where the device is, by its public IP, from Sohu's city service ({cip, cid, cname}), and the
 * city code each weather provider knows that city by. Only Sohu's own code (cid) is known here;
 * the He and Amap city-code services are not in the sources, so their lookups find nothing
 * (Integer.MAX_VALUE). Blocking: call off the main thread.
 */
public class LocationHelper {

    private static final LocationHelper INSTANCE = new LocationHelper();
    private SohuLocation location;

    public static LocationHelper getInstance() {
        return INSTANCE;
    }

    public SohuLocation getLocation() {
        try {
            // The reply is a script line: var returnCitySN = {"cip": ..., "cid": ..., "cname": ...};
            String reply = HttpUtils.getString("http://pv.sohu.com/cityjson?ie=utf-8");
            location = JsonUtils.fromJson(reply.substring(reply.indexOf('{'), reply.lastIndexOf('}') + 1), SohuLocation.class);
            return location;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int getSohuCityCode(String cname) {
        SohuLocation l = location;
        return l != null && l.cname != null && l.cname.endsWith(cname) ? Integer.parseInt(l.cid) : Integer.MAX_VALUE;
    }

    public int getHeCityCode(String cname) {
        return Integer.MAX_VALUE;
    }

    public int getAmapCityCode(String cname) {
        return Integer.MAX_VALUE;
    }
}
