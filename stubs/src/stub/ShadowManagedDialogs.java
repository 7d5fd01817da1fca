/*
 * Host shadow: Android's Activity.showDialog builds a managed dialog with onCreateDialog and then
 * the dialog's own onCreate, which lays out its views, before onPrepareDialog runs. Robolectric's
 * shadow leaves the dialog's onCreate out, so onPrepareDialog finds no views. This runs Android's
 * own managed dialog code instead.
 */
package stub;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(AndroidActivity.class, realActivity).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(AndroidActivity.class, realActivity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(AndroidActivity.class, realActivity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface AndroidActivity {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
