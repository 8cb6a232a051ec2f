/*
 * Reads and replaces the rows that map properties to object classes, using SQL text from
 * PropertyPkgSQL run through the session's cursors and commands. The two query methods turn a
 * property-ID bit mask into a column list via g_propInfo and run the query. They convert any rows
 * with Global.InvertToPortalResultSet and localize the name and description columns in place
 * before wrapping them in a PTQueryResult. The update method swaps a class's mappings inside one
 * transaction, and a static helper deletes unmapped property data within a transaction supplied by
 * the caller. Failures in the public instance methods are logged as warnings and rethrown as
 * XPException, with the method name and arguments.
 */
package com.lansadex.server.impl.properties;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTObjectPropertyMap;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.PropInfo;

public class PTObjectPropertyMap extends PTBase implements
		IPTObjectPropertyMap {

	private static final OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.Property, PTObjectPropertyMap.class);

	private InternalSession m_internalSession;

	/**
	 * Each entry pairs a property-ID bit with the column it selects. LocalizeQueryResult looks up
	 * columns by the IDs 1, 16, 32 and 8, so those values must match this table.
	 */
	private static final PropInfo[] g_propInfo = { 
			new PropInfo(1,
					"pcm.PROPERTYID"),
			new PropInfo(2,
					"pcm.CLASSID"),
			new PropInfo(16, "p.NAME"),
			new PropInfo(32, "p.DESCRIPTION"),
			new PropInfo(8, "p.ISLOCALIZED"),
			new PropInfo(65536, "p.VALUETYPE")
	};

	public PTObjectPropertyMap(InternalSession internalSession) {
		m_internalSession = internalSession;
	}

	/**
	 * Column i of queryResultData corresponds to element i of propIDs, so the loop records the
	 * index of each ID it needs. Localization runs only when the name or description column is
	 * present. It then requires the ID and IsLocalized columns, which both query methods force
	 * into the mask.
	 */
	private void LocalizeQueryResult(XPArrayList propIDs, Object[][] queryResultData)
	{
		int objectIDColumn = -1;
		int nameColumn = -1;
		int descColumn = -1;
		int isLocalizedColumn = -1;
		
		for (int i = 0; i < propIDs.GetSize(); i++) {
			int  propID = XPConvert.ToInteger((Object) propIDs.GetElement(i));
			if (1 == propID)
			 
				objectIDColumn = i;
			else if(16 == propID)
				nameColumn = i;
			else if(32 == propID)
				descColumn = i;
			else if(8 == propID)
				isLocalizedColumn = i;	
		}

		if( nameColumn != -1 || descColumn != -1 ) {
			OpenCode.Assert(objectIDColumn != -1);
			OpenCode.Assert(isLocalizedColumn != -1);

			String userLanguage = m_internalSession.GetIntlLanguage();
			logger.Debug("In PTObjectPropertyMap::LocalizeQueryResult, user lang is "+userLanguage);

			XPArrayList stringColumns = new XPArrayList();
			XPArrayList stringIDs = new XPArrayList();

			// stringColumns and stringIDs are parallel lists: the name column pairs with string ID
			// 0 and the description column with 1.
			if (nameColumn != -1) {
				stringColumns.Add(new Integer(nameColumn));
				stringIDs.Add(new Integer(0));
			}

			if (descColumn != -1) {
				stringColumns.Add(new Integer(descColumn));
				stringIDs.Add(new Integer(1));
			}

			PTLocalizedStrings.LocalizeColumnInArray(queryResultData, 36,
					 objectIDColumn,  
					 isLocalizedColumn,
					 Global.ConvertToIntArray(stringColumns),
					 Global.ConvertToIntArray(stringIDs),
					 userLanguage, m_internalSession);
		}	
	}

	public IPTQueryResult QueryClassPropertyMappings(int classID, int propIDMask) {
		try {
			XPArrayList propIDs = new XPArrayList();
			// The ID and class columns are always selected. 0x30 is the name bit 16 plus the
			// description bit 32, and either one adds bit 8 so localization gets the IsLocalized
			// flag. For example, a mask of 16 becomes 16 | 1 | 2 | 8 = 27.
			propIDMask |= 1; // PropID
			propIDMask |= 2; // CLASSID
			if (0 != (propIDMask & 0x30)) {
				propIDMask |= 8;
			}

			int numPropInfo = g_propInfo.length;
			String SQLColumns = Global.ParsePropertyPropIDMask(propIDMask,
					g_propInfo, numPropInfo, propIDs);

			String strSQL = Global.ReplaceTokens(PropertyPkgSQL
					.GetQuery("QUERY_PROPERTY_MAPPING_FOR_CLASS"), SQLColumns);

			IOKDBCursor spCursor = m_internalSession.CreateCursor(strSQL);
			spCursor.SetInt(0, classID);

			IOKDBResultSet results = spCursor
					.Open(-1);

			// With no rows the data stays null, and the result carries only the column IDs.
			Object[][] queryResultData = null;
			if (!results.IsEmpty()) {
				queryResultData = Global.InvertToPortalResultSet(results);
				LocalizeQueryResult(propIDs, queryResultData);
			}

			IPTQueryResult spQR = new PTQueryResult(
					Global.ConvertToIntArray(propIDs), queryResultData);
			return spQR;
		} catch (Exception __exc) {
			// propIDMask was widened above, so the error text reports the mask after the forced
			// bits were added.
			String __e = Global
					.DescribeFuncForError(
							__exc,
							new Object[] { "PTObjectPropertyMap.QueryClassPropertyMappings",
									"classID", new Integer(classID),
									"propIDMask", new Integer(propIDMask) });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public IPTQueryResult QueryAllClassPropertyMappings(int propIDMask) {
		try {
			XPArrayList propIDs = new XPArrayList();

			propIDMask |= 1; // PropID
			propIDMask |= 2; // CLASSID
			if (0 != (propIDMask & 0x30)) {
				propIDMask |= 8;
			}

			int numPropInfo = g_propInfo.length;
			String SQLColumns = Global.ParsePropertyPropIDMask(propIDMask,
					g_propInfo, numPropInfo, propIDs);

			String strSQL = Global.ReplaceTokens(PropertyPkgSQL
					.GetQuery("QUERY_ALL_PROPERTY_MAPPINGS_FOR_CLASS"),
					SQLColumns);

			IOKDBCursor spCursor = m_internalSession.CreateCursor(strSQL);

			IOKDBResultSet results = spCursor
					.Open(-1);

			Object[][] queryResultData = null;
			if (!results.IsEmpty()) {
				queryResultData = Global.InvertToPortalResultSet(results);
				LocalizeQueryResult(propIDs, queryResultData);
			}

			IPTQueryResult spQR = new PTQueryResult(
					Global.ConvertToIntArray(propIDs), queryResultData);
			return spQR;

		} catch (Exception __exc) {
			String __e = Global
					.DescribeFuncForError(
							__exc,
							new Object[] {
									"PTObjectPropertyMap.QueryAllClassPropertyMappings",
									"propIDMask", new Integer(propIDMask) });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Replaces rather than merges the mappings. All existing mappings for the class are deleted,
	 * then one row is inserted per entry of propertyIDs, all in one transaction. A null or empty
	 * array leaves the class with no mappings.
	 */
	public void SetClassPropertyMappings(int classID, int[] propertyIDs) {
		try {
			IOKDBTransaction transContext = null;
		try {
			transContext = m_internalSession.BeginTrans();
	
			
			IOKDBCommand spCommand = m_internalSession.CreateCommand(
					PropertyPkgSQL.GetQuery("DELETE_PROPERTY_MAPPING_FOR_CLASS"));
			spCommand.SetInt(0, classID);
			spCommand.Execute(transContext);

			if (null != propertyIDs) {
				int numProperties = propertyIDs.length;

				for (int i = 0; i < numProperties; i++) {
					int propertyID = propertyIDs[i];

					IOKDBCommand spInsertCommand = m_internalSession
							.CreateCommand(PropertyPkgSQL.GetQuery("INSERT_PROPERTY_CLASS_MAPPING"));
				
					spInsertCommand.SetInt(0, propertyID);
					spInsertCommand.SetInt(1, classID);

					spInsertCommand.Execute(transContext);
				}
			}

			m_internalSession.CommitTrans(transContext);
		} catch(Throwable e) {
			// Any Throwable, errors included, rolls back the delete and every insert made so far.
			// The outer catch then logs the failure and wraps it a second time.
			m_internalSession.RollbackTrans(transContext);
			throw XPException.GetInstance(e);
		}
		} catch (Exception __exc) {
			String __e = Global
					.DescribeFuncForError(
							__exc,
							new Object[] {
									"PTObjectPropertyMap.SetClassPropertyMappings",
									"classID", new Integer(classID),
									"propertyIDs", propertyIDs });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Runs in the caller's transaction and neither commits nor rolls back. tableName is
	 * substituted for both tokens in the query text.
	 */
	public static void InternalRemoveUnmappedPropertyData(
			InternalSession internalSession, String tableName,
			IOKDBTransaction transContext) {
		String strSQL = Global.ReplaceTokens(PropertyPkgSQL
				.GetQuery("DELETE_UNMAPPED_PROPERTY_DATA"), tableName,
				tableName);

		IOKDBCommand spCommand = internalSession.CreateCommand(strSQL);

		spCommand.Execute(transContext);

		// not going to check rows affected here
	}

}
