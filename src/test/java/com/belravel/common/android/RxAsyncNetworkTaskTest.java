/*
 * Checks that the network task hands a reply to onResponse and a connection failure to onFailure.
 * A helper runs one request, then pumps the Robolectric main looper until a callback has posted
 * its result, so the test reads what the main thread received.
 */
package com.belravel.common.android;

import android.os.Looper;

import com.belravel.common.android.network.RxAsyncNetworkTask;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RxAsyncNetworkTaskTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Runs the request and gives back what the callback got on the main thread: the reply's code, "no response", or "failure". */
	private static String run(String url) throws Exception {
		final List<String> got = new ArrayList<String>();
		new RxAsyncNetworkTask(new Request.Builder().url(url).build()).execute(new RxAsyncNetworkTask.Callback() {
			@Override
			public void onResponse(Response response) {
				got.add(response == null ? "no response" : String.valueOf(response.code()));
			}

			@Override
			public void onFailure(IOException error) {
				got.add("failure");
			}
		});
		// Polls up to 100 times at 50 ms, about five seconds in all, idling the main looper each
		// time so callbacks posted there run; null means no callback came in time.
		for (int i = 0; i < 100 && got.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got.isEmpty() ? null : got.get(0);
	}

	/** A reply reaches onResponse; a server that cannot be reached reaches onFailure. */
	@Test
	public void replyGoesToOnResponseAndUnreachableServerToOnFailure() throws Exception {
		Files.write(new File(folder.getRoot(), "doc").toPath(), "ok".getBytes(StandardCharsets.UTF_8));
		ContentServer server = new ContentServer(folder.getRoot(), 0);
		String base = server.baseUrl();
		try {
			assertEquals("200", run(base + "/doc"));
		} finally {
			// After the server stops nothing listens at its old URL, so the second run of the same
			// request must reach onFailure.
			server.stop();
		}
		assertEquals("failure", run(base + "/doc"));
	}
}
