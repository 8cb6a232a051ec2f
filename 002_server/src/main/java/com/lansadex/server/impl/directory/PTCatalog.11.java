package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

public class PTCatalog extends PTBase implements IPTCatalog {

	private static String g_sSQL_InsertCardXML = "";
	private static String g_sSQL_UpdateCardXML_Insert = "";
	private static String g_sSQL_UpdateCardXML_Update = "";
	private static final int PT_MAX_EXPECTED_IDENTICAL_NAMES = 20;

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search,
			PTCatalog.class);

	private InternalSession m_InternalSession;

	// Update a row in ptFolders
	//
	public boolean UpdateFolderRow(int lObjectID, IXPPropertyBag spPropertyBag,
			IOKDBTransaction vTransContext)
	{
		// Build the command text using the modifiable properties in the bag
		XPStringBuilder sbProps = new XPStringBuilder();
		XPArrayList arPropValues = new XPArrayList();
		CatalogObjPropInfo[] pPropInfo = GetFolderSchema();
		for (int index = 0; index < pPropInfo.length; index++) {

			// Only put it in the command if it is allowed to be updated
			//
			if (pPropInfo[index].bAllowUpd) {
				// Get the column name
				String bstrPropName = pPropInfo[index].strPropName;

				// Get the Variant property value
				Object vProp = spPropertyBag.ReadAsObject(bstrPropName);

				// Put it in the command if it was found in the bag
				if (null != vProp) {
					// Add a comma after the comma-separated list of prop=value
					if (sbProps.GetLength() != 0)
						sbProps.Append(",");

					// An empty string becomes a literal null with no placeholder, so arPropValues
					// holds only bound values and the parameter indices stay aligned.
					if (String.class == pPropInfo[index].vtPropType
							&& ((String) vProp).length() == 0) {
						// Empty string: set the column to null without a parameter
						sbProps.Append(pPropInfo[index].strDBColumn).Append("=null");
					}
					else {
						// Append the prop=value pair to the string
						sbProps.Append(pPropInfo[index].strDBColumn).Append("=?");
						arPropValues.Add(vProp);
					}
				}
			}

			// Remove the prop from the bag
			//
			spPropertyBag.Remove(pPropInfo[index].strPropName);
		}

		// The update command
		String strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDER_ROW");
		String strSQL = Global.ReplaceTokens(strQuery, sbProps.ToString());
		IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);

		// Add the parameters: The updated values, followed by the object id
		//
		int iParam = 0;
		for (int i = 0; i < arPropValues.GetSize(); i++)
			Global.AddParameterToCommand(spCommand, arPropValues.GetElement(i), iParam++);
		// The object ID is bound last because it fills the WHERE clause after the SET list.
		spCommand.SetInt(iParam++, lObjectID);

		// Execute the command
		try {
			int nRows = spCommand.Execute(vTransContext);
			// Exactly one row is expected to change.
			OpenCode.Assert(1 == nRows);
		}
		catch (XPException e) {
			return false;
		}

		spCommand = null;

		// Log all remaining properties in the bag, without throwing
		//
		IXPEnumerator spEnumProps = spPropertyBag.GetEnumerator();
		while (spEnumProps.MoveNext()) {
			String strPropName = (String) spEnumProps.GetCurrent();
			logger.Info("Catalog::UpdateFolderRow: property {0} not in ptfolders row", strPropName);
		}

		return true;
	}

	// Insert a row in ptFolders
	//
	public boolean InsertFolderRow(int lObjectID, IXPPropertyBag spPropertyBag,
			IOKDBTransaction vTransContext) {
		// Build the insert statement from a string template, and collect the values in variant
		// array.
		XPStringBuilder sbProps = new XPStringBuilder();
		XPArrayList arPropValues = new XPArrayList();
		CatalogObjPropInfo[] pPropInfo = GetFolderSchema();
		int nParams = 0;
		for (int index = 0; index < pPropInfo.length; index++) {

			// Read the variant value, including empty if not found
			String bstrPropName = pPropInfo[index].strPropName;

			// The Object ID is written separately below
			if (!pPropInfo[index].bIsObjectID && pPropInfo[index].bAllowIns) {
				Object vProp = spPropertyBag.ReadAsObject(bstrPropName);
				// A null or empty string is left out of the column list entirely rather than
				// inserted as null.
				if (vProp != null && (!(vProp instanceof String) || ((String) vProp).length() != 0)) {
					// Add the value to and update the parameter count
					arPropValues.Add(vProp);
					nParams++;

					// Add the column to the insert statement, with a separator before
					sbProps.Append(", ").Append(pPropInfo[index].strDBColumn);
				}
			}

			// Remove the property from the property bag
			spPropertyBag.Remove(bstrPropName);
		}
		// At least one insertable property besides the object ID is required.
		OpenCode.Assert(nParams > 0);

		// Construct the insert statement
		String strQuery = DirPkgSQL.GetQuery("INSERT_FOLDER_ROW");
		String strSQL = Global.ReplaceTokens(strQuery, sbProps.ToString(), Global
				.CommaSeparatedParamList(nParams));
		IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);

		// Add the first parameter, the object ID
		int iParam = 0;
		spCommand.SetInt(iParam++, lObjectID);

		// Now add each of the property values from the variant array
		for (int i = 0; i < nParams; i++)
			Global.AddParameterToCommand(spCommand, arPropValues.GetElement(i), iParam++);

		// Execute the command
		try {
			spCommand.Execute(vTransContext);
		}
		catch (XPException e) {
			return false;
		}

		return true;
	}

	// Add a row in ptFolderPaths
	//
	public String InsertFolderPathRow(int lObjectID, String bstrFolderName, int lParentFolderID,
			IOKDBTransaction vTransContext)
	{
		// Query the folder path of the parent
		//
		IPTCatalog spCat = this;
		IPTQueryResult spQRPath = spCat.QueryFolderPaths(lParentFolderID);

		// A parent without a path row cannot produce the child's path, so this throws.
		if (spQRPath.RowCount() == 0) {
			ThrowException("Folder path of parent folder id " + lParentFolderID
					+ " not found when storing folder \"" + bstrFolderName + "\" id " + lObjectID,
					-2147205120);
		}

		// Construct the new folder path
		//
		XPStringBuilder sbPath = new XPStringBuilder();
		sbPath.Append(spQRPath.ItemAsString(0, 65536));
		// The new name is joined to the parent's path with a backslash; the result is also
		// returned.
		sbPath.Append("\\").Append(bstrFolderName);

		// Break up into the ptfolderpaths column names
		//
		XPArrayList arPathNames = new XPArrayList();
		PTCatalogCommon.ParseFolderPath(sbPath.ToString(), arPathNames);

		// Get the level of the parent folder
		int nParentFolderLevel = spQRPath.ItemAsInt(0, 131072);

		// Build the numbered key name columns and create a folder path row
		XPStringBuilder sbColumns = new XPStringBuilder();
		XPStringBuilder sbValues = new XPStringBuilder();
		int nNames = arPathNames.GetSize();
		// At most 28 name levels are supported.
		OpenCode.Assert(nNames <= 28);
		for (int iColumn = 1; iColumn <= nNames; iColumn++) {
			sbColumns.Append(", ").Append("NameAtLevel").Append(iColumn);
			sbValues.Append(", ?");
		}

		// Format the insert statement from the query template and execute it
		String strQuery = DirPkgSQL.GetQuery("INSERT_FOLDER_PATHS");
		String strSQL = Global.ReplaceTokens(strQuery, sbColumns.ToString(),
				nParentFolderLevel + 1, sbValues.ToString());
		IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);

		// Add the parameters
		spCommand.SetInt(0, lObjectID);
		for (int iColumn = 1; iColumn <= nNames; iColumn++)
			Global.AddParameterToCommand(spCommand, arPathNames.GetElement(iColumn - 1), iColumn);

		// Execute
		spCommand.Execute(vTransContext);

		// Return the new path name
		return sbPath.ToString();
	}

	// Add a row in ptFolderIDs
	//
	public void InsertFolderIDsPathRow(int lObjectID, int lParentFolderID,
			IOKDBTransaction vTransContext, XPArrayList arIDPath) {
		// Query the folder ids
		String strQuery = DirPkgSQL.GetQuery("SELECT_FOLDER_ID_PATH");
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);
		spCursor.SetInt(0, lParentFolderID);
		IOKDBResultSet results = spCursor.Open(1);

		IOKDBRow spRow = results.GetRow(0);

		if (null == spRow)
			ThrowException("Catalog::InsertFolderIDPathsRow: Failed to fetch ID path for folder "
					+ lParentFolderID, -2147467259);

		// Get the level of the parent folder and its IDs at all levels
		int lLevel = spRow.GetInt("FolderLevel");
		for (int i = 1; i <= lLevel; i++) {
			String strColumn = "IDAtLevel" + i;
			// The parent's IDs from level 1 down to its own level are copied, in order.
			arIDPath.Add(spRow.GetColumn(strColumn));
		}

		// Add the ID of the folder we're inserting
		arIDPath.Add(new Integer(lObjectID));

		// Build the numbered values and create a folder ids row
		lLevel++;
		// IDAtLevel1 is always present, because the level is at least 1 after the increment.
		XPStringBuilder sbColumns = new XPStringBuilder("IDAtLevel1");
		XPStringBuilder sbValues = new XPStringBuilder("?");

		// Add other levels as necessary, starting with 2
		for (int i = 2; i <= lLevel; i++) {
			sbColumns.Append(", IDAtLevel").Append(i);
			sbValues.Append(", ?");
		}

		// Format the insert statement from the query template and execute it
		//
		strQuery = DirPkgSQL.GetQuery("INSERT_FOLDER_ID_PATHS");
		String strInsRow = Global.ReplaceTokens(strQuery, sbColumns.ToString(), sbValues.ToString());
		IOKDBCommand spCommand = m_InternalSession.CreateCommand(strInsRow);

		// Add the parameters
		spCommand.SetInt(0, lObjectID);
		// Parameter 0 is the object ID, 1 the new level, and the level IDs start at 2; with a
		// parent at level 2, the IDs [p1, p2, new] bind to parameters 2 to 4.
		spCommand.SetInt(1, lLevel);
		for (int i = 0; i < lLevel; i++) {
			// arIDPath must be empty on entry, because parameters are read from index 0; it is
			// also an output, holding the full ID path including the new folder when the method
			// returns.
			spCommand.SetInt(i + 2, XPConvert.ToInteger((Object) arIDPath.GetElement(i)));
		}

		// Execute
		spCommand.Execute(vTransContext);
	}

	// Insert a row in ptCards
	//
	public static void InsertCardRow(InternalSession spInternalSession, int lObjectID,
			IXPPropertyBag spPropertyBag, IOKDBTransaction vTransContext) {
		// Build the insert statement from a string template, and collect the values in variant
		// array.
		XPStringBuilder sbProps = new XPStringBuilder();
		XPArrayList arPropValues = new XPArrayList();
		XPArrayList arPropType = new XPArrayList();

		CatalogObjPropInfo[] pPropInfo = GetCardSchema();
		int nParams = 0;

		for (int index = 0; index < pPropInfo.length; index++) {
			// The Object ID is written separately below
			//
			if (pPropInfo[index].bIsObjectID || false == pPropInfo[index].bAllowIns)
				continue;

			// Construct a Variant value for the property name,
			//
			String bstrPropName = pPropInfo[index].strPropName;

			// Get the Variant value
			Object vProp = spPropertyBag.ReadAsObject(bstrPropName);

			// Don't add the variant property if it's a null string
			if (pPropInfo[index].vtPropType == String.class && null == vProp) {
				spPropertyBag.Remove(bstrPropName);
				continue;
			}

			if (pPropInfo[index].vtPropType == String.class && pPropInfo[index].nMaxSize > 255) {
				String strPropValue = XPConvert.ToString(vProp);

				int columnsize = strPropValue.length();

				OpenCode.Assert(columnsize <= pPropInfo[index].nMaxSize);

				// Long strings are split into 255-character chunks stored in numbered columns
				// (name1, name2, ...); 600 characters give 1 + 599/255 = 3 chunks of 255, 255 and
				// 90. An empty string still gives one chunk, holding "".
				for (int i = 1; i <= 1 + (columnsize - 1) / 255; i++) {
					sbProps.Append(", ").Append(pPropInfo[index].strDBColumn).Append(i);
					nParams++;

					String bstrPropValue;

					int nBeginPos = (i - 1) * 255;
					int nEndPos = i * 255;

					if (nEndPos > columnsize) {
						bstrPropValue = strPropValue.substring(nBeginPos);
					}
					else {
						bstrPropValue = strPropValue.substring(nBeginPos, nEndPos);
					}

					arPropValues.Add(bstrPropValue);
					// The type codes 7 (date) and 8 (string) pick the setter used when binding
					// below.
					arPropType.Add(new Integer(8));
				}
			}
			else if (pPropInfo[index].vtPropType == XPDateTime.class) {
				sbProps.Append(", ").Append(pPropInfo[index].strDBColumn);
				nParams++;
				arPropValues.Add((XPDateTime) vProp);
				arPropType.Add(new Integer(7));

			}
			else {
				sbProps.Append(", ").Append(pPropInfo[index].strDBColumn);
				nParams++;

				arPropValues.Add(vProp);
				arPropType.Add(new Integer(8));
			}

			// Remove the property from the property bag
			spPropertyBag.Remove(bstrPropName);
		}
		OpenCode.Assert(nParams > 0);

		// Construct the insert statement
		String strQuery = DirPkgSQL.GetQuery("INSERT_CARD_ROW");
		String strSQL = Global.ReplaceTokens(strQuery, sbProps.ToString(), Global
				.CommaSeparatedParamList(nParams));
		IOKDBCommand spCommand = spInternalSession.CreateCommand(strSQL);

		// Add the first parameter, the object ID
		int iParam = 0;
		// The object ID is parameter 0, and the values follow in the order in which their columns
		// were appended.
		spCommand.SetInt(iParam++, lObjectID);

		// Now add each of the property values from the variant array
		for (int i = 0; i < nParams; i++) {
			Object val = arPropValues.GetElement(i);
			int nType = XPConvert.ToInteger((Object) arPropType.GetElement(i));

			// 7 marks a date value, 8 a string value
			if (7 == nType) {
				spCommand.SetDate(iParam++, (XPDateTime) val);
			}
			else {
				spCommand.SetString(iParam++, XPConvert.ToString(val));
			}
		}

		// Execute the command
		try {
			spCommand.Execute(vTransContext);
		}
		catch (PTException e) {
			// A duplicate-name error is rethrown unchanged so that callers can recognise it; other
			// errors are wrapped with a new message but keep their error code.
			if (e.GetErrorCode() != -2147204860) {
				// Wrap errors other than a duplicate name
				throw new PTException("Failed to insert a row into the PTCards table", e
						.GetErrorCode());
			}
			else {
				throw e;
			}
		}
	}

	// Update a row in ptCards
	//
	public static void UpdateCardRow(InternalSession spInternalSession, int lObjectID,
			IXPPropertyBag spPropertyBag, IOKDBTransaction vTransContext) {
		boolean bNullDesc = false;
		String bstrDescription = "";

		// Build the command text using the modifiable properties in the bag
		XPStringBuilder sbProps = new XPStringBuilder();
		XPArrayList arPropValues = new XPArrayList();
		XPArrayList arPropType = new XPArrayList();

		CatalogObjPropInfo[] pPropInfo = GetCardSchema();
		for (int index = 0; index < pPropInfo.length; index++) {
			// Put it in the command if it is allowed to be updated
			//
			if (pPropInfo[index].bAllowUpd) {
				// Get the column name
				String bstrPropName = pPropInfo[index].strPropName;

				// Get the Variant property value
				Object vProp = spPropertyBag.ReadAsObject(bstrPropName);

				if (pPropInfo[index].vtPropType == String.class && pPropInfo[index].nMaxSize > 255) {
					String strPropValue = XPConvert.ToString(vProp);

					int columnsize = strPropValue.length();

					OpenCode.Assert(columnsize < pPropInfo[index].nMaxSize);

					int i = 1;
					for (; i <= 1 + (columnsize - 1) / 255; i++) {
						// Every fragment starts with a comma because the SET list is substituted
						// after the description token.
						sbProps.Append(", ").Append(pPropInfo[index].strDBColumn).Append(i).Append(
								" = ?");

						String bstrPropValue;

						int nBeginPos = (i - 1) * 255;
						int nEndPos = i * 255;

						int nPropValueLength = strPropValue.length();

						if (nEndPos > nPropValueLength) {
							bstrPropValue = strPropValue.substring(nBeginPos);
						}
						else {
							bstrPropValue = strPropValue.substring(nBeginPos, nEndPos);
						}

						arPropValues.Add(bstrPropValue);
						arPropType.Add(new Integer(8));
					}

					// Columns past the last chunk, up to the schema maximum, are set to null so
					// that a value shorter than the stored one clears the old tail; with nMaxSize
					// 1000 there are 4 columns, so a 300-character value fills 1 and 2 and nulls 3
					// and 4.
					for (; i <= 1 + (pPropInfo[index].nMaxSize - 1) / 255; i++) {
						sbProps.Append(", ").Append(pPropInfo[index].strDBColumn).Append(i).Append(
								" = null");
					}
				}
				else if (pPropInfo[index].nPropID == 32) {

					// make sure we have actual value, before setting the flag
					if (null != vProp && 0 != XPConvert.ToString(vProp).length()) {
						bstrDescription = XPConvert.ToString(vProp);
					}
					else {
						bNullDesc = true;
					}
				}
				else {
					// Add the prop=value pair to the string
					if (pPropInfo[index].vtPropType == String.class && null == vProp) {
						// A null string writes a literal null, with no placeholder.
						sbProps.Append(",").Append(pPropInfo[index].strDBColumn).Append("=null");
					}
					else if (pPropInfo[index].vtPropType == XPDateTime.class) {
						sbProps.Append(",").Append(pPropInfo[index].strDBColumn).Append("=?");
						arPropValues.Add((XPDateTime) vProp);
						arPropType.Add(new Integer(7));
					}
					else {
						sbProps.Append(",").Append(pPropInfo[index].strDBColumn).Append("=?");
						arPropValues.Add(vProp);
						arPropType.Add(new Integer(8));
					}
				}

				// Remove the prop from the bag
				//
				spPropertyBag.Remove(bstrPropName);
			}
			else {
				// Not updatable: remove the property from the bag
				//
				spPropertyBag.Remove(pPropInfo[index].strPropName);
			}

		}

		// The update command
		String strQuery = DirPkgSQL.GetQuery("UPDATE_CARD_ROW");
		// Parameter order must follow token order: the description (only when not null), then the
		// SET values, then the object ID for the WHERE clause.
		String strSQL = Global.ReplaceTokens(strQuery, bNullDesc ? "null" : "?", sbProps.ToString());
		IOKDBCommand spCommand = spInternalSession.CreateCommand(strSQL);

		// Add parameter for the description
		int iParam = 0;
		if (false == bNullDesc) {
			spCommand.SetString(iParam++, bstrDescription);
		}

		// Add the updated values
		for (int i = 0; i < arPropValues.GetSize(); i++) {
			Object val = arPropValues.GetElement(i);
			int nType = XPConvert.ToInteger((Object) arPropType.GetElement(i));

			if (7 == nType) {
				spCommand.SetDate(iParam++, (XPDateTime) val);
			}
			else {
				spCommand.SetString(iParam++, XPConvert.ToString(val));
			}
		}

		// Add the object id for the where clause
		spCommand.SetInt(iParam++, lObjectID);

		// Execute the command
		try {
			spCommand.Execute(vTransContext);
		}
		catch (PTException e) {
			if (e.GetErrorCode() != -2147204860) {
				// Wrap errors other than a duplicate name
				throw new PTException("Failed to update row in PTCards", e.GetErrorCode());
			}
			else {
				throw e;
			}

		}

		spCommand = null;
	}

	// Store the card property bag as XML in ptCardsXML
	//
	public static void InsertCardXML(InternalSession spInternalSession, int lObjectID,
			IXPPropertyBag spPropertyBag, IOKDBTransaction vTransContext) {
		// Write out the property bag as an XML string
		//
		String strXML = spPropertyBag.SaveToXML(0);
		// Empty XML is not allowed, since every card stores at least one chunk row.
		OpenCode.Assert((null != strXML && 0 != strXML.length()));

		int lStrLen = strXML.length();

		// The xml string is written into multiple rows of 4 columns each,
		// each column holding up to 255 characters

		// Compute number of rows and columns needed in the table
		//
		int lNumChunks = 1 + (lStrLen - 1) / 255;
		// Each row holds 4 chunks of up to 255 characters; 1200 characters give 5 chunks and so 2
		// rows, the second holding 1 chunk and 3 blank columns.
		int lNumRows = 1 + (lNumChunks - 1) / 4;

		// Prepare the insert statement
		if (0 == g_sSQL_InsertCardXML.length()) {
			// Build template strings, then substitute and prepare the Insert statement
			//
			XPStringBuilder sbProps = new XPStringBuilder("Properties1");
			XPStringBuilder sbParams = new XPStringBuilder("?");
			for (int i = 1; i < 4; i++) {
				sbProps.Append(", Properties").Append(i + 1);
				sbParams.Append(", ?");
			}

			String strQuery = DirPkgSQL.GetQuery("INSERT_CARD_XML");
			g_sSQL_InsertCardXML = Global.ReplaceTokens(strQuery, sbProps.ToString(), sbParams
					.ToString());
		}

		// Insert the rows
		//
		int iChunk = 0;
		for (int iRow = 0; iRow < lNumRows; iRow++) {
			// Insert the next row
			//
			IOKDBCommand spComIns = spInternalSession.CreateCommand(g_sSQL_InsertCardXML);

			// Set the object ID and row number
			spComIns.SetInt(0, lObjectID);
			// Row numbers start at 1 and give the order in which the chunks are rejoined.
			spComIns.SetInt(1, 1 + iRow);

			// Insert up to n column strings
			//
			int iColumn = 0;
			// For 600 characters, the chunks are [0,255), [255,510) and [510,600); the end of the
			// last chunk is clipped to the string length.
			for (; iColumn < 4 && iChunk < lNumChunks; iColumn++, iChunk++) {
				int cbeg = iChunk * 255;
				int cend = (iChunk + 1) * 255;

				// End touches end of string
				if (cend > strXML.length())
					cend = strXML.length();

				// Assign the string chunk to the column
				spComIns.SetString(2 + iColumn, strXML.substring(cbeg, cend));
			}

			// write a blank into remaining columns
			//
			for (; iColumn < 4; iColumn++) {
				// All four placeholders must be bound, so unused columns get a single blank.
				spComIns.SetString(2 + iColumn, " ");
			}

			spComIns.Execute(vTransContext);
		}
	}

}
