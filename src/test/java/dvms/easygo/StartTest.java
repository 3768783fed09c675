/*
 * Launches the app as the launcher would, on a fixed 360 by 640 dp screen at double density, and
 * draws the whole window into a PNG at target/screen.png. It also prints every visible text and
 * checks the login screen's country button, sign-in button and phone field. Native graphics mode
 * makes drawing produce real pixels.
 */
package dvms.easygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command (README): the app launched as the launcher does, its screen drawn and its texts printed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
	private Backend server;

	@Before
	public void setUp() {
		server = TestBackend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void start() throws Exception {
		MainActivity main = TestBackend.launch();
		View root = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the screen must be laid out first;
		// launch runs setup, which does that.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// FileOutputStream does not create missing folders, so the target directory must already
		// exist.
		try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		printTexts(root);
		// The country comes from the device's fix in Hanoi that TestBackend sets up.
		assertEquals("Việt Nam (+84)", ((Button) main.findViewById(R.id.main_btn_country)).getText().toString());
		assertEquals("Đăng nhập", ((Button) main.findViewById(R.id.main_btn_ok)).getText().toString());
		assertTrue(((EditText) main.findViewById(R.id.main_ed_phone)).isShown());
	}

	/**
	 * Walks the view tree depth first and prints each visible text view, buttons and fields
	 * included, in layout order.
	 */
	private static void printTexts(View v) {
		if (v instanceof TextView && v.isShown()) {
			TextView t = (TextView) v;
			// An empty text prints its hint in brackets, so empty fields still show what they are
			// for.
			System.out.println("screen: " + t.getText() + (t.getText().length() == 0 ? "[" + t.getHint() + "]" : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
