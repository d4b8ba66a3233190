/*
 * Schedules a type 14 timestamp notification one scheduler interval ahead when
 * shouldShowDailyChallengeNotifForCUsers is true and the double daily challenge part index is
 * above 1.
 */
package app.notif;

import analytics2.NativeBridge;

public class DoubleChallengeNotif implements NotifCondition {

    public GameState gameState;
    public int notifType;

    public DoubleChallengeNotif(){
        gameState = NotifScheduler.game;
        notifType = 14;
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
        // The index defaults to -1 in GameState, so -1, 0 and 1 all fail.
        return gameState.shouldShowDailyChallengeNotifForCUsers() && gameState.getDoubleDCPartIndex()>1;
    }

    @Override
    public int getNotifType() {
        return notifType;
    }
}
