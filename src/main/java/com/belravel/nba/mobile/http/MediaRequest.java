package com.belravel.nba.mobile.http;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.model.Media;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;

/**
 * Loads the media of one headline (its header image, media sections and the text shown when
 * there is none) from the headline media feed; a failed request is an error of the observable.
 */
public class MediaRequest {

    private final String id;

    public MediaRequest(String id) {
        this.id = id;
    }

    public Observable<Media> call() {
        // fromCallable defers the request until subscription, and each subscription sends it
        // again.
        return Observable.fromCallable(new Callable<Media>() {
            @Override
            public Media call() throws Exception {
                String endpoint = Config.getBaseUrl() + BaseApplication.getInstance().getString(R.string.LOADING_PATH_HEADLINE_MEDIA) + id;
                // The id alone is appended to the path, and the default query parameters are added
                // after it.
                Request request = new Request.Builder().url(ConnectionFactory.addQueryParameters(endpoint, ConnectionFactory.DEFAULT_PARAMETERS)).build();
                DLog.v("RxLoad", "Requesting: " + request.url().toString());
                Response response = OkConnectionFactory.getOkHttpClient().newCall(request).execute();
                // Any non-2xx status becomes onError, with the code in the message.
                if (!response.isSuccessful())
                    throw new IOException("Media request failed: " + response.code());
                // The whole body is read into memory before it is parsed.
                return new Media(NodeFactory.nodeFromBytes(response.body().bytes()));
            }
        });
    }
}
