/*
 * Picks a temp photo file once: on external storage when it is mounted, otherwise in the app's
 * files directory. It passes the file's path to the activity, then calls takePhoto.
 */
package dvms.easygo.fragment;

import android.os.Environment;
import android.view.View;

import java.io.File;

class PhotoClickListener
  implements View.OnClickListener
{
  final FragmentRegOne owner;

  PhotoClickListener(FragmentRegOne fragment)
  {
    owner = fragment;
  }

  @Override
  public void onClick(View view)
  {
    // Later clicks reuse the same file.
    if (owner.tempFile == null)
    {
      if ("mounted".equals(Environment.getExternalStorageState()))
      {
        owner.tempFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        owner.activity.setPhotoPath(owner.tempFile.getAbsolutePath());
      } else
      {
        owner.tempFile = new File(owner.getActivity().getFilesDir(), "temp_photo.jpg");
        owner.activity.setPhotoPath(owner.tempFile.getAbsolutePath());
      }
    }
    owner.takePhoto();
  }
}
