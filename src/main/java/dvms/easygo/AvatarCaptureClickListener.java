/*
 * Starts the camera app so the photo it takes is written to a fixed file under external storage.
 */
package dvms.easygo;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

class AvatarCaptureClickListener implements View.OnClickListener
{
    final ActivityDriverReg activity;

    AvatarCaptureClickListener(ActivityDriverReg activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The target path is stored in activity.avatarPath before the camera starts.
        activity.avatarPath = Environment
                .getExternalStorageDirectory().toString()
                + "/taxisearch/yourAvatar";
        Intent cameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                activity.avatarPath)));
        // startActivity is used instead of startActivityForResult, so no result callback comes
        // back for this capture.
        activity.startActivity(cameraIntent);
    }

}
