/*
 * Drives the support form's photo slots end to end under Robolectric. A test opens a support, then
 * feeds an image through a fake camera or gallery, or downloads or draws on a stored photo, and
 * finally synchronises and checks what reached the stub server. takePhoto and pickPhoto answer the
 * intent the app started with a bitmap made by image(), and shown() reads back the bitmaps a
 * slot's layout displays. Uploads are read from StubServer's file-upload requests, decoded from
 * Base64 and judged by their centre pixel. The FileProvider cache is cleared around each test, and
 * the Gallery provider must be registered before pickPhoto is used.
 */
package valraro.netcom.software;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.form.CanvasView;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valraro.netcom.software.ChambreFormTest.find;
import static valraro.netcom.software.ChambreFormTest.row;

/**
 * Photo slots of the support form: camera, gallery, download, delete, and drawing on a poteau
 * photo. Robolectric stands in for the camera and gallery apps: the test answers the intent the
 * app started with an image it made.
 */
public class PhotoTest extends AppTestBase {

    /** The gallery's content provider: the picked image's file in the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by pickPhoto just before each pick. It is static, so every Gallery instance returns
         * the file of the latest pick.
         */
        static String path;
        public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection and selection: any query yields a one-row cursor whose only
         * column, DATA, holds path. The id at the end of the picked content URI therefore does not
         * matter.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * Runs both before and after each test, so neither an earlier test's roots nor this test's own
     * roots carry over into the next test.
     */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        forgetFileProviderCache();
    }

    static void forgetFileProviderCache() throws Exception {
        // FileProvider keeps the folders of the first test in a static cache, and each test has
        // its own (the camera would be refused a file of the later tests' folders): cleared
        // before and after each test that takes a photo
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field of FileProvider, so it is opened by reflection.
        // getDeclaredField throws NoSuchFieldException if the library has no such field, which
        // fails the setup.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The order matters: log in, open the shared project, tap the support by its number, wait for
     * the support form, then wait for the server calls that load it.
     */
    void openSupport(String numero) {
        login();
        openProject(ChambreFormTest.PROJET);
        tap(numero);
        waitForPage("supports.form.SupportForm");
        waitForServer();
    }

    /**
     * A flat colour lets the image survive JPEG compression well enough for the centre-pixel
     * checks in blue().
     */
    static Bitmap image(int width, int height, int color) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        return image;
    }

    /// L'appareil photo : écrit l'image dans le fichier que l'application lui a confié
    static void takePhoto(AppTestBase test, View slot, Bitmap photo) throws Exception {
        // Static and handed the test, so other test classes can take photos with it. The fake
        // camera component is registered with an IMAGE_CAPTURE filter in the default category, so
        // the package manager has an activity that answers the capture intent.
        ControllerActivity activity = test.activity;
        ComponentName camera = new ComponentName("camera.app", "camera.app.Camera");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // The slot click opens the choice dialog, and idle lets that dialog show before its camera
        // entry is tapped.
        slot.performClick();
        test.idle();
        test.tap("Lancer l'appareil photos");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // This is the output URI the app put on the intent. The JPEG is written through the
        // content resolver to that URI at quality 90, and the result intent stays empty, so the
        // image reaches the app only through this file.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        test.idle();
    }

    /// La galerie : l'image choisie est un fichier que le test a écrit
    void pickPhoto(View slot, Bitmap photo) throws Exception {
        // Named after the slot id, so two picks in one test write two files, as happens for
        // chambre_photos_2 and chambre_photos_1 below.
        File file = new File(activity.getCacheDir(), "galerie-" + slot.getId() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = file.getAbsolutePath();
        slot.performClick();
        idle();
        tap("Parcourir la gallerie");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery entry must start an ACTION_PICK intent. The result's data URI is answered by
        // Gallery under the media authority, whatever id it ends with.
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
    }

    /// Les images affichées dans un emplacement photo
    List<Bitmap> shown(int slot) {
        return shown((ViewGroup) view(slot));
    }

    /**
     * Every child of the slot layout must be an ImageView holding a BitmapDrawable, or the casts
     * fail. An empty slot gives an empty list.
     */
    List<Bitmap> shown(ViewGroup layout) {
        List<Bitmap> images = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++)
            images.add(((BitmapDrawable) ((ImageView) layout.getChildAt(i)).getDrawable()).getBitmap());
        return images;
    }

    /**
     * Synchronises from the action bar, waits for the success dialog, then waits for any requests
     * still pending, so the stub server's records are complete before anything is asserted.
     */
    void save() {
        menu(R.id.actionbar_synchroniser);
        waitFor("the success dialog", () -> dialogText().contains("La synchronisation a été effectuée avec succès."));
        waitForServer();
    }

    /**
     * Keeps the file-upload requests whose field equals the given name, in StubServer's order. An
     * empty list means nothing was sent for that field.
     */
    List<JSONObject> uploads(String field) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject upload : StubServer.requests("file-upload"))
            if (upload.optString("field").equals(field))
                found.add(upload);
        return found;
    }

    static Bitmap decode(String base64) {
        // Decodes Base64, then the image bytes. A string that is not an image decodes to null.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    static boolean blue(Bitmap image) {
        // Judges the centre pixel only, with margins for JPEG loss. For a 64x48 image it reads
        // pixel (32, 24) and needs blue above 200, with red and green below 50.
        int center = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        return Color.blue(center) > 200 && Color.red(center) < 50 && Color.green(center) < 50;
    }

    /// L'emplacement photo de l'onglet ouvert (celui d'un masque n'a pas d'id)
    static ViewGroup slot(View view) {
        // Searches depth first over visible views only, so the slots of hidden tabs are skipped.
        // The first NewRelativeLayout with a click listener wins, and null comes back when none is
        // found.
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof lib.form.NewRelativeLayout && view.hasOnClickListeners())
            return (ViewGroup) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewGroup found = slot(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void cameraPhotoShowsInItsSlotAndIsUploadedAtSave() throws Exception {
        openSupport("69266-101");
        takePhoto(this, view(R.id.chambre_implantation), image(64, 48, Color.BLUE));

        List<Bitmap> shown = shown(R.id.chambre_implantation);
        assertEquals(1, shown.size());
        assertTrue(blue(shown.get(0)));
        // the full-size copy kept for the survey, under the project and the support
        lib.database.Database db = lib.database.Database.getInstance();
        assertTrue(new File(ControllerActivity.getStorageDirectory() + utils.Function.slugify(db.projet.Nom)
                + "/supports/" + db.support.getNom() + "/chambre_implantation.jpg").exists());

        // the photo of masque B (position 3 in the chambre, id 2)
        tap("Masque B");
        // The masque's slot has no id, so it is found as the first clickable slot in the window's
        // visible views.
        ViewGroup masque = slot(activity.getWindow().getDecorView());
        takePhoto(this, masque, image(64, 48, Color.BLUE));
        assertEquals(1, shown(masque).size());

        save();
        // Exactly two uploads are expected: the chambre photo and the masque photo, each sent
        // once.
        assertEquals(2, StubServer.requests("file-upload").size());
        JSONObject sent = uploads("chambre_photo_implantation").get(0);
        assertEquals("Support", sent.getString("class"));
        // id is the support's id. The server row then names the file, and the server stores the
        // same Base64 under support/1/chambre_implantation.jpg.
        assertEquals(1, sent.getInt("id"));
        assertTrue(blue(decode(sent.getString("photo"))));
        assertEquals("chambre_implantation.jpg", row("supports", "id", 1).getString("chambre_photo_implantation"));
        assertEquals(sent.getString("photo"),
                StubServer.data().getJSONObject("fichiers").getJSONObject("support/1/chambre_implantation.jpg").getString("file"));
        sent = uploads("photo").get(0);
        // The masque photo is sent with class Masque and the masque's id, and the server stores it
        // under masque/2/vue.jpg.
        assertEquals("Masque", sent.getString("class"));
        assertEquals(2, sent.getInt("id"));
        assertTrue(StubServer.data().getJSONObject("fichiers").has("masque/2/vue.jpg"));
    }

    @Test
    public void galleryPhotoIsUploadedAndADeletedOneIsNot() throws Exception {
        // Registers Gallery under the media authority used by the result URI in pickPhoto. This
        // must come before any pick.
        Robolectric.setupContentProvider(Gallery.class, "media");
        openSupport("69266-102");
        pickPhoto(view(R.id.chambre_photos_2), image(80, 60, Color.GREEN));
        pickPhoto(view(R.id.chambre_photos_1), image(80, 60, Color.RED));
        assertEquals(1, shown(R.id.chambre_photos_2).size());
        assertEquals(1, shown(R.id.chambre_photos_1).size());

        // Deleting empties the slot, and the dialog of an empty slot no longer offers deletion.
        click(R.id.chambre_photos_1);
        tap("Supprimer la photo");
        assertEquals(0, shown(R.id.chambre_photos_1).size());
        click(R.id.chambre_photos_1);
        assertFalse(dialogText().contains("Supprimer la photo"));
        tap("Quelle opération voulez vous effectuer?");

        save();
        // Only the green photo of chambre_photos_2 is sent. The deleted red one is not, and its
        // column stays empty on the server row.
        assertEquals(1, StubServer.requests("file-upload").size());
        JSONObject sent = uploads("chambre_photo_2").get(0);
        assertEquals(2, sent.getInt("id"));
        Bitmap uploaded = decode(sent.getString("photo"));
        int center = uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2);
        assertTrue(Color.green(center) > 200 && Color.red(center) < 50);
        assertEquals("photo_complementaire_2.jpg", row("supports", "id", 2).getString("chambre_photo_2"));
        assertNull(row("supports", "id", 2).optString("chambre_photo_1", null));
    }

    @Test
    public void downloadShowsTheStoredPhoto() throws Exception {
        openSupport("69266-101");
        // Support 69266-101 shows no chambre_dessus photo at first, and its chambre_implantation
        // dialog offers no download.
        assertEquals(0, shown(R.id.chambre_dessus).size());
        click(R.id.chambre_implantation);
        assertFalse(dialogText().contains("Télécharger la photo"));
        tap("Quelle opération voulez vous effectuer?");

        click(R.id.chambre_dessus);
        tap("Télécharger la photo");
        waitForServer();
        // The download URL is "/upload/", then the app_url string, then
        // /support/1/chambre_dessus.jpg.
        assertEquals("/upload/" + activity.getString(R.string.app_url) + "/support/1/chambre_dessus.jpg",
                StubServer.requests("file-download").get(0).getString("url"));
        List<Bitmap> shown = shown(R.id.chambre_dessus);
        assertEquals(1, shown.size());
        Bitmap stored = decode(StubServer.data().getJSONObject("fichiers").getJSONObject("support/1/chambre_dessus.jpg").getString("file"));
        // The shown bitmap has the same size as the stored file, which shows it is the downloaded
        // image.
        assertEquals(stored.getWidth(), shown.get(0).getWidth());
        assertEquals(stored.getHeight(), shown.get(0).getHeight());
        // downloaded, not changed: nothing to send back
        menu(R.id.actionbar_synchroniser);
        waitForServer();
        assertTrue(StubServer.requests("file-upload").isEmpty());
    }

    void drag(View view, float x1, float y1, float x2, float y2) {
        // Sends down, one move at the midpoint, then up, 10 ms apart with a shared down time. For
        // example, drag(canvas, 40, 200, 280, 200) moves through (160, 200).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    View tool(View root, String name) {
        ArrayList<View> found = new ArrayList<>();
        // Tools are found by content description and the first match is used. If no tool matches,
        // get(0) throws IndexOutOfBoundsException.
        root.findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void drawOnAPoteauPhoto() throws Exception {
        openSupport("69266-201");
        click(R.id.poteau_photos_1);
        tap("Télécharger la photo");
        waitForServer();
        // the photo, and the drawing stored with it
        assertEquals(2, shown(R.id.poteau_photos_1).size());

        click(R.id.poteau_photos_1);
        tap("Dessiner sur la photo");
        // The draw dialog is the last of the showing dialogs.
        View dialog = showingDialogs().get(showingDialogs().size() - 1).getWindow().getDecorView();
        CanvasView canvas = find(dialog, CanvasView.class);
        ViewGroup frame = (ViewGroup) canvas.getParent();
        // The stored drawing is the view placed just before the canvas in its frame.
        ImageView storedDrawing = (ImageView) frame.getChildAt(frame.indexOfChild(canvas) - 1);
        assertTrue(((BitmapDrawable) storedDrawing.getDrawable()).getBitmap() != null);
        // Coordinates are given on a 320-wide scale. With a 640-pixel canvas bitmap, px is 2 and
        // (40, 200) becomes (80, 400).
        float px = canvas.getBitmap().getWidth() / 320f;
        tool(dialog, "Flèche").performClick();
        drag(canvas, 40 * px, 200 * px, 280 * px, 200 * px);
        tool(dialog, "Rectangle").performClick();
        drag(canvas, 60 * px, 30 * px, 160 * px, 90 * px);
        tool(dialog, "Effacer").performClick();
        // Effacer also clears the stored drawing, leaving its ImageView without a bitmap.
        assertNull(((BitmapDrawable) storedDrawing.getDrawable()).getBitmap());
        tool(dialog, "Flèche").performClick();
        drag(canvas, 40 * px, 120 * px, 280 * px, 120 * px);
        tap("Valider");
        assertTrue(showingDialogs().isEmpty());
        assertEquals(2, shown(R.id.poteau_photos_1).size());

        save();
        // A single upload carries only the drawing: photo is the empty string, and draw is a
        // 320x240 image.
        assertEquals(1, StubServer.requests("file-upload").size());
        JSONObject sent = uploads("poteau_photo_1").get(0);
        assertEquals(4, sent.getInt("id"));
        assertEquals("", sent.getString("photo"));
        Bitmap drawing = decode(sent.getString("draw"));
        assertEquals(320, drawing.getWidth());
        assertEquals(240, drawing.getHeight());
        // kept on the server with the photo already there
        JSONObject stored = StubServer.data().getJSONObject("fichiers").getJSONObject("support/4/poteau_vue_ensemble.jpg");
        assertEquals(sent.getString("draw"), stored.getString("file_dessin"));
        assertFalse(stored.getString("file").isEmpty());
    }

    @Test
    public void drawOnTheCritMap() throws Exception {
        login();
        openProject(ChambreFormTest.PROJET);
        click(R.id.chambre_search_diplay_maps);
        waitForServer();
        // A one-element array lets the map callback lambda hand the map out, and waitFor spins
        // until it has done so.
        GoogleMap[] map = new GoogleMap[1];
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof SupportMapFragment)
                ((SupportMapFragment) fragment).getMapAsync(ready -> map[0] = ready);
        waitFor("the map", () -> map[0] != null);
        // Clicks the marker titled 2-0, which selects its crit before the edit button is pressed.
        for (Marker marker : map[0].getMarkers())
            if ("2-0".equals(marker.getTitle()))
                map[0].performMarkerClick(marker);
        idle();
        click(R.id.supports_search_map_crit_button_edit);
        waitForPage("crits.CritForm");
        waitForServer();

        View overlay = view(R.id.crit_draw_container);
        CanvasView canvas = find(overlay, CanvasView.class);
        tool(overlay, "Rectangle").performClick();
        drag(canvas, 40, 40, 300, 200);
        save();

        String sent = StubServer.requests("crit-sync").get(0).getJSONObject("crit").getString("draw");
        // Only the PNG's bounds are decoded. Its width must equal the canvas bitmap's width
        // converted by convertPx2Dp.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        byte[] png = Base64.decode(sent, Base64.DEFAULT);
        BitmapFactory.decodeByteArray(png, 0, png.length, bounds);
        assertEquals(utils.Function.convertPx2Dp(canvas.getBitmap().getWidth()), bounds.outWidth);
        assertEquals(sent, row("crits", "id", 1).getString("draw"));
    }
}
