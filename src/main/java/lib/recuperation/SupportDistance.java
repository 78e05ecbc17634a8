package lib.recuperation;

import java.util.Locale;

import lib.database.SupportLight;

/**
 * A support with its distance to the current support, as listed by the récupération spinners,
 * nearest first when sorted.
 */
public class SupportDistance implements Comparable<SupportDistance> {
    private SupportLight support;
    private double distance;

    public SupportDistance(SupportLight support, double distance) {
        this.support = support;
        this.distance = distance;
    }

    public SupportLight getSupport() {
        return support;
    }

    public double getDistance() {
        return distance;
    }

    @Override
    public int compareTo(SupportDistance other) {
        return Double.compare(this.distance, other.distance);
    }

    /**
     * The list headers ("Les plus proches", "Liste complète") are supports without a type whose
     * numero holds the label; a real support reads its name and its distance, e.g.
     * "Chambre 75056-12 (35 m)".
     */
    @Override
    public String toString() {
        if (support.getSupportType() == null) {
            return support.numero;
        }
        return support.toString() + String.format(Locale.FRANCE, " (%.0f m)", distance);
    }
}
