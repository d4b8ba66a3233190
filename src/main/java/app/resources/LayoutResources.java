package app.resources;

/**
 * Non-final static ints; any reassignment is visible to every later reader.
 */
public abstract class LayoutResources {
    public static int LAYOUT_A = 2131558649;
    public static int LAYOUT_B = 2131558650;
    public static int LAYOUT_C = 2131558651;
}
