package app.resources;

/**
 * The field is not final, so any code can reassign it at run time; readers get the current value.
 */
public abstract class ColorResources {
    public static int COLOR_A = 2131100430;
}
