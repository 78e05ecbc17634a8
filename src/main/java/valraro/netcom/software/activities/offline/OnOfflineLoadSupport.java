package valraro.netcom.software.activities.offline;

import lib.database.Support;

/**
 * @details This call back method is used when the application is to find a support by its identifiant on the SQLite database
 */
public abstract class OnOfflineLoadSupport{

    /**
     * param are either : String[0] = supportId,
     * or : String[0] = support type index, String[1] = ville index, String[2] = support numero
     */
    private String[] parameters;
    /**
     * Set by the background task; null when the parameters have neither one nor three entries.
     */
    private Support support;


    public OnOfflineLoadSupport(String[] _parameters) {
	parameters = _parameters;
    }

    public void setSupport(Support _support){
	support = _support;
    }

    public Support getSupport(){
	return support;
    }

    public String[] getParameters(){
	return parameters;
    }

    /**
     * Called on the UI thread with the same value as getSupport(); it may be a new support that is
     * not saved yet.
     */
    public abstract void onComplete(Support support);
}
