package app.resources;

import in.mellavo.wordtrip.association.R;

public abstract class IdResources {
    /**
     * Eight lettered fields hold fixed int literals with consecutive values.
     */
    public static int ID_A = 2131362918;
    public static int ID_B = 2131362919;
    public static int ID_C = 2131362920;
    public static int ID_D = 2131362921;
    public static int ID_E = 2131362922;
    public static int ID_F = 2131362923;
    public static int ID_G = 2131362924;
    public static int ID_H = 2131362925;

    // The names the callers read.
    public static int BIG_BACKGROUND = R.id.big_background;
    /**
     * The big set has four view IDs: background, icon, text image and call-to-action icon.
     */
    public static int BIG_ICON = R.id.big_icon;
    public static int BIG_TEXT_IMAGE = R.id.big_text_image;
    public static int BIG_CTA_ICON = R.id.big_cta_icon;
    /**
     * The small set mirrors the big set, with one ID for each matching view role.
     */
    public static int SMALL_BACKGROUND = R.id.small_background;
    public static int SMALL_ICON = R.id.small_icon;
    public static int SMALL_TEXT_IMAGE = R.id.small_text_image;
    public static int SMALL_CTA_ICON = R.id.small_cta_icon;
}
