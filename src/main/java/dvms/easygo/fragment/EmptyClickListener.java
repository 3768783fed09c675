/*
 * Click listener bound to a MapFragment that ignores every click.
 */
package dvms.easygo.fragment;

import android.view.View;

class EmptyClickListener
  implements View.OnClickListener
{
  final MapFragment owner;

  EmptyClickListener(MapFragment fragment)
  {
    owner = fragment;
  }

  @Override
  public void onClick(View v)
  {
  }
}
