package lib.localisation;

/**
 * Projected coordinates in metres: x is the easting, y the northing, z the height above the
 * target ellipsoid.
 */
public class XYZ {
    public double x;
    public double y;
    public double z;

    public XYZ(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
