/*
 * Schedules the type 6 warning alarm four hours (14400 seconds) before the wisdom tournament ends.
 * It uses the same variant and started checks as the end notification. gameState is read from
 * NotifScheduler.game at construction, so the scheduler's game must be set first.
 */
package app.notif;

import analytics2.NativeBridge;

public class WisdomTournamentWarningNotif implements NotifCondition{

    public GameState gameState = NotifScheduler.game;
    public int notifType = 6;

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
        long fourHours = 14400;
        // Example: with an end time of 100000 the warning time is 85600, and the condition holds
        // only while the current timestamp is below 85600.
        endTije -= fourHours;
        long currentTime = NativeBridge.getCurrentTimestamp();

        if(endTije != 0 && currentTime < endTije){
            return true;
        }

        return false;
    }

    @Override
    public boolean checkAndSetNotif(){

        boolean canSetNotif = checkCondition();

        if(canSetNotif){
            long endTime = gameState.getWisdomTournamentEndTime();
            long fourHours = 14400;
            endTime -= fourHours;
            // Same four-hour shift as in checkCondition, then converted from seconds to
            // milliseconds.
            NotifAlarms.setTimestampNotifAlarm(notifType, endTime * 1000L, 0);
        }

        return canSetNotif;
    }

    @Override
    public int getNotifType(){
        return notifType;
    }

}
