/*
 * Holds nineteen integer constants in public static fields that are not final, so any code can
 * reassign them at runtime; the abstract class cannot be created directly and only groups the
 * values.
 */
package app.consent4;

public abstract class DimenResIds {
    public static int dimenIdA = 2131165961;
    public static int dimenIdB = 2131165962;
    public static int dimenIdC = 2131165963;
    public static int dimenIdD = 2131165964;
    public static int dimenIdE = 2131165965;
    public static int dimenIdF = 2131165966;
    public static int dimenIdG = 2131165967;
    public static int dimenIdH = 2131165968;
    public static int dimenIdI = 2131165969;
    public static int dimenIdJ = 2131165970;
    public static int dimenIdK = 2131165971;
    public static int dimenIdL = 2131165972;
    public static int dimenIdM = 2131165973;
    public static int dimenIdN = 2131165974;
    public static int dimenIdO = 2131165975;
    public static int dimenIdP = 2131165976;
    public static int dimenIdQ = 2131165977;
    /**
     * The values rise by one from dimenIdA to dimenIdQ, then jump by thirteen (2131165977 to
     * 2131165990), so the fields do not form one unbroken range.
     */
    public static int dimenIdR = 2131165990;
    public static int dimenIdS = 2131165991;
}
