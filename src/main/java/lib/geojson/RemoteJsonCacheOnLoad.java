package lib.geojson;

import org.json.JSONObject;

/**
 * Callback of RemoteJsonCacheAsync, run on the UI thread with the loaded document.
 */
public abstract class RemoteJsonCacheOnLoad {

    /** json is null when the document could be neither read from the cache nor downloaded. */
    public abstract void onLoad(JSONObject json);
}
