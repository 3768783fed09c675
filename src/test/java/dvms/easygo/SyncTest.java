package dvms.easygo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import backend.Backend;
import dvms.easygo.crypto.EasyGoDao;
import dvms.easygo.model.AppData;
import dvms.easygo.model.Option;
import dvms.easygo.model.TripInfo;
import dvms.easygo.util.HttpClientUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reference data sync and the HTTP transport under it. */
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
		params.put("flag", "DVMS_models");
		params.put("dvms", "x");
		params.put("make", "1");
		Option answer = HttpClientUtil.postRequest(HttpClientUtil.serverUrl, params);
		assertEquals(200, answer.getIndex());
		assertEquals("Vios", new JSONArray(answer.getName()).getJSONObject(0).getString("model"));
		server.stop();
		assertNull(HttpClientUtil.postRequest(HttpClientUtil.serverUrl, params));
	}

	@Test
	public void syncStoresNewerCountriesEncryptedAndTheyComeBackDecrypted() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
		main.appData = (AppData) RuntimeEnvironment.getApplication();
		main.checkDataVersion();
		EasyGoDao dao = new EasyGoDao(main);
		assertArrayEquals(new int[] { 1, 1, 1, 0 }, dao.getVersionData());
		List countries = dao.getAllCountries();
		assertEquals(6, countries.size());
		TripInfo vn = dao.findCountryByZipcode("VN");
		assertEquals("Vietnam", vn.getTitle().trim());
		assertEquals("84", vn.getStatus().trim());
		assertEquals("vn", vn.getNote());
		assertEquals("VND", dao.findCurrencyByZipcode("VN"));
		assertEquals(2, dao.getVehicleTypes().size());
		assertEquals(3, dao.getCompanies().size());

		// empty values are stored as "null", as saveCities writes them
		JSONObject empty = new JSONObject().put("id", 9).put("name", "Nowhere").put("zipcode", "NW")
				.put("countrycode", "").put("zone", "").put("currency", "");
		Method saveCities = MainActivity.class.getDeclaredMethod("saveCities", JSONArray.class);
		saveCities.setAccessible(true);
		saveCities.invoke(main, new JSONArray().put(empty));
		TripInfo nowhere = dao.findCountryByZipcode("NW");
		assertEquals("null", nowhere.getStatus().trim());
		assertEquals("null", nowhere.getNote());
		assertEquals("null", dao.findCurrencyByZipcode("NW"));
	}
}
