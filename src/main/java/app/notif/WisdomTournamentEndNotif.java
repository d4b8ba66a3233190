/*
 * Schedules the type 7 alarm at the wisdom tournament's end time. This happens only for users in
 * the tournament variant who have started it, and only while that end time is still ahead.
 * gameState comes from NotifScheduler.game when the object is built, so the scheduler's game must
 * already be set.
 */
package app.notif;

import analytics2.NativeBridge;

public class WisdomTournamentEndNotif implements NotifCondition{

    public GameState gameState = NotifScheduler.game;
    public int notifType = 7;

    @Override
    public boolean checkCondition(){
        boolean isInVariant = gameState.isInWisdomTournamentVariant();
        if(!isInVariant){
            return false;
        }

        boolean isJoined = gameState.isWisdomTournamentStartedForUser();
        if(!isJoined){
            return false;
        }

        long endTije = gameState.getWisdomTournamentEndTime();
        long currentTime = NativeBridge.getCurrentTimestamp();

        // An end time of 0 means none is set, so nothing is scheduled.
        if(endTije != 0 && currentTime < endTije){
            return true;
        }

        return false;
    }

    @Override
    public boolean checkAndSetNotif(){

        boolean canSetNotif = checkCondition();

        if(canSetNotif){
            // The end time is in seconds and becomes milliseconds for the alarm.
            NotifAlarms.setTimestampNotifAlarm(notifType, gameState.getWisdomTournamentEndTime() * 1000L, 0);
        }

        return canSetNotif;
    }

    @Override
    public int getNotifType(){
        return notifType;
    }

}
