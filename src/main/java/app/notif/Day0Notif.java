/*
 * Schedules a type 9 timestamp notification one scheduler interval from now for cohort 0 users
 * whose day-zero notification timestamp is set and not past the next midnight.
 */
package app.notif;

import analytics2.NativeBridge;

public class Day0Notif implements NotifCondition {

    public GameState gameState;
    public int notifType;

    public Day0Notif(){
        gameState = NotifScheduler.game;
        notifType = 9;
    }

    @Override
    public boolean checkAndSetNotif() {
        boolean notifSet = false;
        if(checkCondition()){
            long currentTime = NativeBridge.getCurrentTimestamp();
            currentTime+=NotifScheduler.notifIntervalSeconds;
            NotifAlarms.setTimestampNotifAlarm(notifType, currentTime*1000, 0);
            notifSet = true;
        }
        return notifSet;
    }

    @Override
    public boolean checkCondition() {
        // A zero timestamp counts as unset and fails; the comparison is inclusive, so a value
        // equal to tomorrow's midnight passes.
        return gameState.getCohortOfUser()==0 && gameState.getD0NotifTimeStamp() != 0 && gameState.getD0NotifTimeStamp() <= NotifAlarms.getTomorrowsMidnightTimestamp() ;
    }

    @Override
    public int getNotifType() {
        return notifType;
    }
}
