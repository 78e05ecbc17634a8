/*
 * Builds a full-screen dialog for copying alveoles from another support's masque into the masque
 * being edited in MasqueForm. The constructor fetches a default support and masque, from the local
 * database when the project is offline and from the server otherwise, then calls getSupport to
 * fill the support spinner. Picking a support runs getMasque, then displayMasqueSpinner. Picking a
 * masque runs refreshTableau, then displayTableau, which lists each alveole with its tubes,
 * cables, operators and occupation and adds one checkbox per alveole. The "Récupérer" button calls
 * Recuperation, which appends the checked alveoles to the edited masque. The steps share the
 * supports, masques, selected-position and checkbox fields, and show must run before dismiss
 * because it creates Dialog.
 */
package lib.recuperation;

import android.app.Dialog;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import java.util.ArrayList;
import java.util.Arrays;

import lib.database.Alveole;
import lib.database.CableAlveole;
import lib.database.CableTube;
import lib.database.Database;
import lib.database.Masque;
import lib.database.Operateur;
import lib.database.Reservation;
import lib.database.SupportLight;
import lib.database.Tube;
import lib.database.sqlite.SQLiteHelper;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.masque.AlveoleGraphique;
import lib.masque.MasqueForm;
import lib.masque.MasqueGraphique;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

/**
 * Holds the selection state and the views of one recovery dialog, all bound to the MasqueForm
 * passed to the constructor; its Controller activity is the context for every view built here.
 */
public class RecuperationForm {
    /* Tableau */
    public  LinearLayout                         Form;
    /**
     * Vertical container that displayTableau rebuilds from scratch; getSupport and getMasque empty
     * it so no table from an earlier choice stays on screen.
     */
    public  LinearLayout                         Tableau;
    /* Spinner */
    public  NewSpinner                           SpinnerSupport;
    /**
     * The masque spinner's adapter is replaced in getSupport, getMasque and displayMasqueSpinner,
     * so a stale masque list never stays visible after the support changes.
     */
    public  NewSpinner                           SpinnerMasque;
    /**
     * Layout built by getSupport: index 0 is the "Les plus proches" header, then up to 8 nearest
     * supports, then the "Liste complète" separator, then every support in project order. Both
     * labels have id -1.
     */
    public  SupportDistance[]                    supports;
    /**
     * Index 0 is always an empty masque with id -1, so the spinner opens on an entry its listener
     * ignores; real masques start at index 1.
     */
    public  Masque[]                             masques;
    /**
     * Holds a support id, not a spinner position; getSupport searches supports for it. It stays 0
     * when no default could be read.
     */
    public  int                                  defaultSupport             = 0;
    /**
     * Masque id matched against masques by displayMasqueSpinner; when nothing matches, the spinner
     * stays on the empty entry.
     */
    public  int                                  defaultMasque              = 0;
    
    /**
     * Index into supports, captured when a support is picked; Recuperation reads it back to get
     * the source support for the length computation.
     */
    public  int                                  SupportSelectedPosition    = 0;
    /**
     * Index into masques, captured in refreshTableau; SyncJsonAlveole, displayTableau and
     * Recuperation all read it to find the source masque.
     */
    public  int                                  MasqueSelectedPosition     = 0;
    
    /**
     * One checkbox per alveole of the selected masque, in the same order as getAlveoles(), so
     * index j of this array and of the alveole array refer to the same alveole.
     */
    public  NewCheckBox[]                        CheckAlveole;
    /**
     * Created here by inflation so it is never null. displayTableau replaces it with a new
     * checkbox only when some alveole is linked to more than one masque.
     */
    public  NewCheckBox                          CheckSupprLiaison;
    /**
     * When checked, Recuperation skips alveoles that have more than one linked alveole.
     * displayTableau sets it to checked each time it rebuilds the table.
     */
    public  NewCheckBox                          CheckSansLiaison;
    
    
    /**
     * The state the next "Tout Sélectionner" press applies to every checkbox. It flips after each
     * press and is set back to true by refreshTableau.
     */
    public  boolean                              CheckAll                   = true;
    /**
     * Assigned only in show, so dismiss relies on show having been called first.
     */
    public  Dialog                               Dialog;
    /**
     * Owner form. Through it the code reaches the Controller activity, the index of the masque
     * being edited (Position), the graphic view and the size spinners.
     */
    public  MasqueForm                           MasqueForm;
    
    /**
     * Builds the Form row with its two empty spinners and their listeners, then asks for the
     * default support and masque. getSupport runs only once that answer arrives, so the support
     * list fills asynchronously when the project is online.
     */
    public RecuperationForm(MasqueForm masqueForm) {
        Database    database        = Database.getInstance();
        // Thirty dp converted to pixels, used on three sides of Form and on all four sides of
        // Tableau.
        int         padding         = (int)  Function.convertDp2Px(30);
        
        MasqueForm  = masqueForm;
        
        MasqueForm.Support.Controller.clearFocus();
        
        Form = new LinearLayout(MasqueForm.Support.Controller);
        Form.setPadding(padding, padding, padding, 0);
        
        Tableau = new LinearLayout(MasqueForm.Support.Controller);
        Tableau.setOrientation(LinearLayout.VERTICAL);
        Tableau.setPadding(padding, padding, padding, padding);
        
        LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placeholder checkboxes inflated up front so displayTableau and Recuperation can call
        // setChecked and isChecked even when the liaison choice row is never built.
        CheckSupprLiaison = (NewCheckBox)  MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
        CheckSansLiaison  = (NewCheckBox)  MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
        
        Form.removeAllViewsInLayout();
        Form.setGravity(Gravity.CENTER_VERTICAL);
        
        // Each spinner follows its label in the same horizontal row, and show wraps that row in a
        // HorizontalScrollView.
        Form.addView(StyleTextView   ("Support :"), LayoutParams);
        {
            SpinnerSupport = (NewSpinner) MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
            
            // An empty adapter lets the spinner be shown and given a listener before the support
            // list has been loaded.
            SupportLight[] supportZero = new SupportLight[] {};
            ArrayAdapter adapter       = new ArrayAdapter(MasqueForm.Support.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, supportZero);
            
            SpinnerSupport.setAdapter(adapter);
            
            Form.addView(SpinnerSupport);
        }
        
        Form.addView(StyleTextView   ("Masque :"), LayoutParams);
        {
            SpinnerMasque = (NewSpinner) MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
            
            Masque[] masqueZero  = new Masque[] {};
            ArrayAdapter adapter       = new ArrayAdapter(MasqueForm.Support.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, masqueZero);
            
            SpinnerMasque.setAdapter(adapter);
            
            Form.addView(SpinnerMasque);
        }
        
        
        // Position 0 is the "Les plus proches" header, so it loads nothing. The separator row,
        // which also has id -1, is not filtered out here. Any other position loads that support's
        // masques. setSelection in getSupport also ends up here.
        SpinnerSupport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if (position == 0) { return; }
                
                getMasque();
            }
    
