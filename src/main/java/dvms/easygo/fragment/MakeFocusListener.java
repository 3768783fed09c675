/*
 * When the make field gains focus, looks up the typed make in the make list, which is loaded from
 * the database on first use, and starts a ModelLoadTask for its identifier. The task runs only
 * when the identifier differs from owner.makeId, so refocusing an unchanged make loads nothing.
 */
package dvms.easygo.fragment;

import android.view.View;

import dvms.easygo.model.NamedItem;
import dvms.easygo.task.ModelLoadTask;
import dvms.easygo.util.AppHelper;

class MakeFocusListener
  implements View.OnFocusChangeListener
{
  final FragmentRegOne owner;

  MakeFocusListener(FragmentRegOne fragment)
  {
    owner = fragment;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus)
  {
    if (hasFocus)
    {
      if (owner.makes == null)
      {
        owner.makes = owner.database.getMakes();
      }
      String make = owner.makeEdit.getText().toString().trim();
      if (!make.equals(""))
      {
        // The 0 id is only for the lookup; the real identifier comes from the matching list entry.
        NamedItem item = new NamedItem(0, make);
        int index = owner.makes.indexOf(item);
        if (index > -1)
        {
          item = (NamedItem)owner.makes.get(index);
          int idMake = item.getIdentifier();
          if(idMake == owner.makeId)
          {
        AppHelper.logDebug("ID make == preIDmake ["+idMake+"]");	  
          }
          else{
          AppHelper.logError("idMake [" + idMake + "]");
          owner.makeId = idMake;
          new ModelLoadTask(owner.activity).execute(idMake + "");
          }
        }
      }
    }
  }
}
