/*
 * A Spinner subclass for form fields that reads its size, padding and margins from XML attributes
 * and fills its choices from the shared Database singleton. The XML constructors convert the dp
 * attributes into a pending MarginLayoutParams, and the first onMeasure copies those values onto
 * the params the parent assigned. Most adapter setters put a blank placeholder at position 0 ahead
 * of the database entries. Others pass a database array through unchanged. The matching getters
 * and setSelectionBy methods turn spinner positions into array indices, and back, using the same
 * offset of 1 or 0, so a field must be filled by the setter that belongs to its getter or
 * selector. Call an adapter setter before any selection method, because setSelection works on
 * positions in the current adapter.
 */
package lib.form;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;

import java.util.ArrayList;

import lib.database.Aerien;
import lib.database.AerienBalType;
import lib.database.ChambreProfondeur;
import lib.database.ComplNumVoie;
import lib.database.Database;
import lib.database.DiametreTube;
import lib.database.EquipementType;
import lib.database.Masque;
import lib.database.MasqueAerienBalType;
import lib.database.MasqueBalType;
import lib.database.MasqueNom;
import lib.database.Operateur;
import lib.database.PoteauModeleType;
import lib.database.PoteauReseau;
import lib.database.PoteauRtEtat;
import lib.database.PoteauRtForcerCableBranchement;
import lib.database.ProjetCable;
import lib.database.ProjetEtat;
import lib.database.ProjetTypeCable;
import lib.database.ProjetTypeCableType;
import lib.database.Situation;
import lib.database.SupportLight;
import lib.database.SupportType;
import lib.database.TypeCable;
import lib.database.TypeVoie;
import lib.database.Ville;
import lib.style.SizeDpToPxConverter;

/**
 * Besides setting up the adapter, each setter or selector reads the Database singleton at call
 * time, so the database arrays must not change order between filling the spinner and reading its
 * selection.
 */
public class NewSpinner extends Spinner {

    /**
     * Holds the context given to whichever constructor ran; Construct uses it to resolve the XML
     * attributes.
     */
    private Context Context;
    /**
     * Holds the sizes and margins parsed in Construct until the first measure pass applies them.
     * It is set back to null after that pass and stays null when the view was built with the
     * one-argument constructor, so onMeasure then goes straight to Spinner.
     */
    private MarginLayoutParams LayoutParams;

    /**
     * For views created in code there are no attributes, so no pending layout values exist; the
     * padding is only cleared to zero and size is left to whatever layout params the caller
     * attaches.
     */
    public NewSpinner(Context context) {
        super(context);
        Context = context;
        setPadding(0, 0, 0, 0);
    }

