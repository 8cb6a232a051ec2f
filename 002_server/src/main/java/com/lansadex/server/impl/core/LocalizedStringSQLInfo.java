package com.lansadex.server.impl.core;

/**
 * Names the table and columns from which an object's localized name and description are read, for
 * one class ID. All fields are public and are set only by the constructor.
 */
public class LocalizedStringSQLInfo
{
	public int classID;

    //String representing the name of the table from which the class is serialized.
    public String tableName;

    //String representing the name of the column that contains the ID of the object.
    public String objectIDColumnName;

    //String representing the name of the column that determines if the object is
    //localized, or if the objects single locale ID it resides in.
    public String isLocalizedColumnName;
    
    //String representing the name of the column that represents a locale ID.
    public String langColumnName;

    //String representing the name of the column that contains the name of the 
    //object in question.
    public String nameColumnName;

    //String representing the name of the column that contains the description 
	//of the object in question.
    public String descColumnName;
    
    public LocalizedStringSQLInfo(int infoClassID, 
    								String tableNameStr,
    								String objectIDColNameStr,
    								String isLocalizedColNameStr,
    								String langColNameStr,
    								String nameColNameStr,
    								String descColNameStr)
    {
    	classID = infoClassID;
    	tableName = tableNameStr;
    	objectIDColumnName = objectIDColNameStr;
    	isLocalizedColumnName = isLocalizedColNameStr;
    	langColumnName = langColNameStr;
    	nameColumnName = nameColNameStr;
    	descColumnName = descColNameStr;
	}
}
