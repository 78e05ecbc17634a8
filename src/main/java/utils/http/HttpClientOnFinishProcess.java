package utils.http;

import org.json.JSONObject;

/**
 * Called by HttpClientAsync with the server's answer when its status is not 0.
 */
public interface HttpClientOnFinishProcess
{
	void OnFinishProcess(JSONObject json);
}
