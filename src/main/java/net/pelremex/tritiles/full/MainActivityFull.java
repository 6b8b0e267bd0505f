/*
 * Full variant of the shared activity, with a plain Handler, no extra views, and isFullVersion
 * reporting true.
 */
package net.pelremex.tritiles.full;

import android.os.Handler;
import android.widget.LinearLayout;

import net.pelremex.tritiles.CommonActivity;

public class MainActivityFull extends CommonActivity {
	public MainActivityFull(){
		super();
	}
	public Handler buildHandler(){
		return new Handler();
	}
	protected void buildAdditionalViews(LinearLayout parent){
		// Leaves parent unchanged, so no views are added.
		return;
	}
	@Override
	protected boolean isFullVersion() {
		return true;
	}

}
