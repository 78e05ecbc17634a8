/*
 * Finds or prepares one support from the local data on a background thread and hands it to an
 * OnOfflineLoadSupport callback on the UI thread. The request arrives as the callback's parameter
 * array, holding either a support id or a type index, a ville index and a numero. The answer
 * travels back in the same callback object through setSupport and getSupport, and a two-step
 * progress dialog is shown meanwhile.
 */
package valraro.netcom.software.activities.offline;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import java.lang.ref.WeakReference;

import lib.database.Database;
import lib.database.Support;
import lib.database.SupportLight;
import lib.database.SupportType;
import lib.database.Ville;
import lib.database.sqlite.SQLiteHelper;
import lib.form.NewTextView;

public class AsyncOfflineLoadSupport extends AsyncTask<OnOfflineLoadSupport, Integer, OnOfflineLoadSupport>{

    protected ProgressDialog dialog;
    protected WeakReference<ControllerActivity> weakController;

    public AsyncOfflineLoadSupport(ControllerActivity _controller) {
	weakController = new WeakReference<ControllerActivity>(_controller);
    }

    @Override
    protected OnOfflineLoadSupport doInBackground(OnOfflineLoadSupport... params) {
	Database db = Database.getInstance();

	// A null result makes onPostExecute skip onComplete.
	if(params.length == 0 || db == null){
	    return null;
	}

	OnOfflineLoadSupport callback = params[0];
	Support support = null;

	String[] parameters = callback.getParameters();
	publishProgress(0, 1);

	// A single parameter is a numeric support id.
	if(parameters.length == 1){
	    support = Support.getByIdFromDb(Integer.parseInt(parameters[0]));
	}
	else if(parameters.length == 3){
	    // Three parameters are indexes into db.supportTypes and the project's villes plus a
	    // numero. For example, {"2", "0", "15"} selects supportTypes[2], villes[0] and numero
	    // "15"; an index out of range throws.
	    String numero = parameters[2];
	    SupportType type = db.supportTypes[Integer.parseInt(parameters[0])];
	    Ville ville = db.projet.getVilles()[Integer.parseInt(parameters[1])];
	    SupportLight[] supports = db.projet.getSupports();
	    // Every support of the project is scanned without stopping, so when several match on type
	    // id, ville id and numero, the last one wins.
	    for(SupportLight sup : supports){
		if(sup.getSupportType().id == type.id && sup.getVille().id == ville.id && sup.numero.equals(numero)){
		    support = Support.getByIdFromDb(sup.id);
		}
	    }
	    // No matching support: create a new one
	    support = (support == null) ? 
	    new Support(
		SQLiteHelper.getRandomId(), 
		numero, 
		type, 
		"", 
		null, 
		"", 
		"", 
		null, 
		null, 
		"", 
		ville, 
		0.0, 
		0.0, 
		false
	    ) : support;
	}

	// A support built above with a random id is only held in memory; nothing in this task saves
	// it. Any other parameter count leaves support null for the callback.
	publishProgress(1, 1);
	callback.setSupport(support);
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
	if(dialog == null){
	    return;
	}
	dialog.setMessage("Chargement des donn\u00e9es du supports...");
	dialog.setProgress(progress[0]);
	dialog.setMax(progress[1]);
    }

    @Override
    protected void onPostExecute(OnOfflineLoadSupport result) {
	if(dialog != null){
	    dialog.dismiss();
	    dialog = null;
	}
	
	if(result != null){
	    result.onComplete(result.getSupport());
	}
    }
}
