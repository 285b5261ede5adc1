/*
 * Adds the device's common parameters to each outgoing OkHttp request before passing it on. GET
 * requests get them appended to the URL as a query string from buildCommonParamQuery, which uses
 * hasQueryParam to choose whether the first separator is '?' or '&'. Form bodies are rebuilt with
 * the original fields followed by the common ones. Other bodies are read as JSON text and re-sent
 * as JSON with the common map nested under a "commonParam" key. Every branch ends in one
 * chain.proceed call made through proceed.
 */
package com.privetra.fui.net;

import android.text.TextUtils;

import com.privetra.fui.bz.social.view.JsonMapParser;
import com.privetra.fui.utils.HttpUtils;
import com.privetra.fui.utils.JsonUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.DeviceInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import org.json.JSONException;

/**
 * 每个请求 加上通用的参数
 */
public class ApiInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String method = request.method();
        if ("GET".equals(method)) {
            String url = request.url().toString();
            boolean hasParam = hasQueryParam(url);
            String queryString = buildCommonParamQuery(hasParam);
            String urlAdd = url + queryString;
            Request.Builder newBuilder = request.newBuilder();
            // get() also makes the rebuilt request bodyless, so the URL carries everything.
            newBuilder.get().url(urlAdd);
            return proceed(chain, newBuilder.build());
        }
        Map commonParams = DeviceInfo.getInstance().getFullParams();
        FormBody.Builder form = new FormBody.Builder();
        RequestBody body = request.body();
        if (body instanceof FormBody) {
            FormBody bodyFrom = (FormBody) body;
            // Original fields are copied first so they keep their order; a name that is also a
            // common parameter is then sent twice, because FormBody.Builder.add appends.
            for (int i = 0; i < bodyFrom.size(); i++) {
                form.add(bodyFrom.name(i), bodyFrom.value(i));
            }
            for (Object param : commonParams.keySet()) {
                form.add(param.toString(), commonParams.get(param).toString());
            }
            return proceed(chain, request.newBuilder().url(request.url().toString()).post(form.build()).build());
        }
        // The body is written into an in-memory buffer so it can be read back as UTF-8 JSON text.
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        String oldJson = buffer.readUtf8();
        try {
            Map<String, Object> oldMap = JsonMapParser.parseMap(oldJson);
            // put replaces any "commonParam" key the caller already had in the JSON.
            oldMap.put("commonParam", commonParams);
            String json = JsonUtils.toJson(oldMap);
            // The rebuilt body is always labelled with the JSON media type.
            RequestBody delegate = RequestBody.create(HttpUtils.JSON_MEDIA_TYPE, json);
            request = request.newBuilder().post(delegate).build();
            return proceed(chain, request);
        } catch (JSONException e) {
            Logger.error("JoeyFui", "", e);
            HashMap msgMap = JsonUtils.fromJson(oldJson, HashMap.class);
            msgMap.put("commonParam", commonParams);
            String json = JsonUtils.toJson(msgMap);
            RequestBody delegate = RequestBody.create(HttpUtils.JSON_MEDIA_TYPE, json);
            request = request.newBuilder().post(delegate).build();
            return proceed(chain, request);
        }
    }

    private Response proceed(Chain chain, Request request) throws IOException {
        return chain.proceed(request);
    }

    /**
     * Builds the suffix in the map's iteration order; with params {a=1, b=2} it gives "?a=1&b=2"
     * when hasParam is false and "&a=1&b=2" when true, and an empty map gives "".
     */
    public static String buildCommonParamQuery(boolean hasParam) {
        LinkedHashMap commonParams = DeviceInfo.getInstance().getFullParams();
        Map commonParams2 = new LinkedHashMap(commonParams);
        StringBuilder sb = new StringBuilder();
        boolean first = !hasParam;
        for (Object param : commonParams2.keySet()) {
            if (first) {
                sb.append('?');
            } else {
                sb.append('&');
            }
            sb.append(param)
                    .append('=')
                    .append(commonParams2.get(param));
            first = false;
        }
        return sb.toString();
    }

    /**
     * True when extractQueryParam finds a non-empty "?name=value" match.
     */
    public static boolean hasQueryParam(String url) {
        String queryParam = extractQueryParam(url);
        return !TextUtils.isEmpty(queryParam);
    }

    /**
     * Returns the matched text, e.g. "?a=1" for "x?a=1&b=2", or null when nothing matches.
     */
    private static String extractQueryParam(String url) {
        // Only a "?name=value" whose name is made of word characters counts; for "x?a-b=1" nothing
        // matches and a second "?" is appended.
        Pattern compile = Pattern.compile("\\?(\\w+)\\=[^&#]*");
        Matcher matcher = compile.matcher(url);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }
}
