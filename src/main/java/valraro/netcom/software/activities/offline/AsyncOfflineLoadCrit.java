/*
 * Looks up one crit in the local data on a background thread and hands it to an OnOfflineLoadCrit
 * callback on the UI thread. The callback object carries both the request, as its parameter array,
 * and the answer, which doInBackground stores with setCrit and onPostExecute reads back before
 * calling onComplete. A two-step progress dialog is shown meanwhile.
 */
package valraro.netcom.software.activities.offline;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import java.lang.ref.WeakReference;

import lib.database.Crit;
import lib.database.Database;
import lib.form.NewTextView;

public class AsyncOfflineLoadCrit extends AsyncTask<OnOfflineLoadCrit, Integer, OnOfflineLoadCrit>{

    protected ProgressDialog dialog;
    protected WeakReference<ControllerActivity> weakController;

    public AsyncOfflineLoadCrit(ControllerActivity _controller) {
	weakController = new WeakReference<ControllerActivity>(_controller);
    }

    @Override
    protected OnOfflineLoadCrit doInBackground(OnOfflineLoadCrit... params) {
	Database db = Database.getInstance();

	// Returning null here makes onPostExecute skip the callback entirely, so onComplete is not
	// called.
	if(params.length == 0 || db == null){
	    return null;
	}

	OnOfflineLoadCrit callback = params[0];
	Crit crit = null;

	String[] parameters = callback.getParameters();
	publishProgress(0, 1);

	// Only a single-element array is handled, as a numeric crit id. Any other length leaves crit
	// null, and a non-numeric id throws NumberFormatException from Integer.parseInt.
	if(parameters.length == 1){
	    crit = Crit.getByIdFromDb(Integer.parseInt(parameters[0]));
	}

	publishProgress(1, 1);
	callback.setCrit(crit);
	return callback;
    }

    @Override
    protected void onPreExecute() {
	if(dialog == null){
	    ControllerActivity controller = weakController.get();
	    if(controller == null || controller.isFinishing()){
		return;
	    }

	    TextView viewTitle = (NewTextView) controller.getLayoutInflater().inflate(R.layout.dialog_title_bar, null);
	    viewTitle.setText("Chargement du support...");
	    dialog = new ProgressDialog(controller, android.R.style.Theme_DeviceDefault_Light_Dialog);
	    dialog.setCustomTitle(viewTitle);
	    dialog.setMessage("Traitement en cours...");
	    dialog.setProgressNumberFormat("%1d / %2d");
	    dialog.setCancelable(false);
	    dialog.setIndeterminate(false);
	    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    dialog.show();
	}
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
	// The dialog is null when the activity was already gone as the task started.
	if(dialog == null){
	    return;
	}
	dialog.setMessage("Chargement des donn\u00e9es du supports...");
	dialog.setProgress(progress[0]);
	dialog.setMax(progress[1]);
    }

    @Override
    protected void onPostExecute(OnOfflineLoadCrit result) {
	if(dialog != null){
	    dialog.dismiss();
	}
	dialog = null;
	
	if(result != null){
	    // onComplete receives null when the parameters had a length other than one.
	    result.onComplete(result.getCrit());
	}
    }
}
