/*
 * Holds eight integer constants in public static fields that are not final, grouped in an abstract
 * class that cannot be created directly.
 */
package app.consent4;

public abstract class DrawableResIds {
    public static int drawableIdA = 2131231684;
    public static int drawableIdB = 2131231685;
    public static int drawableIdC = 2131231686;
    public static int drawableIdD = 2131231687;
    public static int drawableIdE = 2131231688;
    public static int drawableIdF = 2131231689;
    /**
     * The values rise by one through drawableIdF, then by two for drawableIdG and drawableIdH, so
     * the range has gaps.
     */
    public static int drawableIdG = 2131231691;
    public static int drawableIdH = 2131231693;
}
