/*
 * Handles the buttons of the storage-permission rationale dialog shown by Gallery179451: the
 * positive button requests write-storage permission under the owner's pendingRequestCode.
 */
package feliz.navidad.saludos;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class RationaleClickListener implements DialogInterface.OnClickListener {
    final Gallery179451 owner;

    RationaleClickListener(final Gallery179451 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Cancel only closes the dialog.
            case DialogInterface.BUTTON_POSITIVE: {
                ActivityCompat.requestPermissions(owner,
                        new String[]{ "android.permission.WRITE_EXTERNAL_STORAGE" },
                        this.owner.pendingRequestCode);
                return;
            }
        }
    }
}
