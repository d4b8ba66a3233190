package app.resources;

/**
 * Fields are plain, non-final static ints; each read returns whatever value was last assigned.
 */
public abstract class DrawableResources {
    public static int DRAWABLE_A = 2131231553;
    public static int DRAWABLE_B = 2131231555;
    public static int DRAWABLE_C = 2131231556;
    public static int DRAWABLE_D = 2131231557;
    public static int DRAWABLE_E = 2131231558;
}
