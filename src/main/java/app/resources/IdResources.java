package app.resources;

/**
 * Non-final static ints, so a value can be changed at run time; keep every field distinct.
 */
public abstract class IdResources {
    public static int ID_A = 2131362918;
    public static int ID_B = 2131362919;
    public static int ID_C = 2131362920;
    public static int ID_D = 2131362921;
    public static int ID_E = 2131362922;
    public static int ID_F = 2131362923;
    public static int ID_G = 2131362924;
    public static int ID_H = 2131362925;
}
