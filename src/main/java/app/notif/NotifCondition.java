/*
 * Notification type contract; NotifScheduler counts a send when checkAndSetNotif returns true.
 */
package app.notif;

public interface NotifCondition {
    public boolean checkCondition();
    public boolean checkAndSetNotif();
    public int getNotifType();
}
