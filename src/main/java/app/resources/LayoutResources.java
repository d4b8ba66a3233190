/*
 * Static layout resource IDs: three fixed int literals, plus three named R.layout references for
 * the big, small and v31 small views.
 */
package app.resources;

import in.mellavo.wordtrip.association.R;

public abstract class LayoutResources {
    public static int LAYOUT_A = 2131558649;
    public static int LAYOUT_B = 2131558650;
    public static int LAYOUT_C = 2131558651;

    // The names the callers read.
    public static int NOTIF_BIG_VIEW = R.layout.notif_big_view;
    public static int NOTIF_SMALL_VIEW = R.layout.notif_small_view;
    public static int NOTIF_SMALL_VIEW_V31 = R.layout.notif_small_view_v31;
}