    /**
     * For inflation from XML, the attribute set is passed to Construct, which records sizes for
     * the first measure.
     */
    public NewSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context = context;
        Construct(attrs);
    }

    /**
     * Same as the two-argument constructor, with an explicit default style passed to Spinner.
     */
    public NewSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Context = context;
        Construct(attrs);
    }

    /**
     * The converter returns at least twelve slots: 0 width, 1 height, 2 minimum width, 3 minimum
     * height, 4 to 7 padding and 8 to 11 margins. The setPadding and setMargins argument order
     * shows that 4 and 5 are left and right and 6 and 7 are top and bottom, with 8 to 11 following
     * the same pattern. A negative slot means the converter gave no value.
     */
    private void Construct(AttributeSet attrs) {
        // Starts from the layout width, height and margins that Android itself reads from the same
        // attributes, so any slot the converter leaves negative keeps the plain XML value for
        // width and height.
        LayoutParams = new MarginLayoutParams(Context, attrs);
        int[] v = SizeDpToPxConverter.updateSize(Context, attrs);
        // Width and height are overwritten only when the converter gave a value. For example, v[0]
        // = 300 with v[1] = -1 sets a 300 pixel width and leaves the height from layout_height.
        if(v[0] >= 0) {
            LayoutParams.width = v[0];
        }
        if(v[1] >= 0) {
            LayoutParams.height = v[1];
        }
        // The minimum sizes go straight to the view because they are view properties, not layout
        // params.
        if(v[2] >= 0) {
            setMinimumWidth(v[2]);
        }
        if(v[3] >= 0) {
            setMinimumHeight(v[3]);
        }
        // Negative padding or margin slots are clamped to zero. As a result, every padding or
        // margin the converter does not supply ends up as 0 and replaces any padding or
        // layout_margin set earlier from the XML.
        for(int i = 4; i < 12; i++) {
            if(v[i] < 0) {
                v[i] = 0;
            }
        }
        // setPadding takes left, top, right and bottom, hence the order 4, 6, 5, 7; with v = {…,
        // 8, 8, 4, 4, …} in slots 4 to 7, the view gets 8 px left and right and 4 px top and
        // bottom.
        setPadding(v[4], v[6], v[5], v[7]);
        // These margins only sit in the pending params for now; onMeasure copies them onto the
        // params the parent actually uses.
        LayoutParams.setMargins(v[8], v[10], v[9], v[11]);
    }

    /**
     * Pending values from Construct are applied once, during the first measure after inflation,
     * because only then has the parent attached its own layout params. Copying them at that point
     * makes the converted sizes and margins take effect even though Construct's params object was
     * never attached to the view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec;
        int heightSpec;
        // A null field means either that the values were already applied or that the view came
        // from code, so the parent's specs are used as given.
        if(LayoutParams != null) {
            LayoutParams p = getLayoutParams();
            // Margins can be copied only when the parent's params support them; any other params
            // type keeps width and height but loses the margins.
            if(p instanceof MarginLayoutParams) {
                // This is the same object as p, cast so that margins can be written onto it.
                MarginLayoutParams mp = (MarginLayoutParams) getLayoutParams();
                mp.setMargins(LayoutParams.leftMargin, LayoutParams.topMargin, LayoutParams.rightMargin, LayoutParams.bottomMargin);
                mp.width = LayoutParams.width;
                mp.height = LayoutParams.height;
                // The parent's specs are kept unless a positive size was recorded. With a width of
                // 300 the width spec becomes EXACTLY 300 no matter what the parent offered, so
                // this first measure already uses the new size. A width of 0, or a MATCH_PARENT or
                // WRAP_CONTENT value (both negative), leaves the parent's spec alone.
                widthSpec = widthMeasureSpec;
                heightSpec = heightMeasureSpec;
                if(LayoutParams.width > 0) {
                    widthSpec = MeasureSpec.makeMeasureSpec(LayoutParams.width, MeasureSpec.EXACTLY);
                }
                if(LayoutParams.height > 0) {
                    heightSpec = MeasureSpec.makeMeasureSpec(LayoutParams.height, MeasureSpec.EXACTLY);
                }
                // Reassigning the params asks for a new layout, so later passes measure with the
                // updated width, height and margins taken from the params rather than from forced
                // specs.
                setLayoutParams(mp);
            } else {
                // Branch for parents whose params hold no margins: only width and height are
                // carried over, with the same exact-spec rule for positive sizes.
                p.height = LayoutParams.height;
                p.width = LayoutParams.width;
                widthSpec = widthMeasureSpec;
                heightSpec = heightMeasureSpec;
                if(LayoutParams.width > 0) {
                    widthSpec = MeasureSpec.makeMeasureSpec(LayoutParams.width, MeasureSpec.EXACTLY);
                }
                if(LayoutParams.height > 0) {
                    heightSpec = MeasureSpec.makeMeasureSpec(LayoutParams.height, MeasureSpec.EXACTLY);
                }
                setLayoutParams(p);
            }
            // Cleared before super.onMeasure so that the relayout triggered by setLayoutParams,
            // and every later pass, skips this block instead of applying the values again.
            LayoutParams = null;
            super.onMeasure(widthSpec, heightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Position 0 is blank, 1 is "Non" and 2 is "Oui". setSelectionByIdBoolean passes its argument
     * straight through as the position, so 1 and 2 select these two entries.
     */
    public void setBooleanAdapter(ControllerActivity context) {
        String[] yes_no = new String[]{"", "Non", "Oui"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, yes_no);
        setAdapter(adapter);
    }

    /**
     * Builds a new operator list from the database on every call; setOperateurAdapter,
     * getOperateurSelected and setSelectionByIdOperateur each call it again and depend on it
     * returning the same order each time.
     */
    public Operateur[] getOperateursArray() {
        Database database = Database.getInstance();

        ArrayList<Operateur> choices = new ArrayList<>();
        // When a projet is loaded, its own operator comes first, so it is at position 0, the
        // default selection.
        if(database.projet != null) {
            Operateur projetOperateur = database.projet.getOperateur();
            Operateur operateur1 = database.getOperateurById(1);
            choices.add(projetOperateur);
            // Operator 1 goes second only when it exists and is not already the projet's operator.
            if(operateur1 != null && operateur1.id != projetOperateur.id) {
                choices.add(operateur1);
            }
        } else {
            // With no projet loaded, position 0 holds a placeholder with id -1 and an empty name,
            // which getOperateurSelected turns back into null.
            choices.add(new Operateur(-1, "", "#000000"));
        }
        // Every stored operator with a positive id is appended after the leading entries. The
        // projet's operator and operator 1 therefore come up again here if their ids are positive,
        // and lookups by id stop at the first match.
        for(int i = 0; i < database.operateurs.length; i++) {
            if(database.operateurs[i].id > 0) {
                choices.add(database.operateurs[i]);
            }
        }

        return choices.toArray(new Operateur[0]);
    }

    /**
     * The adapter shows the list in the order getOperateursArray builds it, so spinner positions
     * match indices in that array.
     */
    public void setOperateurAdapter(ControllerActivity context) {
        ArrayAdapter<Operateur> adapter = new ArrayAdapter<Operateur>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, getOperateursArray());
        setAdapter(adapter);
    }

    /**
     * Rebuilds the list and indexes it by the selected position, which only lines up with what was
     * displayed if the database projet and operators have not changed since the adapter was set.
     */
    public Operateur getOperateurSelected(){
        Operateur item = getOperateursArray()[this.getSelectedItemPosition()];
        // Only the no-projet placeholder has id -1 with an empty name, so null means the blank
        // entry is chosen.
        if(item.id == -1 && item.nom.equals("")) {
            return null;
        } else {
            return item;
        }
    }

    /**
     * Lists the aerial items of the current database support behind a blank placeholder with id
     * -1; setSelectionByAerien looks in the same support list and adds 1 to skip the placeholder.
     */
    public void setPoteauAerienAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        // getAeriens() is called three times here, so it has to return the same array contents on
        // each call for the copy to fill every slot.
        Aerien[] items = new Aerien[database.support.getAeriens().length + 1];
        items[0] = new Aerien(-1, 0, "", 0, 0, null);
        System.arraycopy(database.support.getAeriens(), 0, items, 1, database.support.getAeriens().length);

        ArrayAdapter<Aerien> adapter = new ArrayAdapter<Aerien>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, items);
        setAdapter(adapter);
    }

    /**
     * Cable types go behind a blank placeholder with id -1, so database index i sits at position i
     * + 1, the offset setSelectionByIdTypeCable uses.
     */
    public void setTypeCableAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        TypeCable[] items = new TypeCable[database.typesCable.length + 1];
        items[0] = new TypeCable(-1, "");
        System.arraycopy(database.typesCable, 0, items, 1, database.typesCable.length);

        ArrayAdapter<TypeCable> adapter = new ArrayAdapter<TypeCable>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, items);
        setAdapter(adapter);
    }

    /**
     * The caller supplies the supports; the spinner shows them behind a blank placeholder with id
     * -1, so caller index i ends up at position i + 1. An empty array still gives a one-entry
     * spinner.
     */
    public void setSupportAdapter(ControllerActivity context, SupportLight[] items) {
        SupportLight[] choices = new SupportLight[items.length + 1];
        choices[0] = new SupportLight(-1, "", null, "", null, "", "", null, null, "", null, 0, 0, false);
        System.arraycopy(items, 0, choices, 1, items.length);

        ArrayAdapter<SupportLight> adapter = new ArrayAdapter<SupportLight>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, choices);
        setAdapter(adapter);
    }

    /**
     * Support types go behind a blank placeholder with id -1 and are copied one by one, so
     * database index i sits at position i + 1.
     */
    public void setSupportTypeAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        SupportType[] items = new SupportType[database.supportTypes.length + 1];
        items[0] = new SupportType(-1, "");
        for(int i = 0; i < database.supportTypes.length; i++) {
            items[i + 1] = database.supportTypes[i];
        }

        ArrayAdapter<SupportType> adapter = new ArrayAdapter<SupportType>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, items);
        setAdapter(adapter);
    }

    /**
     * Tube diameters go behind a placeholder with id -1 and value 0. setSelectionByIdDiametreTube
     * searches this same diametresTube array with the +1 offset, while setSelectionByIdDiametre
     * reads database.diametres instead.
     */
    public void setDiametreTubeAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        DiametreTube[] items = new DiametreTube[database.diametresTube.length + 1];
        items[0] = new DiametreTube(-1, 0);
        for(int i = 0; i < database.diametresTube.length; i++) {
            items[i + 1] = database.diametresTube[i];
        }

        ArrayAdapter<DiametreTube> adapter = new ArrayAdapter<DiametreTube>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, items);
        setAdapter(adapter);
    }

    /**
     * Lists every city in the database behind a blank placeholder with id -1.
     * setSelectionByIdVille searches the projet's cities rather than this list, so its positions
     * match this one only when the two lists are in the same order.
     */
    public void setVilleAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        Ville[] items = new Ville[database.villes.length + 1];
        items[0] = new Ville(-1, "", 0);
        for(int i = 0; i < database.villes.length; i++) {
            items[i + 1] = database.villes[i];
        }

        ArrayAdapter<Ville> adapter = new ArrayAdapter<Ville>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, items);
        setAdapter(adapter);
    }

    /**
     * Offers the loaded projet's cities, or every database city when no projet is loaded, always
     * behind a blank placeholder with id -1.
     */
    public void setProjetVilleAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        Ville[] choices = null;
        // In the no-projet case setSelectionByIdVille returns without selecting, so a spinner
        // filled here stays on the blank entry until the user picks a city.
        if(database.projet == null) {
            choices = new Ville[database.villes.length + 1];
            choices[0] = new Ville(-1, "", 0);
            for(int i = 0; i < database.villes.length; i++) {
                choices[i + 1] = database.villes[i];
            }
        } else {
            choices = new Ville[database.projet.getVilles().length + 1];
            choices[0] = new Ville(-1, "", 0);
            for(int i = 0; i < database.projet.getVilles().length; i++) {
                choices[i + 1] = database.projet.getVilles()[i];
            }
        }

        ArrayAdapter<Ville> adapter = new ArrayAdapter<Ville>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, choices);
        setAdapter(adapter);
    }

    /**
     * Lists the projet's cables behind a placeholder cable; when no projet is loaded the array is
     * empty, the spinner has no entries at all and getSelectedItemPosition reports AdapterView's
     * invalid position of -1.
     */
    public void setProjetCableAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        ProjetCable[] choices = null;
        if(database.projet == null) {
            choices = new ProjetCable[0];
        } else {
            choices = new ProjetCable[database.projet.getProjetCables().length + 1];
            // The placeholder cable is built with id -1 and nested placeholder cable-type objects,
            // also with id -1, so its nested fields are not null.
            choices[0] = new ProjetCable(-1, 0, new ProjetTypeCable(-1, "", 0, "", new TypeCable(-1, ""), 0, 0, 0, 0, 0, 0, "", 0, 0, 0), "", "", "", "");
            for(int i = 0; i < database.projet.getProjetCables().length; i++) {
                choices[i + 1] = database.projet.getProjetCables()[i];
            }
        }

        ArrayAdapter<ProjetCable> adapter = new ArrayAdapter<ProjetCable>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, choices);
        setAdapter(adapter);
    }

    /**
     * Offers only the cities shared by every projet of the current support: it starts from the
     * first projet's cities and, for each projet in turn, keeps just the cities whose id also
     * appears in that projet. It reads projet 0 before the loop, so the support needs at least one
     * projet.
     */
    public void setVilleSupportAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        Ville[] tempVilles = database.support.getProjets()[0].getVilles();
        // Example: projet cities {1, 2, 3} and {2, 3, 4} give {1, 2, 3} after the first pass,
        // which always keeps everything, and {2, 3} after the second. The spinner then shows a
        // blank entry, city 2 and city 3, in the first projet's order.
        for(int i = 0; i < database.support.getProjets().length; i++) {
            Ville[] villes_temp = new Ville[0];
            for(int j = 0; j < tempVilles.length; j++) {
                boolean trouve = false;
                // Checks whether the city id is in projet i; the loop runs to the end, but the
                // flag only moves from false to true, so matching more than once changes nothing.
                for(int v = 0; v < database.support.getProjets()[i].getVilles().length; v++) {
                    if(tempVilles[j].id == database.support.getProjets()[i].getVilles()[v].id) {
                        trouve = true;
                    }
                }
                if(trouve) {
                    // The filtered array grows by one element each time a city is kept, copying
                    // the previous entries into a new array.
                    Ville[] newVilles = new Ville[villes_temp.length + 1];
                    for(int v = 0; v < villes_temp.length; v++) {
                        newVilles[v] = villes_temp[v];
                    }
                    newVilles[villes_temp.length] = tempVilles[j];
                    villes_temp = newVilles;
                }
            }
            // The survivors of this projet become the candidates for the next projet, so the
            // result can only shrink or stay the same.
            tempVilles = villes_temp;
        }

        // The intersection goes behind the usual blank placeholder with id -1, so an empty
        // intersection still gives a spinner with just the blank entry.
        Ville[] items = new Ville[tempVilles.length + 1];
        items[0] = new Ville(-1, "", 0);
        for(int i = 0; i < tempVilles.length; i++) {
            items[i + 1] = tempVilles[i];
        }

        ArrayAdapter<Ville> adapter = new ArrayAdapter<Ville>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, items);
        setAdapter(adapter);
    }

    /**
     * Situations go behind a blank placeholder with id -1; setSelectionByIdSituation adds the
     * matching +1 offset.
     */
    public void setSituationAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        Situation[] items = new Situation[database.situations.length + 1];
        items[0] = new Situation(-1, "");
        for(int i = 0; i < database.situations.length; i++) {
            items[i + 1] = database.situations[i];
        }

        ArrayAdapter<Situation> adapter = new ArrayAdapter<Situation>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, items);
        setAdapter(adapter);
    }

    /**
     * Same layout as the other id-keyed lists: placeholder id -1 at position 0 and database index
     * i at position i + 1, the offset setSelectionByIdComplNumVoie uses.
     */
    public void setComplNumVoieAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        ComplNumVoie[] items = new ComplNumVoie[database.complNumVoies.length + 1];
        items[0] = new ComplNumVoie(-1, "");
        for(int i = 0; i < database.complNumVoies.length; i++) {
            items[i + 1] = database.complNumVoies[i];
        }

        ArrayAdapter<ComplNumVoie> adapter = new ArrayAdapter<ComplNumVoie>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, items);
        setAdapter(adapter);
    }

    /**
     * Street types behind a blank placeholder with id -1, matched by setSelectionByIdTypeVoie with
     * the +1 offset.
     */
    public void setTypeVoieAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        TypeVoie[] items = new TypeVoie[database.typeVoies.length + 1];
        items[0] = new TypeVoie(-1, "");
        for(int i = 0; i < database.typeVoies.length; i++) {
            items[i + 1] = database.typeVoies[i];
        }

        ArrayAdapter<TypeVoie> adapter = new ArrayAdapter<TypeVoie>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, items);
        setAdapter(adapter);
    }

    /**
     * Depths behind a blank placeholder with id -1, matched by setSelectionByIdProfondeur with the
     * +1 offset.
     */
    public void setProfondeurAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        ChambreProfondeur[] items = new ChambreProfondeur[database.chambreProfondeurs.length + 1];
        items[0] = new ChambreProfondeur(-1, "");
        for(int i = 0; i < database.chambreProfondeurs.length; i++) {
            items[i + 1] = database.chambreProfondeurs[i];
        }

        ArrayAdapter<ChambreProfondeur> adapter = new ArrayAdapter<ChambreProfondeur>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, items);
        setAdapter(adapter);
    }

    /**
     * Passes the database array unchanged with no placeholder, so position i is database index i;
     * setSelectionByChambreEtat uses the index without an offset.
     */
    public void setChambreEtatAdapter(ControllerActivity context) {
        Database database = Database.getInstance();
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.chambreEtat);
        setAdapter(adapter);
    }

    /**
     * Mask names go behind a placeholder with id -1 and empty strings, matched by
     * setSelectionByIdMasqueNom with the +1 offset.
     */
    public void setMasqueNomAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        MasqueNom[] choices = new MasqueNom[database.masqueNoms.length + 1];
        choices[0] = new MasqueNom(-1, "", "");
        for(int i = 0; i < database.masqueNoms.length; i++) {
            choices[i + 1] = database.masqueNoms[i];
        }

        ArrayAdapter<MasqueNom> adapter = new ArrayAdapter<MasqueNom>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, choices);
        setAdapter(adapter);
    }

    /**
     * Reads equipment types from database.projet without checking it, so a projet has to be loaded
     * first; placeholder id -1 at position 0.
     */
    public void setProjetEquipementTypeAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        EquipementType[] choices = new EquipementType[database.projet.equipementTypes.length + 1];
        choices[0] = new EquipementType(-1, "", "", "", null, 0);
        for(int i = 0; i < database.projet.equipementTypes.length; i++) {
            choices[i + 1] = database.projet.equipementTypes[i];
        }

        ArrayAdapter<EquipementType> adapter = new ArrayAdapter<EquipementType>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, choices);
        setAdapter(adapter);
    }

    /**
     * Network values behind a blank placeholder with id -1, matched by
     * setSelectionByIdPoteauReseau with the +1 offset.
     */
    public void setPoteauReseauAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        PoteauReseau[] choices = new PoteauReseau[database.poteauReseaux.length + 1];
        choices[0] = new PoteauReseau(-1, "");
        for(int i = 0; i < database.poteauReseaux.length; i++) {
            choices[i + 1] = database.poteauReseaux[i];
        }

        ArrayAdapter<PoteauReseau> adapter = new ArrayAdapter<PoteauReseau>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, choices);
        setAdapter(adapter);
    }

    /**
     * Projet states behind a blank placeholder with id -1, matched by setSelectionByIdProjetEtat
     * with the +1 offset.
     */
    public void setProjetEtatAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        ProjetEtat[] choices = new ProjetEtat[database.projetEtats.length + 1];
        choices[0] = new ProjetEtat(-1, "");
        for(int i = 0; i < database.projetEtats.length; i++) {
            choices[i + 1] = database.projetEtats[i];
        }

        ArrayAdapter<ProjetEtat> adapter = new ArrayAdapter<ProjetEtat>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, choices);
        setAdapter(adapter);
    }

    /**
     * Entries here are keyed by name, not id: the placeholder has only an empty name.
     * getProjetTypeCableType subtracts 1 from the position and setSelectionByProjetTypeCableType
     * adds 1.
     */
    public void setProjetTypeCableTypeAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        ProjetTypeCableType[] items = new ProjetTypeCableType[database.projetTypeCableTypes.length + 1];
        items[0] = new ProjetTypeCableType("");
        for(int i = 0; i < database.projetTypeCableTypes.length; i++) {
            items[i + 1] = database.projetTypeCableTypes[i];
        }

        ArrayAdapter<ProjetTypeCableType> adapter = new ArrayAdapter<ProjetTypeCableType>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, items);
        setAdapter(adapter);
    }

    /**
     * Name-keyed list behind an empty-name placeholder; getPoteauModeleType and
     * setSelectionByPoteauModeleType convert between position and index with the offset of 1.
     */
    public void setPoteauModeleTypeAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        PoteauModeleType[] items = new PoteauModeleType[database.poteauModeleTypes.length + 1];
        items[0] = new PoteauModeleType("");
        for(int i = 0; i < database.poteauModeleTypes.length; i++) {
            items[i + 1] = database.poteauModeleTypes[i];
        }

        ArrayAdapter<PoteauModeleType> adapter = new ArrayAdapter<PoteauModeleType>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, items);
        setAdapter(adapter);
    }

    /**
     * Name-keyed list behind an empty-name placeholder, paired with getPoteauRtEtat and
     * setSelectionByPoteauRtEtat, which use the offset of 1.
     */
    public void setPoteauRtEtatAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        PoteauRtEtat[] items = new PoteauRtEtat[database.poteauRtEtats.length + 1];
        items[0] = new PoteauRtEtat("");
        for(int i = 0; i < database.poteauRtEtats.length; i++) {
            items[i + 1] = database.poteauRtEtats[i];
        }

        ArrayAdapter<PoteauRtEtat> adapter = new ArrayAdapter<PoteauRtEtat>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, items);
        setAdapter(adapter);
    }

    /**
     * Name-keyed list behind an empty-name placeholder, paired with
     * getPoteauRtForcerCableBranchement and its selector, which use the offset of 1.
     */
    public void setPoteauRtForcerCableBranchementAdapter(ControllerActivity context) {
        Database database = Database.getInstance();

        PoteauRtForcerCableBranchement[] items = new PoteauRtForcerCableBranchement[database.poteauRtForcerCableBranchement.length + 1];
        items[0] = new PoteauRtForcerCableBranchement("");
        for(int i = 0; i < database.poteauRtForcerCableBranchement.length; i++) {
            items[i + 1] = database.poteauRtForcerCableBranchement[i];
        }

        ArrayAdapter<PoteauRtForcerCableBranchement> adapter = new ArrayAdapter<PoteauRtForcerCableBranchement>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, items);
        setAdapter(adapter);
    }

    /**
     * This setter and the next few pass their database array straight to the adapter without a
     * placeholder. Their getters therefore index the database array with the raw selected
     * position, and their selectors set position i for index i.
     */
    public void setPoteauOrientationAdapter(ControllerActivity context) {
        Database database = Database.getInstance();
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.poteauOrientations);
        setAdapter(adapter);
    }

    /**
     * Raw database array, no placeholder; setSelectionByPoteauNappeArmement uses the index
     * unchanged.
     */
    public void setPoteauNappeArmementAdapter(ControllerActivity context) {
        Database database = Database.getInstance();
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.poteauNappeArmements);
        setAdapter(adapter);
    }

    /**
     * Raw array, no placeholder; getPoteauRtMilieuEnvironnant reads the same array at the raw
     * position.
     */
    public void setPoteauRtMilieuEnvironnantAdapter(ControllerActivity context) {
        Database database = Database.getInstance();
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.poteauRtMilieuxEnvironnant);
        setAdapter(adapter);
    }

    /**
     * Raw array, no placeholder; getPoteauRtVoisinageElectrique reads the same array at the raw
     * position.
     */
    public void setPoteauRtVoisinageElectriqueAdapter(ControllerActivity context) {
        Database database = Database.getInstance();
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.poteauRtVoisinagesElectrique);
        setAdapter(adapter);
    }

    /**
     * Raw array, no placeholder; getPoteauRtAppuiStrategique reads the same array at the raw
     * position.
     */
    public void setPoteauRtAppuiStrategiqueAdapter(ControllerActivity context) {
        Database database = Database.getInstance();
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.poteauRtAppuiStrategique);
        setAdapter(adapter);
    }

    /**
     * Raw array, no placeholder; getPoteauRtInaccessibiliteVehicule reads the same array at the
     * raw position.
     */
    public void setPoteauRtInaccessibiliteVehiculeAdapter(ControllerActivity context) {
        Database database = Database.getInstance();
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.poteauRtInaccessibilitesVehicule);
        setAdapter(adapter);
    }

    /**
     * Raw array, no placeholder; getPoteauBoitierOptique reads the same array at the raw position.
     */
    public void setPoteauBoitierOptiqueAdapter(ControllerActivity context) {
        Database database = Database.getInstance();
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.poteauBoitiersOptique);
        setAdapter(adapter);
    }

    /**
     * Raw array, no placeholder; the matching getter and selector work with each entry's id string
     * rather than its name.
     */
    public void setPoteauRtVisuelAdapter(ControllerActivity context) {
        Database database = Database.getInstance();
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.poteauRtVisuels);
        setAdapter(adapter);
    }

    /**
     * Raw array, no placeholder; getSupportBalType returns the name at the raw position.
     */
    public void setSupportBalTypeAdapter(ControllerActivity context) {
        Database database = Database.getInstance();
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.supportBalType);
        setAdapter(adapter);
    }

    /**
     * Typed adapter over the raw array with no placeholder; getMasqueBalType returns the object at
     * the raw position.
     */
    public void setMasqueBalTypeAdapter(ControllerActivity context) {
        Database database = Database.getInstance();
        ArrayAdapter<MasqueBalType> adapter = new ArrayAdapter<MasqueBalType>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.masqueBalType);
        setAdapter(adapter);
    }

    /**
     * Typed adapter over the raw array with no placeholder; getAerienBalType returns the object at
     * the raw position.
     */
    public void setAerienBalTypeAdapter(ControllerActivity context) {
        Database database = Database.getInstance();
        ArrayAdapter<AerienBalType> adapter = new ArrayAdapter<AerienBalType>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.aerienBalType);
        setAdapter(adapter);
    }

    /**
     * The list comes from a database method rather than a field, and getMasqueAerienBalType calls
     * it again, so both calls have to return entries in the same order for positions to agree.
     */
    public void setMasqueAerienBalTypeAdapter(ControllerActivity context) {
        Database database = Database.getInstance();
        ArrayAdapter<MasqueAerienBalType> adapter = new ArrayAdapter<MasqueAerienBalType>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.getMasqueAerienBalType());
        setAdapter(adapter);
    }

    /**
     * Raw array, no placeholder; getCritType and setSelectionByCritType both use unshifted
     * positions.
     */
    public void setCritTypeAdapter(ControllerActivity context) {
        Database database = Database.getInstance();
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.critType);
        setAdapter(adapter);
    }

    /**
     * The same three literals appear in the matching getter and selector, so a change to the
     * choices has to be made in all three places to keep positions aligned.
     */
    public void setHypotese1Adapter(ControllerActivity context) {
        String[] items = new String[]{"", "A1", "A2"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, items);
        setAdapter(adapter);
    }

    /**
     * Choices blank, "B1" and "B2"; kept identical to getHypotese2 and setSelectionByHypotese2.
     */
    public void setHypotese2Adapter(ControllerActivity context) {
        String[] items = new String[]{"", "B1", "B2"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, items);
        setAdapter(adapter);
    }

    /**
     * Choices blank, "DP1" and "DP2"; kept identical to getHypotese3 and setSelectionByHypotese3.
     */
    public void setHypotese3Adapter(ControllerActivity context) {
        String[] items = new String[]{"", "DP1", "DP2"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, items);
        setAdapter(adapter);
    }

    /**
     * Returns the literal at the selected position, so the blank entry gives "" and position 2
     * gives "A2".
     */
    public String getHypotese1() {
        String[] items = new String[]{"", "A1", "A2"};
        return items[this.getSelectedItemPosition()];
    }

    /**
     * Same position-to-literal lookup as getHypotese1, over the B choices.
     */
    public String getHypotese2() {
        String[] items = new String[]{"", "B1", "B2"};
        return items[this.getSelectedItemPosition()];
    }

    /**
     * Same position-to-literal lookup as getHypotese1, over the DP choices.
     */
    public String getHypotese3() {
        String[] items = new String[]{"", "DP1", "DP2"};
        return items[this.getSelectedItemPosition()];
    }

    /**
     * Undoes the placeholder offset: position 0, the blank entry, becomes -1 and gives "", and
     * position 3 becomes index 2 of poteauModeleTypes.
     */
    public String getPoteauModeleType(ControllerActivity context) {
        int index = this.getTrueSelectedItemPosition();
        if(index == -1){
            return "";
        } else {
            return Database.getInstance().poteauModeleTypes[index].nom;
        }
    }

    /**
     * Same offset rule as getPoteauModeleType: the blank entry gives "", and any other position p
     * reads poteauRtEtats[p - 1].
     */
    public String getPoteauRtEtat(ControllerActivity context) {
        int index = this.getTrueSelectedItemPosition();
        if(index == -1){
            return "";
        } else {
            return Database.getInstance().poteauRtEtats[index].nom;
        }
    }

    /**
     * No offset, because the adapter holds the raw array; this getter and the ones that follow
     * return the name of the entry at the raw position.
     */
    public String getPoteauRtMilieuEnvironnant(ControllerActivity context) {
        return Database.getInstance().poteauRtMilieuxEnvironnant[this.getSelectedItemPosition()].nom;
    }

    public String getPoteauRtVoisinageElectrique(ControllerActivity context) {
        return Database.getInstance().poteauRtVoisinagesElectrique[this.getSelectedItemPosition()].nom;
    }

    public String getPoteauRtAppuiStrategique(ControllerActivity context) {
        return Database.getInstance().poteauRtAppuiStrategique[this.getSelectedItemPosition()].nom;
    }

    public String getPoteauRtInaccessibiliteVehicule(ControllerActivity context) {
        return Database.getInstance().poteauRtInaccessibilitesVehicule[this.getSelectedItemPosition()].nom;
    }

    public String getPoteauBoitierOptique(ControllerActivity context) {
        return Database.getInstance().poteauBoitiersOptique[this.getSelectedItemPosition()].nom;
    }

    /**
     * Returns the entry's id string, not its name, which matches setSelectionByPoteauRtVisuel
     * comparing by id.
     */
    public String getPoteauRtVisuel(ControllerActivity context) {
        return Database.getInstance().poteauRtVisuels[this.getSelectedItemPosition()].id;
    }

    /**
     * Offset getter like getPoteauRtEtat: the blank entry gives "", and any other position p reads
     * index p - 1.
     */
    public String getPoteauRtForcerCableBranchement(ControllerActivity context) {
        int index = this.getTrueSelectedItemPosition();
        if(index == -1){
            return "";
        } else {
            return Database.getInstance().poteauRtForcerCableBranchement[index].nom;
        }
    }

    /**
     * Raw position into poteauOrientations, matching the adapter with no placeholder.
     */
    public String getPoteauOrientation(ControllerActivity context) {
        return Database.getInstance().poteauOrientations[this.getSelectedItemPosition()].nom;
    }

    /**
     * Offset getter over projetTypeCableTypes: the blank entry gives "", and position p reads
     * index p - 1.
     */
    public String getProjetTypeCableType(ControllerActivity context) {
        int index = this.getTrueSelectedItemPosition();
        if(index == -1){
            return "";
        } else {
            return Database.getInstance().projetTypeCableTypes[index].nom;
        }
    }

    /**
     * Raw position into supportBalType, matching setSupportBalTypeAdapter.
     */
    public String getSupportBalType(){
        return Database.getInstance().supportBalType[this.getSelectedItemPosition()].nom;
    }

    /**
     * Returns the whole object at the raw position rather than a name.
     */
    public MasqueBalType getMasqueBalType(){
        return Database.getInstance().masqueBalType[this.getSelectedItemPosition()];
    }

    public AerienBalType getAerienBalType(){
        return Database.getInstance().aerienBalType[this.getSelectedItemPosition()];
    }

    /**
     * Calls getMasqueAerienBalType() again instead of reading the adapter, so it relies on the
     * database returning the same order as when the adapter was set.
     */
    public MasqueAerienBalType getMasqueAerienBalType(){
        return Database.getInstance().getMasqueAerienBalType()[this.getSelectedItemPosition()];
    }

    public String getCritType(ControllerActivity context){
        return Database.getInstance().critType[this.getSelectedItemPosition()].nom;
    }

    /**
     * Selects by city id among the projet's cities, adding 1 for the placeholder as
     * setProjetVilleAdapter lays it out. With no projet, or an id that is not found, the current
     * selection is left as it is.
     */
    public void setSelectionByIdVille(ControllerActivity context, int id) {
        Database database = Database.getInstance();

        if(database.projet == null) {
            return;
        }

        for(int i = 0; i < database.projet.getVilles().length; i++) {
            if(database.projet.getVilles()[i].id == id) {
                this.setSelection(i + 1);
                return;
            }
        }
    }

    /**
     * No offset is needed because getOperateursArray already contains the leading entries shown at
     * positions 0 and 1; the first entry with the id wins, and an unknown id leaves the selection
     * unchanged.
     */
    public void setSelectionByIdOperateur(ControllerActivity context, int id) {
        Operateur[] items = getOperateursArray();
        for(int i = 0; i < items.length; i++) {
            if(items[i].id == id) {
                this.setSelection(i);
                return;
            }
        }
    }

    /**
     * This selector and the similar ones below search the database list by id, set position i + 1
     * to step over the placeholder at 0, stop at the first match, and leave the selection
     * untouched when nothing matches.
     */
    public void setSelectionByIdSituation(ControllerActivity context, int id) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.situations.length; i++) {
            if(database.situations[i].id == id) {
                this.setSelection(i + 1);
                return;
            }
        }
    }

    public void setSelectionByIdComplNumVoie(ControllerActivity context, int id) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.complNumVoies.length; i++) {
            if(database.complNumVoies[i].id == id) {
                this.setSelection(i + 1);
                return;
            }
        }
    }

    public void setSelectionByIdTypeVoie(ControllerActivity context, int id) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.typeVoies.length; i++) {
            if(database.typeVoies[i].id == id) {
                this.setSelection(i + 1);
                return;
            }
        }
    }

    public void setSelectionByIdProfondeur(ControllerActivity context, int id) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.chambreProfondeurs.length; i++) {
            if(database.chambreProfondeurs[i].id == id) {
                this.setSelection(i + 1);
                return;
            }
        }
    }

    public void setSelectionByIdMasqueNom(ControllerActivity context, int id) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.masqueNoms.length; i++) {
            if(database.masqueNoms[i].id == id) {
                this.setSelection(i + 1);
                return;
            }
        }
    }

    /**
     * Searches database.diametres, while setDiametreTubeAdapter fills the spinner from
     * diametresTube.
     */
    public void setSelectionByIdDiametre(ControllerActivity context, int id) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.diametres.length; i++) {
            if(database.diametres[i].id == id) {
                this.setSelection(i + 1);
                return;
            }
        }
    }

    public void setSelectionByIdDiametreTube(ControllerActivity context, int id) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.diametresTube.length; i++) {
            if(database.diametresTube[i].id == id) {
                this.setSelection(i + 1);
                return;
            }
        }
    }

    public void setSelectionByIdTypeCable(ControllerActivity context, int id) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.typesCable.length; i++) {
            if(database.typesCable[i].id == id) {
                this.setSelection(i + 1);
                return;
            }
        }
    }

    /**
     * Reads database.projet without checking it, so a projet must be loaded; offset +1 matches
     * setProjetEquipementTypeAdapter.
     */
    public void setSelectionByIdProjetEquipementType(ControllerActivity context, int id) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.projet.equipementTypes.length; i++) {
            if(database.projet.equipementTypes[i].id == id) {
                this.setSelection(i + 1);
                return;
            }
        }
    }

    /**
     * Matches by name and sets the raw index, because setChambreEtatAdapter adds no placeholder;
     * nom.equals throws if an entry's name is null.
     */
    public void setSelectionByChambreEtat(ControllerActivity context, String nom) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.chambreEtat.length; i++) {
            if(database.chambreEtat[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    /**
     * Name match with no offset, paired with setSupportBalTypeAdapter.
     */
    public void setSelectionBySupportBalType(ControllerActivity context, String nom) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.supportBalType.length; i++) {
            if(database.supportBalType[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    /**
     * Name match with no offset, paired with setMasqueBalTypeAdapter.
     */
    public void setSelectionByMasqueBalType(ControllerActivity context, String nom) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.masqueBalType.length; i++) {
            if(database.masqueBalType[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    /**
     * Name match with no offset, paired with setAerienBalTypeAdapter.
     */
    public void setSelectionByAerienBalType(ControllerActivity context, String nom) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.aerienBalType.length; i++) {
            if(database.aerienBalType[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    public void setSelectionByIdPoteauReseau(ControllerActivity context, int id) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.poteauReseaux.length; i++) {
            if(database.poteauReseaux[i].id == id) {
                this.setSelection(i + 1);
                return;
            }
        }
    }

    public void setSelectionByIdProjetEtat(ControllerActivity context, int id) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.projetEtats.length; i++) {
            if(database.projetEtats[i].id == id) {
                this.setSelection(i + 1);
                return;
            }
        }
    }

    /**
     * Case-insensitive match against the same literals as the adapter, so "a1" selects position 1
     * and "" selects the blank entry; a null name matches nothing, because equalsIgnoreCase
     * returns false for null.
     */
    public void setSelectionByHypotese1(String nom) {
        String[] noms = new String[]{"", "A1", "A2"};
        for(int i = 0; i < noms.length; i++) {
            if(noms[i].equalsIgnoreCase(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    /**
     * Same case-insensitive literal match as setSelectionByHypotese1, over the B choices.
     */
    public void setSelectionByHypotese2(String nom) {
        String[] noms = new String[]{"", "B1", "B2"};
        for(int i = 0; i < noms.length; i++) {
            if(noms[i].equalsIgnoreCase(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    /**
     * Same case-insensitive literal match as setSelectionByHypotese1, over the DP choices.
     */
    public void setSelectionByHypotese3(String nom) {
        String[] noms = new String[]{"", "DP1", "DP2"};
        for(int i = 0; i < noms.length; i++) {
            if(noms[i].equalsIgnoreCase(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    /**
     * Name match with the +1 offset, because setProjetTypeCableTypeAdapter puts an empty-name
     * placeholder first.
     */
    public void setSelectionByProjetTypeCableType(ControllerActivity context, String nom) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.projetTypeCableTypes.length; i++) {
            if(database.projetTypeCableTypes[i].nom.equals(nom)) {
                this.setSelection(i + 1);
                return;
            }
        }
    }

    /**
     * Name match with the +1 offset for the placeholder from setPoteauModeleTypeAdapter.
     */
    public void setSelectionByPoteauModeleType(ControllerActivity context, String nom) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.poteauModeleTypes.length; i++) {
            if(database.poteauModeleTypes[i].nom.equals(nom)) {
                this.setSelection(i + 1);
                return;
            }
        }
    }

    /**
     * Name match with the +1 offset for the placeholder from setPoteauRtEtatAdapter.
     */
    public void setSelectionByPoteauRtEtat(ControllerActivity context, String nom) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.poteauRtEtats.length; i++) {
            if(database.poteauRtEtats[i].nom.equals(nom)) {
                this.setSelection(i + 1);
                return;
            }
        }
    }

    /**
     * This selector and the five after it match by name against arrays shown without a
     * placeholder, so they set the raw index.
     */
    public void setSelectionByPoteauOrientation(ControllerActivity context, String nom) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.poteauOrientations.length; i++) {
            if(database.poteauOrientations[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    public void setSelectionByPoteauNappeArmement(ControllerActivity context, String nom) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.poteauNappeArmements.length; i++) {
            if(database.poteauNappeArmements[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    public void setSelectionByPoteauRtMilieuEnvironnant(ControllerActivity context, String nom) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.poteauRtMilieuxEnvironnant.length; i++) {
            if(database.poteauRtMilieuxEnvironnant[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    public void setSelectionByPoteauRtVoisinageElectrique(ControllerActivity context, String nom) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.poteauRtVoisinagesElectrique.length; i++) {
            if(database.poteauRtVoisinagesElectrique[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    public void setSelectionByPoteauRtAppuiStrategique(ControllerActivity context, String nom) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.poteauRtAppuiStrategique.length; i++) {
            if(database.poteauRtAppuiStrategique[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    public void setSelectionByPoteauRtInaccessibiliteVehicule(ControllerActivity context, String nom) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.poteauRtInaccessibilitesVehicule.length; i++) {
            if(database.poteauRtInaccessibilitesVehicule[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    public void setSelectionByPoteauBoitierOptique(ControllerActivity context, String nom) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.poteauBoitiersOptique.length; i++) {
            if(database.poteauBoitiersOptique[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    /**
     * Name match with the +1 offset, because setPoteauRtForcerCableBranchementAdapter adds a
     * placeholder.
     */
    public void setSelectionByPoteauRtForcerCableBranchement(ControllerActivity context, String nom) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.poteauRtForcerCableBranchement.length; i++) {
            if(database.poteauRtForcerCableBranchement[i].nom.equals(nom)) {
                this.setSelection(i + 1);
                return;
            }
        }
    }

    /**
     * Compares the entry id strings rather than names, with no offset, matching getPoteauRtVisuel
     * and its raw adapter.
     */
    public void setSelectionByPoteauRtVisuel(ControllerActivity context, String id) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.poteauRtVisuels.length; i++) {
            if(database.poteauRtVisuels[i].id.equals(id)) {
                this.setSelection(i);
                return;
            }
        }
    }

    /**
     * A null item leaves the selection unchanged; otherwise the item's id is looked up in the
     * support's aerial items and the +1 offset lines up with setPoteauAerienAdapter, which lists
     * those same items.
     */
    public void setSelectionByAerien(ControllerActivity context, Aerien item) {
        if(item == null) {
            return;
        } else {
            Database database = Database.getInstance();
            for(int i = 0; i < database.support.getAeriens().length; i++) {
                if(database.support.getAeriens()[i].id == item.id) {
                    this.setSelection(i + 1);
                    return;
                }
            }
        }
    }

    /**
     * Name match with no offset, paired with setCritTypeAdapter.
     */
    public void setSelectionByCritType(ControllerActivity context, String nom) {
        Database database = Database.getInstance();
        for(int i = 0; i < database.critType.length; i++) {
            if(database.critType[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    /**
     * Uses the id directly as the position, so with setBooleanAdapter an id of 0 selects blank, 1
     * selects "Non" and 2 selects "Oui".
     */
    public void setSelectionByIdBoolean(int id) {
        this.setSelection(id);
    }

    /**
     * Case-insensitive search of the same array the caller gave to an adapter; the first match is
     * selected, and no match leaves the selection unchanged.
     */
    public void setSelectionByValue(String[] list, String value){
        for(int i = 0; i < list.length; i++){
            if(list[i].equalsIgnoreCase(value)){
                this.setSelection(i);
                return;
            }
        }
    }

    /**
     * Removes the placeholder offset: position 0 gives -1 and position 4 gives 3. A spinner with
     * no entries reports AdapterView's invalid position of -1, so this returns -2.
     */
    public Integer getTrueSelectedItemPosition() {
        return this.getSelectedItemPosition() - 1;
    }

    /**
     * Shows the caller's masks behind a placeholder with id -1, so caller index i sits at position
     * i + 1 and getTrueSelectedItemPosition gives back that index.
     */
    public void setMasqueAdapter(ControllerActivity context, Masque[] items) {
        Masque[] choices = new Masque[items.length + 1];
        choices[0] = new Masque(-1, 0, null, "", 0, 0, "", 0, null);
        for(int i = 0; i < items.length; i++) {
            choices[i + 1] = items[i];
        }

        ArrayAdapter<Masque> adapter = new ArrayAdapter<Masque>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, choices);
        setAdapter(adapter);
    }

    /**
     * Shows the caller's aerial items behind a placeholder with id -1, laid out like
     * setPoteauAerienAdapter but from the given array instead of the database support.
     */
    public void setAerienAdapter(ControllerActivity context, Aerien[] items) {
        Aerien[] choices = new Aerien[items.length + 1];
        choices[0] = new Aerien(-1, 0, "", 0, 0, null);
        for(int i = 0; i < items.length; i++) {
            choices[i + 1] = items[i];
        }

        ArrayAdapter<Aerien> adapter = new ArrayAdapter<Aerien>(context, R.layout.form_spinner_option, R.id.form_spinner_option_text, choices);
        setAdapter(adapter);
    }
}
