/*
 * Holds one version: its numeric code, its display name, and the change notes that belong to it.
 * VersionModel.get builds these objects and fills the list through getVersionChanges(int), and
 * VersionChangesListAdapter shows the name and the notes' descriptions.
 */
package com.pelranix.sdmv2.updates.versions;

import java.util.ArrayList;

public class VersionController
{

	/**
	 * Used as the primary key of table_versions and as the value notes are matched on.
	 */
	private int version_code;
	private String version_name;
	/**
	 * Both the constructor and the setter store the caller's list reference, so later changes to
	 * that list show up here.
	 */
	private ArrayList<VersionChangeController> version_changes;

	//*********************************************************************************************
	//*********************************************************************************************

	public VersionController()
	{
		// The defaults give an empty, non-null change list, so the adapter's loop over the notes
		// runs zero times instead of failing.
		initializeVariables();
	}

	//*********************************************************************************************
	//*********************************************************************************************

	public VersionController( int version_code, String version_name, ArrayList<VersionChangeController> version_changes)
	{
		this.version_code = version_code;
		this.version_name = version_name;
		this.version_changes = version_changes;
	}

	//*********************************************************************************************
	//*********************************************************************************************

	private void initializeVariables()
	{
		setVersion_code(0);
		setVersion_name("");
		setVersion_changes(new ArrayList<VersionChangeController>());
	}

	//*********************************************************************************************
	//*********************************************************************************************
	//*********************************************************************************************
	//*********************************************************************************************

	public int getVersion_code() {
		return this.version_code;
	}

	public void setVersion_code( int version_code ) {
		this.version_code = version_code;
	}

	public String getVersion_name() {
		return this.version_name;
	}

	public void setVersion_name( String version_name ) {
		this.version_name = version_name;
	}

	public ArrayList<VersionChangeController> getVersion_changes() {
		return this.version_changes;
	}

	public void setVersion_changes( ArrayList<VersionChangeController> version_changes ) {
		this.version_changes = version_changes;
	}

	//*********************************************************************************************
	//*********************************************************************************************

}
