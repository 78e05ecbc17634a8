package valraro.netcom.software.activities.crits.lib;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.activities.offline.AsyncOfflineLoadCrit;
import valraro.netcom.software.activities.offline.OnOfflineLoadCrit;

import lib.database.Crit;
import lib.database.CritLight;
import lib.database.Database;

import org.json.JSONObject;

import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

/**
 * Classe pour charger un Crit complet par rapport à un CritLight ou le charger depuis le request
 */
public abstract class LoadCrit {

  public abstract void onComplete(Crit crit);

  public abstract void onError();
  
  /**
   * Loading starts from the constructor. Online, neither callback runs when db.projet is null,
   * when status is not 1, or when an exception is caught while starting the request.
   */
  public LoadCrit(final ControllerActivity controller, final CritLight selectedCrit) {
    final Database db = Database.getInstance();
    // Offline projects read the crit from local storage by id and never reach the server.
    if (db.projet != null && db.projet.isOffline) {
      AsyncOfflineLoadCrit asyncOfflineLoadCrit = new AsyncOfflineLoadCrit(controller);
      
      asyncOfflineLoadCrit.execute(new OnOfflineLoadCrit(
        new String[]{String.valueOf(selectedCrit.id)}
      ) {
        
        @Override
        public void onComplete(Crit crit) {
          // An id of -1 counts as not found, like null.
          if (crit == null || crit.id == -1) {
            controller.createErrorDialog("Erreur",
              "Impossible de trouver le CRIT."
            );
            
            LoadCrit.this.onError();
          } else {
            LoadCrit.this.onComplete(crit);
          }
        }
          
      });
      return;
    }
    
    if (db.projet == null) {
      return;
    }
  
    JSONObject jParams = new JSONObject();
    
    try {
      jParams.put("projet", db.projet.id);
      jParams.put("crit", selectedCrit.id);
      
      HttpClientAsync httpClientAsync = new HttpClientAsync(controller);
      
      httpClientAsync.execute(
        new HttpClientAsyncParam(
          db,
          HttpUrl.getCrit(),
          jParams,
          new HttpClientOnFinishProcess() {
          @Override
          public void OnFinishProcess(JSONObject jObject) {
            try {
              // auth_error is checked before status; a missing key throws a JSONException, which
              // is logged and reported through onError.
              if (jObject.getInt("auth_error") == 1) {
                controller.expireDialog();
                // After expiry the screen goes back before onError runs.
                controller.historyBack();

                LoadCrit.this.onError();
              } else if (jObject.getInt("auth_error") == 2) {
                controller.alreadyConnectedDialog();

                LoadCrit.this.onError();
              } else if (jObject.getInt("status") == 1) {
                LoadCrit.this.onComplete(new Crit(jObject.getJSONObject("crit")));
              }
            } catch(Exception e){
              ControllerActivity.createLogFile("LoadCrit", e);
              LoadCrit.this.onError();

  						e.printStackTrace();
            }
          }
        })
      );
    } catch (Exception e) {
      ControllerActivity.createLogFile("LoadCrit", e);

      e.printStackTrace();
    }
  }
}
