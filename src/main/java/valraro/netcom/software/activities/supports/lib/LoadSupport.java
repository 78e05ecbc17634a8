package valraro.netcom.software.activities.supports.lib;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.activities.offline.AsyncOfflineLoadSupport;
import valraro.netcom.software.activities.offline.OnOfflineLoadSupport;

import lib.database.Database;
import lib.database.Support;
import lib.database.SupportLight;

import org.json.JSONObject;

import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

/**
 * Loads the full support and reports it through onComplete or onError. A status other than 1 or 2,
 * or an exception while reading the reply, calls neither.
 */
public abstract class LoadSupport {
	
	/**
	 * 
	 * Charge le support complet, depuis la base locale en mode hors connexion, sinon depuis le serveur
	 * 
	 * @param support - Le support alléger dont on veut le support complet
	 * 
	 */
	public LoadSupport(final ControllerActivity controller, SupportLight support) {
		final Database database = Database.getInstance();

		// The local database is used only when a project is loaded and marked offline. Otherwise
		// the server is asked, even with no project.
		if (database.projet != null && database.projet.isOffline) {
			
			new AsyncOfflineLoadSupport(controller).execute(new OnOfflineLoadSupport(new String[] { String.valueOf(support.id) }) {

				@Override
				public void onComplete(Support support) {

					// An id of -1 is treated the same as a missing support.
					if (support == null || support.id == -1) {
						controller.createErrorDialog("Erreur", "Impossible de trouver le support.");
						LoadSupport.this.onError();
						return;
					}
					
					LoadSupport.this.onComplete(support);
				}
			});
			
			
		} else {
			JSONObject jsonObjectParams = new JSONObject();
			
			try {
				
				// The project id is sent only when a project is loaded. The support id is always
				// sent.
				if (database.projet != null)
					jsonObjectParams.put("projet", database.projet.id);
				
				jsonObjectParams.put("support", support.id);
				
				//Envoie de la requête avec les paramètres à la class de connexion avec le serveur abstract
				new HttpClientAsync(controller).execute(new HttpClientAsyncParam(database, HttpUrl.getSupport(), jsonObjectParams, new HttpClientOnFinishProcess() {

					@Override
					public void OnFinishProcess(JSONObject jsonObjectResult) {
						
						try {
							
							//Encore une fois, il faut gérer la déconnexion si elle est trop vieille
							if (jsonObjectResult.getInt("auth_error") == 1) {
								// For an expired session, the page goes back in history before
								// onError runs.
								controller.expireDialog();
								controller.historyBack();
								LoadSupport.this.onError();
								return;
							}

							if (jsonObjectResult.getInt("auth_error") == 2) {
								controller.alreadyConnectedDialog();
								LoadSupport.this.onError();
								return;
							}

							if (jsonObjectResult.getInt("status") == 1) {
								LoadSupport.this.onComplete(new Support(jsonObjectResult.getJSONObject("support")));
								
							} else if (jsonObjectResult.getInt("status") == 2) {
								//On affiche un message d'erreur
								controller.createErrorDialog("Erreur", "Impossible de trouver le support.");
								LoadSupport.this.onError();
							}
							
						} catch (Exception e) {
							// The exception is logged and swallowed, and neither callback runs.
							ControllerActivity.createLogFile("LoadSupport", e);
							e.printStackTrace();
						}
					}
				}));


			} catch (Exception e) {
				ControllerActivity.createLogFile("LoadSupport", e);
				e.printStackTrace();
			}
		}
	}
	
	public abstract void onComplete(Support support);
	
	public abstract void onError();
}
