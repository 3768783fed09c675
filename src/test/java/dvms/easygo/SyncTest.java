/*
 * Checks the HTTP helper that every request goes through: a post to the local backend gives back
 * both the status and the body, and the same post with the backend stopped gives null instead of
 * throwing.
 */
package dvms.easygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import backend.Backend;
import dvms.easygo.model.ServerResponse;
import dvms.easygo.util.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HTTP transport under every request. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private Backend server;

	@Before
	public void setUp() {
		server = TestBackend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void postRequestReturnsStatusAndBodyOrNullWhenUnreachable() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// A models request for make 1 should return a JSON array whose first entry has the model
		// "Vios".
		params.put("flag", "DVMS_models");
		params.put("dvms", "x");
		params.put("make", "1");
		ServerResponse answer = HttpClientUtil.postRequest(HttpClientUtil.serverUrl, params);
		assertEquals(200, answer.getStatusCode());
		assertEquals("Vios", new JSONArray(answer.getBody()).getJSONObject(0).getString("model"));
		// Stopping the server before tearDown is harmless, because tearDown stops it again.
		server.stop();
		assertNull(HttpClientUtil.postRequest(HttpClientUtil.serverUrl, params));
	}
}
