/*
 * Shows one list row per VersionController: a title holding the version name, followed by a text
 * block with one dash-prefixed line for each change note. getView reuses recycled row views
 * through a ViewHolder stored in the view's tag, so each view is looked up only once, when its row
 * is first inflated. A null item gets blank text rather than being skipped.
 */
package com.pelranix.sdmv2.updates.versions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelranix.sdmv2.R;

import java.util.ArrayList;

public class VersionChangesListAdapter extends ArrayAdapter<VersionController>
{

	public VersionChangesListAdapter( Context context, ArrayList<VersionController> version )
	{
		super(context, R.layout.list_row_version_changes, version);
	}

	//*********************************************************************************************
	//*********************************************************************************************
	//*********************************************************************************************
	//*********************************************************************************************

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Get the data item for this position
		VersionController version = getItem(position);

		// The holder caches the two TextViews so recycled rows skip findViewById.
		ViewHolder viewHolder;

		// A null convertView means no view is available to recycle, so the row layout is inflated
		// and its holder is built and attached.
		if (convertView == null)
		{

			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_row_version_changes, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.versionChangesTittle = convertView.findViewById(R.id.versionChangesTittle);
			viewHolder.versionChanges = convertView.findViewById(R.id.versionChanges);

			// The tag is the only link between a view and its holder; the else branch below
			// depends on every inflated view carrying one.
			convertView.setTag(viewHolder);
		}
		else
		{
			// A recycled view still shows its previous item's text until both fields are set
			// below.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if( version != null )
		{
			// The title is a fixed Spanish phrase with the version name inserted, e.g. "Novedades
			// de la versión 1.2:" for the name "1.2".
			viewHolder.versionChangesTittle.setText("Novedades de la versión " + version.getVersion_name() + ":");

			StringBuilder data = new StringBuilder();
			// Each note becomes "- text\n"; for the notes "A" and "B" the block reads "- A\n-
			// B\n", and a version with no notes gets an empty block.
			for( VersionChangeController vc : version.getVersion_changes() ){
				data.append("- ").append(vc.getDescription()).append("\n");
			}

			viewHolder.versionChanges.setText(data.toString());
		}
		else
		{
			// Both fields are cleared so a recycled view does not keep the previous row's text.
			viewHolder.versionChangesTittle.setText("");
			viewHolder.versionChanges.setText("");
		}

		return convertView;
	}

	//*********************************************************************************************
	//*********************************************************************************************

	// View lookup cache
	private static class ViewHolder
	{
		TextView versionChangesTittle;
		TextView versionChanges;
	}

	//*********************************************************************************************
	//*********************************************************************************************

}
