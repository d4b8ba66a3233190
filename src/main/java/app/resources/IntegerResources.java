package app.resources;

import in.mellavo.wordtrip.association.R;

/**
 * The field is not final, so code reading it sees any value assigned at run time.
 */
public abstract class IntegerResources {
    public static int INTEGER_A = 2131689475;

    // The names the callers read.
    public static int NOTIF_SMALL_ICON = R.mipmap.notif_small_icon;
}
