/*
 * The start: runs the app's launcher activity, BestTubeActivity, under Robolectric (the host here)
 * against the stub video service, with the host's part done by Host. Waits for the home screen to
 * load, writes a picture of it to target/start.png and prints the texts it shows. README names the
 * command; it is not part of the test run.
 */
package stub;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrazo.besttube.BestTubeActivity;
import com.jalrazo.besttube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Host.start();
		BestTubeActivity activity = Robolectric.buildActivity(BestTubeActivity.class).setup().get();
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		ListView feeds = (ListView) activity.findViewById(R.id.feedList);
		Drawable.ConstantState placeholder = activity.getResources().getDrawable(R.drawable.thumbnail64_1).getConstantState();
		Host.idleUntil(() -> gallery.getAdapter() != null && feeds.getChildCount() > 0
				&& !((TextView) feeds.getChildAt(0).findViewById(R.id.video_title)).getText().toString().isEmpty()
				&& ((ImageView) gallery.getSelectedView().findViewById(R.id.video_thumbnail)).getDrawable()
						.getConstantState() != placeholder);
		Thread.sleep(500);
		Host.idleUntil(() -> true);

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder("The home screen shows:\n");
		collect(screen, texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			texts.append("Over it, a dialog:\n");
			collect(dialog.getWindow().getDecorView(), texts);
		}
		System.out.println(texts + "Picture of the screen: target/start.png");
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
