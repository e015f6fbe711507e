/*
 * Builds a lazy Rx Observable that fetches the current game's box score XML and turns it into
 * BoxScoreData. The URL is the configured base URL plus a path from string resources, with the
 * default query parameters appended. Nothing is requested until a subscriber runs the callable,
 * and the request then runs on that subscriber's thread. A network failure or an unsuccessful HTTP
 * status makes the callable return null rather than throw.
 */
package com.belravel.nba.mobile.http;

import android.content.Context;

import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;

public class CurrentGameRequest {

    Context context;

    public CurrentGameRequest(Context context) {
        this.context = context;
    }

    public Observable<BoxScoreData> call() {
        return Observable.fromCallable(new Callable<BoxScoreData>() {
            @Override
            public BoxScoreData call() throws Exception {
                String endpoint = Config.getBaseUrl() + context.getString(R.string.LOADING_PATH_GAMESTATS_BOXSCORE);
                String url = ConnectionFactory.addQueryParameters(endpoint, ConnectionFactory.DEFAULT_PARAMETERS);

                Request request = new Request.Builder().url(url).build();

                Response response = null;

                try {
                    DLog.v("RxLoad", "Requesting: " + request.url().toString());
                    // The call blocks until the response arrives. If it throws an IOException, the
                    // stack trace is printed and response stays null.
                    response = OkConnectionFactory.getOkHttpClient().newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                BoxScoreData ret = null;
                // A missing response or a non-2xx status skips parsing entirely, so ret stays
                // null.
                if (response != null && response.isSuccessful()) {
                    try {
                        Node boxScoreNode = NodeFactory.nodeFromBytes(response.body().bytes());
                        ret = new BoxScoreData(boxScoreNode);
                    }
                    catch (IOException e) { }
                }
                // This is the parsed BoxScoreData on success and null on any failure path above.
                return ret;
            }
        });

    }

}