            public void onNothingSelected(AdapterView<?> parent) {
                ;
            }
        });
        
        // Position 0 is the empty masque placeholder. Every other position leads to
        // refreshTableau, which loads or reuses that masque's alveoles.
        SpinnerMasque.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if (position == 0) { return; }
                
                refreshTableau();
            }
    
            public void onNothingSelected(AdapterView<?> parent) {
                ;
            }
        });
        
        
        // Offline: the last edited masque stored on the device gives both defaults. With no such
        // masque, both stay 0 and getSupport falls back to position 0.
        if (database.projet != null && database.projet.isOffline) {
            Masque masque = Masque.getLastEditFromDb();
            if (masque != null) {
                defaultSupport = masque.getSupport().id;
                defaultMasque  = masque.id;
            }
            getSupport();
        }
        else {
            // Online: posts the current support's id to the last-update endpoint. The reply's
            // "support" and "masque" integers become the defaults.
            JSONObject param        = new JSONObject();
            try {
                param.put("support", database.support.id);
                
                HttpClientAsyncParam request = new HttpClientAsyncParam(database, HttpUrl.masqueLastUpdate(), param, new HttpClientOnFinishProcess() {
                    public void OnFinishProcess(JSONObject result) {
                        try {
                            // An auth_error of "1" opens the session-expired dialog and "2" opens
                            // the already-connected dialog. Both return before getSupport, so the
                            // spinners stay empty.
                            if (result.get("auth_error").toString().equalsIgnoreCase("1")) {
                                MasqueForm.Support.Controller.expireDialog();
                                return;
                            }
                            else if  (result.get("auth_error").toString().equalsIgnoreCase("2"))  { MasqueForm.Support.Controller.alreadyConnectedDialog(); return; }
                            
                            defaultSupport = result.getInt("support");
                            defaultMasque  = result.getInt("masque");
                        } catch (Exception e) { ControllerActivity.createLogFile("RecuperationForm",  e);  e.printStackTrace(); }
                        // Outside the try, so a reply that fails to parse still fills the support
                        // list, using whatever defaults were set before the failure.
                        getSupport();
                    }
                });
                // The request runs asynchronously; the constructor returns before defaultSupport
                // or defaultMasque are known.
                new HttpClientAsync(MasqueForm.Support.Controller).execute(request);
            } catch (Exception e) { ControllerActivity.createLogFile("RecuperationForm",  e);  e.printStackTrace(); }
        }
    
    }
    
    /**
     * Resets both selections and rebuilds the supports array from the project's supports that can
     * contain a masque. It then preselects the default support, which leads to getMasque through
     * the spinner listener.
     */
    public void getSupport() {
        MasqueForm.Support.Controller.clearFocus();
        
        Database    database = Database.getInstance();
    
        // Clearing positions, arrays, the masque spinner and the table keeps any table that is
        // displayed in step with the support list about to be built.
        SupportSelectedPosition = 0;
        MasqueSelectedPosition  = 0;
    
        supports               = new SupportDistance[] {};
        masques                = new Masque[] {};
    
        SpinnerMasque.setAdapter(new ArrayAdapter(MasqueForm.Support.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, masques));
        Tableau.removeAllViewsInLayout();
    
        ArrayList<SupportDistance> supportsList = new ArrayList<>();
    
        // Distance to the current support is computed for every project support, but only supports
        // whose canContainMasque is true are kept.
        for (SupportLight support : database.projet.supports) {
            double distance = support.getDistance(database.support);
            if (support.canContainMasque()) {
                SupportDistance supportDistance = new SupportDistance(support, distance);
                supportsList.add(supportDistance);
            }
        }
    
        SupportDistance[] supportsTmp = supportsList.toArray(new SupportDistance[0]);
    
        // With no candidate support, the error dialog is shown and supports stays an empty array.
        // The support spinner keeps its previous adapter.
        if (supportsTmp.length == 0) {
            MasqueForm.Support.Controller.createErrorDialog("Erreur", "Aucun support trouvé.");
            return;
        }
    
        // Caps the nearest block at 8 entries. With 3 candidates all 3 appear there; with 20, only
        // the first 8 after sorting do.
        int nearestCount = (supportsTmp.length > 8 ? 8 : supportsTmp.length);
    
        // Two extra slots hold the header and the separator. For example, 12 supports give 12 + 2
        // + 8 = 22 entries: header at 0, nearest at 1 to 8, separator at 9, full list at 10 to 21.
        supports = new SupportDistance[supportsTmp.length + 2 + nearestCount];
    
        SupportDistance[] supportsDistance = new SupportDistance[supportsTmp.length];
        // Sorting a copy leaves supportsTmp in project order for the "Liste complète" block.
        System.arraycopy(supportsTmp, 0, supportsDistance, 0, supportsTmp.length);
    
        // Uses SupportDistance's own ordering; the first nearestCount entries after the sort are
        // the ones shown under "Les plus proches".
        Arrays.sort(supportsDistance);
    
        // The header entry uses id -1 and distance 0 and only serves as a label in the list; the
        // listener ignores it because it sits at position 0.
        SupportDistance supportFirst = new SupportDistance(new SupportLight(-1, "Les plus proches", null, "", null, "", "", null, null, "", null, 0, 0, false), 0);
        supports[0] = supportFirst;
    
        System.arraycopy(supportsDistance, 0, supports, 1, nearestCount);
    
        SupportDistance supportSeparator = new SupportDistance(new SupportLight(-1, "Liste complète", null, "", null, "", "", null, null, "", null, 0, 0, false), 0);
        supports[1 + nearestCount] = supportSeparator;
    
        System.arraycopy(supportsTmp, 0, supports, nearestCount + 2 , supportsTmp.length);
    
        // Takes the first entry whose id equals defaultSupport. A default that is among the
        // nearest is selected in the top block rather than in the full list. With defaultSupport
        // 0, cmp reaches supports.length when no entry has id 0.
        int cmp = 0;
        for (SupportDistance support : supports) {
            if (support.getSupport().id == defaultSupport) {
                break;
            }
            cmp++;
        }
        // Support par défaut introuvable : on sélectionne le premier élément
        if (cmp == supports.length) {
            // Position 0 is the header, so the listener ignores it and nothing loads until the
            // user picks a support.
            cmp = 0;
        }
        
        ArrayAdapter<SupportDistance> adapter = new ArrayAdapter<SupportDistance>(MasqueForm.Support.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, supports);
        SpinnerSupport.setAdapter(adapter);
        // Changing the selection fires the support listener, which calls getMasque for the
        // preselected support.
        SpinnerSupport.setSelection(cmp);
    }
    
    /**
     * Records which support is selected, clears the masque list and the table, then loads the
     * masques attached to that support. Offline the list is built at once; online SyncJsonMasque
     * builds it when the reply arrives.
     */
    public void getMasque() {
        MasqueForm.Support.Controller.clearFocus();
        
        Database    database = Database.getInstance();
    
        // Stored so that Recuperation later uses the support whose masques are shown.
        SupportSelectedPosition = SpinnerSupport.getSelectedItemPosition();
        MasqueSelectedPosition  = 0;
    
        masques                = new Masque[] {};
    
        SpinnerMasque.setAdapter(new ArrayAdapter(MasqueForm.Support.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, masques));
        Tableau.removeAllViewsInLayout();
    
        SupportLight support = supports[SupportSelectedPosition].getSupport();
    
        if (database.projet != null && database.projet.isOffline) {
            // Local query filtering on the support id. The result is shifted by one so that index
            // 0 can hold the empty placeholder masque.
            Masque[] masquesTmp = Masque.getFromDb("supports='"+support.id+"'", false);
            // Créer la liste de masques finaux.
            //Ajoute le masque vide en 1er position du tableau
            masques            = new Masque[masquesTmp.length + 1];
            // Le 2em tableau doit commencer par le masque vide
            masques[0]         = new Masque(-1, 0, null, "", 0, 0, "", 0, null);
        
            // Copies each result one slot higher. For example, two stored masques end up at
            // indexes 1 and 2 behind the placeholder.
            for (int i = 0; i < masquesTmp.length; i++) {
                // On incremente 1 a i car la premiere position est deja récu par l'element vide
                masques[i+1]   = masquesTmp[i];
            }
            displayMasqueSpinner();
        }
        else {
            try {
                JSONObject params  = new JSONObject();
                params.put("support", support.id);
            
                // Online: the server's "searchMasque" endpoint is queried with the support id, and
                // SyncJsonMasque receives the reply.
                HttpClientAsyncParam requestMasque = new HttpClientAsyncParam(database, HttpUrl.searchMasque(), params, new HttpClientOnFinishProcess() {
                    public void OnFinishProcess(JSONObject result) {
                        SyncJsonMasque(result);
                    }
                });
    
                new HttpClientAsync(MasqueForm.Support.Controller).execute(requestMasque);
            } catch (Exception e) { ControllerActivity.createLogFile("RecuperationForm",  e);  e.printStackTrace(); }
        }
        
    }
    
    /**
     * Turns the server's "masques" array into Masque objects behind the placeholder, then shows
     * them. Auth errors open their dialogs and stop here. A parse failure is logged, and the
     * spinner is then not updated.
     */
    public void SyncJsonMasque(JSONObject result) {
        try {
            if (result.get("auth_error").toString().equalsIgnoreCase("1")) {
                MasqueForm.Support.Controller.expireDialog();
                return;
            }
            else if  (result.get("auth_error").toString().equalsIgnoreCase("2"))  {
                MasqueForm.Support.Controller.alreadyConnectedDialog();
                return;
            }
            
            JSONArray masqueList = result.getJSONArray("masques");
            
            // Sized one larger than the reply so that index 0 holds the empty masque. For example,
            // 3 masques from the server give an array of 4.
            masques = new Masque[masqueList.length() + 1];
            masques[0]       = new Masque(-1, 0, null, "", 0, 0, "", 0, null);
            
            for (int i = 0; i < masqueList.length(); i++) {
                masques[i+1]    = new Masque(masqueList.getJSONObject(i));
            }
            displayMasqueSpinner();
        }catch (Exception e) { ControllerActivity.createLogFile("RecuperationForm",  e);  e.printStackTrace(); }
    }
    
    /**
     * Installs the masque list in its spinner and preselects the default masque when it is
     * present. A list holding only the placeholder counts as empty.
     */
    public void displayMasqueSpinner() {
        // Length 1 means only the placeholder is there, so the support has no masque.
        if (masques.length <= 1) {
            MasqueForm.Support.Controller.createErrorDialog("Erreur", "Aucun masque trouvé.");
            return;
        }
        
        ArrayAdapter<Masque> adapter2 = new ArrayAdapter<Masque>(MasqueForm.Support.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, masques);
        SpinnerMasque.setAdapter(adapter2);
    
        // Searches by masque id. With ids [-1, 14, 22] and defaultMasque 22, cmp ends at 2 and
        // setSelection(2) triggers refreshTableau.
        int cmp = 0;
        for (Masque masque : masques) {
            if (masque.id == defaultMasque) {
                break;
            }
            cmp++;
        }
        // Masque par défaut introuvable : aucune sélection
        if (cmp == masques.length) {
            // Unlike getSupport, no fallback selection is made here; the spinner stays on the
            // placeholder and no table is built.
            return;
        }
        
        SpinnerMasque.setSelection(cmp);
    }
    
    /**
     * Checks that the chosen masque is not the one being edited, then shows its alveoles. They are
     * loaded from the database or the server only when the Masque object holds none yet; otherwise
     * the cached array is displayed directly.
     */
    public void refreshTableau() {
        Database    database = Database.getInstance();
    
        MasqueSelectedPosition = SpinnerMasque.getSelectedItemPosition();
        
        // Compares by id with the masque at MasqueForm.Position on the current support, which is
        // the destination of the copy.
        if (masques[MasqueSelectedPosition].id == database.support.getMasques()[MasqueForm.Position].id) {
            MasqueForm.Support.Controller.createErrorDialog("Erreur", "Le masque source et le masque de destination ne peuvent pas être identiques.");
            return;
        }
        
        // Set before displaying so the first "Tout Sélectionner" press on the new table checks
        // every box.
        CheckAll  = true;
        // An empty alveole array means nothing is cached yet, so a masque that truly has no
        // alveoles is queried again each time it is selected.
        if (masques[MasqueSelectedPosition].getAlveoles().length == 0) {
    
        
            if (database.projet != null && database.projet.isOffline ) {
                // Offline: the alveoles are read synchronously and cached on the Masque object, so
                // selecting this masque again skips the query.
                masques[MasqueSelectedPosition].alveoles = Alveole.getByMasqueFromDb(masques[MasqueSelectedPosition], false);
                displayTableau();
            }
            else {
                try {
                    JSONObject params       = new JSONObject();
                    // The server is sent the project id and the masque id; SyncJsonAlveole stores
                    // the returned alveoles.
                    params.put("projet", database.projet.id);
                    params.put("masque", masques[MasqueSelectedPosition].id);
                    HttpClientAsyncParam requestTableau = new HttpClientAsyncParam(database, HttpUrl.getAlveole(), params, new HttpClientOnFinishProcess() {
                        public void OnFinishProcess(JSONObject result) {
                            SyncJsonAlveole(result);
                        }
                    });
    
                    new HttpClientAsync(MasqueForm.Support.Controller).execute(requestTableau);
                } catch (Exception e) { ControllerActivity.createLogFile("RecuperationForm",  e);  e.printStackTrace(); }
            }
        }
        else {
            displayTableau();
        }
    }
    
    /**
     * Stores the reply's "alveoles" on the masque at MasqueSelectedPosition, reading that field
     * when the reply arrives. Auth errors return early. A parse failure is logged and the table is
     * still drawn.
     */
    public void SyncJsonAlveole(JSONObject result) {
        try {
            if (result.get("auth_error").toString().equalsIgnoreCase("1")) {
                MasqueForm.Support.Controller.expireDialog();
                return;
            }
            else if  (result.get("auth_error").toString().equalsIgnoreCase("2"))  {
                MasqueForm.Support.Controller.alreadyConnectedDialog();
                return;
            }
            
            JSONArray alveoleList = result.getJSONArray("alveoles");
            
            // The array is allocated before the loop, so the masque's alveoles are replaced even
            // if a later entry fails to parse.
            masques[MasqueSelectedPosition].alveoles = new Alveole[alveoleList.length()];
            
            for (int i = 0; i < masques[MasqueSelectedPosition].alveoles.length; i++) {
                masques[MasqueSelectedPosition].alveoles[i] = new Alveole(alveoleList.getJSONObject(i));
            }
        }catch (Exception e) { ControllerActivity.createLogFile("RecuperationForm",  e);  e.printStackTrace(); }
        
        // Outside the try, so the table is redrawn after a parse failure too, but not after an
        // auth-error return.
        displayTableau();
    }
    /**
     * Builds the table for the selected masque: a header row, then for each alveole a summary row
     * followed by one row per tube. It then adds the optional liaison choices and the action
     * buttons. Along the way it writes Etat, Occupation, OccupationPrev and Couleur onto the
     * alveole and tube objects.
     */
    public void displayTableau() {
        MasqueForm.Support.Controller.clearFocus();
        
        // The table is rebuilt from nothing each time, so the old rows and old checkboxes leave
        // the screen.
        Tableau.removeAllViewsInLayout();
        
        Database    database           = Database.getInstance();
    
        // Five dp pads each cell, twenty dp sits above the button row and thirty dp indents the
        // liaison question.
        int         padding            = Function.convertDp2Px(5);
        int         paddingW           = Function.convertDp2Px(20);
        int         paddingForm        = Function.convertDp2Px(30);
    
        LinearLayout.LayoutParams ParamsW = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams ParamsBoth = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the checkbox cell the full cell size so its centred layout can centre the box.
        TableRow.LayoutParams ParamsBothTable = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        
        // The header row has ten titles; each alveole row also has ten cells, so the columns line
        // up.
        TableLayout          table           = new TableLayout(MasqueForm.Support.Controller);
                             TableRow titles = new TableRow(MasqueForm.Support.Controller);
        NewTextView          NewTextView = new NewTextView(MasqueForm.Support.Controller);
                             NewTextView.setText("Slct");
                             NewTextView.setPadding(padding, padding, padding, padding);
                             titles.addView(NewTextView);
                             NewTextView = new NewTextView(MasqueForm.Support.Controller);
                             NewTextView.setText("Alv.");
                             NewTextView.setPadding(padding, padding, padding, padding);
                             titles.addView(NewTextView);
                             NewTextView = new NewTextView(MasqueForm.Support.Controller);
                             NewTextView.setText("Diam.");
                             NewTextView.setPadding(padding, padding, padding, padding);
                             titles.addView(NewTextView);
                             NewTextView = new NewTextView(MasqueForm.Support.Controller);
                             NewTextView.setText("Câble");
                             NewTextView.setPadding(padding, padding, padding, padding);
                             titles.addView(NewTextView);
                             NewTextView = new NewTextView(MasqueForm.Support.Controller);
                             NewTextView.setText("Type");
                             NewTextView.setPadding(padding, padding, padding, padding);
                             titles.addView(NewTextView);
                             NewTextView = new NewTextView(MasqueForm.Support.Controller);
                             NewTextView.setText("Opérateur");
                             NewTextView.setPadding(padding, padding, padding, padding);
                             titles.addView(NewTextView);
                             NewTextView = new NewTextView(MasqueForm.Support.Controller);
                             NewTextView.setText("%");
                             NewTextView.setPadding(padding, padding, padding, padding);
                             titles.addView(NewTextView);
                             NewTextView = new NewTextView(MasqueForm.Support.Controller);
                             NewTextView.setText("% Prév.");
                             NewTextView.setPadding(padding, padding, padding, padding);
                             titles.addView(NewTextView);
                             NewTextView = new NewTextView(MasqueForm.Support.Controller);
                             NewTextView.setText("Liaison");
                             NewTextView.setPadding(padding, padding, padding, padding);
                             titles.addView(NewTextView);
                             NewTextView = new NewTextView(MasqueForm.Support.Controller);
                             NewTextView.setText("Distance");
                             NewTextView.setPadding(padding, padding, padding, padding);
                             titles.addView(NewTextView);
        {
            int color = MasqueForm.Support.Controller.getResources().getColor(R.color.bgColor_0);
            titles.setBackgroundColor(color);
        }
        table.addView(titles);
        
        // Distinct masques that alveoles here are linked to, in first-seen order; an entry's index
        // plus one becomes that alveole's Couleur.
        Masque[] MasqueLies = {};
        // Sized to the alveole count and filled inside the loop, so CheckAlveole[i] matches
        // alveole i.
        CheckAlveole = new NewCheckBox[masques[MasqueSelectedPosition].getAlveoles().length];
        
        int color1       = MasqueForm.Support.Controller.getResources().getColor(R.color.bgColor_1);
        int color2       = MasqueForm.Support.Controller.getResources().getColor(R.color.bgColor_2);
        int aiguilleColor = MasqueForm.Support.Controller.getResources().getColor(R.color.bgColor_aiguille);
        
        // Set when any alveole's link count differs from one, which decides whether the liaison
        // choice row is added below the table.
        boolean isLiees   = false;
        for (int i = 0; i < masques[MasqueSelectedPosition].getAlveoles().length; i++) {
            Alveole alveole = masques[MasqueSelectedPosition].getAlveoles()[i];
    
            // The diameter name is shown as is, except for "C" diameters, which take the first
            // cable's size.
            String  nom     = alveole.getAlveoleDetail().getDiametre().nom;
            int     taille  = 0;
    
            // For a "C" diameter with cables, both the size and the label come from the first
            // cable; for example, a 14 cable gives taille 14 and the label "C14". Without cables,
            // taille stays 0.
            if (alveole.getAlveoleDetail().getDiametre().nom.equalsIgnoreCase("C")) {
                if (alveole.getAlveoleDetail().getCables().length > 0) {
                    taille = alveole.getAlveoleDetail().getCables()[0].diametre;
                    nom = alveole.getAlveoleDetail().getDiametre().nom + String.valueOf(alveole.getAlveoleDetail().getCables()[0].diametre);
                }
            } else {
                // Every other diameter name must be an integer string; otherwise parseInt throws
                // and the table is not built.
                taille = Integer.parseInt(alveole.getAlveoleDetail().getDiametre().nom);
            }
    
            // Circle area with pi taken as 3.1416. For example, taille 40 gives 20 × 20 × 3.1416 =
            // 1256.64.
            double surfaceAlveole = Math.pow((double)taille/2, 2) * 3.1416;
    
            double surfaceTube;
            double surfaceCable;
    
            double surfaceAlveoleToRemplir     = 0;
            double surfaceAlveoleToRemplirPrev = 0;
            
            // Etat is 1 when the alveole holds any tube or direct cable, and 0 when it is empty.
            if (alveole.getAlveoleDetail().getTubes().length > 0 || alveole.getAlveoleDetail().getCables().length > 0) {
                alveole.getAlveoleDetail().Etat = 1;
            } else {
                alveole.getAlveoleDetail().Etat = 0;
            }
            // Tube rows are built first and added to the table only after the alveole row, so they
            // appear beneath it.
            TableRow[] tubes = new TableRow[alveole.getAlveoleDetail().getTubes().length];
            // Indique si un tube de l'alvéole possède des réservations
            boolean isReservation = false;
            
            for (int t = 0; t < tubes.length; t++) {
                Tube tube = alveole.getAlveoleDetail().getTubes()[t];
                
                // Tube area comes from the tube diameter's numeric nom; for example, a 28 tube
                // gives 14 × 14 × 3.1416 = 615.75.
                surfaceTube = Math.pow((double)tube.getDiametre().nom / 2, 2) * 3.1416;
                
                // A tube's Etat is 1 when it holds at least one cable.
                if (tube.getCables().length > 0) {
                    alveole.getAlveoleDetail().getTubes()[t].Etat = 1;
                } else {
                    alveole.getAlveoleDetail().getTubes()[t].Etat = 0;
                }
    
                // Per-tube accumulators. The row totals never mix cables from different tubes,
                // because these are reset for each tube.
                Operateur[] tabOperateur         = {};
                // Each entry is {diameter, count, operator id}. Cables 12/op3, 12/op3, 8/op5 give
                // [[12,2,3],[8,1,5]].
                int[][]     distrubutionCables   = {};
                String      textCables           = "";
                double      surfaceCableToRemplir     = 0;
                double      surfaceCableToRemplirPrev = 0;
                
                for (int c = 0; c < tube.getCables().length; c++) {
                    CableTube cable = tube.getCables()[c];
                    
                    surfaceCable = Math.pow((double)cable.diametre / 2, 2) * 3.1416;
               
                    // The running cable area is what the tube's occupation is later measured
                    // against.
                    surfaceCableToRemplir += surfaceCable;
                    boolean operateurFound = false;
                    // Test si le cable existe dans le tableau
                    for (int k = 0; k < distrubutionCables.length; k++) {
                        // Cables merge only when both diameter and operator id match; the same
                        // diameter under another operator opens a new entry.
                        if (distrubutionCables[k][0] == cable.diametre && distrubutionCables[k][2] == cable.getOperateur().id) {
                            distrubutionCables[k][1]++;
                            operateurFound = true;
                            break;
                        }
                    }
                    // Grows the array by one, keeping the existing rows, and appends {diameter, 1,
                    // operator id}.
                    if (!operateurFound) {
                        int[][] newTableau  = new int[distrubutionCables.length + 1][];
                    
                        for (int j = 0; j < distrubutionCables.length; j++) {
                            newTableau[j]     = distrubutionCables[j];
                        }
                        newTableau[distrubutionCables.length]       = new int[3];
                        newTableau[distrubutionCables.length][0]    = cable.diametre;
                        newTableau[distrubutionCables.length][1]    = 1;
                        newTableau[distrubutionCables.length][2]    = cable.getOperateur().id;
                        distrubutionCables         = newTableau;
                    }
    
                    // Test si l'opérateur existe dans le tableau
                    operateurFound = false;
                    // Collects each operator once, in the order its first cable appears.
                    for (int k = 0; k < tabOperateur.length; k++) {
                        if (tabOperateur[k].id == cable.getOperateur().id) {
                            operateurFound = true;
                            break;
                        }
                    }
                    if (!operateurFound) {
                        Operateur[] newTableau  = new Operateur[tabOperateur.length + 1];
                    
                        for (int j = 0; j < tabOperateur.length; j++) {
                            newTableau[j]     = tabOperateur[j];
                        }
                        newTableau[tabOperateur.length]  = cable.getOperateur();
                        tabOperateur         = newTableau;
                    }
            
                    // Type names are collected, each preceded by ";", and the leading ";" is
                    // removed after the loop.
                    if (textCables.indexOf(";" + cable.getTypeCable().nom) == -1) {
                        textCables = textCables + ";" + cable.getTypeCable().nom;
                    }
            
                }
                // Builds HTML such as "2*12;1*8". Each group is coloured by its operator, and a
                // line break replaces the separator after every third group.
                String textCable        = "";
                //On initie le cmopteur a 0 car on a pas encore ecrit de cable sur cette ligne.
                int compteur = 0;
                // Trace with four groups: a (count 1), ";b" (2), ";c" (3), then a break because
                // the count is 3, reset to 0, and d (1), giving "a;b;c<br />d".
                for (int g = 0; g < distrubutionCables.length; g++) {
                    // Si ce n'est pas le 1er tour .
                    if (g != 0) {
                        // S'il n'y a plus de place pour écrire un cable sur cette ligne .
                        if (compteur == 3) {
                            //On retourne à la ligne
                            textCable = textCable + "<br />";
                            //On reinitialise le compteur, on a 0 cable sur la ligne d'après.
                            compteur = 0;
                        } else {
                            textCable = textCable + ";";
                        }
                    }
                    // The colour is looked up by operator id in the database, not taken from the
                    // cable's own operator object.
                    textCable = textCable + "<font color='" + database.getOperateurById(distrubutionCables[g][2]).couleur + "'>" + String.valueOf(distrubutionCables[g][1]) +"*" + String.valueOf(distrubutionCables[g][0]) + "</font>";
                    compteur ++;
                }
    
                String textOperator = "";
                //On initie le cmopteur a 0 car on a pas encore ecrit de cable sur cette ligne.
                compteur = 0;
                // Same wrapping rule as the cable groups: each operator name is coloured and at
                // most three appear per line.
                for (int g = 0; g < tabOperateur.length; g++) {
                    // Si ce n'est pas le 1er tour .
                    if (g != 0) {
                        // S'il n'y a plus de place pour écrire un cable sur cette ligne .
                        if (compteur == 3) {
                            //On retourne à la ligne
                            textOperator = textOperator + "<br />";
                            //On reinitialise le compteur, on a 0 cable sur la ligne d'après.
                            compteur = 0;
                        } else {
                            textOperator = textOperator + ";";
                        }
                    }
                    
                    textOperator = textOperator + "<font color='" + tabOperateur[g].couleur + "'>" + tabOperateur[g].nom + "</font>";
                    compteur ++;
                }
    
                // Drops the leading ";" so "; A; B" style accumulation reads "A;B".
                if (textCables.length() != 0) {
                    textCables      = textCables.substring(1);
                }
                
                // Planned cables on this tube only count toward the forecast (prévisionnel)
                // figures.
                Reservation[] resevationOfTube = alveole.getAlveoleDetail().getTubes()[t].getReservations();
    
                // La surface prévisionnelle inclut les câbles déjà présents
                surfaceCableToRemplirPrev = surfaceCableToRemplir;
                // Each reservation adds the area of its planned cable type's diameter to the
                // forecast. Any reservation also marks the whole alveole so its forecast
                // percentage is shown.
                for (Reservation reservation : resevationOfTube) {
                    surfaceCable = Math.pow((double)reservation.getProjetCable().getProjetTypeCable().Diametre / 2, 2) * 3.1416;
                    surfaceCableToRemplirPrev   += surfaceCable;
                    isReservation = true;
                }
                String textOccupationPrev = "";
                // A tube with Souple 1 adds only its cables' area to the alveole, and its own
                // percentages are fixed at 100. Any other tube takes up its full area in the
                // alveole.
                if (alveole.getAlveoleDetail().getTubes()[t].Souple == 1) {
                    surfaceAlveoleToRemplir     += surfaceCableToRemplir;
                    surfaceAlveoleToRemplirPrev += surfaceCableToRemplirPrev;
                    alveole.getAlveoleDetail().getTubes()[t].Occupation = 100;
                    alveole.getAlveoleDetail().getTubes()[t].OccupationPrev = 100;
                }
                else {
                    surfaceAlveoleToRemplir     += surfaceTube;
                    surfaceAlveoleToRemplirPrev += surfaceTube;
                    // Rigid tube occupation is cable area over tube area. For example, two 12
                    // cables (226.20) in a 40 tube (1256.64) round to 18%.
                    alveole.getAlveoleDetail().getTubes()[t].Occupation = (int) Math.round(surfaceCableToRemplir / surfaceTube * 100);
                    alveole.getAlveoleDetail().getTubes()[t].OccupationPrev = (int) Math.round(surfaceCableToRemplirPrev / surfaceTube * 100);
                    {
                        if (resevationOfTube.length > 0) {
                            // The forecast column of a tube row is filled only for a rigid tube
                            // that has reservations.
                            textOccupationPrev = String.valueOf(alveole.getAlveoleDetail().getTubes()[t].OccupationPrev) + "%";
                        }
                    }
                }
    
               
                tubes[t] = new TableRow(MasqueForm.Support.Controller);
                
                NewTextView = new NewTextView(MasqueForm.Support.Controller);
                NewTextView.setText(" ");
                NewTextView.setPadding(padding, padding, padding, padding);
                tubes[t].addView(NewTextView);
                
                NewTextView = new NewTextView(MasqueForm.Support.Controller);
                // Label joins the one-based alveole and tube numbers; for example, the third tube
                // of the second alveole reads "2T3".
                NewTextView.setText(String.valueOf(i + 1) + "T" + String.valueOf(t + 1));
                NewTextView.setPadding(padding, padding, padding, padding);
                tubes[t].addView(NewTextView);
    
                NewTextView = new NewTextView(MasqueForm.Support.Controller);
                NewTextView.setText(String.valueOf(tube.getDiametre().nom));
                NewTextView.setPadding(padding, padding, padding, padding);
                tubes[t].addView(NewTextView);
    
                NewTextView = new NewTextView(MasqueForm.Support.Controller);
                // The cable groups and the operators are HTML with font colours, so they go
                // through Html.fromHtml, while the type list is plain text.
                NewTextView.setText(Html.fromHtml(textCable));
                NewTextView.setPadding(padding, padding, padding, padding);
                tubes[t].addView(NewTextView);
    
                NewTextView = new NewTextView(MasqueForm.Support.Controller);
                NewTextView.setPadding(padding, padding, padding, padding);
                NewTextView.setText(textCables);
                tubes[t].addView(NewTextView);
    
                NewTextView = new NewTextView(MasqueForm.Support.Controller);
                NewTextView.setText(Html.fromHtml(textOperator));
                NewTextView.setPadding(padding, padding, padding, padding);
                tubes[t].addView(NewTextView);
    
                NewTextView = new NewTextView(MasqueForm.Support.Controller);
                NewTextView.setPadding(padding, padding, padding, padding);
                NewTextView.setText(String.valueOf(alveole.getAlveoleDetail().getTubes()[t].Occupation) + "%");
                tubes[t].addView(NewTextView);
    
                NewTextView = new NewTextView(MasqueForm.Support.Controller);
                NewTextView.setPadding(padding, padding, padding, padding);
                {
                    NewTextView.setText(textOccupationPrev);
                }
                tubes[t].addView(NewTextView);
    
                NewTextView = new NewTextView(MasqueForm.Support.Controller);
                NewTextView.setPadding(padding, padding, padding, padding);
                NewTextView.setText("");
            
    
                NewTextView = new NewTextView(MasqueForm.Support.Controller);
                NewTextView.setPadding(padding, padding, padding, padding);
                NewTextView.setText("");
                // Tubes with Aiguille 1 get the aiguille colour; every other tube shares its
                // alveole's alternating background.
                if (alveole.getAlveoleDetail().getTubes()[t].Aiguille == 1) {
                    tubes[t].setBackgroundColor(aiguilleColor);
                }
                else {
                    tubes[t].setBackgroundColor(color1);
                }
                tubes[t].addView(NewTextView);
            }
            
            
            // The same grouping is repeated for cables laid directly in the alveole, outside any
            // tube.
            Operateur[]   tabOperateur       = {};
            int[][]       distrubutionCables = {};
            String        textCables         = "";
            
            for (int c = 0; c < alveole.getAlveoleDetail().getCables().length; c++) {
                CableAlveole cable = alveole.getAlveoleDetail().getCables()[c];
                
                surfaceCable = Math.pow((double)cable.diametre / 2, 2) * 3.1416;
                
                // A direct cable counts fully in both the current and the forecast alveole area.
                surfaceAlveoleToRemplir     += surfaceCable;
                surfaceAlveoleToRemplirPrev += surfaceCable;
            
                boolean operateurFound = false;
                // Test si le cable existe dans le tableau
                for (int k = 0; k < distrubutionCables.length; k++) {
                    if (distrubutionCables[k][0] == cable.diametre && distrubutionCables[k][2] == cable.getOperateur().id) {
                        distrubutionCables[k][1]++;
                        operateurFound = true;
                        break;
                    }
                }
                if (!operateurFound) {
                    int[][] newTableau  = new int[distrubutionCables.length + 1][];
                
                    for (int j = 0; j < distrubutionCables.length; j++) {
                        newTableau[j]     = distrubutionCables[j];
                    }
                    newTableau[distrubutionCables.length]       = new int[3];
                    newTableau[distrubutionCables.length][0]    = cable.diametre;
                    newTableau[distrubutionCables.length][1]    = 1;
                    newTableau[distrubutionCables.length][2]    = cable.getOperateur().id;
                    distrubutionCables         = newTableau;
                }

                // Test si l'opérateur existe dans le tableau
                operateurFound = false;
                for (int k = 0; k < tabOperateur.length; k++) {
                    if (tabOperateur[k].id == cable.getOperateur().id) {
                        operateurFound = true;
                        break;
                    }
                }
                if (!operateurFound) {
                    Operateur[] newTableau  = new Operateur[tabOperateur.length + 1];
                
                    for (int j = 0; j < tabOperateur.length; j++) {
                        newTableau[j]     = tabOperateur[j];
                    }
                    newTableau[tabOperateur.length]  = cable.getOperateur();
                    tabOperateur         = newTableau;
                }

                if (textCables.indexOf(";" + cable.getTypeCable().nom) == -1) {
                    textCables      = textCables + ";" + cable.getTypeCable().nom;
                }
            }
    
            // Same three-per-line HTML layout as the tube rows, this time for the alveole's direct
            // cables.
            String textCable        = "";
//On initie le cmopteur a 0 car on a pas encore ecrit de cable sur cette ligne.
            int compteur = 0;
            for (int g = 0; g < distrubutionCables.length; g++) {
                // Si ce n'est pas le 1er tour .
                if (g != 0) {
                    // S'il n'y a plus de place pour écrire un cable sur cette ligne .
                    if (compteur == 3) {
                        //On retourne à la ligne
                        textCable = textCable + "<br />";
                        //On reinitialise le compteur, on a 0 cable sur la ligne d'après.
                        compteur = 0;
                    } else {
                        textCable = textCable + ";";
                    }
                }
                textCable = textCable + "<font color='" + database.getOperateurById(distrubutionCables[g][2]).couleur + "'>" + String.valueOf(distrubutionCables[g][1]) +"*" + String.valueOf(distrubutionCables[g][0]) + "</font>";
                compteur ++;
            }

            String textOperator = "";
            //On initie le cmopteur a 0 car on a pas encore ecrit de cable sur cette ligne.
            compteur = 0;
            for (int g = 0; g < tabOperateur.length; g++) {
                // Si ce n'est pas le 1er tour .
                if (g != 0) {
                    // S'il n'y a plus de place pour écrire un cable sur cette ligne .
                    if (compteur == 3) {
                        //On retourne à la ligne
                        textOperator = textOperator + "<br />";
                        //On reinitialise le compteur, on a 0 cable sur la ligne d'après.
                        compteur = 0;
                    } else {
                        textOperator = textOperator + ";";
                    }
                }
            
                textOperator = textOperator + "<font color='" + tabOperateur[g].couleur + "'>" + tabOperateur[g].nom + "</font>";
                compteur ++;
            }
    
            if (textCables.length() != 0) {
                textCables      = textCables.substring(1);
            }
    
            // Alveole-level reservations add only to the forecast area.
            Reservation[] resevationOfalveole = alveole.getAlveoleDetail().getReservations();
    
            for (Reservation reservation : resevationOfalveole) {
                surfaceCable = Math.pow((double)reservation.getProjetCable().getProjetTypeCable().Diametre / 2, 2) * 3.1416;
                surfaceAlveoleToRemplirPrev += surfaceCable;
            }
    
            // For example, a 40 alveole (1256.64) with a rigid 28 tube (615.75) and a direct 12
            // cable (113.10) gives 728.85 / 1256.64, which rounds to 58%.
            alveole.getAlveoleDetail().Occupation = (int) Math.round(surfaceAlveoleToRemplir / surfaceAlveole  * 100);
            alveole.getAlveoleDetail().OccupationPrev = (int) Math.round(surfaceAlveoleToRemplirPrev / surfaceAlveole  * 100);
    
            String textOccupationPrev = "";
            {
                // The forecast figure is shown when the alveole or any of its tubes has a
                // reservation; otherwise the cell stays blank.
                if (resevationOfalveole.length > 0 || isReservation) {
                    textOccupationPrev = String.valueOf(alveole.getAlveoleDetail().OccupationPrev) + "%";
                }
            }
    
            TableRow titlesMasque = new TableRow(MasqueForm.Support.Controller);
            
            LinearLayout NewLayoutH = new LinearLayout(MasqueForm.Support.Controller);
            NewLayoutH.setGravity(Gravity.CENTER);
            // Each alveole row gets a fresh unchecked checkbox stored at index i for Recuperation
            // to read.
            CheckAlveole[i] = (NewCheckBox) MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_checkbox, null);
            NewLayoutH.addView(CheckAlveole[i]);
            titlesMasque.addView(NewLayoutH, ParamsBothTable);
            
            NewTextView = new NewTextView(MasqueForm.Support.Controller);
            NewTextView.setPadding(padding, padding, padding, padding);
            NewTextView.setText(String.valueOf(i + 1));
            titlesMasque.addView(NewTextView);
    
            NewTextView = new NewTextView(MasqueForm.Support.Controller);
            NewTextView.setPadding(padding, padding, padding, padding);
            NewTextView.setText(nom);
            titlesMasque.addView(NewTextView);
    
            NewTextView = new NewTextView(MasqueForm.Support.Controller);
            NewTextView.setPadding(padding, padding, padding, padding);
            NewTextView.setText(Html.fromHtml(textCable));
            titlesMasque.addView(NewTextView);
    
            NewTextView = new NewTextView(MasqueForm.Support.Controller);
            NewTextView.setPadding(padding, padding, padding, padding);
            NewTextView.setText(textCables);
            titlesMasque.addView(NewTextView);
    
            NewTextView = new NewTextView(MasqueForm.Support.Controller);
            NewTextView.setPadding(padding, padding, padding, padding);
            NewTextView.setText(Html.fromHtml(textOperator));
            titlesMasque.addView(NewTextView);
    
            NewTextView = new NewTextView(MasqueForm.Support.Controller);
            NewTextView.setPadding(padding, padding, padding, padding);
            NewTextView.setText(String.valueOf(alveole.getAlveoleDetail().Occupation) + "%");
            titlesMasque.addView(NewTextView);
            
            NewTextView = new NewTextView(MasqueForm.Support.Controller);
            NewTextView.setPadding(padding, padding, padding, padding);
            NewTextView.setText(textOccupationPrev);
            titlesMasque.addView(NewTextView);
            
            
            // With exactly one link, the row shows the Liaison text and the length in metres, and
            // Couleur is reset to 0.
            if (alveole.getAlveoleDetail().getAveolesLiees().length == 1) {
                NewTextView = new NewTextView(MasqueForm.Support.Controller);
                NewTextView.setText(alveole.getAlveoleDetail().Liaison);
                NewTextView.setPadding(padding, padding, padding, padding);
                titlesMasque.addView(NewTextView);
    
                NewTextView = new NewTextView(MasqueForm.Support.Controller);
                NewTextView.setText(alveole.getAlveoleDetail().Longueur + "m" );
                NewTextView.setPadding(padding, padding, padding, padding);
                titlesMasque.addView(NewTextView);
                alveole.getAlveoleDetail().Couleur = 0;
            }
            else {
                // Other link counts mark the table so the liaison choice row is added. The cell
                // describes the masque of the entry at index 1 of the linked list: its initial,
                // support type, town id and support number.
                isLiees = true;
                NewTextView = new NewTextView(MasqueForm.Support.Controller);
                NewTextView.setPadding(padding, padding, padding, padding);
                NewTextView.setText("Masque " + alveole.getAlveoleDetail().getAveolesLiees()[1].getMasque().getMasqueNom().initiale +
                                      " "    + alveole.getAlveoleDetail().getAveolesLiees()[1].getMasque().getSupport().getSupportType().nom +
                                      " "    + alveole.getAlveoleDetail().getAveolesLiees()[1].getMasque().getSupport().getVille().id +
                                      "-"    + alveole.getAlveoleDetail().getAveolesLiees()[1].getMasque().getSupport().numero);
                int masqueLiee = -1;
                
                /* Si le masque lié n'existe pas dans le tableau actuel, on l'ajoute */
                for (int j = 0; j < MasqueLies.length; j++) {
                    if (MasqueLies[j].id == alveole.getAlveoleDetail().getAveolesLiees()[1].getMasque().id) {
                        masqueLiee = j;
                        break;
                    }
                }
                if (masqueLiee == -1) {
                    Masque[] newTableau  = new Masque[MasqueLies.length + 1];
                    
                    System.arraycopy(MasqueLies, 0, newTableau, 0, MasqueLies.length);
                    // An unseen masque is appended, and its new index is the one used for the
                    // colour.
                    newTableau[MasqueLies.length]  = alveole.getAlveoleDetail().getAveolesLiees()[1].getMasque();
                    masqueLiee         = MasqueLies.length;
                    MasqueLies         = newTableau;
                }
                // Couleur runs from 1 upward. The switch below only maps 1 to 4 onto
                // COULEURS_LIAISON, so a fifth distinct masque keeps the default text colour.
                alveole.getAlveoleDetail().Couleur = masqueLiee + 1;
                
                switch(alveole.getAlveoleDetail().Couleur) {
                    case 1:
                        NewTextView.setTextColor(AlveoleGraphique.COULEURS_LIAISON[0]);
                        break;
                    case 2:
                        NewTextView.setTextColor(AlveoleGraphique.COULEURS_LIAISON[1]);
                        break;
                    case 3:
                        NewTextView.setTextColor(AlveoleGraphique.COULEURS_LIAISON[2]);
                        break;
                    case 4:
                        NewTextView.setTextColor(AlveoleGraphique.COULEURS_LIAISON[3]);
                        break;
                }
                
                titlesMasque.addView(NewTextView);
                
                NewTextView = new NewTextView(MasqueForm.Support.Controller);
                NewTextView.setPadding(padding, padding, padding, padding);
                NewTextView.setText(alveole.getAlveoleDetail().Longueur + "m");
                // The length is coloured only when it equals the saved length; an edited length is
                // shown in the default colour.
                if (alveole.getAlveoleDetail().Longueur == alveole.getAlveoleDetail().LongueurSaved) {
                    switch(alveole.getAlveoleDetail().Couleur) {
                        case 1:
                            NewTextView.setTextColor(AlveoleGraphique.COULEURS_LIAISON[0]);
                            break;
                        case 2:
                            NewTextView.setTextColor(AlveoleGraphique.COULEURS_LIAISON[1]);
                            break;
                        case 3:
                            NewTextView.setTextColor(AlveoleGraphique.COULEURS_LIAISON[2]);
                            break;
                        case 4:
                            NewTextView.setTextColor(AlveoleGraphique.COULEURS_LIAISON[3]);
                            break;
                    }
                }
                titlesMasque.addView(NewTextView);
            }
            
            if (alveole.getAlveoleDetail().Aiguille == 1) {
                titlesMasque.setBackgroundColor(aiguilleColor);
            }
            else {
                titlesMasque.setBackgroundColor(color1);
            }
            
            // Adds the alveole row, then its tube rows directly beneath it.
            table.addView(titlesMasque);
            for (TableRow tube1 : tubes) {
                table.addView(tube1);
            }
            // Changement de couleur de fond entre 2 alvéole
            int    save  = color1;
            color1 = color2;
            color2 = save;
        }
        
        // Stretching every column lets the table fill the width given by ParamsW.
        table.setStretchAllColumns(true);
        
        Tableau.addView(table, ParamsW);
        
        // The liaison choice row appears only when some alveole has other than one link.
        if (isLiees) {
            NewTextView = new NewTextView(MasqueForm.Support.Controller);
            NewTextView.setText("Certaines alvéoles sont déjà liées avec plusieurs masques. Que faire?");
            NewTextView.setPadding(paddingForm, paddingForm, 0, 0);
            Tableau.addView(NewTextView, ParamsW);

            //Ajout du boutton Supprimer la liaison gênante
            LinearLayout          layoutLiaison = new LinearLayout(MasqueForm.Support.Controller);
            layoutLiaison.setOrientation(LinearLayout.HORIZONTAL);
            layoutLiaison.setGravity(Gravity.CENTER_VERTICAL);
            layoutLiaison.addView(StyleTextView("Supprimer les liaisons gênantes :"), ParamsBoth);
            // Starts unchecked, because StyleCheckBox checks a box only when passed 1. Clicking it
            // unchecks the other box; the two boxes can also both be left unchecked.
            CheckSupprLiaison = StyleCheckBox(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckSansLiaison.setChecked(false);
                }
            }, 0);
            layoutLiaison.addView(CheckSupprLiaison);
    
            layoutLiaison.addView(StyleTextView("Ajouter uniquement les alvéoles sans liaison :"), ParamsBoth);
            CheckSansLiaison = StyleCheckBox(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckSupprLiaison.setChecked(false);
                }
            }, 0);
            layoutLiaison.addView(CheckSansLiaison);
            
            Tableau.addView(layoutLiaison, ParamsW);
        }
        
        // Runs whether or not the liaison row exists. Without it, every alveole has exactly one
        // link, so the CheckSansLiaison filter in Recuperation keeps all checked alveoles.
        CheckSupprLiaison.setChecked(false);
        CheckSansLiaison.setChecked(true);
        LinearLayout LayoutVValid = new LinearLayout(MasqueForm.Support.Controller);
        LayoutVValid.setOrientation(LinearLayout.HORIZONTAL);
        LayoutVValid.setPadding(0, paddingW, 0, 0);
        // A weight sum of 1 with two 0.5-weight halves puts Retour on the left half and the select
        // and recover buttons on the right half.
        LayoutVValid.setWeightSum(1);
        LinearLayout.LayoutParams LayoutParamsBoth = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, .5f);
    
        LinearLayout           LayoutValRetour = new LinearLayout(MasqueForm.Support.Controller);
        LayoutValRetour.setOrientation(LinearLayout.HORIZONTAL);
        LayoutValRetour.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LayoutValRetour.setPadding(0, 0, 0, 0);
        
        NewButton btnRetour = (NewButton) MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
                   btnRetour.setText("Retour");
                   // Retour only closes the dialog; nothing has been written to the edited masque
                   // at that point.
                   btnRetour.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {dismiss(); }
                   });
                   LayoutValRetour.addView(btnRetour);
        LayoutVValid.addView(LayoutValRetour, LayoutParamsBoth);
        
        LinearLayout           LayoutValForm = new LinearLayout(MasqueForm.Support.Controller);
        LayoutValForm.setOrientation(LinearLayout.HORIZONTAL);
        LayoutValForm.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        LayoutValForm.setPadding(0, 0, 0, 0);
    
        // Lets the user check every alveole, then uncheck them all on the next press, through
        // SelectAllCheckBox.
        NewButton btnSelect = (NewButton) MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_button_margin, null);
                   btnSelect.setText("Tout Sélectionner");
                   btnSelect.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) { SelectAllCheckBox();  }
                   });
                   LayoutValForm.addView(btnSelect);
    
        // Récupérer copies the checked alveoles into the edited masque and closes the dialog.
        NewButton btnValid  = (NewButton) MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
                   btnValid.setText("Récupérer");
                   btnValid.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) { Recuperation();  }
                   });
                   LayoutValForm.addView(btnValid);
        LayoutVValid.addView(LayoutValForm, LayoutParamsBoth);
        
        Tableau.addView(LayoutVValid, ParamsW);
    
    }
    
    /**
     * Applies CheckAll to every alveole checkbox, then flips it: the first press checks all, the
     * next unchecks all.
     */
    public void SelectAllCheckBox() {
        for (int i = 0; i < CheckAlveole.length; i++) {
            CheckAlveole[i].setChecked(CheckAll);
        }
        
        if (CheckAll) {
            CheckAll = false;
        }
        else {
            CheckAll = true;
        }
    }
    
    /**
     * Counts the alveoles to copy, then checks that the chamber is located and that at least one
     * alveole is picked. It widens the edited masque when needed, appends the chosen alveoles
     * after the existing ones, creates their graphics and closes the dialog.
     */
    public void Recuperation() {
        Database database = Database.getInstance();
        // The source masque and source support come from the positions captured when they were
        // selected.
        Masque  masque = masques[MasqueSelectedPosition];
        SupportLight support = supports[SupportSelectedPosition].getSupport();
        
        // The same checked-and-filter condition is repeated in the two later loops; k, k2 and k3
        // line up only while all three conditions stay identical.
        int  k = 0;
        for (int j = 0; j < masque.getAlveoles().length; j++) {
            if (CheckAlveole[j].isChecked()) {
                // With "sans liaison" checked, alveoles that have more than one linked alveole are
                // left out. With it unchecked, every checked alveole is taken.
                if (!CheckSansLiaison.isChecked() || masque.getAlveoles()[j].getAlveoleDetail().getAveolesLiees().length <= 1) {
                    k++;
                }
            }
        }
        
        // A latitude or longitude of exactly 0 counts as not located, and nothing is changed.
        if (database.support.lat == 0 || database.support.lng == 0) {
            MasqueForm.Support.Controller.createErrorDialog("Erreur", "Vous devez obligatoirement avoir localisé la chambre avant de faire une récupération automatique.");
            return;
        }
            
        if (k == 0) {
            MasqueForm.Support.Controller.createErrorDialog("Erreur", "Veuillez sélectionner au minimum une alvéole.");
            return;
        }
        
        // Si les dimensions du masque à récupérer dépassent celles du masque courant
        if (masque.BlocX > database.support.getMasques()[MasqueForm.Position].BlocX) {
            // The bloc count spinner is moved only to grow the edited masque; a smaller source
            // never shrinks it.
            MasqueForm.SpinnerBlocX.setSelectionByValue( MasqueForm.DimensionGraphiqueX, String.valueOf(masque.BlocX));
        }
        if (masque.BlocY > database.support.getMasques()[MasqueForm.Position].BlocY) {
            MasqueForm.SpinnerBlocY.setSelectionByValue( MasqueForm.DimensionGraphiqueY, String.valueOf(masque.BlocY));
        }
        // Keeps the old model and graphic arrays so their entries can be copied into the larger
        // arrays allocated next.
        Alveole[] TabAlveole = database.support.getMasques()[MasqueForm.Position].getAlveoles();
        AlveoleGraphique[] TabAlveoleGraphique = MasqueForm.MasqueGraphique.Alveole;
        
        // Both arrays grow by k. The first TabAlveole.length slots keep the existing entries, the
        // model tail is filled below and the graphic tail after the first refresh.
        database.support.getMasques()[MasqueForm.Position].alveoles = new Alveole[TabAlveole.length + k];
        MasqueForm.MasqueGraphique.Alveole                          = new AlveoleGraphique[TabAlveole.length + k];
        
        for (int j = 0; j < TabAlveole.length; j++) {
            database.support.getMasques()[MasqueForm.Position].getAlveoles()[j] = TabAlveole[j];
            MasqueForm.MasqueGraphique.Alveole[j]       = TabAlveoleGraphique[j];
        }
        // The same length is given to every copied alveole: the distance between the two supports
        // plus the computeHeight of each. For example, 120 + 1.5 + 2 gives 123.5.
        double Longueur  =  database.support.getDistance(support) + database.support.computeHeight() + support.computeHeight();
        
        int  k2 = TabAlveole.length;
        for (int j = 0; j < masque.getAlveoles().length; j++) {
            if (CheckAlveole[j].isChecked()) {
                
                if (!CheckSansLiaison.isChecked() || masque.getAlveoles()[j].getAlveoleDetail().getAveolesLiees().length <= 1) {
                    // The source masque's own alveole object is reused and altered here, not a
                    // copy.
                    Alveole Alveole = masque.getAlveoles()[j];
                    // Génération d'un identifiant
                    Alveole.id = SQLiteHelper.getRandomId();
                
                    // Mirrors the position within the edited masque's width, BlocX × CASE. For
                    // example, with a width of 200, X 30 and Cadre 40 become 200 − 70 = 130.
                    Alveole.X = (database.support.getMasques()[MasqueForm.Position].BlocX * MasqueGraphique.CASE) - (Alveole.X + Alveole.getAlveoleDetail().getDiametre().Cadre);
                
                    // Parcours toute les liaisons de l'alvéole
                    for (int m = 0; m < Alveole.getAlveoleDetail().getAveolesLiees().length; m++) {
                        // Keeps only the link whose masque is the source masque, as a one-entry
                        // array. If no link matches, the list is left as it was.
                        if (Alveole.getAlveoleDetail().getAveolesLiees()[m].getMasque().id == masque.id) {
                            Alveole alveole = Alveole.getAlveoleDetail().getAveolesLiees()[m];
                            
                            Alveole.getAlveoleDetail().alveoles = new Alveole[1];
                            Alveole.getAlveoleDetail().alveoles[0] = alveole;
                            break;
                        }
                    }
                    
                    // Setting both lengths to the same value means the length is treated as saved.
                    Alveole.getAlveoleDetail().Longueur = Longueur;
                    Alveole.getAlveoleDetail().LongueurSaved = Longueur;
                    // k2 starts after the existing alveoles, so each new alveole fills the next
                    // free slot in order.
                    database.support.getMasques()[MasqueForm.Position].getAlveoles()[k2] = Alveole;
        
                    k2++;
                }
            }
        }
    
        // Runs while only the model tail is filled; the graphic objects for the new slots are
        // created just after.
        MasqueForm.refreshTableau();
    
        int k3 = TabAlveole.length;
        for (int j = 0; j < masque.getAlveoles().length; j++) {
            if (CheckAlveole[j].isChecked()) {
                if (!CheckSansLiaison.isChecked() || masque.getAlveoles()[j].getAlveoleDetail().getAveolesLiees().length <= 1) {
                    // Each graphic gets the same index as its model slot, k3 starting where k2
                    // started, so view and model stay paired.
                    MasqueForm.MasqueGraphique.Alveole[k3] = new AlveoleGraphique(k3, MasqueForm.MasqueGraphique);
                    k3++;
                }
            }
        }
        
        // Reorders the graphics and checks every collision once all new alveoles exist, then
        // refreshes the form again and closes the dialog.
        MasqueForm.MasqueGraphique.refreshOrder();
        MasqueForm.MasqueGraphique.checkAllColision();
        
        MasqueForm.refreshTableau();
        dismiss();
    }
    
    /**
     * Label vertically centred so it lines up with the spinner or checkbox beside it.
     */
    private NewTextView StyleTextView(String texte){
        NewTextView newTextView = new NewTextView(MasqueForm.Support.Controller);
        newTextView.setText(texte);
        newTextView.setGravity(Gravity.CENTER_VERTICAL);
        return newTextView;
    }
    /**
     * Inflates a checkbox, attaches the click listener and checks it only when checked equals 1;
     * any other value leaves it unchecked.
     */
    public NewCheckBox StyleCheckBox(View.OnClickListener Event, int checked) {
        NewCheckBox newCheckBox = (NewCheckBox) MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
                     newCheckBox.setOnClickListener(Event);
                     newCheckBox.setChecked(checked == 1 ? true : false );
        return newCheckBox;
    }
    
    /**
     * Builds the view tree: a vertical scroll around a title, the spinner row (in a horizontal
     * scroll) and Tableau. It shows that tree in a title-less dialog that fills the window, and
     * returns this so it can be chained after the constructor.
     */
    public RecuperationForm show(String FormName) {
        LinearLayout.LayoutParams ParamsW         = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Twenty dp pads the title on all sides.
        int                       padding         = Function.convertDp2Px(20);
/* Définition de l'affichage */
        ScrollView        mScroll      = new ScrollView(MasqueForm.Support.Controller);
        mScroll.setBackgroundColor(MasqueForm.Support.Controller.getResources().getColor(R.color.bgColor));
        
            // The title bar shows FormName in white on the title background.
            NewTextView   TitleForm        = new NewTextView(MasqueForm.Support.Controller);
            TitleForm.setText(FormName);
            TitleForm.setTextColor(MasqueForm.Support.Controller.getResources().getColor(R.color.white));
            TitleForm.setBackgroundResource(R.drawable.title_background);
            TitleForm.setPadding(padding, padding, padding, padding);
        LinearLayout LayoutCore        = new LinearLayout(MasqueForm.Support.Controller);
        LayoutCore.setFocusable(true);
        LayoutCore.setFocusableInTouchMode(true);
        LayoutCore.setOrientation(LinearLayout.VERTICAL);
        LayoutCore.addView(TitleForm, ParamsW);
    
            // The spinner row scrolls sideways so it stays usable on screens narrower than the
            // row.
            HorizontalScrollView myScrollView = new HorizontalScrollView(MasqueForm.Support.Controller);
            myScrollView.addView(Form, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutCore.addView(myScrollView, ParamsW);
        // Tableau is added empty when it is still loading; displayTableau fills it later, inside
        // the already shown dialog.
        LayoutCore.addView(Tableau, ParamsW);
        
        mScroll.addView(LayoutCore, ParamsW);
        Dialog = new Dialog(MasqueForm.Support.Controller);
        // Must be requested before setContentView, as Android requires window features to be set
        // before content.
        Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog.setContentView(mScroll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes and only widens width and height to
        // MATCH_PARENT, so the dialog covers the screen.
        lp.copyFrom(Dialog.getWindow().getAttributes());
        lp.width  = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        Dialog.getWindow().setAttributes(lp);
        // Keeps the soft keyboard hidden while the dialog is open.
        Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Dialog.show();
        return this;
    }
    
    /**
     * Closes the dialog created by show and returns this; calling it before show finds Dialog
     * null.
     */
    public RecuperationForm dismiss() {
        Dialog.dismiss();
        return this;
    }
    
}
