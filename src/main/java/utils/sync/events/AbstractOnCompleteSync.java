package utils.sync.events;

/**
 * Callback of a synchronisation step (support or crit sync, picture upload): onSuccess when the
 * step went through, onError otherwise. Both run on the UI thread.
 */
public abstract class AbstractOnCompleteSync {

    public abstract void onSuccess();

    public abstract void onError();
}
