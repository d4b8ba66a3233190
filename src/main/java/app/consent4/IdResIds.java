/*
 * Holds integer constants in public static fields that are not final, named by letter. Three
 * ascending runs share one numeric sequence: resIdLowerA to resIdLowerZ, then resIdA to resIdZ,
 * then resIdLowerA0 to resIdLowerQ0. Each 0 field is declared beside its plain-letter partner, so
 * the listing order is not numeric order.
 */
package app.consent4;

/**
 * Abstract, so the class cannot be created directly; the fields are reached statically.
 */
public abstract class IdResIds {
    public static int resIdLowerA = 2131363134;
    /**
     * resIdLowerA0 is 2131363190, one past resIdZ at 2131363189, so the 0 fields continue after
     * the uppercase run and not after their neighbours.
     */
    public static int resIdLowerA0 = 2131363190;
    public static int resIdLowerB = 2131363135;
    /**
     * No field takes 2131363191, so resIdLowerB0 is two above resIdLowerA0.
     */
    public static int resIdLowerB0 = 2131363192;
    public static int resIdLowerC = 2131363136;
    public static int resIdLowerC0 = 2131363193;
    public static int resIdLowerD = 2131363137;
    public static int resIdLowerD0 = 2131363194;
    /**
     * No field takes 2131363138, so resIdLowerE is two above resIdLowerD.
     */
    public static int resIdLowerE = 2131363139;
    public static int resIdLowerE0 = 2131363195;
    public static int resIdLowerF = 2131363140;
    public static int resIdLowerF0 = 2131363196;
    public static int resIdLowerG = 2131363141;
    public static int resIdLowerG0 = 2131363197;
    public static int resIdLowerH = 2131363142;
    public static int resIdLowerH0 = 2131363198;
    public static int resIdLowerI = 2131363143;
    public static int resIdLowerI0 = 2131363199;
    public static int resIdLowerJ = 2131363144;
    public static int resIdLowerJ0 = 2131363200;
    public static int resIdLowerK = 2131363145;
    public static int resIdLowerK0 = 2131363201;
    public static int resIdLowerL = 2131363146;
    public static int resIdLowerL0 = 2131363202;
    public static int resIdLowerM = 2131363147;
    /**
     * No field takes 2131363203, so resIdLowerM0 is two above resIdLowerL0.
     */
    public static int resIdLowerM0 = 2131363204;
    public static int resIdLowerN = 2131363148;
    public static int resIdLowerN0 = 2131363205;
    public static int resIdLowerO = 2131363149;
    public static int resIdLowerO0 = 2131363206;
    public static int resIdLowerP = 2131363150;
    public static int resIdLowerP0 = 2131363207;
    public static int resIdLowerQ = 2131363151;
    public static int resIdLowerQ0 = 2131363208;
    public static int resIdLowerR = 2131363152;
    /**
     * From resIdLowerR onward no 0 partner exists; the 0 run ends at resIdLowerQ0, 2131363208.
     */
    public static int resIdLowerS = 2131363153;
    public static int resIdLowerT = 2131363154;
    public static int resIdLowerU = 2131363155;
    public static int resIdLowerV = 2131363156;
    public static int resIdLowerW = 2131363157;
    /**
     * No field takes 2131363158, so resIdLowerX is two above resIdLowerW.
     */
    public static int resIdLowerX = 2131363159;
    public static int resIdLowerY = 2131363160;
    public static int resIdLowerZ = 2131363161;
    /**
     * resIdA follows resIdLowerZ directly, going from 2131363161 to 2131363162.
     */
    public static int resIdA = 2131363162;
    public static int resIdB = 2131363163;
    public static int resIdC = 2131363164;
    public static int resIdD = 2131363165;
    /**
     * No field takes 2131363166, so resIdE is two above resIdD.
     */
    public static int resIdE = 2131363167;
    public static int resIdF = 2131363168;
    public static int resIdG = 2131363169;
    public static int resIdH = 2131363170;
    public static int resIdI = 2131363171;
    public static int resIdJ = 2131363172;
    public static int resIdK = 2131363173;
    public static int resIdL = 2131363174;
    public static int resIdM = 2131363175;
    public static int resIdN = 2131363176;
    public static int resIdO = 2131363177;
    public static int resIdP = 2131363178;
    public static int resIdQ = 2131363179;
    public static int resIdR = 2131363180;
    public static int resIdS = 2131363181;
    public static int resIdT = 2131363182;
    public static int resIdU = 2131363183;
    public static int resIdV = 2131363184;
    public static int resIdW = 2131363185;
    public static int resIdX = 2131363186;
    public static int resIdY = 2131363187;
    /**
     * No field takes 2131363188; the next value, 2131363190, belongs to resIdLowerA0.
     */
    public static int resIdZ = 2131363189;
}
