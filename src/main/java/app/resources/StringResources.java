package app.resources;

/**
 * Non-final static ints, so each can be reassigned at run time and readers see the latest value.
 */
public abstract class StringResources {
    /**
     * The values rise with declaration order but skip numbers, for example 2131886169 to
     * 2131886183.
     */
    public static int STRING_LOWER_A = 2131886169;
    public static int STRING_LOWER_B = 2131886183;
    public static int STRING_LOWER_C = 2131886184;
    public static int STRING_LOWER_D = 2131886185;
    public static int STRING_LOWER_E = 2131886186;
    public static int STRING_LOWER_F = 2131886238;
    public static int STRING_LOWER_G = 2131886239;
    public static int STRING_LOWER_H = 2131886240;
    public static int STRING_LOWER_I = 2131886241;
    public static int STRING_LOWER_J = 2131886308;
    public static int STRING_LOWER_K = 2131886309;
    public static int STRING_LOWER_L = 2131886313;
    public static int STRING_LOWER_M = 2131886314;
    public static int STRING_LOWER_N = 2131886317;
    public static int STRING_LOWER_O = 2131886318;
    public static int STRING_LOWER_P = 2131886319;
    public static int STRING_LOWER_Q = 2131886320;
    public static int STRING_LOWER_R = 2131886321;
    public static int STRING_LOWER_S = 2131886322;
    public static int STRING_LOWER_T = 2131886325;
    public static int STRING_LOWER_U = 2131886326;
    public static int STRING_LOWER_V = 2131886327;
    public static int STRING_LOWER_W = 2131886328;
    public static int STRING_LOWER_X = 2131886329;
    public static int STRING_LOWER_Y = 2131886330;
    public static int STRING_LOWER_Z = 2131886331;
    public static int STRING_UPPER_A = 2131886332;
    public static int STRING_UPPER_B = 2131886333;
    public static int STRING_UPPER_C = 2131886334;
    public static int STRING_UPPER_D = 2131886335;
    public static int STRING_UPPER_E = 2131886336;
    public static int STRING_UPPER_F = 2131886337;
    public static int STRING_UPPER_G = 2131886338;
    public static int STRING_UPPER_H = 2131886343;
    public static int STRING_UPPER_I = 2131886344;
    public static int STRING_UPPER_J = 2131886345;
    public static int STRING_UPPER_K = 2131886346;
    public static int STRING_UPPER_L = 2131886347;
    public static int STRING_UPPER_M = 2131886348;
    public static int STRING_UPPER_N = 2131886349;
    public static int STRING_UPPER_O = 2131886350;
    public static int STRING_UPPER_P = 2131886351;
    public static int STRING_UPPER_Q = 2131886352;
    public static int STRING_UPPER_R = 2131886353;
    public static int STRING_UPPER_S = 2131886354;
    public static int STRING_UPPER_T = 2131886355;
    public static int STRING_UPPER_U = 2131886356;
    public static int STRING_UPPER_V = 2131886357;
    public static int STRING_UPPER_W = 2131886358;
    public static int STRING_UPPER_X = 2131886363;
    public static int STRING_UPPER_Y = 2131886364;
    public static int STRING_UPPER_Z = 2131886366;
    /**
     * The suffixed names continue the same rising sequence after STRING_UPPER_Z.
     */
    public static int STRING_LOWER_A0 = 2131886443;
    public static int STRING_LOWER_B0 = 2131886456;
    public static int STRING_LOWER_C0 = 2131886464;
    public static int STRING_LOWER_D0 = 2131886465;
    public static int STRING_LOWER_E0 = 2131886671;
    public static int STRING_LOWER_F0 = 2131886672;
    public static int STRING_LOWER_G0 = 2131886673;
    public static int STRING_LOWER_H0 = 2131886680;
    public static int STRING_LOWER_I0 = 2131886681;
    public static int STRING_LOWER_J0 = 2131886682;
    public static int STRING_LOWER_K0 = 2131886683;
    public static int STRING_LOWER_L0 = 2131886684;
    public static int STRING_LOWER_M0 = 2131886685;
    public static int STRING_LOWER_N0 = 2131886686;
    public static int STRING_LOWER_O0 = 2131886687;
    public static int STRING_LOWER_P0 = 2131886832;
    public static int STRING_LOWER_Q0 = 2131886833;
    public static int STRING_LOWER_R0 = 2131886834;
    public static int STRING_LOWER_S0 = 2131886835;
    public static int STRING_LOWER_T0 = 2131886836;
    public static int STRING_LOWER_U0 = 2131886837;
    public static int STRING_LOWER_V0 = 2131886838;
    public static int STRING_LOWER_W0 = 2131886839;
    public static int STRING_LOWER_X0 = 2131886840;
    public static int STRING_LOWER_Y0 = 2131886841;
}
