/*
 * Static Android drawable resource IDs. The lettered fields hold fixed int literals. The named
 * fields copy generated R.drawable constants when the class loads, and they cover the icons named
 * for notifications, events, river race and avatars.
 */
package app.resources;

import in.mellavo.wordtrip.association.R;

public abstract class DrawableResources {
    public static int DRAWABLE_A = 2131231553;
    public static int DRAWABLE_B = 2131231555;
    public static int DRAWABLE_C = 2131231556;
    public static int DRAWABLE_D = 2131231557;
    public static int DRAWABLE_E = 2131231558;

    // The names the callers read.
    public static int NOTIF_LARGE_ICON = R.drawable.notif_large_icon;
    public static int NOTIF_CTA_ICON = R.drawable.notif_cta_icon;
    public static int EVENT_LARGE_ICON = R.drawable.event_large_icon;
    public static int RIVER_RACE_LARGE_ICON = R.drawable.river_race_large_icon;
    public static int AVATARS_LARGE_ICON = R.drawable.avatars_large_icon;
}
