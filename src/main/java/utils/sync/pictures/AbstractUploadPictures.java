package utils.sync.pictures;

import android.os.AsyncTask;

import valraro.netcom.software.ControllerActivity;

import lib.database.Database;
import lib.database.utils.IPhotosToJson;

import org.json.JSONObject;

import utils.http.HttpClient;
import utils.http.HttpClientParam;
import utils.http.HttpUrl;
import utils.sync.events.AbstractOnCompleteSync;

/**
 * Sends the photos of a record to file-upload, one request per photo. The subclass maps the
 * server ids onto its record (refreshId) and lists the photos (start). start(callback) uploads
 * off the UI thread and reports on the UI thread; start() uploads in the calling thread.
 */
public abstract class AbstractUploadPictures {

    protected ControllerActivity Controller;
    protected Database Database;
    // Set while start() runs, so that upload works in the calling thread.
    private boolean Synchrone = false;

    public AbstractUploadPictures(ControllerActivity Controller, Database Database) {
        this.Controller = Controller;
        this.Database = Database;
    }

    /**
     * Applies the ids handed out by the sync ({"Support":[{"old","new"}],...}) to the record, so
     * that the photos are sent under the server ids.
     */
    public abstract AbstractUploadPictures refreshId(JSONObject ids);

    /**
     * Lists the record's photos and calls upload with them.
     */
    public abstract AbstractUploadPictures start(AbstractOnCompleteSync onComplete);

    /**
     * Uploads in the calling thread, with no callback. Must not run on the UI thread (the offline
     * export calls it from doInBackground).
     */
    public AbstractUploadPictures start() {
        Synchrone = true;
        try {
            start(null);
        } finally {
            Synchrone = false;
        }
        return this;
    }

    /**
     * Sends owners[i].toJsonPhoto(fields[i], photos[i], draws[i]) for each i from "from" on.
     * Null owners are skipped, and so are slots with neither a photo nor a drawing. Then calls
     * onComplete.onSuccess(), or onError() if a request failed, when onComplete is not null.
     */
    protected AbstractUploadPictures upload(final AbstractOnCompleteSync onComplete, final IPhotosToJson[] owners,
            final String[] fields, final String[] photos, final String[] draws, final int from) {
        if (Synchrone) {
            boolean ok = send(owners, fields, photos, draws, from);
            if (onComplete != null) {
                if (ok) onComplete.onSuccess();
                else onComplete.onError();
            }
            return this;
        }

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return send(owners, fields, photos, draws, from);
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (onComplete == null) return;
                if (ok) onComplete.onSuccess();
                else onComplete.onError();
            }
        }.execute();
        return this;
    }

    /**
     * Blocking loop over the slots. Returns false when one request got no answer or a status 0;
     * the other photos are still sent.
     */
    private boolean send(IPhotosToJson[] owners, String[] fields, String[] photos, String[] draws, int from) {
        boolean ok = true;
        for (int i = from; i < owners.length; i++) {
            if (owners[i] == null) continue;
            String photo = photos[i];
            String draw = draws[i];
            // Nothing new in this slot: getBase64 gives "" for an unchanged photo.
            if ((photo == null || photo.equals("")) && (draw == null || draw.equals(""))) continue;

            JSONObject json = owners[i].toJsonPhoto(fields[i], photo, draw);
            JSONObject result = HttpClient.call(Controller, new HttpClientParam(Database, HttpUrl.fileUpload(), json));
            if (result == null || result.optInt("status", 0) == 0) {
                ok = false;
            }
        }
        return ok;
    }
}
