/*
 * Caches a drawer row's button so recycled rows skip findViewById.
 */
package adapter;

import android.widget.Button;

class DrawerButtonHolder {
	Button button;
}
