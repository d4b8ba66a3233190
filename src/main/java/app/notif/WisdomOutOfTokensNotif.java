/*
 * While wisdom tournament tokens remain, the type 13 alarm is scheduled one NotifScheduler
 * interval from now. gameState is taken from NotifScheduler.game at construction, so the
 * scheduler's game must be set before this object is created.
 */
package app.notif;

import analytics2.NativeBridge;

import android.util.Log;

public class WisdomOutOfTokensNotif implements NotifCondition{

    public GameState gameState = NotifScheduler.game;
    public int notifType = 13;

    @Override
    public boolean checkCondition(){
        int remainingTokensWisdomTournament = gameState.getWisdomRemainingTokens();
        return (remainingTokensWisdomTournament > 0);
    }

    @Override
    public boolean checkAndSetNotif(){

        boolean canSetNotif = checkCondition();

        if(canSetNotif){
            long currentTime = NativeBridge.getCurrentTimestamp();
            // Seconds from NativeBridge; they become milliseconds for the alarm call below.
            long nextNotifTime = currentTime + NotifScheduler.notifIntervalSeconds;

            Log.d("WordConnectAssocaitons","notifs: wisdom tournament oos set notif: " + nextNotifTime);
            NotifAlarms.setTimestampNotifAlarm(notifType, nextNotifTime * 1000L, 0);
        }

        return canSetNotif;
    }

    @Override
    public int getNotifType(){
        return notifType;
    }

}
