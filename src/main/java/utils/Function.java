package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import valraro.netcom.software.ControllerActivity;

import java.io.File;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by every page: sizes in design dp (the screens are drawn for a width of
 * 1280 dp), dates, angles, file names and bitmaps.
 */
public class Function {

    // Set by ControllerActivity.onCreate from the screen metrics
    public static float Density = 1f;
    public static float CoeffSize = 1f;
    public static float FinalDensity = 1f;

    /// Taille en dp de la maquette (1280 dp de large) vers des pixels de l'écran
    public static int convertDp2Px(int dp) {
        return Math.round(dp * FinalDensity);
    }

    /// Pixels de l'écran vers des dp de la maquette
    public static int convertPx2Dp(int px) {
        return Math.round(px / FinalDensity);
    }

    /// Date du jour, pour nommer les fichiers (ex: 2016-05-31)
    public static String getAmericanDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE).format(new Date());
    }

    /// Date et heure courantes au format de la base (ex: 2016-05-31 14:02:37)
    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE).format(new Date());
    }

    /**
     * Identifies this device to the server. The ANDROID_ID is used when there is one; otherwise a
     * random id is made once and kept in the preferences, so it stays the same between runs.
     */
    public static String getUniqClientId(ControllerActivity Controller) {
        String id = Settings.Secure.getString(Controller.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0)
            return id;
        android.content.SharedPreferences preferences = Controller.getSharedPreferences("client", Context.MODE_PRIVATE);
        id = preferences.getString("client_uniq_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("client_uniq_id", id).apply();
        }
        return id;
    }

    /// Ramène un angle en degrés dans [0, 360[
    public static int degres0to360(int angle) {
        angle = angle % 360;
        return angle < 0 ? angle + 360 : angle;
    }

    /// Degrés vers grades (90° = 100 gr)
    public static int degToGrad(int deg) {
        return Math.round(deg * 400f / 360f);
    }

    /// Grades vers degrés (100 gr = 90°)
    public static int gradToDeg(int grad) {
        return Math.round(grad * 360f / 400f);
    }

    /// Nombre saisi dans un champ ; vide ou illisible (un point seul) vaut 0
    public static double parseOrZero(CharSequence text) {
        try {
            return text.length() > 0 ? Double.parseDouble(text.toString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /// Texte sans accents ni caractères spéciaux, utilisable comme nom de fichier
    public static String slugify(String text) {
        if (text == null)
            return "";
        String slug = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        slug = slug.toLowerCase(Locale.FRANCE).replaceAll("[^a-z0-9]+", "-");
        return slug.replaceAll("^-+|-+$", "");
    }

    /// Bitmap d'un fichier image
    public static Bitmap getBitmapWithString(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes an image file, scaled down by a power of two so that it is not much larger than
     * maxWidth x maxHeight. Returns null when the file can't be read as an image.
     */
    public static Bitmap decodeFile(File file, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            return null;
        int scale = 1;
        while (bounds.outWidth / (scale * 2) >= maxWidth || bounds.outHeight / (scale * 2) >= maxHeight)
            scale *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /// Dessine une ressource (vecteur ou image) dans un Bitmap, pour les marqueurs de carte
    public static Bitmap getBitmapFromVectorRessource(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable == null)
            return null;
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
