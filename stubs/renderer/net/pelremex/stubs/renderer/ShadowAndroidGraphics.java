/*
 * STAND-IN for the renderer under Robolectric, which has no OpenGL: libGDX's AndroidGraphics
 * would build a GLSurfaceView whose render thread reaches the EGL natives. This shadow hands it a
 * plain View instead, so the activity's onCreate completes; nothing is ever rendered and the
 * game's render loop does not run.
 */
package net.pelremex.stubs.renderer;

import android.app.Activity;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {

	@Implementation
	protected View createGLSurfaceView(Activity activity, boolean useGL2, ResolutionStrategy resolutionStrategy) {
		return new View(activity);
	}
}
