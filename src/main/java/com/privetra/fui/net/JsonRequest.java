/*
 * Opens a URL through HttpUtils.openStream and decodes its JSON into the given class with Gson,
 * reporting failures to an ErrorListener as numeric codes and returning null instead of throwing.
 */
package com.privetra.fui.net;

import com.google.gson.Gson;
import com.privetra.fui.utils.HttpUtils;
import com.privetra.fui.utils.loglib.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.net.UnknownHostException;

public class JsonRequest {
    public static <T> T fromJson(String address, Class<T> type, ErrorListener errorListener) {
        return JsonRequest.parseJson(address, type, errorListener);
    }

    /**
     * Codes: 2 for an unknown host, 9 for SecurityException, 3 for other IOException, -1 for
     * anything else. An interrupted read is only logged and the listener is not called.
     * UnknownHostException and InterruptedIOException must be caught before IOException because
     * they are subclasses of it. try-with-resources closes the reader on every path.
     */
    private static <T> T parseJson(String address, Class<T> type, ErrorListener errorListener) {
        try (Reader reader = HttpUtils.openStream(address)) {
            Gson gson = new Gson();
            return gson.fromJson(reader, type);
        } catch (UnknownHostException error) {
            errorListener.onError(2, address + "," + error);
            return null;
        } catch (InterruptedIOException interrupted) {
            Logger.warn("JoeyFui", "Task %s was interrupted, with: %s, in: %s", Thread.currentThread(), interrupted, address);
            return null;
        } catch (SecurityException error) {
            errorListener.onError(9, address + "," + error);
            return null;
        } catch (IOException error) {
            errorListener.onError(3, address + ", Error code:" + error.getMessage());
            return null;
        } catch (Exception error) {
            errorListener.onError(-1, address + "," + error);
            return null;
        }
    }
}
