package com.pelranix.sdmv2.updates.versions;

import android.app.Activity;

import com.pelranix.sdmv2.utils.dialog.CreateDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionApi
{

	//*********************************************************************************************
	//*********************************************************************************************

	public static void GetVersions( final Activity activity,  final boolean dialog )
	{
	}

	//*********************************************************************************************
	//*********************************************************************************************

	private static void receiving(Activity activity, String message) throws JSONException {

		// message must parse as a JSON object; a parse failure, or an "error" that is not a
		// boolean, throws JSONException to the caller.
		JSONObject  jsonObject = new JSONObject(message);

		// A true "error" flag takes precedence: the server's "message" is shown and nothing is
		// stored.
		if( jsonObject.has("error") && jsonObject.getBoolean("error") ) {
			CreateDialog.MessageError(activity, "Error", jsonObject.getString("message"));
		} else {
			// An absent or empty "versions" array leaves stored data untouched, because create()
			// clears both tables before inserting.
			if( jsonObject.has("versions") && jsonObject.getJSONArray("versions").length() > 0 ) {
				VersionModel versionModel = new VersionModel(activity);
				versionModel.create(jsonObject.getJSONArray("versions"));
			}
		}

	}

	//*********************************************************************************************
	//*********************************************************************************************

}
