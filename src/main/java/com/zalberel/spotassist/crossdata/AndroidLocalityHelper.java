/*
 * Looks up a localized string by its resource name in the app package's "string" resources.
 */
package com.zalberel.spotassist.crossdata;

import com.zalberel.spotassist.SpotassistApp;
import com.zalberel.spotassist.library.crossdata.ILocalityHelper;

public class AndroidLocalityHelper implements ILocalityHelper
{
	@Override
	public String getLocalString(String key)
	{
		// If no resource has this name, the id is 0 and getString throws.
		int id = SpotassistApp.getInstance().getResources().getIdentifier(key, "string", SpotassistApp.getInstance().getPackageName());
		return SpotassistApp.getInstance().getString(id);
	}
}
