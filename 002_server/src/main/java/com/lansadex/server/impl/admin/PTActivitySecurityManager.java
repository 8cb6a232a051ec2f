package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.xml.dom.XPBuilder;
import com.lansadex.openfoundation.xml.dom.XPDocument;
import com.lansadex.openfoundation.xml.dom.XPElement;
import com.lansadex.openfoundation.xml.dom.XPNodeList;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAccessListEntry;
import com.lansadex.server.IPTActivityGroups;
import com.lansadex.server.IPTAdminCatalog;
import com.lansadex.server.IPTAdminFolder;
import com.lansadex.server.IPTListManager;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.PropInfo;
import com.lansadex.server.impl.migration.PTMigrationManager;

// class : PTActivitySecurityManager
// description:
//  This class implements IPTActivityGroups and IPTListManager
// notes:
//  This class indicates errors primarily by throwing an error to the caller
//  of its methods.  All of these errors are of type XPException.
//
////////////////////////////////////////////////////////////////////////////

public class PTActivitySecurityManager extends PTBase implements IPTActivityGroups, IPTListManager
{
  private static final OpenLogger logger = OpenLogService.GetLogger( PortalLogComponents.Admin,PTActivitySecurityManager.class );

  /**
   * Group queries support object ID, name and description only. There is no URI.
   */
  private static final PropInfo g_arGroupPropInfo[] = 
  {
                         new PropInfo(1, "OBJECTID"), 
                         new PropInfo(16, "NAME"), 
                         new PropInfo(32, "DESCRIPTION"), 
  };

  /**
   * These property IDs also appear in the switches in ParseQueryFilter and PopulateSQLParamArrays,
   * and all three must stay in step.
   */
  private static final PropInfo g_arActivityPropInfo[] = 
  {
                         new PropInfo(1, "OBJECTID"), 
                         new PropInfo(16, "NAME"), 
                         new PropInfo(32, "DESCRIPTION"), 
                         new PropInfo(65536, "URI"), 
  };

  private static final String g_szSQLActivityID = "OBJECTID";
  private static final String g_szSQLActivityName = "NAME";
  private static final String g_szSQLActivityDescription = "DESCRIPTION";
  private static final String g_szSQLActivityURI = "URI";

  private InternalSession m_InternalSession;

  ///////////////////////////////////////////////////////////////////////////
  // construction
  ///////////////////////////////////////////////////////////////////////////

  // function : PTActivitySecurityManager::PTActivitySecurityManager
  // description:
  //  Constructor
  // parameters:
  //  internalSession : The session to use.
  public PTActivitySecurityManager(InternalSession internalSession)
  {
    m_InternalSession = internalSession;
  }

  ///////////////////////////////////////////////////////////////////////////
  // IPTActivityGroups methods
  ///////////////////////////////////////////////////////////////////////////

