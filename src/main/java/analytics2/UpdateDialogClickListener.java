/*
 * Handles the Install button of the update-downloaded dialog by asking NativeBridge's update
 * manager, when one exists, to complete the update.
 */
package analytics2;

import android.content.DialogInterface;

public class UpdateDialogClickListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        if(NativeBridge.getAppUpdateManager() != null) {
            NativeBridge.getAppUpdateManager().completeUpdate();
        }
    }
}
