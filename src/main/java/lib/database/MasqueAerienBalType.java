package lib.database;

/**
 * One choice of the merged list of BAL adduction types: either a masque (underground) type or an
 * aerien (aerial) type. Exactly one of masqueBalType and aerienBalType is set. It is built from
 * the two loaded lists and never stored.
 */
public class MasqueAerienBalType {

    public String nom;
    public MasqueBalType masqueBalType;
    public AerienBalType aerienBalType;

    public MasqueAerienBalType(MasqueBalType masqueBalType) {
        this.nom = masqueBalType.nom;
        this.masqueBalType = masqueBalType;
    }

    public MasqueAerienBalType(AerienBalType aerienBalType) {
        this.nom = aerienBalType.nom;
        this.aerienBalType = aerienBalType;
    }

    public String toString() {
        return this.nom;
    }

}
