/*
 * Schedules a type 10 timestamp notification one scheduler interval ahead, but only while a daily
 * dash is running with levels left and the scheduled moment still falls on today's date;
 * checkAndSetNotif calls checkCondition and sets the alarm when it passes.
 */
package app.notif;

import analytics2.NativeBridge;

import android.util.Log;

import java.util.Calendar;

public class DailyDashNotif implements NotifCondition {

    public GameState gameState;
    public int notifType;

    public DailyDashNotif(){
        gameState = NotifScheduler.game;
        notifType = 10;
    }


    @Override
    public boolean checkAndSetNotif() {
        boolean notifSet = false;
        if(checkCondition()){
            long currentTime = NativeBridge.getCurrentTimestamp();
            currentTime+=NotifScheduler.notifIntervalSeconds;
            NotifAlarms.setTimestampNotifAlarm(notifType, currentTime*1000, 0);
            Log.d("WordConnectAssocaitons", "notif: Setting up Daily Dash Timestamp notif: "+currentTime);
            notifSet = true;
        }
        return notifSet;
    }

    @Override
    public boolean checkCondition() {
        boolean isValid = false;
        if(gameState.isDailyDashRunning() && gameState.getDailyDashRemLevel() > 0){

            long currentTimestamp = NativeBridge.getCurrentTimestamp();
            // Both Calendars use the device's default time zone, so "same day" means the same
            // local year and day of year.
            Calendar cal = Calendar.getInstance();
            Calendar scheduleCal = Calendar.getInstance();
            cal.setTimeInMillis(currentTimestamp*1000);

            long scheduledTimestamp = currentTimestamp + NotifScheduler.notifIntervalSeconds;
            scheduleCal.setTimeInMillis(scheduledTimestamp*1000);

            // Example: at 23:30 with a 3600-second interval the target is 00:30 the next day, so
            // the check fails; at 10:00 it becomes 11:00 and passes.
            if( (scheduleCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) && (scheduleCal.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR))){
                isValid = true;
            }
        }
        return isValid;
    }

    @Override
    public int getNotifType() {
        return notifType;
    }
}
