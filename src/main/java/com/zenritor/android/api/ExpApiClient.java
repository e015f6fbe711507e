package com.zenritor.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenritor.android.exception.ExperienceException;
import com.zenritor.android.model.ExpappConfig;
import com.zenritor.android.model.TicketSystem;
import com.zenritor.android.model.UserInfo;
import com.zenritor.android.model.api.EventInfoResponse;
import com.zenritor.android.utils.ExpRequestUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking client of the Experience back end at the config's base URL.
 */
public class ExpApiClient {
    private final ExpappConfig config;
    /**
     * One OkHttpClient per API client, so its calls share a connection pool.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    public ExpApiClient(ExpappConfig config) {
        this.config = config;
    }

    /**
     * Blocks until the response arrives, so it must not run on the main thread.
     */
    public List<EventInfoResponse> getEventInfos(List<String> eventIds, TicketSystem ticketSystem, UserInfo userInfo)
            throws ExperienceException {
        // The version is inserted into the path unencoded, while query values are encoded. With
        // version 2, ids a and b, and HOST, the URL gains
        // api/v2/events?eventIds=a%2Cb&ticketSystem=HOST. An empty id list sends eventIds with no
        // value.
        String url = Uri.parse(config.getBaseUrl()).buildUpon()
                .appendEncodedPath("api/v" + config.getApiVersion() + "/events")
                .appendQueryParameter("eventIds", TextUtils.join(",", eventIds))
                .appendQueryParameter("ticketSystem", ticketSystem.name())
                .build().toString();
        Request.Builder request = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : ExpRequestUtil.buildHeaders(userInfo).entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        // The API key header is sent only when the config has a key.
        if (config.getApiKey() != null) {
            request.header("X-EXP-API-KEY", config.getApiKey());
        }
        // try-with-resources closes the response body on every path.
        try (Response response = httpClient.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                // This checked exception is not caught below, so the HTTP code stays in its
                // message.
                throw new ExperienceException("Experience request failed: " + response.code());
            }
            // Gson parse errors are RuntimeExceptions; the catch below wraps them together with
            // I/O failures.
            return new Gson().fromJson(response.body().string(), new TypeToken<List<EventInfoResponse>>() {}.getType());
        } catch (IOException | RuntimeException e) {
            throw new ExperienceException("Experience request failed", e);
        }
    }
}
