/*
 * Holds one change note: its row id, the code of the version it belongs to, and its text.
 * VersionModel fills it from table_version_changes rows, and VersionChangesListAdapter reads only
 * the description when it builds a version's bullet list.
 */
package com.pelranix.sdmv2.updates.versions;

public class VersionChangeController
{

	/**
	 * Mirrors the autoincrement id column, so it is 0 until the object is read back from the
	 * database.
	 */
	private int version_change_id;
	/**
	 * Links the note to a version; VersionModel.getVersionChanges(int) selects notes by matching
	 * this value against VersionController's version_code.
	 */
	private int version_code;
	private String description;

	//*********************************************************************************************
	//*********************************************************************************************

	public VersionChangeController()
	{
		// The defaults are 0, 0 and "", so a default-constructed note has a non-null description
		// and can be appended to the adapter's list text.
		initializeVariables();
	}

	//*********************************************************************************************
	//*********************************************************************************************

	public VersionChangeController( int version_change_id, int version_code, String description )
	{
		// The values are stored exactly as given, with no range or null checks.
		this.version_change_id = version_change_id;
		this.version_code = version_code;
		this.description = description;
	}

	//*********************************************************************************************
	//*********************************************************************************************

	private void initializeVariables()
	{
		setVersion_change_id(0);
		setVersion_code(0);
		setDescription("");
	}

	//*********************************************************************************************
	//*********************************************************************************************
	//*********************************************************************************************
	//*********************************************************************************************

	public int getVersion_change_id() {
		return this.version_change_id;
	}

	public void setVersion_change_id( int version_change_id ) {
		this.version_change_id = version_change_id;
	}

	public int getVersion_code() {
		return this.version_code;
	}

	public void setVersion_code( int version_code ) {
		this.version_code = version_code;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription( String description ) {
		this.description = description;
	}

	//*********************************************************************************************
	//*********************************************************************************************

}