  // function : PTActivitySecurityManager::QueryGroups
  // description:
  //  Returns a list of groups that have the specified right
  // parameters:
  //  activityID : The ID of the activity
  //  propIDMask : List of properties to query for each group
  //  skipRows   : Number of rows to skip
  //  maxRows    : Max return size
  public IPTQueryResult QueryGroups(int activityID, int propIDMask, int skipRows, int maxRows)
  {
    try
    {
      if (0 == propIDMask)
      {
        throw ThrowException("Invalid properties list requested. (PT_PROPID_ALL " +
                                 "gets everything)", -2147024809);
      }
      
      if (skipRows < 0)
      {
        throw ThrowException("Invalid number of rows to skip: " + skipRows, -2147024809);
      }
    
      // maxRows is either -1 or a positive number. 0 and values below -1 are rejected.
      if ((-1 > maxRows) || (0 == maxRows))
      {
        throw ThrowException("Invalid max rows: " + maxRows + ". Max rows " +
                                 "must be -1 or must be greater than 0.", -2147024809);
      }
      
      // Retrieve the list of properties from the mask (object ID is always included)
      XPArrayList arPropIDs = new XPArrayList();
      // The object ID bit is forced on, so every result row carries the ID even if the caller's
      // mask leaves it out.
      propIDMask |= 1;
      int numPropInfo = g_arGroupPropInfo.length;
      String strSQLColumns = Global.ParsePropertyPropIDMask(propIDMask, g_arGroupPropInfo, numPropInfo, arPropIDs);
    
      // Prepare and open the cursor
      Object [] objects = {strSQLColumns};
      String strSQL = AdminPkgSQL.GetQuery("SELECT_GROUPS_WITH_RIGHT", objects);
      IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQL);
      spCursor.SetInt(0, activityID);
      // maxRows is passed first and skipRows second.
      IOKDBResultSet results = spCursor.Open(maxRows, skipRows);
      
      // Translate the cursor results into a IPTQueryResult
      IPTQueryResult spQR = new PTQueryResult(Global.ConvertToIntArray(arPropIDs), Global.InvertToPortalResultSet(results));
      return spQR;
    }
    catch (Exception exc)
    {
      // Every public method logs the failure with its arguments and rethrows it as an XPException.
      // Errors never return silently.
      String description = Global.DescribeFuncForError(exc, new Object[] {"PTActivitySecurityManager.QueryGroups", "activityID", new Integer(activityID), "propIDMask", new Integer(propIDMask), "skipRows", new Integer(skipRows), "maxRows", new Integer(maxRows)});
      logger.Warn(exc, description);
      throw XPException.GetInstance(description, exc);
    }
  }

  // function : PTActivitySecurityManager::QueryAllGroups
  // description:
  //  Returns a list of all groups with an indication of which have the right
  // parameters:
  //  activityID : The ID of the activity
  public IPTQueryResult QueryAllGroups(int activityID)
  {
    try
    {
  
      // Prepare and open the cursor
      IOKDBCursor spCursor = m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("SELECT_ALL_GROUPS_WITH_RIGHT"));
      spCursor.SetInt(0, activityID);
      IOKDBResultSet results = spCursor.Open(-1);
      
      // Translate the cursor results into a IPTQueryResult
      Object[][] portalResults = Global.InvertToPortalResultSet(results);
      // These IDs label the result columns in query order. Column 0 is object ID, 1 name, 2
      // description and 3 property 8. The localization indexes below refer to these positions.
      int[] propIDs = new int[4];
      propIDs[0] = 1;
      propIDs[1] = 16;
      propIDs[2] = 32;
      propIDs[3] = 8;
  
      // Now localize the output
      final int LOCALIZEINOUTCOLUMN = 2;
      final int LOCALIZEINCOLUMN    = 3;
      final int LOCALIZEOUTCOLUMN   = 1;
      final int LOCALIZEINKEY = 0;
      // Column 0 is the key, column 3 the input, column 1 the output, and column 2 both input and
      // output. Reordering propIDs or the query columns breaks this.
      PTLocalizedStrings.LocalizeColumnInArray( portalResults, LOCALIZEINOUTCOLUMN, LOCALIZEINKEY, LOCALIZEINCOLUMN, LOCALIZEOUTCOLUMN, LOCALIZEINOUTCOLUMN, m_InternalSession);
  
      IPTQueryResult spQR = new PTQueryResult(propIDs, portalResults);
      
      return spQR;
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] {"PTActivitySecurityManager.QueryAllGroups", "activityID", new Integer(activityID)});

      logger.Warn(exc, description);
      throw XPException.GetInstance(description, exc);
    }
  }

  // function : PTActivitySecurityManager::GrantRightToGroups
  // description:
  //  Grants a right to groups
  // parameters:
  //  activityID : The ID of the activity
  //  groupIDs   : Groups to grant rights to
  public void GrantRightToGroups(int activityID, Object[] groupIDs)
  {
    try
    {
      // Delegating needs both right 34 and the right being granted. A caller cannot hand out a
      // right it does not hold.
      if (!m_InternalSession.GetSessionInfo().CheckForActivityRight(34))
      {
        throw ThrowException("Error in PTActivitySecurityManager::GrantRightToGroups. " +
                                 "User does not have the right to delegate rights to " +
                                 "other groups.", -2147024891);
      }
    
      if (!m_InternalSession.GetSessionInfo().CheckForActivityRight(activityID))
      {
        throw ThrowException("Error in PTActivitySecurityManager::GrantRightToGroups. " +
                                 "User does not have right with ID " + activityID + 
                                 " and cannot delegate right to other groups.", -2147024891);
      }
    
      IOKDBTransaction transContext = null;
      try
      {
          transContext = m_InternalSession.BeginTrans();
      
          // All grants run in one transaction, so a failure on any group ID rolls back the grants
          // already made. An empty array commits nothing.
          for (int i=0; i<groupIDs.length; i++)
          {
        int groupID = XPConvert.ToInteger(groupIDs[i]);
        InternalGrantActivityRight(activityID,
                                      groupID, 
                       m_InternalSession, 
                           transContext);
          }
    }
      catch (Throwable e)
    {
    	// The error is wrapped here and again by the outer catch. Callers get a nested XPException
    	// after the rollback.
    	m_InternalSession.RollbackTrans(transContext);
    	throw XPException.GetInstance(e);
    }
    	// The rights cache is cleared only after a successful commit.
    	m_InternalSession.CommitTrans(transContext);
      m_InternalSession.GetSessionInfo().ClearCurrentActivityRightsCache();
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] {"PTActivitySecurityManager.GrantRightToGroups", "activityID", new Integer(activityID), "groupIDs", groupIDs});
      logger.Warn(exc, description);
      throw XPException.GetInstance(description, exc);
    }
  }

  // function : PTActivitySecurityManager::RevokeRightFromGroups
  // description:
  //  Revokes a right from groups
  // parameters:
  //  activityID : The ID of the activity
  //  groupIDs   : Groups to revoke rights from
  public void RevokeRightFromGroups(int activityID, Object[] groupIDs)
  {
  	try
  	{
  		// Revoking needs the same two rights as granting: right 34 and the right being revoked.
  		if (!m_InternalSession.GetSessionInfo().CheckForActivityRight(34))
  		{
  			throw ThrowException("Error in PTActivitySecurityManager::RevokeRightFromGroups. " +
                                 "User does not have the right to revoke rights from " +
                                 "other groups.", -2147024891);
  		}
  	
  		if (!m_InternalSession.GetSessionInfo().CheckForActivityRight(activityID))
  		{
  			throw ThrowException("Error in PTActivitySecurityManager::RevokeRightFromGroups. " +
                                 "User does not have right with ID " + activityID + 
                                 " and cannot revoke right from other groups.", -2147024891);
  		}
  	
  		IOKDBTransaction transContext = null;
  		try 
  		{
  			transContext = m_InternalSession.BeginTrans();
  			
            for(int i=0; i<groupIDs.length; i++)
  			{
  				int groupID = XPConvert.ToInteger(groupIDs[i]);
  				// Group 1 is the intrinsic admin group
  				if (1 == groupID)
  				{
  					// This throw is handled by the catch below. Revokes already made earlier in
  					// the same call are rolled back, so a list containing group 1 changes nothing.
  					throw ThrowException("Error in PTActivitySecurityManager::RevokeRightFromGroups. " +
                                 			 " Cannot revoke an activity right from intrinsic admin group.", -2147024891);
  				}
  				InternalRevokeActivityRight(activityID,
  					                          groupID, 
                            m_InternalSession, 
                            transContext);
  			}
  		} 
  		catch (Throwable e)
  		{
 			m_InternalSession.RollbackTrans(transContext);
    		throw XPException.GetInstance(e);
  		}
  		
  		m_InternalSession.CommitTrans(transContext);
  		m_InternalSession.GetSessionInfo().ClearCurrentActivityRightsCache();
  	}
  	catch(Exception exc)
  	{
  		String description = Global.DescribeFuncForError(exc, new Object[] {"PTActivitySecurityManager.RevokeRightFromGroups", "activityID", new Integer(activityID), "groupIDs", groupIDs});
  		logger.Warn(exc, description);
  		throw XPException.GetInstance(description, exc);
  	}
  }

  // function : PTActivitySecurityManager::GetActivityRight
  // description:
  //  Returns the activity with the given ID as a migratable object
  // parameters:
  //  activityID : The ID of the activity
  public IPTMigratable GetActivityRight(int activityID)
  {
    try
    {
      IOKDBCursor spCursor = m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("SELECT_ACTIVITY_WITH_ID"));
      spCursor.SetInt(0, activityID);
      // Only one row is fetched, and the activity is expected to exist.
      IOKDBResultSet results = spCursor.Open(1);
      IOKDBRow spRow = results.GetRow(0);
      String name = spRow.GetString(g_szSQLActivityName);
      String description = spRow.GetString(g_szSQLActivityDescription);
      String URI = spRow.GetString(g_szSQLActivityURI);
      
      PTActivityRight activityRight = new PTActivityRight(m_InternalSession, name, description, URI, activityID, false);
      IPTMigratable spMigratable = activityRight;
      return spMigratable;
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] {"PTActivitySecurityManager.GetActivityRight", "activityID", new Integer(activityID)});
      logger.Warn(exc, description);
      throw XPException.GetInstance(description, exc);
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // IPTListManager methods
  ///////////////////////////////////////////////////////////////////////////
  
  // function : PTActivitySecurityManager::SetItem
  // description:
  //  Sets an item.  Intrinsic activities (ID 99 or lower) cannot be modified.
  // parameters:
  //  activityID         : ID of the item to set
  //  activityProperties : 2-d safearray containing the property ID and value of each property to set
  public void SetItem(int activityID, Object activityProperties)
  {
    try
    {
      // IDs 99 and lower are intrinsic activities and cannot be edited.
      if (activityID <= 99)
      {
        throw ThrowException("Error in PTActivitySecurityManager::SetItem.  Cannot " +
                                   "modify an intrinsic activity.", -2147024809);
      }
    
      if (!m_InternalSession.GetSessionInfo().CheckForActivityRight(1))
      {
        throw ThrowException("Error in PTActivitySecurityManager::SetItem. User does not " +
                                   "have the right to edit activities.", -2147024891);
      }
      
      // The array is indexed [row][entry]. Row 0 holds property IDs and row 1 string values. The
      // entry count must be 1 to 3.
      Object[][] itemProperties = (Object[][])activityProperties;
      
      if (itemProperties[0].length < 1 || itemProperties[0].length > 3)
      {
        throw ThrowException("Error in PTActivitySecurityManager::SetItem.  Invalid list" +
                                 " of activity properties. Array must have 1-3 rows.", -2147024809);
      }
      
      XPArrayList SQLValues = new XPArrayList();
      XPArrayList SQLColumnNames = new XPArrayList();
      // Empty strings are skipped, so the SET list holds only the non-empty properties.
      if (!PopulateSQLParamArrays(itemProperties, SQLValues, SQLColumnNames))
      {
        throw ThrowException("Error in PTActivitySecurityManager::SetItem.  Invalid " +
                                 "list of item properties. Array contained invalid " +
                                 "property ID or value.", -2147024809);
      }
      
      String strSQLColumns = Global.CommaSeparatedSetParamList(SQLColumnNames);
      Object [] objects = {strSQLColumns};
      String strSQL = AdminPkgSQL.GetQuery("UPDATE_ACTIVITY", objects);

      IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);
      
      int nIndex;
      for (nIndex=0; nIndex<SQLValues.GetSize(); nIndex++)
      {
        Global.AddParameterToCommand(spCommand, SQLValues.GetElement(nIndex), nIndex);
      }
      // The SET values take parameter indexes 0..n-1, and the activity ID takes index n.
      // UPDATE_ACTIVITY must therefore place the ID placeholder after the SET list. For example,
      // with two properties the values go at 0 and 1 and the ID at 2.
      spCommand.SetInt
      (
        nIndex, activityID
      );
      
      spCommand.Execute();
      m_InternalSession.GetSessionInfo().ClearCurrentActivityRightsCache();
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] {"PTActivitySecurityManager.SetItem", "activityID", new Integer(activityID), "activityProperties", activityProperties});
      logger.Warn(exc, description);
      throw XPException.GetInstance(description, exc);
    }
  }
  
  // function : PTActivitySecurityManager::AddItem
  // description:
  //  Adds an item.
  // parameters:
  //  activityProperties : 2-d safearray containing the property ID and value of each property to add.
  // returns:
  //  The ID of the new activity.
  public int AddItem(Object[][] activityProperties)
  {
    try
    {
      // Check to make sure the user has the New Activities right
      if (!m_InternalSession.GetSessionInfo().CheckForActivityRight(1))
      {
        throw ThrowException("Error in PTActivitySecurityManager::AddItem. User does not " +
                                   "have the right to create new activities.", -2147024891);
      }
      
      if (activityProperties[0].length < 2 || activityProperties[0].length > 3)
      {
        throw ThrowException("Error in PTActivitySecurityManager::AddItem.  Invalid list" +
                                 " of activity properties. Array must have 2-3 rows.", -2147024809);
      }
      
      XPArrayList arSQLValues = new XPArrayList();
      XPArrayList arSQLColumnNames = new XPArrayList();
      
      // The object ID is placed first, so columns and values stay aligned. With a name and a
      // description, the columns are OBJECTID, NAME, DESCRIPTION and the placeholders "?, ?, ?".
      // The ID is generated before the properties are checked.
      int activityID = m_InternalSession.GenerateObjectID(6);
      arSQLValues.Add(new Integer(activityID));
      arSQLColumnNames.Add(g_szSQLActivityID);
      
      if (!PopulateSQLParamArrays(activityProperties, arSQLValues, arSQLColumnNames))
      {
        throw ThrowException("Error in PTActivitySecurityManager::AddItem.  Invalid " +
                                 "list of item properties. Array contained invalid " +
                                 "property ID or value.", -2147024809);
      }
      
      String strSQLColumns = Global.CommaSeparatedColumnList(arSQLColumnNames);
      String strSQLQuestionMarks = Global.CommaSeparatedParamList(arSQLColumnNames.GetSize());
      Object [] objects = {strSQLColumns, strSQLQuestionMarks};
      String strSQL = AdminPkgSQL.GetQuery("INSERT_ACTIVITY", objects);
   
      IOKDBTransaction transContext = null;
      try {
        transContext = m_InternalSession.BeginTrans();

        IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);
        
        for (int nIndex=0; nIndex<arSQLValues.GetSize(); nIndex++)
        {
          Global.AddParameterToCommand(spCommand, arSQLValues.GetElement(nIndex), nIndex);
        }
        // The insert, the grant to group 1 and the UUID record share one transaction. Either the
        // activity exists with admin group access and a UUID, or none of them does.
        spCommand.Execute(transContext);
        
        // Grant the new activity right to the intrinsic admin group (1)
        InternalGrantActivityRight(activityID, 
                      1, 
                      m_InternalSession, 
                      transContext);
        m_InternalSession.GetSessionInfo().ClearCurrentActivityRightsCache();

        // Class 6 here must match the class used by GenerateObjectID and DeleteObjectUUID for
        // activities.
        String activityUUID = Global.PTGenerateObjectUUID();
        PTMigrationManager.AddObjectUUID(m_InternalSession,
                                   transContext,
                                   6,
                                   activityID, 
                                   activityUUID,
                                   true);
      }
      catch (Throwable e) 
      {
      	m_InternalSession.RollbackTrans(transContext);
      	throw XPException.GetInstance(e);
      } 
      m_InternalSession.CommitTrans(transContext);
      
      return activityID;
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] {"PTActivitySecurityManager.AddItem", "activityProperties", activityProperties});
      logger.Warn(exc, description);
      throw XPException.GetInstance(description, exc);
    }
  }

  // function : PTActivitySecurityManager::DeleteItem
  // description:
  //  Deletes an item.
  // parameters:
  //  activityID : ID of the item to delete
  public void DeleteItem(int activityID)
  {
    try
    {
      // Intrinsic activities (99 and lower) cannot be deleted.
      if (activityID <= 99)
      {
        throw ThrowException("Error in PTActivitySecurityManager::DeleteItem.  Cannot " +
                                   "delete an intrinsic activity.", -2147024809);
      }
    
      if (!m_InternalSession.GetSessionInfo().CheckForActivityRight(1))
      {
        throw ThrowException("Error in PTActivitySecurityManager::DeleteItem. User does not " +
                                   "have the right to delete activities.", -2147024891);
      }
      
      // The caller must hold the activity being deleted as well as right 1.
      if (!m_InternalSession.GetSessionInfo().CheckForActivityRight(activityID))
      {
        throw ThrowException("Error in PTActivitySecurityManager::DeleteItem. User does not " +
                                   "have the right to activity with ID " + activityID + " and " +
                                   "cannot delete the activity.", -2147024891);
      }
      
      IOKDBTransaction transContext = null;
      try {
        transContext = m_InternalSession.BeginTrans();
        
        // The activity row, its grants to every group and its UUID are removed in one transaction,
        // so no grant outlives its activity.
        IOKDBCommand spCommand = m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("DELETE_ACTIVITY"));
        spCommand.SetInt(0, activityID);
        spCommand.Execute(transContext);
        
        IOKDBCommand spCommand1 = m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("REVOKE_RIGHT_FROM_ALL_GROUPS"));
        spCommand1.SetInt(0, activityID);
        spCommand1.Execute(transContext);
        
            m_InternalSession.GetSessionInfo().ClearCurrentActivityRightsCache();

            PTMigrationManager.DeleteObjectUUID(m_InternalSession,
                                            transContext,
                                            6,
                                            activityID);
      }
      catch (Throwable e) 
      {
      	m_InternalSession.RollbackTrans(transContext);
      	throw XPException.GetInstance(e);
       }
      
      m_InternalSession.CommitTrans(transContext);
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] {"PTActivitySecurityManager.DeleteItem", "activityID", new Integer(activityID)});
      logger.Warn(exc, description);
      throw XPException.GetInstance(description, exc);
    }
  }

  
  // function : PTActivitySecurityManager::QueryItems
  // description:
  //  Searches the list for items matching query parameters.
  // parameters:
  //  propIDMask  : Mask of properties to return
  //  skipRows    : Number of rows to skip
  //  maxRows     : Max number of rows to return
  //  queryFilter : 3-column safearray containing the property ID, oper ID and value of each
  //                property to search for.
  // returns:
  //  An IPTQueryResult containing matching items.
  public IPTQueryResult QueryItems(int propIDMask, int skipRows, int maxRows, Object[][] queryFilter)
  {
    try
    {
      if (0 == propIDMask)
      {
        throw ThrowException(Global.ReplaceTokens("Error in PTActivitySecurityManager.QueryItems. Invalid properties list requested: {0}. ", propIDMask) +
                                 "(PT_PROPID_ALL gets everything)", -2147024809);
      }
      
      if (skipRows < 0)
      {
        throw ThrowException("Error in PTActivitySecurityManager.QueryItems. Number of skip rows must be greater than 0.", -2147024809);
      }
      
      if (-1 > maxRows || 0 == maxRows)
      {
        throw ThrowException("Error in PTActivitySecurityManager.QueryItems. Number of max rows must be greater than 0 or -1.", -2147024809);
      }
      
      XPArrayList propIDs = new XPArrayList();
      
      // Make sure the propIDMask has objectID.
      propIDMask |= 1;
      int numPropInfo = g_arActivityPropInfo.length;

      String sqlColumns  = Global.ParsePropertyPropIDMask(propIDMask, g_arActivityPropInfo, numPropInfo, propIDs);
      
      XPArrayList sqlParams = new XPArrayList();
      
      // Build the query string from the query filter
      String whereClause = ParseQueryFilter(queryFilter, sqlParams);
      // "WHERE " is added only when the filter produced clauses, so an empty filter queries all
      // activities.
      if (0 < whereClause.length())
      {
        whereClause = "WHERE " + whereClause;
      }

      // Token {0} takes the selected columns and {1} the optional WHERE clause.
      String strSQL = Global.ReplaceTokens(AdminPkgSQL.GetQuery("QUERY_ACTIVITIES"), sqlColumns, whereClause);

      IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQL);
        
      // Bind each parameter with the setter matching its type
      for (int nParam = 0; nParam < sqlParams.GetSize(); nParam++) 
      {
        Object paramValue =  sqlParams.GetElement(nParam);

        // Integer values, such as object IDs converted in ParseQueryFilter, bind as ints.
        // Everything else binds as a string.
        if (paramValue instanceof Integer)
        {
        spCursor.SetInt(nParam, XPConvert.ToInteger(paramValue));
        }
        else
      {
        spCursor.SetString(nParam, XPConvert.ToString(paramValue));
      }

      }
      
      // Open the cursor
      IOKDBResultSet ptrs = spCursor.Open(maxRows, skipRows);

      // Translate the cursor results into a IPTQueryResult
      IPTQueryResult spQR = new PTQueryResult(Global.ConvertToIntArray(propIDs), Global.InvertToPortalResultSet(ptrs));
      
      return spQR;
    }
    catch (Exception exc)
    {
      String description = Global.DescribeFuncForError(exc, new Object[] {"PTActivitySecurityManager.QueryItems", "propIDMask", new Integer(propIDMask), "skipRows", new Integer(skipRows), "maxRows", new Integer(maxRows), "queryFilter", queryFilter});
      logger.Warn(exc, description);
      throw XPException.GetInstance(description, exc);
    }
  }
  
  // function : PTActivitySecurityManager::ParseQueryFilter
  // description:
  //  Takes the filter input parameter in QueryItems and converts it to a 
  //  SQL WHERE clause (without the WHERE keyword)
  // notes:
  //  * The column names and operators are embedded directly in the SQL string.
  //    Only the filter values are bound as SQL parameters, added to sqlParams.
  String ParseQueryFilter(Object[][] queryFilter, XPArrayList sqlParams)
  {
    // The column names come only from g_arActivityPropInfo, and the operators only from
    // GetOperatorString. Caller values reach the SQL only as '?' parameters. They are added to
    // sqlParams in clause order, which is the order QueryItems binds them.
    XPStringBuilder sbWhere = new XPStringBuilder();
    
    if (null == queryFilter)
    {
      return sbWhere.ToString();
    }
    
    // The filter is indexed [column][row]. Column 0 holds property IDs, column 1 operators and
    // column 2 values. The row count is the length of column 0.
    int numRows = queryFilter[0].length;
    int numColumns = queryFilter.length;
    
    if(numColumns!=3)
    {
      throw ThrowException("Error in PTActivitySecurityManager::ParseQueryFilter. " +
                               "Query filters are required to be 3 column safearrays", -2147024809);
    }
    int iRow;
    for (iRow=0; iRow<numRows; iRow++)
    {
      int index;
      int propID = XPConvert.ToInteger(queryFilter[0][iRow]);
      int filterOperator = XPConvert.ToInteger(queryFilter[1][iRow]);
      
    // Find the proper column for this property (If it exists)
    int numColsInSchema = g_arActivityPropInfo.length;
      for (index = 0; index<numColsInSchema; ++index)
      {
        if (g_arActivityPropInfo[index].GetPropID() == propID)
        {
          break;
        }
      }
      // Only the property IDs in g_arActivityPropInfo (1, 16, 32, 65536) can be filtered on.
      // Clause numbers in the message count from 1.
      if (numColsInSchema == index)
      {
        throw ThrowException(Global.ReplaceTokens("Error in PTActivitySecurityManager::ParseQueryFilter. Clause {0} ", (iRow+1)) +
                                 Global.ReplaceTokens("of the query filter contains an invalid column (propid = {0})", propID), -2147024809);
      }
      
    // Only operators 1 to 7 produce a clause below. Any other operator, including 9, 10 and 13, is
    // rejected by the final switch, whatever happens to its value here.
    Object filterValue = null; // There might not be a value
    // Make sure the value conforms with the data type of the column (operators 9 and 10 take no value)
    if (filterOperator != 10 &&
          filterOperator != 9)
      {
        filterValue = queryFilter[2][iRow];

        if (filterOperator != 13) // Operator 13 keeps its value as a plain Object
        {
          try {

            switch (propID)
            {

              // The value is converted to the column's type, so it binds with the matching setter
              // in QueryItems. A failed conversion is reported against the property ID.
              case 1 : // Object ID
                if (!(filterValue instanceof Integer))
                  filterValue = new Integer(XPConvert.ToInteger(filterValue));
                break;
              case 16 : // String Case
              case 32 :
              case 65536 :
                if (!(filterValue instanceof String))
                  filterValue = XPConvert.ToString(filterValue);
                break;
            } //End switch              
          } catch (Exception e) {
            throw ThrowException(Global.ReplaceTokens("Error in PTActivitySecurityManager::ParseQueryFilter. Query filter error: Incompatible " +
                                 "comparison value in filter statement with property ID {0}.", propID), -2147024809);
          }
        }
      }
      
    String clause;
      switch (filterOperator)
      {
      // Comparison operators
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      {
          // This produces "<column> <operator> ?" and one parameter. For example, name equality
          // becomes "NAME <op> ?" with the value bound.
          clause = Global.ReplaceTokens("{0} {1} ?",
                                               g_arActivityPropInfo[index].GetColumnName(),
                                               Global.GetOperatorString(filterOperator));
          sqlParams.Add(filterValue); 
          break;
        }
      
      // Contains: the value is wrapped in wildcards
      case 7:
      {
        // Contains needs a string value, so it fits only the string properties 16, 32 and 65536.
        // For example, "abc" becomes "%abc%".
        OpenCode.Assert(filterValue instanceof String);
          String paramValue = "%"+(String)filterValue + "%";
          clause = Global.ReplaceTokens("{0} {1} ?",
                                        g_arActivityPropInfo[index].GetColumnName(),
                                        Global.GetOperatorString(filterOperator));
          sqlParams.Add(paramValue);
          break;
        }
        
      default:
          throw ThrowException(Global.ReplaceTokens("Error in PTActivitySecurityManager::ParseQueryFilter. Filterop ({0}) not supported.",
                               filterOperator), -2147024809);
      }


      // Clauses are joined with AND, for example "NAME <op> ? AND URI <op> ?". An empty or null
      // filter gives an empty string.
      if (0 == sbWhere.GetLength())
      {
        // If I don't have anything in this buffer yet, I haven't got a conjunction.
        sbWhere.Append(clause);
      }
      else
      {
        sbWhere.Append(" AND ").Append(clause);
      }
    } // end for (iRow...


    return sbWhere.ToString();
  }

  ///////////////////////////////////////////////////////////////////////////
  // Helper methods
  ///////////////////////////////////////////////////////////////////////////

  // function : PTActivitySecurityManager::PopulateSQLParamArrays
  // description:
  //  Helper function that fills in two XPArrayLists with values to pass into
  //  a SQL call
  // parameters:
  //  itemProperties  : Properties passed in to SetItem or AddItem
  //  SQLValues       : ArrayList with values to pass into SQL call
  //  SQLColumnNames  : ArrayList with names of SQL columns
  private static boolean PopulateSQLParamArrays(Object[][] itemProperties, XPArrayList SQLValues, XPArrayList SQLColumnNames)
  {
    // Entries are added to both lists in the same step, which keeps column names and values
    // aligned. A null or non-string value fails the whole call, as does any ID other than 16, 32
    // or 65536, including object ID 1. On false, the lists may be partly filled.
    for(int i=0; i<itemProperties[0].length; i++)
    {
      Object propertyID = itemProperties[0][i];
      Object propertyValue = itemProperties[1][i];
      
      if ((null == propertyValue) || !(propertyValue instanceof String))
      {
        return false;
      }
      String stringValue = (String)propertyValue;
      
      // Empty values leave the property unchanged
      if (stringValue.equals(""))
      {
        continue;
      }
      
      // The property ID is read only after empty values are skipped, so an empty value with any ID
      // is accepted.
      int propID = XPConvert.ToInteger(propertyID);
      switch(propID)
      {
      case 16: 
        SQLColumnNames.Add(g_szSQLActivityName); 
        break;
      case 32: 
        SQLColumnNames.Add(g_szSQLActivityDescription); 
        break;
      case 65536: 
        SQLColumnNames.Add(g_szSQLActivityURI); 
        break;
      default: return false;
      }
      
      SQLValues.Add(propertyValue);
    }
    
    return true;
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Static methods (Privileged / non-public access)
  ///////////////////////////////////////////////////////////////////////////
  
  // function : PTActivitySecurityManager::QueryUserActivityRights
  // description:
  //  Returns a list of activity rights that the current user has
  // parameters:
  //  propIDMask      : List of properties to query for each activity
  //  internalSession : Open session
  public static IPTQueryResult QueryUserActivityRights(int propIDMask, InternalSession internalSession)
  {
    // Retrieve the list of properties from the mask (object ID is always included)
    XPArrayList arPropIDIntegers = new XPArrayList();
    propIDMask |= 1;
    int numPropInfo = g_arActivityPropInfo.length;
    String strSQLColumns = Global.ParsePropertyPropIDMask(propIDMask, g_arActivityPropInfo, numPropInfo, arPropIDIntegers);
    
    // Prepare and open the cursor
    Object [] objects = {strSQLColumns};
    String strSQL = AdminPkgSQL.GetQuery("SELECT_USER_ACTIVITY_RIGHTS", objects);
    IOKDBCursor spCursor = internalSession.CreateCursor(strSQL);
    // Rights are resolved for the session's current user, with no row limit.
    spCursor.SetInt(0, internalSession.GetSessionInfo().GetCurrentUserID());
    IOKDBResultSet ptrs = spCursor.Open(-1);
    
    // Translate the cursor results into a IPTQueryResult
    IPTQueryResult spQR = new PTQueryResult(Global.ConvertToIntArray(arPropIDIntegers), Global.InvertToPortalResultSet(ptrs));
    return spQR;
  }

  // function : PTActivitySecurityManager::CheckForUserActivityRight
  // description:
  //  Returns TRUE if the current user has the provided activity
  // parameters:
  //  activityIdentifier : ID or URI of the activity
  //  internalSession    : Open session
  public static boolean CheckForUserActivityRight(Object activityIdentifier, InternalSession internalSession)
  {
    // An Integer is looked up by activity ID and a String by URI. Any other type throws.
    IOKDBCursor spCursor;
    
    // Determine if the activity is specified by ID or URI
    if (activityIdentifier instanceof Integer)
    {
      spCursor = internalSession.CreateCursor(AdminPkgSQL.GetQuery("CHECK_FOR_RIGHT_WITH_ID"));
      spCursor.SetInt(0, internalSession.GetSessionInfo().GetCurrentUserID());
      spCursor.SetInt(1, XPConvert.ToInteger(activityIdentifier));
    }
    else if (activityIdentifier instanceof String)
    {
      spCursor = internalSession.CreateCursor(AdminPkgSQL.GetQuery("CHECK_FOR_RIGHT_WITH_URI"));
      spCursor.SetInt(0, internalSession.GetSessionInfo().GetCurrentUserID());
      spCursor.SetString(1, (String)activityIdentifier);
    }
    else
    {
      throw ThrowExceptionStatic("Error in PTActivitySecurityManager::CheckForUserActivityRight. " +
                                 "Invalid activity of type " + activityIdentifier.getClass() + ".  Activity " +
                                 "must be indicated by ActivityID or URI.", -2147024809);
    }
    
    IOKDBResultSet resultSet = spCursor.Open(-1);
    
    // Any matching row means the current user holds the right.
    return !resultSet.IsEmpty(); 
  }
  
  // function : PTActivitySecurityManager::InternalGrantActivityRight
  // description:
  //  Grants a right to another group, bypassing the security check
  // parameters:
  //  activityID      : The ID of the activity
  //  groupID         : Group to grant right to
  //  internalSession : Session to operate on
  //  transContext    : Transaction to run in
  public static boolean InternalGrantActivityRight(int activityID, int groupID, InternalSession internalSession, IOKDBTransaction transContext)
  {
    // This does no rights check and does not commit. Callers run it inside their own transaction
    // after doing their own checks.
    IOKDBCommand spCommand = internalSession.CreateCommand(AdminPkgSQL.GetQuery("GRANT_RIGHT_TO_GROUP"));
    spCommand.SetInt(0, activityID);
    spCommand.SetInt(1, groupID);
    
    // Returns true only if a row was affected.
    int numAffectedRows = spCommand.Execute(transContext);
    
    // Return TRUE if a row was inserted
    return (0 != numAffectedRows);
  }
  
  // function : PTActivitySecurityManager::InternalRevokeActivityRight
  // description:
  //  Revokes a right from another group, bypassing the security check
  // parameters:
  //  activityID      : The ID of the activity
  //  groupID         : Group to revoke right from
  //  internalSession : Session to operate on
  //  transContext    : Transaction to run in
  public static boolean InternalRevokeActivityRight(int activityID, int groupID, InternalSession internalSession, IOKDBTransaction transContext)
  {
    IOKDBCommand spCommand = internalSession.CreateCommand(AdminPkgSQL.GetQuery("REVOKE_RIGHT_FROM_GROUP"));
    spCommand.SetInt(0, activityID);
    spCommand.SetInt(1, groupID);
    
    int numAffectedRows = spCommand.Execute(transContext);
    
    // Return TRUE if the row was deleted
    return (0 != numAffectedRows);
  }
  
  // function : PTActivitySecurityManager::InternalRevokeAllRightsFromGroup
  // description:
  //  Revokes all rights from a group
  // parameters:
  //  groupID         : Group to delete rights from
  //  internalSession : Session to operate on
  //  transContext    : Transaction to run in
  public static boolean InternalRevokeAllRightsFromGroup(int groupID, InternalSession internalSession, IOKDBTransaction transContext)
  {
    // This also does no rights check and does not commit. Returns true if any right was removed.
    IOKDBCommand spCommand = internalSession.CreateCommand(AdminPkgSQL.GetQuery("REVOKE_ALL_RIGHTS_FROM_GROUP"));
    spCommand.SetInt(0, groupID);
    
    int numAffectedRows = spCommand.Execute(transContext);
    
    // Return TRUE if the row was deleted
    return (0 != numAffectedRows);
  }



  ///////////////////////////////////////////////////////////////////////////
  //
  //  Upgrade Methods
  //
  ///////////////////////////////////////////////////////////////////////////
  
  private static class OLD_PT_USERGROUPTYPES
  {
    /**
     * Old group type numbers. AccessLevelToGroupType writes them into SQL group type lists.
     */
    public static final int PT_USERGROUPTYPE_ENDUSERS            = 1;
    public static final int PT_USERGROUPTYPE_CONTENTMAINTAINERS  = 4;
    public static final int PT_USERGROUPTYPE_CONTENTMANAGERS     = 8;
    public static final int PT_USERGROUPTYPE_SYSADMINS          = 16;  
  } 
  
  private static class OLD_PT_SESSION_SETTINGS 
  {
    /**
     * Old access levels. Map45SolarisRoleTo45WindowsRole produces them as strings.
     */
    public static final int PT_SESSION_SYSADMINACCESS       = 3;
    public static final int PT_SESSION_CONTENTMANAGERACCESS     = 4;
    public static final int PT_SESSION_CONTENTMAINTAINERACCESS  = 5;
  }
  
  /**
   * Maps an old activity name to the activity right IDs it converts to. A null ID array means the
   * name has no equivalent.
   */
  private static class ActivityConversionInfo
    {
    public ActivityConversionInfo(String activityName, int[] activityIDs)
    {
      this.activityName = activityName;
      this.activityIDs  = activityIDs;
    }
    
    public String activityName;
    public int[] activityIDs;
  }
  
  // Activity names from Activity.xml and the activity right IDs they map to
  private static final ActivityConversionInfo[] ActivityConversions = 
                                                { new ActivityConversionInfo("CATALOG", new int[] {33}),
                                                  new ActivityConversionInfo("CRAWL", new int[] {6, 30}),
                                                  new ActivityConversionInfo("GADGET", new int[] {16, 17, 30}),
                                                  new ActivityConversionInfo("DATASOURCE", new int[] {7, 30}),
                                                  new ActivityConversionInfo("USER", new int[] {23, 12, 30}),
                                                  new ActivityConversionInfo("DOCTYPE", new int[] {8, 30}),
                                                  new ActivityConversionInfo("PUBLICATION", new int[] {20}),
                                                  new ActivityConversionInfo("JOBS", new int[] {14, 30}),
                                                  new ActivityConversionInfo("ADMIN", new int[] {30}),
                                                  new ActivityConversionInfo("AUTHSOURCE", new int[] {3, 30}),
                                                  new ActivityConversionInfo("COMMUNITY", new int[] {4, 30}),
                                                  new ActivityConversionInfo("GADGETCONTENTSERVER", new int[] {17, 30}),
                                                  // No equivalents for these two
                                                  new ActivityConversionInfo("SITE", null),
                                                  new ActivityConversionInfo("SYNDICATEDGADGET", null),
                                                  new ActivityConversionInfo("ADVANCEDSUBMISSION", new int[] {37}),
                                                  new ActivityConversionInfo("FEDERATEDPORTAL", new int[] {15, 30})
                                                };

  ///////////////////////////////////////////////////////////////////////////
  // QueryParametersRequiredForUpgrade
  ///////////////////////////////////////////////////////////////////////////  
  public static void QueryParametersRequiredForUpgrade(PTUpgradeManager upgradeManager)
  {
    // If upgrading from version 4.5 or earlier...
    if (upgradeManager.GetVersionUpgradingFrom() <= 4.5)
    {
      // The path is only requested when upgrading from 4.5 or earlier. PerformUpgrade applies the
      // same version test.
      upgradeManager.AddToParametersRequiredForUpgrade(ACTIVITY_XML_KEY, "File path and name to the Activity.xml Web UI configuration file", 1);
    }
  }

  
  ///////////////////////////////////////////////////////////////////////////
  // RetrieveActivityXMLBag
  ///////////////////////////////////////////////////////////////////////////  
  // Loads the activity settings either as a property bag or, failing that,
  // from a 4.5 Solaris Activity.xml file converted to the property bag layout.
  public static IXPPropertyBag RetrieveActivityXMLBag(String sActivityXMLPath)
  {
    IXPPropertyBag spBag = PortalObjectsFactory.CreatePropertyBag();
    OpenCode.Assert(null != spBag);

    // Try to interpret the thing as a propertybag first!
    try
    {
      // The file is first read as a property bag. Only an XPException from that read triggers the
      // Activity.xml parse below. Errors from parsing the XML propagate unchanged.
      spBag.LoadFromFile(sActivityXMLPath);
    }
    catch (XPException ex)
    {
      // Not a property bag; read it as an Activity.xml file
    
      XPDocument docXML = XPBuilder.LoadDocument(sActivityXMLPath);
      XPElement elemRoot = docXML.GetDocumentElement();
      if (null == elemRoot)
      {
        throw ThrowExceptionStatic("Error in PTActivitySecurityManager::RetrieveActivityXMLBag, file " + sActivityXMLPath + " could not be read as XML (root node not found.)", -2147024809);
      }
      
      XPNodeList nodesCategories = elemRoot.GetElementsByTagName(g_sSolarisActivityXMLCategory);
      if (nodesCategories == null)
      {
              throw ThrowExceptionStatic("Error in PTActivitySecurityManager::RetrieveActivityXMLBag, file " + sActivityXMLPath + " could not be read as an Activity.xml file.  It is legitimate XML, but does not contain a PropertyBag or " + g_sSolarisActivityXMLCategory + " information.", -2147024809);
      }
      
      int iNumCategories = nodesCategories.GetLength();
      if (0 == iNumCategories)
      {
        throw ThrowExceptionStatic("Error in PTActivitySecurityManager::RetrieveActivityXMLBag, file " + sActivityXMLPath + " could not be read as an Activity.xml file.  It is legitimate XML, but does not contain a PropertyBag or " + g_sSolarisActivityXMLCategory + " information (2).", -2147024809);
      }
      
      // There is one row per Category element, in document order.
      String[][] arr45WindowsData = new String[iNumCategories][4];
      for (int iCategoryIndex=0; iCategoryIndex<iNumCategories; iCategoryIndex++)
      {
        XPElement elemCategory = (XPElement)nodesCategories.Item(iCategoryIndex);
        
        String sSecurity = elemCategory.GetAttribute(g_sSolarisActivityXMLCategorySecurityAtt);
        String sCode = elemCategory.GetAttribute(g_sSolarisActivityXMLCategoryCodeAtt);
        String sStringID = elemCategory.GetAttribute(g_sSolarisActivityXMLCategoryStringIDAtt);
        
        // Each row has four columns. Column 0 is left empty, column 1 holds the Windows activity
        // name, column 2 the StringID, and column 3 the role code. PerformUpgrade reads only
        // columns 1 and 3.
        arr45WindowsData[iCategoryIndex][0] = "";
        // An unknown activity code or role throws, so a single unmapped category fails the whole
        // file.
        arr45WindowsData[iCategoryIndex][1] = Map45SolarisActivityTo45WindowsActivity(sCode);
        arr45WindowsData[iCategoryIndex][2] = sStringID;
        arr45WindowsData[iCategoryIndex][3] = Map45SolarisRoleTo45WindowsRole(sSecurity);
      }
      
      // Stored under the same entry name a real property bag would use, so PerformUpgrade reads
      // both formats the same way.
      spBag.Write(PBAG_ACTIVITIES_ENTRY, arr45WindowsData);
    }
    
    return spBag;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Map45SolarisActivityTo45WindowsActivity
  ///////////////////////////////////////////////////////////////////////////
  private static String Map45SolarisActivityTo45WindowsActivity(String s45SolarisActivityName)
  {
    // Pairs of 4.5 Solaris activity code and 4.5 Windows activity name
    String[][] arrSolarisToWindowsActivityMapping = { {"catalog", "CATALOG"},
                                                      {"Crawlers", "CRAWL"},
                                                      {"Gadgets", "GADGET"},
                                                      {"DataSources", "DATASOURCE"},
                                                      {"Groups", "GROUP"},
                                                      {"DocType", "DOCTYPE"},
                                                      {"Publications", "PUBLICATION"},
                                                      {"Jobs", "JOBS"},
                                                      {"GeneralAdmin", "ADMIN"},
                                                      {"AuthSources", "AUTHSOURCE"},
                                                      {"Communities", "COMMUNITY"},
                                                      {"GCS", "GADGETCONTENTSERVER"},
                                                      {"Sites", "SITE"},
                                                      {"SyndicatedGadgets", "SYNDICATEDGADGET"},
                                                      {"Fed Portals", "FEDERATEDPORTAL"},
                                                    };
  
    for (int iMapIndex=0; iMapIndex<arrSolarisToWindowsActivityMapping.length; iMapIndex++)
    {
      // The match is exact and case-sensitive. "Groups" maps to GROUP, which has no
      // ActivityConversions entry, so that category grants no rights.
      if (0 == arrSolarisToWindowsActivityMapping[iMapIndex][0].compareTo(s45SolarisActivityName))
      {
        return arrSolarisToWindowsActivityMapping[iMapIndex][1];
      }
    }
    throw ThrowExceptionStatic("Error in PTActivitySecurityManager::Map45SolarisActivityTo45WindowsActivity, could not map 4.5 Solaris activity " + s45SolarisActivityName + " to a 4.5 Windows activity", -2147024809);
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Map45SolarisRoleTo45WindowsRole
  ///////////////////////////////////////////////////////////////////////////
  private static String Map45SolarisRoleTo45WindowsRole(String s45SolarisRoleName)
  {
    // The role codes are the OLD_PT_SESSION_SETTINGS values that AccessLevelToGroupType reads
    // back. MAINTAINER maps to 5, which grants the widest set of group types.
    String[][] arrSolarisToWindowsRoleMapping = { {"MAINTAINER", "5"},
                                                  {"MANAGER", "4"},
                                                  {"ADMIN", "3"},
                                                };
  
    for (int iMapIndex=0; iMapIndex<arrSolarisToWindowsRoleMapping.length; iMapIndex++)
    {
      if (0 == arrSolarisToWindowsRoleMapping[iMapIndex][0].compareTo(s45SolarisRoleName))
      {
        return arrSolarisToWindowsRoleMapping[iMapIndex][1];
      }
    }
    throw ThrowExceptionStatic("Error in PTActivitySecurityManager::Map45SolarisRoleTo45WindowsRole, could not map 4.5 Solaris role " + s45SolarisRoleName + " to a 4.5 Windows role", -2147024809);
  }
    
  ///////////////////////////////////////////////////////////////////////////
  // PerformUpgrade
  ///////////////////////////////////////////////////////////////////////////  
  public static void PerformUpgrade(PTUpgradeManager upgradeManager)
  {
    // If upgrading from version 4.5 or earlier...
    if (upgradeManager.GetVersionUpgradingFrom() <= 4.5)
    {
      try
      {
        String activityXMLPath = upgradeManager.RetrieveParameterRequiredForUpgrade(ACTIVITY_XML_KEY);

        // A null path means the parameter was never given. The whole activity security upgrade is
        // then skipped without an error.
        if( null != activityXMLPath)
        {
          // Load the activity settings
          IXPPropertyBag spBag = RetrieveActivityXMLBag(activityXMLPath);
                
          // Walk the array of data
          Object[][] activityEntries = spBag.ReadAsObject2DArray(PBAG_ACTIVITIES_ENTRY);
                
          if (null == activityEntries)
          {
            throw ThrowExceptionStatic("Error in PTActivitySecurityManager::PerformUpgrade, file " + activityXMLPath + " does not contain an array called " + PBAG_ACTIVITIES_ENTRY, -2147024809);
          }

          // Delete the activities we're about to insert
                XPStringBuilder sbActivityIDs = new XPStringBuilder();
          int numConversions = ActivityConversions.length;
        
          for (int conversionIndex=0; conversionIndex<numConversions; conversionIndex++)
          {
            ActivityConversionInfo activityConversionInfo = ActivityConversions[conversionIndex];
            // A null ID list means the old activity has no equivalent right, so nothing is deleted
            // or granted for it.
            if( null != activityConversionInfo.activityIDs)
            {
              for (int activityRightIndex=0; activityRightIndex<activityConversionInfo.activityIDs.length; activityRightIndex++)
              {
                if( 0 != sbActivityIDs.GetLength())
                {
                  sbActivityIDs.Append(", ");
                }
                sbActivityIDs.Append(activityConversionInfo.activityIDs[activityRightIndex]);
              }
            }
          }
          // This is a list of every mapped activity right ID, such as "33, 6, 30, 16, 17, 30,
          // ...". Repeats are kept, and entries with null IDs add nothing. These rows are deleted
          // before the file's settings are inserted again.
          Object [] deleteActivitiesArgs = {sbActivityIDs.ToString()};
          String deleteActivitiesSQL = AdminPkgSQL.GetQuery("UPGRADE_DELETE_ACTIVITYSECURITY",deleteActivitiesArgs);
          upgradeManager.PerformSQLCommand(deleteActivitiesSQL);
                
          // Keep track of which activities we've already spat out
          XPHashtable mapRightsGranted = new XPHashtable();
                
          // Each entry holds the activity name at index PBAG_ACTIVITIES_NAME_ROW (1) and the
          // access level at PBAG_ACTIVITIES_ACCESS_ROW (3). This matches the rows
          // RetrieveActivityXMLBag writes. The outer index starts from
          // the first entry.
          for (int columnIndex=0; columnIndex<activityEntries.length; columnIndex++)
          {
            String itemName = (String)activityEntries[columnIndex][PBAG_ACTIVITIES_NAME_ROW];
          int accessLevel = XPConvert.ToInteger(activityEntries[columnIndex][PBAG_ACTIVITIES_ACCESS_ROW]);
                
          int[] activityIDs = ActivityNameToIDs( itemName);
                
          if( null != activityIDs)
          {
            // There's at least one activity ID for this name
                    for (int activityRightIndex=0; activityRightIndex<activityIDs.length; activityRightIndex++)
            {
              int activityID = activityIDs[activityRightIndex];
                        
              // groupTypes is a comma-separated list of old group type numbers that goes straight
              // into the SQL text. It only ever comes from the constants in
              // AccessLevelToGroupType, never from file data.
              String groupTypes = AccessLevelToGroupType(accessLevel);
                        
              // Activity 30 is listed under many names, so the same activity and group-type pair
              // can come up more than once. This key lets each pair be inserted once. For example,
              // activity 30 with content-manager access gives "16, 8-30".
              String rightsHash = GetRightsHash(activityID, groupTypes);
                        
              // Now, we might be looping around multiple access levels for the same activity... 
              // the grouptypes hash will help us determine whether or not we've entered the activity/grouptype
              // combination yet or not
              if(!mapRightsGranted.ContainsKey(rightsHash))
              {
                // The activity ID fills two arguments of UPGRADE_INSERT_ACTIVITYSECURITY. The
                // group type list is passed as text, not as a bound parameter.
                Object [] insertActivitiesArgs = {new Integer(activityID),
                                  	          	  upgradeManager.GetDateNowString(), 
  	                                              groupTypes,
                                                  new Integer(activityID), };
                String addActivityRightSQL = AdminPkgSQL.GetQuery("UPGRADE_INSERT_ACTIVITYSECURITY",insertActivitiesArgs);
                upgradeManager.PerformSQLCommand(addActivityRightSQL);
                                                    
                // Grant admin folder rights to the groups of these types
                GrantAdminFolderRights(upgradeManager,activityID,groupTypes);
                
                // Only the key matters. The stored value is never read.
                String dummyString = "";
                mapRightsGranted.PutElement(rightsHash, dummyString);
              }
            }
          }
        }
                
        // This runs only when an Activity.xml path was supplied. With no path, the old rows are
        // not deleted, nothing is inserted, and this grant-all step does not run either.
        upgradeManager.PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_GRANT_ALL_ACTIVITES_TO_ADMIN"));
                
        }
      }
      catch (Exception e)
      {
        // Record an error and continue running any other upgrades
        upgradeManager.RecordErrorAndContinue(XPException.GetInstance(e), "Error upgrading Activity Security");
      }
    }

  }
  
  // Maps an activity right to the object class (relevantClass) whose root admin folder
  // and subfolders get admin access granted for the groups holding that right.
  private static class ActivityRightToClassInfo{
    public ActivityRightToClassInfo( int iActivityID, int iRelevantClass){
      this.iActivityID = iActivityID;
      this.iRelevantClass = iRelevantClass;
    }
    public int iActivityID; 
    public int iRelevantClass;
  }
  
  
  /**
   * Pairs of activity right ID and object class. The class's root admin folder and its subfolders
   * get admin access.
   */
  private static final ActivityRightToClassInfo[] ActivityRightToClassConversions = {
                                                                  new ActivityRightToClassInfo(6, 38),
                                                                  new ActivityRightToClassInfo(16, 43),
                                                                  new ActivityRightToClassInfo(7, 35),
                                                                  new ActivityRightToClassInfo(23, 1),
                                                                  new ActivityRightToClassInfo(12, 2),
                                                                  new ActivityRightToClassInfo(8, 37),
                                                                  new ActivityRightToClassInfo(20, 33),
                                                                  new ActivityRightToClassInfo(14, 256),
                                                                  new ActivityRightToClassInfo(3, 3),
                                                                  new ActivityRightToClassInfo(4, 512),
                                                                  new ActivityRightToClassInfo(17, 48),
                                                                  new ActivityRightToClassInfo(15, 46)
                                                                } ;
  
  public static void GrantAdminFolderRights(PTUpgradeManager upgradeManager, int activityID, String groupTypes)
  {
    //Get the appropriate class to which the given activityid is related to
    int iRelevantClass = -1;
    // The first matching entry wins. Rights with no entry, such as 30, 33 and 37, get no folder
    // rights.
    for( int iActIndex = 0; iActIndex < PTActivitySecurityManager.ActivityRightToClassConversions.length; iActIndex++){
      if(ActivityRightToClassConversions[iActIndex].iActivityID == activityID){
        iRelevantClass = ActivityRightToClassConversions[iActIndex].iRelevantClass;
        break;
      }
    }
  
  //If we have a relevant class against an activity id
  if(-1 != iRelevantClass){
    //Get the root admin folder for the relevant class
    int iRootFolderID = upgradeManager.GetRootAdminFolderID(iRelevantClass);
    if(-1 != iRootFolderID){
      //Get the list of all the groups based on the grouptypes
      InternalSession isession = upgradeManager.GetInternalSession();
      // The query has a two-hour timeout, since the group table may be large.
      IOKDBCursor cursor = isession.CreateCursor(AdminPkgSQL.GetQuery("UPGRADE_SELECT_GROUPS_BY_TYPE", Global.Arr(groupTypes)), 7200); //timeout 2 hours
      // At most one million groups are read. Groups beyond that get no folder access.
      IOKDBResultSet results = cursor.Open(1000000); //one million groups max
      XPArrayList lstGroups = new XPArrayList();
      for(int iRow = 0; iRow < results.GetNumRows(); iRow++){
        lstGroups.Add(new Integer(results.GetRow(iRow).GetInt(0)));
      }
      results = null;
      cursor = null;
      	
      //Now update the root and subfolder ACLs with the list of groups whose grouptypes are in groupTypes
      AddRightsForGroupsToFolder(upgradeManager, iRootFolderID, lstGroups);
    }
  }
}
  
  public static void AddRightsForGroupsToFolder(PTUpgradeManager upgradeManager, int iRootFolderID, XPArrayList lstGroups){
    //Open the root Folder and subfolders
    InternalSession isession = upgradeManager.GetInternalSession();
    IPTAdminCatalog cat = isession.GetSession().GetAdminCatalog();
    IPTAdminFolder af = cat.OpenAdminFolder(iRootFolderID, false);
    // Access level 7 is granted on the root folder and then on each subfolder returned by
    // QuerySubfolders.
    AddGroupsToACL(af, lstGroups, 7);
    IPTQueryResult qr = af.QuerySubfolders(1, 0, 1, -1, -1, (Object[][]) null);
    //add rights to all subfolders also
    for(int iSubfolderIndex = 0; iSubfolderIndex < qr.RowCount(); iSubfolderIndex++){
      // Column 1 of each subfolder row is read as the folder ID to open.
      int iSubfolderID = qr.ItemAsInt( iSubfolderIndex, 1);
      IPTAdminFolder subfolder = cat.OpenAdminFolder(iSubfolderID, false); 
      AddGroupsToACL( subfolder, lstGroups, 7); 
      
    }
  }
  
  public static void AddGroupsToACL( IPTAdminFolder af, XPArrayList lstGroups, int iAccessLevel)
  {
    IPTAccessList acl = af.GetACL();
    for( int iGroupIndex = 0; iGroupIndex < lstGroups.GetSize(); iGroupIndex++)
    {
      int iGroupID = XPConvert.ToInteger(lstGroups.GetElement(iGroupIndex));
      // An existing entry for the group is updated instead of a second one being added.
      IPTAccessListEntry ace = acl.Find( 2, iGroupID);
      if( null == ace)
      {
        acl.Add( 2, iGroupID, iAccessLevel, "", -1, false);
      }
      else
      {
        // Read-only entries keep their level. Any other existing entry is set to iAccessLevel,
        // even if it was higher.
        if (!ace.GetReadOnly())
        {
          ace.SetAccessLevel(iAccessLevel);
        }
      }
    }
    // The folder is stored under a lock, even when no entry changed.
    af.LockObject();
    af.Store();
    af.UnlockObject();      
  }
  
  public static int[] ActivityNameToIDs(String activityName)
  {
        int numConversions = ActivityConversions.length;
        
        for (int conversionIndex=0; conversionIndex<numConversions; conversionIndex++)
        {
                ActivityConversionInfo activityConversionInfo = ActivityConversions[conversionIndex];
                // Names are compared ignoring case, unlike the exact match used when mapping
                // Solaris codes. A null return means the name is unknown or has no equivalent
                // right.
                if( 0 == activityName.compareToIgnoreCase(activityConversionInfo.activityName) )
          {
                      return activityConversionInfo.activityIDs;
          }
        }
        return null;
  }
  
  public static String AccessLevelToGroupType(int accessLevel)
  {
    String groupType;

    switch(accessLevel)
    {
      // Each access level grants the right to that group type and every broader one. 4 gives
      // sysadmins and content managers ("16, 8"). 5 also adds content maintainers ("16, 8, 4").
      case OLD_PT_SESSION_SETTINGS.PT_SESSION_CONTENTMANAGERACCESS:
        // sysadmins, content managers
        groupType = "16, 8";
        break;
      case OLD_PT_SESSION_SETTINGS.PT_SESSION_CONTENTMAINTAINERACCESS:
        // sysadmins, content managers, content maintainers
        groupType = "16, 8, 4";
        break;
      // Level 3 (sysadmin access) and any unknown level both give sysadmins only, "16".
      default:
        groupType = XPConvert.ToString(OLD_PT_USERGROUPTYPES.PT_USERGROUPTYPE_SYSADMINS);
        break;
    }

    return groupType;
  }
  
  private static String GetRightsHash(int activityRight, String groupTypes)
  {
    String hashValue = groupTypes+"-"+activityRight;

    return hashValue;
  }

  private static final String g_sSolarisActivityXMLCategory = "Category";
  private static final String g_sSolarisActivityXMLCategorySecurityAtt = "Security";
  private static final String g_sSolarisActivityXMLCategoryCodeAtt = "Code";
  private static final String g_sSolarisActivityXMLCategoryStringIDAtt = "StringID";

  private static final String PBAG_ACTIVITIES_ENTRY = "ACTIVITYSETTINGS";
  
  /**
   * These indexes must match the positions written into arr45WindowsData in
   * RetrieveActivityXMLBag.
   */
  private static final int PBAG_ACTIVITIES_NAME_ROW = 1;
  private static final int PBAG_ACTIVITIES_ACCESS_ROW = 3;
  
  /**
   * PerformUpgrade reads the path back under this key, the same one registered in
   * QueryParametersRequiredForUpgrade.
   */
  private static final String ACTIVITY_XML_KEY = "PTASM_Activity_XML_loc";
    
}
