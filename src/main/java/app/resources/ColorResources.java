package app.resources;

import in.mellavo.wordtrip.association.R;

/**
 * The field is not final, so any code can reassign it at run time; readers get the current value.
 */
public abstract class ColorResources {
    public static int COLOR_A = 2131100430;

    // The names the callers read.
    public static int BANNER_BACKGROUND = R.color.banner_background;
}
