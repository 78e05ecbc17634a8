/*
 * Fetches a JSON object from a URL once and keeps it as a file on device storage, so later calls
 * read the file instead of the network. getJson tries loadJson first, and only when that yields
 * null does it call HttpClient and then saveJson. Both disk methods build the same path from the
 * storage directory, a "json/" folder and a file name derived only from the URL, so the URL is the
 * cache key.
 */
package lib.geojson;

import valraro.netcom.software.ControllerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClient;

public class RemoteJsonCache {
    private String URL = null;

    public RemoteJsonCache(String URL) {
        this.URL = URL;
    }

    public JSONObject getJson() {
        JSONObject infos = loadJson();
        if (infos == null) {
            infos = HttpClient.call(URL);
            // A downloaded object is returned only if it was also written to disk; when the save
            // fails, the caller gets null even though the download succeeded.
            if (infos != null && !saveJson(infos)) {
                infos = null;
            }
        }
        return infos;
    }

    private String getSavePath() {
        return ControllerActivity.getStorageDirectory() + "json/";
    }

    private String getFilename() {
        return Function.slugify(URL) + ".json";
    }

    private JSONObject loadJson() {
        String dirSavePath = getSavePath();
        File dirPointer = new File(dirSavePath);
        if (!dirPointer.exists() && !dirPointer.mkdirs()) {
            return null;
        }

        String filename = getFilename();
        try {
            File filePointer = new File(dirSavePath, filename);
            // A missing cache file is created empty here. Parsing that empty content throws
            // JSONException, which is caught below, so the first call returns null and getJson
            // falls through to the network.
            if (!filePointer.exists() && !filePointer.createNewFile()) {
                return null;
            }

            FileInputStream fis = new FileInputStream(filePointer);
            ByteArrayOutputStream content = new ByteArrayOutputStream();

            int bufLen = 1024;
            int read;
            byte[] buf = new byte[bufLen];
            try {
                while ((read = fis.read(buf)) != -1) {
                    content.write(buf, 0, read);
                }
            } finally {
                fis.close();
            }
            // The bytes are decoded with the platform default charset, the same one getBytes uses
            // when saveJson writes them.
            return new JSONObject(content.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private boolean saveJson(JSONObject infos) {
        String dirSavePath = getSavePath();
        File dirPointer = new File(dirSavePath);
        if (!dirPointer.exists() && !dirPointer.mkdirs()) {
            return false;
        }

        String filename = getFilename();
        try {
            File filePointer = new File(dirSavePath, filename);
            if (!filePointer.exists() && !filePointer.createNewFile()) {
                return false;
            }

            // Opening without append truncates the file, so each save replaces the previous cached
            // content.
            FileOutputStream fos = new FileOutputStream(filePointer);
            try {
                fos.write(infos.toString().getBytes());
            } finally {
                fos.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }
}
