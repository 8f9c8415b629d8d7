/*
 * Downloads the version history and its change notes from the configured host and stores them
 * locally through VersionModel. GetVersions builds a Volley POST to the host's versions endpoint,
 * sends the host password as an apikey header, and adds the request to the app-wide queue. When
 * the response arrives, receiving parses it and either shows the server's error message or
 * replaces the stored versions. The optional spinner is shown before the request is queued and
 * dismissed in both the success and error callbacks.
 */
package com.pelranix.sdmv2.updates.versions;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.sdm.AppController;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.pelranix.sdmv2.utils.internet.ADGVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionApi
{

	//*********************************************************************************************
	//*********************************************************************************************

	// Downloads the change log (POST {host}/versions/index/) into table_versions; dialog shows a
	// spinner while it runs and the connection errors.
	public static void GetVersions( final Activity activity,  final boolean dialog )
	{
		// The host is read once, when the call starts; both the URL and the apikey header come
		// from this same HostsController.
		final HostsController host = new HostsModel(activity).getHost();
		final CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
		if( dialog ) { customProgressBarSpinner.show(activity.getString(R.string.please_wait_message), false); }

		StringRequest request = new StringRequest(Request.Method.POST, host.getHostID() + "/versions/index/", response -> {
			// The spinner is dismissed before parsing, so a parse failure does not leave it on
			// screen.
			if( dialog ) { customProgressBarSpinner.dismiss(); }
			try {
				receiving(activity, response);
			} catch (JSONException e) {
				new HandleTryCatchException(activity, activity, e);
			}
		}, error -> {
			// Connection errors are reported only when dialog is true; a silent call (dialog
			// false) drops them with no message.
			if( dialog ) {
				customProgressBarSpinner.dismiss();
				ADGVolley.onErrorResponse(activity, error, activity.getString(R.string.app_name_large));
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				// getParams is not overridden, so the POST body carries no form fields and the
				// apikey header is the only credential.
				headers.put("apikey", host.getHostPassword());
				return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(request);
	}

	//*********************************************************************************************
	//*********************************************************************************************

	private static void receiving(Activity activity, String message) throws JSONException {

		// A body that is not JSON throws JSONException here, and GetVersions passes it to
		// HandleTryCatchException.
		JSONObject  jsonObject = new JSONObject(message);

		// An "error" key that is present but false falls through to the versions branch.
		if( jsonObject.has("error") && jsonObject.getBoolean("error") ) {
			CreateDialog.MessageError(activity, "Error", jsonObject.getString("message"));
		} else {
			// A missing or empty versions array leaves the stored tables untouched, because
			// create, which clears them first, is only reached when at least one version arrives.
			if( jsonObject.has("versions") && jsonObject.getJSONArray("versions").length() > 0 ) {
				VersionModel versionModel = new VersionModel(activity);
				versionModel.create(jsonObject.getJSONArray("versions"));
			}
		}

	}

	//*********************************************************************************************
	//*********************************************************************************************

}
