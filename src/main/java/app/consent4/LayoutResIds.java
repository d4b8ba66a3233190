/*
 * Holds eighteen integer constants in public static fields that are not final, grouped in an
 * abstract class that cannot be created directly.
 */
package app.consent4;

public abstract class LayoutResIds {
    public static int layoutIdA = 2131558870;
    public static int layoutIdB = 2131558871;
    public static int layoutIdC = 2131558872;
    public static int layoutIdD = 2131558873;
    public static int layoutIdE = 2131558874;
    public static int layoutIdF = 2131558875;
    public static int layoutIdG = 2131558876;
    public static int layoutIdH = 2131558877;
    public static int layoutIdI = 2131558878;
    public static int layoutIdJ = 2131558879;
    public static int layoutIdK = 2131558880;
    public static int layoutIdL = 2131558881;
    public static int layoutIdM = 2131558882;
    /**
     * No field takes 2131558883, so layoutIdN is two above layoutIdM; later values rise by one
     * again.
     */
    public static int layoutIdN = 2131558884;
    public static int layoutIdO = 2131558885;
    public static int layoutIdP = 2131558886;
    public static int layoutIdQ = 2131558887;
    public static int layoutIdR = 2131558888;
}
