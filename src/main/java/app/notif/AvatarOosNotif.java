/*
 * Schedules a type 12 timestamp notification one scheduler interval from now when the game state
 * reports more than zero remaining zwheels for avatars.
 */
package app.notif;

import analytics2.NativeBridge;

import android.util.Log;

public class AvatarOosNotif implements NotifCondition {

    public GameState gameState;
    public int notifType;

    public AvatarOosNotif(){
        // Reads NotifScheduler.game once here, so it must be set before construction; a null value
        // makes checkCondition throw.
        gameState = NotifScheduler.game;
        notifType = 12;
    }


    @Override
    public boolean checkAndSetNotif() {
        boolean notifSet = false;
        if(checkCondition()){
            long currentTime = NativeBridge.getCurrentTimestamp();
            currentTime+=NotifScheduler.notifIntervalSeconds;
            Log.d("WordConnectAssocaitons", "notifs: avatar oos set notif: "+currentTime);
            NotifAlarms.setTimestampNotifAlarm(notifType, currentTime*1000, 0);
            notifSet = true;
        }
        return notifSet;
    }

    @Override
    public boolean checkCondition() {
        return gameState.getAvatarsRemainingZwheels() > 0;
    }

    @Override
    public int getNotifType() {
        return notifType;
    }
}
