package lib.database.utils;

import org.json.JSONObject;

/**
 * A record that owns photos: builds the body of one file-upload request for the given field and
 * base64 photo. The third argument is the base64 drawing where the record has one (Support), and
 * is ignored elsewhere.
 */
public interface IPhotosToJson {

    JSONObject toJsonPhoto(String field, String photo, String draw);
}
