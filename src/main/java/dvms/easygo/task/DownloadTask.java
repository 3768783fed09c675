/*
 * Fetches the Directions JSON for one URL on a worker thread through DirectionsFetcher.fetchUrl.
 * Back on the UI thread it passes the text to a new RouteDrawTask. A failed download passes an
 * empty string, and then nothing is drawn.
 */
package dvms.easygo.task;

import android.os.AsyncTask;
import android.util.Log;

class DownloadTask extends AsyncTask<String, Void, String>{
	
	final DirectionsFetcher fetcher;
	DownloadTask(DirectionsFetcher fetcher) {
		super();
		this.fetcher =fetcher;
	}

	@Override
	protected String doInBackground(String... url) {

		String data = "";

		try{
			data = fetcher.fetchUrl(url[0]);
		}catch(Exception e){
			Log.d("Background Task",e.toString());
		}
		return data;
	}

	@Override
	protected void onPostExecute(String result) {		
		super.onPostExecute(result);
		RouteDrawTask routeDrawTask = new RouteDrawTask(fetcher);
		routeDrawTask.execute(result);
	}
}
