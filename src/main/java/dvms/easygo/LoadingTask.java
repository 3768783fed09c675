/*
 * Shows a wait dialog, runs MainActivity.checkDataVersion on a background thread, then dismisses
 * the dialog, opens ActivityWindow and finishes MainActivity. doInBackground and onPostExecute
 * only forward to loadData and onDataLoaded.
 */
package dvms.easygo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Window;

class LoadingTask extends AsyncTask<Void, Void, Void> {
    private ProgressDialog progressDialog;
    final MainActivity activity;

    LoadingTask(MainActivity activity) {
        super();
        this.activity = activity;
    }

    protected Void loadData(Void... params) {
        this.activity.checkDataVersion();
        return null;
    }

    protected void onDataLoaded(Void result) {
        super.onPostExecute(result);
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // MainActivity is finished after ActivityWindow starts, so Back does not return to the
        // loading screen.
        Intent i = new Intent(this.activity, ActivityWindow.class);
        this.activity.startActivity(i);
        this.activity.finish();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadData(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onDataLoaded(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built once per task; requestFeature has to be called before the first
        // show, which this block ensures.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this.activity);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setMessage(this.activity.getResources().getString(R.string.label_wait));
            this.progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        this.progressDialog.show();
    }
}
