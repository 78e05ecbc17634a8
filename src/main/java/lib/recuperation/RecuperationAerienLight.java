/*
 * Moves or copies the nappes of one aerien onto an aerien of another support. linkTwoAeriens
 * empties the source aerien and gives its nappe details, with the length set to the distance
 * between the supports, to new nappes on the destination. duplicateAerien leaves the source
 * unchanged and builds fresh details and cables that carry only names, cable types and operators.
 */
package lib.recuperation;

import lib.database.Aerien;
import lib.database.CableNappe;
import lib.database.Nappe;
import lib.database.NappeDetail;
import lib.database.Support;
import lib.database.sqlite.SQLiteHelper;

public class RecuperationAerienLight {
    
    /**
     * Each new destination nappe shares the NappeDetail object of a source nappe, so both ends
     * hold the same length. The destination aerien stores the angle from the destination support
     * to the source one.
     */
    public static Support linkTwoAeriens(Support suRecup, int iAerRecup, Support suDest, int iAerDest) {
        double vDistance = suDest.getDistance(suRecup);
        int iAngle = suDest.getAngle(suRecup);
        
        Aerien aerRecup = suRecup.getAeriens()[iAerRecup];
        Nappe[] napREcup = aerRecup.getNappes();
        
        aerRecup.support = suRecup;
        // napREcup still holds the array read above, so the loop walks every nappe even after this
        // field is emptied.
        aerRecup.nappes = new Nappe[0];
        
        Nappe[] napDest = new Nappe[napREcup.length];
        
        for (int i = 0; i < napREcup.length; i++) {
            Nappe tNappe = napREcup[i];
            NappeDetail tNappeDetail = tNappe.getNappeDetail();
            
            tNappe.aerien = aerRecup;
            tNappe.nappeDetail = null;
            // The detail now lists only the source nappe, while the copy built below points at the
            // same detail.
            tNappeDetail.nappes = new Nappe[]{tNappe};
            tNappeDetail.Longueur = vDistance;
            tNappeDetail.LongueurSaved = vDistance;
            
            napDest[i] = new Nappe(SQLiteHelper.getRandomId(), tNappeDetail, tNappe.hauteurAccrochage,
                    tNappe.traverseAPoser, tNappe.ancrage, tNappe.armement);
        }
        
        suDest.aeriens[iAerDest].Angle = iAngle;
        suDest.aeriens[iAerDest].AngleSaved = iAngle;
        suDest.aeriens[iAerDest].nappes = napDest;
        
        suDest.updateOrientation();
        
        return suDest;
    }


    public static Support duplicateAerien(Support suDup, int iAerDup, Support suDest, int iAerDest) {
        Aerien aerDup = suDup.getAeriens()[iAerDup];
        Nappe[] napDup = aerDup.getNappes();
        
        Nappe[] napDest = new Nappe[napDup.length];
        
        for (int i = 0; i < napDup.length; i++) {
            NappeDetail napdet = napDup[i].getNappeDetail();
            CableNappe[] cablenap = napdet.getCables();
            
            // The new NappeDetail and its Nappe share this one random id.
            int nappeId = SQLiteHelper.getRandomId();
            NappeDetail tNappeDetail = new NappeDetail(nappeId, napdet.getNappeNom(), "", 0, 0,
                    0.0, 0.0, 0, 0, "");
            
            tNappeDetail.cables = new CableNappe[cablenap.length];
            
            for (int j = 0; j < cablenap.length; j++) {
                tNappeDetail.cables[j] = new CableNappe(SQLiteHelper.getRandomId(),
                        cablenap[j].getTypeCable(), cablenap[j].getOperateur(), 0.0, 0.0, 0.0);
            }
            
            napDest[i] = new Nappe(nappeId, tNappeDetail, napDup[i].hauteurAccrochage,
                    napDup[i].traverseAPoser, napDup[i].ancrage, napDup[i].armement);
        }
        
        suDest.aeriens[iAerDest].nappes = napDest;
        
        return suDest;
    }
}
