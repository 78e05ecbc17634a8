package lib.recuperation;

import lib.database.Alveole;
import lib.database.AlveoleDetail;
import lib.database.Masque;
import lib.database.Support;
import lib.masque.MasqueGraphique;

public class RecuperationLight {

    /**
     * Links alveoles of one masque to a masque of another support. The destination masque only
     * grows to the source size. Only alveoles not linked yet (their detail lists no other end) are
     * taken, and each gets a copy on the destination that shares its AlveoleDetail.
     */
    public static Support recuperationFromSupport(Support suRecup, int iMasRecup, Support suDup,
            int iMasDest) {
        Masque masRecup = suRecup.getMasques()[iMasRecup]; // masque support à récupérer
        Masque masDup = suDup.getMasques()[iMasDest]; // masque support qui récupère

        // On met le masque à la même taille que celui à récupérer
        if (masRecup.BlocX > masDup.BlocX) {
            masDup.BlocX = masRecup.BlocX;
        }
        if (masRecup.BlocY > masDup.BlocY) {
            masDup.BlocY = masRecup.BlocY;
        }

        Alveole[] alvRecup = masRecup.getAlveoles();
        Alveole[] alvDup = masDup.getAlveoles();

        masRecup.support = suRecup;
        masRecup.alveoles = new Alveole[0];

        // compter d'abord les alvéole qui seront liées à l'autre support
        int count = 0;
        // This count and the filling loop below must use the same test, or k overruns the array or
        // leaves null slots.
        for (int i = 0; i < alvRecup.length; i++) {
            // tant qu'il n'y a pas déjà deux liaisons on peut ajouter une alvéole
            AlveoleDetail alveDet = alvRecup[i].getAlveoleDetail();
            if (alveDet.getAveolesLiees().length < 1) {
                count++;
            }
        }

        // Returning here still leaves the masque enlarged and the source alveole array emptied.
        if (count == 0) {
            return suDup;
        }

        masDup.alveoles = new Alveole[alvDup.length + count];

        // d'abord on met les alvéoles existantes
        for (int i = 0; i < alvDup.length; i++) {
            masDup.alveoles[i] = alvDup[i];
        }

        // puis les nouvelles alvéoles
        double vDistance = 0;
        // The length covers the gap between the supports plus both their heights.
        vDistance = suDup.getDistance(suRecup) + suRecup.computeHeight() + suDup.computeHeight();

        int k = alvDup.length;

        for (int i = 0; i < alvRecup.length; i++) {
            Alveole alvTemp;
            AlveoleDetail alvDetTemp;

            // tant qu'il n'y a pas déjà deux liaisons on peut ajouter une alvéole
            alvTemp = alvRecup[i];
            alvDetTemp = alvTemp.getAlveoleDetail();
            if (alvDetTemp.getAveolesLiees().length < 1) {
                alvTemp.masque = masRecup;
                alvTemp.alveoleDetail = null;

                // X is mirrored within BlocX cells of MasqueGraphique.CASE (30), using the enlarged
                // BlocX. With BlocX 2, X 10 and Cadre 8 the copy starts at 60 - 18 = 42.
                Alveole tAlv = new Alveole(-1, alvTemp.Numero,
                        masDup.BlocX * MasqueGraphique.CASE - (alvTemp.X + alvDetTemp.getDiametre().Cadre),
                        alvTemp.Y);

                alvDetTemp.alveoles = new Alveole[]{alvTemp};
                alvDetTemp.Longueur = vDistance;
                alvDetTemp.LongueurSaved = vDistance;

                tAlv.alveoleDetail = alvDetTemp;

                masDup.alveoles[k] = tAlv;
                k++;
            }
        }

        suDup.masques[iMasDest] = masDup;

        return suDup;
    }

}
