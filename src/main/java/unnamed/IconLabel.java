/*
 * Plain holder pairing a short icon id with a label string.
 */
package unnamed;

public final class IconLabel {
    public short icon;
    public String label;
}
