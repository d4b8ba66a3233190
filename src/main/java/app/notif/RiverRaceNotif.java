/*
 * Schedules the type 11 alarm one NotifScheduler interval from now while the river race still has
 * tokens left. gameState is copied from NotifScheduler.game when the object is built, so
 * NotifScheduler.setGame must run first.
 */
package app.notif;

import analytics2.NativeBridge;

import android.util.Log;

public class RiverRaceNotif implements NotifCondition{

    public GameState gameState = NotifScheduler.game;
    public int notifType = 11;

    @Override
    public boolean checkCondition(){
        int remainingTokensRaceCards = gameState.getRiverRaceRemainingTokens();
        return (remainingTokensRaceCards > 0);
    }

    @Override
    public boolean checkAndSetNotif(){

        boolean canSetNotif = checkCondition();

        if(canSetNotif){
            long currentTime = NativeBridge.getCurrentTimestamp();
            // Timestamps are in seconds here and are multiplied by 1000, because
            // setTimestampNotifAlarm takes milliseconds.
            long nextNotifTime = currentTime + NotifScheduler.notifIntervalSeconds;

            Log.d("WordConnectAssocaitons","notifs: river race oos set notif: " + nextNotifTime);
            NotifAlarms.setTimestampNotifAlarm(notifType, nextNotifTime * 1000L, 0);
        }

        return canSetNotif;
    }

    @Override
    public int getNotifType(){
        return notifType;
    }

}
