// Stand-in for android.net.http.AndroidHttpClient (removed from the Android SDK): a small replacement that hands
// on to Apache httpclient 4.5 with the given User-Agent.
package android.net.http;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

import java.io.IOException;

public final class AndroidHttpClient {
	private final DefaultHttpClient client = new DefaultHttpClient();

	private AndroidHttpClient(String userAgent) {
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	/**
	 * Unlike Android's AndroidHttpClient, this stub never refuses a request made on the main
	 * thread.
	 */
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException {
		return client.execute(request, responseHandler);
	}

	public void close() {
		client.getConnectionManager().shutdown();
	}
}
