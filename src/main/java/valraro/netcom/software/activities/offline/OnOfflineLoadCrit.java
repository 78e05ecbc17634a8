package valraro.netcom.software.activities.offline;

import lib.database.Crit;

/**
 * @details This call back method is used when the application is to find a crit by its identifiant on the SQLite database
 */
public abstract class OnOfflineLoadCrit{

    /**
     * param is : String[0] = crit id
     */
    private String[] parameters;
    /**
     * Set by the background task; null unless the parameters hold exactly one id.
     */
    private Crit crit;


    public OnOfflineLoadCrit(String[] _parameters) {
	parameters = _parameters;
    }

    public void setCrit(Crit _crit){
	crit = _crit;
    }

    public Crit getCrit(){
	return crit;
    }

    public String[] getParameters(){
	return parameters;
    }

    /**
     * Called on the UI thread with the same value as getCrit().
     */
    public abstract void onComplete(Crit crit);
}
