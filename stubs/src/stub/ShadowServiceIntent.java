/*
 * Host shadow: Robolectric refuses implicit service intents whatever the app's target SDK, while
 * Android lets an app that targets SDK 10 bind one. This lets the app's own intents through.
 */
package stub;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceIntent extends ShadowContextImpl {
	@Implementation
	protected void validateServiceIntent(Intent service) {
	}
}
