/*
 * Persistent Sugar ORM record that links a dropzone id to a weather station id and station type.
 * The type is stored as its enum name and converted back with valueOf on every read, so a record
 * whose type is unset or holds an unknown name makes getStationType throw.
 */
package com.zalberel.spotassist.json;

import com.zalberel.spotassist.library.crossdata.IUserDropzoneStation;
import com.zalberel.spotassist.library.json.StationType;
import com.orm.SugarRecord;

public class UserDropzoneStation extends SugarRecord<UserDropzoneStation> implements IUserDropzoneStation
{
	/**
	 * Stays -1 unless the three-argument constructor sets it.
	 */
	private int dz_id = -1;
	private String stationId;
	private String stationType;
	
	public UserDropzoneStation()
	{
		
	}
	
	public UserDropzoneStation(int dz_id, String stationId, StationType stationType)
	{
		this.dz_id = dz_id;
		this.stationId = stationId;
		this.stationType = stationType.name();
	}
	
	@Override
	public int getDz_id()
	{
		return dz_id;
	}
	
	@Override
	public String getStationId()
	{
		return stationId;
	}
	
	@Override
	public StationType getStationType()
	{
		return StationType.valueOf(stationType);
	}
}
