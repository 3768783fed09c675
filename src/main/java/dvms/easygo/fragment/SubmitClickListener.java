/*
 * Validates the first registration step and hands its values to the activity before switching to
 * the second step. Checks run in a fixed order: email, password, name, vehicle, registration
 * number. Only the first empty one shows a notice dialog, and it stops the submit. Seat, company,
 * make, model, year and trim may be left empty. On success, this fragment is hidden and fragment
 * two is shown with a custom animation.
 */
package dvms.easygo.fragment;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import dvms.easygo.R;
import dialog.MessageDialogFragment;
import dvms.easygo.util.AppHelper;

class SubmitClickListener
  implements View.OnClickListener
{
  final FragmentRegOne owner;

  SubmitClickListener(FragmentRegOne fragment)
  {
    owner = fragment;
  }

  @Override
  public void onClick(View view)
  {
    // Every field is trimmed, so input made only of whitespace counts as empty.
    String name = owner.nameEdit.getText().toString().trim();
    String vehicle = owner.vehicleEdit.getText().toString().trim();
    String seat = owner.seatEdit.getText().toString().trim();
    String reg = owner.registryEdit.getText().toString().trim();
    String company = owner.companyEdit.getText().toString().trim();
    String make = owner.makeEdit.getText().toString().trim();
    String model = owner.modelEdit.getText().toString().trim();
    String year = owner.yearEdit.getText().toString().trim();
    String trim = owner.trimEdit.getText().toString().trim();
    String email = owner.emailEdit.getText().toString().trim();
    String pass = "";
    // In update mode the password field is not read. The driver's stored password is used instead,
    // filled from the saved login preference when it is empty.
    if (owner.flagUpdate)
    {
      if (owner.driver.getPassword().equals(""))
        owner.driver.setPassword(AppHelper.getPref(owner.getActivity(), AppHelper.passLoginKey));
      pass = owner.driver.getPassword();
    }
    else
    {
      pass = owner.passEdit.getText().toString().trim();
    }
    // Each dialog has its own tag, so the tag shows which check failed.
    if (email.equals(""))
      MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_empty_email, owner.getString(R.string.label_ok)).show(owner.activity.getSupportFragmentManager(), "msgEmail");
    else if (pass.equals(""))
      MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_empty_pass, owner.getString(R.string.label_ok)).show(owner.activity.getSupportFragmentManager(), "msgPass");
    else if (name.equals(""))
    {
      AppHelper.logError("Name null");
      MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_empty_name, owner.getString(R.string.label_ok)).show(owner.activity.getSupportFragmentManager(), "msgName");
    } else if (vehicle.equals(""))
    {
      AppHelper.logError("vehicle null");
      MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_empty_vehicle, owner.getString(R.string.label_ok)).show(owner.activity.getSupportFragmentManager(), "msgVehicle");
    } else if (reg.equals(""))
    {
      AppHelper.logError("reg number null");
      MessageDialogFragment.newInstance(R.string.title_notice, R.string.msg_empty_regnum, owner.getString(R.string.label_ok)).show(owner.activity.getSupportFragmentManager(), "msgRegnum");
    } else
    {
      if (owner.appData.getUserType() == 1)
      {
        owner.appData.getDriverId();
        AppHelper.logError("Use id Driver");
      }
      else if (owner.appData.getUserType() == 0)
      {
        owner.appData.getCustomerId();
        AppHelper.logError("Use id Customer");
      }
      else if (owner.appData.getUserType() == 3)
      {
        owner.appData.getUserType();
        AppHelper.logError("Use id DriverCUStomer");
      }
      // Only the MD5 digest of the password reaches the activity; the plain text is not passed on.
      String passMd5 = AppHelper.md5(pass);
      owner.activity.setName(name);
      owner.activity.setCompany(company);
      owner.activity.setVehicle(vehicle);
      owner.activity.setSeat(seat);
      owner.activity.setRegNum(reg);
      owner.activity.setPassword(passMd5);
      owner.activity.setEmail(email);
      owner.activity.setMake(make);
      owner.activity.setModel(model);
      owner.activity.setYear(year);
      owner.activity.setTrim(trim);
      // Hiding rather than replacing keeps this fragment and its entered text in the manager,
      // while fragment two is shown in the same commit.
      FragmentTransaction ft = owner.activity.getSupportFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.anim.anim_bottom_in, R.anim.anim_fade_out);
      ft.hide(owner);
      ft.show(owner.activity.getFragmentTwo());
      ft.commit();
    }
  }
}
