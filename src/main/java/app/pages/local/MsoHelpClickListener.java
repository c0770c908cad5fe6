/*
 * Click handler that shows the engine_mso string resource in a message dialog.
 */
package app.pages.local;

import android.view.View;

import cn.wellalix.config.App;
import cn.wellalix.utils.DiaUtils;
import cn.nr19.mbrowser.R;

public final class MsoHelpClickListener implements View.OnClickListener{

	/**
	 * The class keeps no state, so this one shared instance can serve every view.
	 */
	public static final MsoHelpClickListener instance = new MsoHelpClickListener();

	@Override
	public final void onClick(View v) {
		DiaUtils.showMessage(App.Companion.getStringRes(R.string.engine_mso));
	}
}
