/*
 * Chooses local notifications by priority. Each call sends at most one notification type, and none
 * once the day's sent list in the notifPrefs SharedPreferences names any type. resetDailyCounters
 * clears that list when the calendar date changes. Each NotifCondition decides for itself in
 * checkAndSetNotif whether it fires.
 */
package app.notif;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

public class NotifScheduler {
    public static GameState game;
    /**
     * Raw list of NotifCondition objects. Its order is the priority in which sendNextNotif tries
     * them.
     */
    public static ArrayList notifList = new ArrayList();
    public static int notifIntervalSeconds = 60 * 60 * 1;

    public static void resetDailyCounters() {
        SharedPreferences notifPrefs = NotifAlarms.getContext().getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);
        // A missing date defaults to one that cannot equal today, so the first run also clears the
        // sent list. Dates are compared as dd/MM/yyyy text in the device's time zone.
        String outOfSlotDate = notifPrefs.getString("out_of_slot_sent_notifs", "01/01/2000");
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String today = sdf.format(calendar.getTime());
        if(!outOfSlotDate.equals(today)) {
            notifPrefs.edit().putString("sent_notif_string", "").putString("out_of_slot_sent_notifs", today).apply();
        }
    }

    /**
     * Appends on every call. sendNextNotif calls it only when the list is empty, so entries are
     * not added twice.
     */
    public static void registerNotifTypes() {
        // order of notifs
        notifList.add(new Day0Notif());
        notifList.add(new DoubleChallengeNotif());
        notifList.add(new DailyDashNotif());
        notifList.add(new RiverRaceNotif());
        notifList.add(new AvatarOosNotif());

        notifList.add(new WisdomOutOfTokensNotif());
        notifList.add(new WisdomTournamentWarningNotif());
        notifList.add(new WisdomTournamentEndNotif());
    }

    public static void setGame(GameState game) {
        NotifScheduler.game = game;
    }

    public static void sendNextNotif() {
        NotifCondition c;
        // Daily budget of one, minus the types already sent today. Example: a sent string of ""
        // splits to [""], which fails to parse and is skipped, leaving 1. A string like "3" gives
        // one taken slot and a budget of 0, so nothing is tried.
        int eligibleNotifs = 1;

        if(notifList.isEmpty()) {
            registerNotifTypes();
        }
        resetDailyCounters();

        SharedPreferences notifPrefs = NotifAlarms.getContext().getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);
        String sentNotifs = notifPrefs.getString("sent_notif_string", "");
        String[] slots = sentNotifs.split("-");

        ArrayList<Integer> slotsTaken = new ArrayList<>();
        for(String s : slots) {
            try {
                slotsTaken.add(Integer.parseInt(s));
            } catch(Exception e) {
                continue;
            }
        }

        eligibleNotifs -= slotsTaken.size();

        // generate eligible notifications;
        if(eligibleNotifs > 0) {
            Iterator<NotifCondition> i = notifList.iterator();
            while (i.hasNext() && eligibleNotifs > 0) {
                c = i.next();
                // A type already sent today is skipped. A condition that declines does not use the
                // budget, so the next one in order is tried.
                if (!slotsTaken.contains(c.getNotifType()) && c.checkAndSetNotif()) {
                    eligibleNotifs--;
                }
            }
        }
    }
}
