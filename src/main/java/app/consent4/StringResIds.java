/*
 * Holds four integer constants in public static fields that are not final; the values are far
 * apart, so none can be derived from another.
 */
package app.consent4;

public abstract class StringResIds {
    public static int stringIdA = 2131951922;
    public static int stringIdB = 2131951928;
    public static int stringIdC = 2131952468;
    public static int stringIdD = 2131952469;
}
