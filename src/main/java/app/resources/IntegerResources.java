package app.resources;

/**
 * The field is not final, so code reading it sees any value assigned at run time.
 */
public abstract class IntegerResources {
    public static int INTEGER_A = 2131689475;
}
