/*
 * Manages portal user objects on top of the generic object manager. It supplies the user property
 * schema, creates PTUser instances, and hooks the store and delete lifecycle so that a user's
 * groups, ACL entries, preferences, shortcuts and account lock change along with the user row.
 * OnValidateStore saves AUTHSOURCEID and DEFAULTPROFILE into fields for new objects, and OnStore
 * and OnAfterStore then read those fields, so validation must run first in each store.
 * OnRenameRetry resolves login-name collisions by comparing name CRCs and rewrites the bag's
 * login, its CRC pair and, for authentication source 1, the encrypted password. The public methods
 * log a description of the call with its arguments and rethrow the failure wrapped in XPException.
 */
package com.lansadex.server.impl.users;

import com.lansadex.openfoundation.util.IXPList;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPCRC;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPRandom;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTUser;
import com.lansadex.server.IPTUserManager;
import com.lansadex.server.impl.admin.PTAdminCatalog;
import com.lansadex.server.impl.community.PTInvitation;
import com.lansadex.server.impl.community.PTMyPages;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.PTQueryFilter;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.PTCatalog;

public final class PTUserManager extends PTBaseObjectManager implements IPTUserManager
{
	/**
	 * A single static schema instance; GetSchemaInfo returns it for every manager.
	 */
	private static final OMUserSchema USER_OMSCHEMA = new OMUserSchema();
	/**
	 * Set from AUTHSOURCEID in OnValidateStore, and only for new objects; a negative value makes
	 * OnStore and OnAfterStore skip the group and profile setup.
	 */
	private int                       m_nAuthSourceID;
	/**
	 * Read from the bag's DEFAULTPROFILE in OnValidateStore and used as the source profile that
	 * OnAfterStore copies to a new user.
	 */
	private int                       m_nDefaultProfile;
	/**
	 * When true, OnCreateCheckActivityRight skips the base creation-right check; the constructor
	 * starts it as false and CreateUsingInvitation changes it.
	 */
	private boolean                   m_bCreateUsingInvitation;
	private static final OpenLogger   logger = OpenLogService.GetLogger(PortalLogComponents.User, PTUserManager.class);

	private static class OMUserSchema extends OMSchema
	{
		public OMUserSchema()
		{
			super();
			// Each property pairs a single-bit property ID with a column, and these bits form the
			// masks that queries use; for example 16 is NAME, 1024 is UUID and 2048 (0x800) is
			// FOLDERID, which InternalQuery tests directly.
			OMCLASS_BEGIN(1, "PTUSERS", "PTVUSERS", "PTADMINFOLDERSECURITY");
			OM_SCHEMAPROP_LONG(4,            "OWNERID");
			OM_SCHEMAPROP_STRING(16,         "NAME");
			OM_SCHEMAPROP_STRING(32,         "DESCRIPTION");
			OM_SCHEMAPROP_DATE(64,           "CREATED");
			OM_SCHEMAPROP_DATE(128,          "LASTMODIFIED");
			OM_SCHEMAPROP_LONG(32768,        "LASTMODIFIEDBY");
			OM_SCHEMAPROP_LONG(2048,         "FOLDERID");
			OM_SCHEMAPROP_LONG(8,            "ISLOCALIZED");
			OM_SCHEMAPROP_STRING(512,        "LANG");
			OM_SCHEMAPROP_STRING(1024,       "UUID",38);
			OM_SCHEMAPROP_LONG(65536,        "AUTHSOURCEID");
			OM_SCHEMAPROP_STRING(131072,     "AUTHUSERNAME");
			OM_SCHEMAPROP_STRING(262144,     "PASSWORD");
			OM_SCHEMAPROP_LONG(268435456,    "NAMECRC_A");
			OM_SCHEMAPROP_LONG(536870912,    "NAMECRC_B");
			OM_SCHEMAPROP_STRING(1073741824, "LOGINNAME");
			OM_SCHEMAPROP_STRING(524288,     "MAPPINGAUTHNAME");
			OM_SCHEMAPROP_STRING(1048576,    "AUTHUNIQUENAME");
			
			OM_SCHEMAPROP_STRING(16777216,   "NUMUSERNAME");
			OM_SCHEMAPROP_STRING(33554432,   "NUMPASSWORD");
			// Integer.MIN_VALUE is the sign bit, bit 31, so USERTYPE takes the highest mask bit.
			OM_SCHEMAPROP_LONG(Integer.MIN_VALUE, "USERTYPE");

			OMCLASS_END();

		}
	};

	public PTUserManager( InternalSession psis )
	{
		super(psis);
		m_bCreateUsingInvitation = false;
		SetCreationRight(23);
	}


	/**
	 * Deletes lock rows for users that no longer exist. When configuration parameter 13 is
	 * non-negative, it also deletes locks older than that many minutes. It then returns the
	 * remaining locks, filtered by description when one is given and paged by nSkipRows and
	 * nMaxRows.
	 */
	public IPTQueryResult GetLockedAccounts( /*[in]*/ String bstrDescription /*[in]*/,
	                                         /*[in]*/ int nSkipRows,
	                                         /*[in]*/ int nMaxRows)
	{
		try{
		// remove deleted accounts
		IOKDBCommand spDBCmnd = null;
		IOKDBCursor spDBCrsr = null;
		IOKDBResultSet ptrs = null;

		String strSQL = UsersPkgSQL.GetQuery("DELETE_NONEXISTANT_LOCKED_USERS");
		spDBCmnd = GetInternalSession().CreateCommand(strSQL);
		spDBCmnd.Execute();

		// remove account locks that have expired
		int nLockMinutes = XPConvert.ToInteger(GetInternalSession().GetServerConfigParameter(13)); 

		// A negative setting skips the expiry purge entirely.
		if (nLockMinutes >= 0)
		{

			// The long literal makes the product long; with 30 minutes the span is 1,800,000 ms,
			// and locks older than now minus 30 minutes are deleted.
			long spanLockMilliSecs = nLockMinutes * 60000L;

			XPDateTime xpdtExpiredLocks = new XPDateTime(    (
			                                             XPSystem.GetCurrentTimeMilliSec()- spanLockMilliSecs));

			// This statement binds two values: a constant 1 at index 0, then the cutoff time.
			strSQL = UsersPkgSQL.GetQuery("DELETE_EXPIRED_ACCOUNT_LOCKS");
			spDBCmnd = GetInternalSession().CreateCommand(strSQL);
			spDBCmnd.SetInt( 0, 1);
			spDBCmnd.SetDate(1,xpdtExpiredLocks); // calculated above
			spDBCmnd.Execute();
		}
		// now query for the active locks

		if (bstrDescription == null || (bstrDescription.length() == 0) )
		{

			// A null description and an empty description both use the unfiltered query.
			String strSQLLockedAccounts = UsersPkgSQL.GetQuery("QUERY_ALL_LOCKED_ACCOUNTS");
			spDBCrsr = GetInternalSession().CreateCursor(strSQLLockedAccounts);
		}
		else
		{

			String strSQLLockedAccounts = UsersPkgSQL.GetQuery("QUERY_SOME_LOCKED_ACCOUNTS");
			spDBCrsr = GetInternalSession().CreateCursor(strSQLLockedAccounts);
			spDBCrsr.SetString(0, bstrDescription);
		}

		// Open takes the row limit first and the skip count second.
		ptrs = spDBCrsr.Open(nMaxRows, nSkipRows);
		// Property IDs that label the result columns by position: 1, then NAME, LOGINNAME,
		// DESCRIPTION, FOLDERID, CREATED and AUTHSOURCEID, as the schema defines those bits.
		int[]        arPropIDs = { 1, 16, 1073741824, 32, 2048, 64, 65536};

		PTQueryResult spQR = new PTQueryResult(	arPropIDs,
		                                       Global.InvertToPortalResultSet(ptrs));
		return spQR;
		} catch (Exception exc){
			// The context names the method and its arguments; the exception is logged as a warning
			// and rethrown wrapped.
			String message = Global.DescribeFuncForError(exc, new Object[] {"PTUserManager.GetLockedAccounts",
									"bstrDescription", bstrDescription,
									"nSkipRows", new Integer(nSkipRows),
									"nMaxRows", new Integer(nMaxRows),
			});
			logger.Warn(exc,message);
			throw XPException.GetInstance(message, exc); 
		}
	}

	// accept a self-subscribe invitation to join the portal:
	public IPTSession AcceptInvitation( /*[in]*/ String strInvitationCode,
	                                    /*[in]*/ String strProposedUserName,
	                                    /*[in]*/ String strProposedPassword)
	{
		try{
		// PTInvitation validates the code and creates the account using this manager's session; a
		// null result means the invitation could not be processed.
		IPTSession spNewSession = PTInvitation.InternalAcceptInvitation( strInvitationCode,strProposedUserName, strProposedPassword,
		                          GetInternalSession());

		if (null == spNewSession)
		{
			ThrowException("Unable to process invitation code "
			               + strInvitationCode + " for this user.", -2147467259);
		}

		return spNewSession;
		} catch (Exception exc){
			// The proposed password is not included in the error context, only the code and the
			// user name.
			String message = Global.DescribeFuncForError(exc, new Object[] {"PTUserManager.AcceptInvitation",
				"strInvitationCode", strInvitationCode,
				"strProposedUserName", strProposedUserName,
			});
			logger.Warn(exc,message);
			throw XPException.GetInstance(message, exc); 
		}
	}


	/**
	 * Adds a shortcut row that links the current session user to the given folder.
	 */
	public void AddAdminFolderShortcut(/*[in]*/ int nNewFolderIDShortcut)
	{
		try{
		String strSQL;
		IOKDBCommand spDBCmnd=null;
		

		strSQL = UsersPkgSQL.GetQuery("ADD_FOLDER_SHORTCUT");
		spDBCmnd = GetInternalSession().CreateCommand(strSQL);

		spDBCmnd.SetInt( 0, GetInternalSession().GetSessionInfo().GetCurrentUserID());
		spDBCmnd.SetInt( 1, nNewFolderIDShortcut);

		int nExec = spDBCmnd.Execute();
		// The insert is expected to affect exactly one row.
		OpenCode.Assert(1 == nExec) ;
		
		return;
		} catch (Exception exc){
			String message = Global.DescribeFuncForError(exc, new Object[] {"PTUserManager.AddAdminFolderShortcut",
				"nNewFolderIDShortcut", new Integer(nNewFolderIDShortcut),
			});
			logger.Warn(exc,message);
			throw XPException.GetInstance(message, exc); 
		}
	}


	public void RemoveAdminFolderShortcut(/*[in]*/ int nFolderIDShortcut)
	{
		try{
		String strSQL = null;
		IOKDBCommand spDBCmnd = null;

		strSQL = UsersPkgSQL.GetQuery("REMOVE_FOLDER_SHORTCUT");
		spDBCmnd = GetInternalSession().CreateCommand(strSQL);

		spDBCmnd.SetInt( 0, GetInternalSession().GetSessionInfo().GetCurrentUserID());
		spDBCmnd.SetInt( 1, nFolderIDShortcut);

		// The affected row count is not checked, so removing a shortcut that does not exist does
		// not fail here.
		spDBCmnd.Execute();
		return;
		} catch (Exception exc){
			String message = Global.DescribeFuncForError(exc, new Object[] {"PTUserManager.RemoveAdminFolderShortcut",
				"nFolderIDShortcut", new Integer(nFolderIDShortcut),
			});
			logger.Warn(exc,message);
			throw XPException.GetInstance(message, exc); 
		}
	}


	public IPTQueryResult QueryAdminFolderShortcuts()
	{
		try{
		IPTQueryResult pspQR = null;
		pspQR = PTUser.GetAdminFolderShortcuts(GetInternalSession());
		return pspQR;
		} catch (Exception exc){
			String message = Global.DescribeFuncForError(exc, new Object[] {"PTUserManager.QueryAdminFolderShortcuts",
			});
			logger.Warn(exc,message);
			throw XPException.GetInstance(message, exc); 
		}
	}
	
  /**
   * Copying users is not supported: both Clone overloads throw, and the catch wraps the exception
   * with the arguments before rethrowing.
   */
  public int Clone(int nObjectID, int nNewNameOrNewFolderID) {
    try{
    throw ThrowException("Unsupported function. Cannot copy Users.", -2147467263);
    } catch (Exception exc){
	  String message = Global.DescribeFuncForError(exc, new Object[] {"PTUserManager.Clone",
		"nObjectID", new Integer(nObjectID),
		"nNewNameOrNewFolderID", new Integer(nNewNameOrNewFolderID),
	 });
	  logger.Warn(exc,message);
	  throw XPException.GetInstance(message, exc); 
  	}
  }

  public int Clone(int nObjectID, String strNewNameOrNewFolderID) {
	try{
	 throw ThrowException("PTUserManager.Clone(): Unsupported function. Cannot copy Users.", -2147467263);
	 } catch (Exception exc){
		String message = Global.DescribeFuncForError(exc, new Object[] {"PTUserManager.Clone",
			"nObjectID", new Integer(nObjectID),
			"strNewNameOrNewFolderID", strNewNameOrNewFolderID,
		});
		logger.Warn(exc,message);
		throw XPException.GetInstance(message, exc); 
	  }
  }
	  
	public OMSchema GetSchemaInfo()
	{
		return USER_OMSCHEMA;
	}

	/**
	 * Because this returns false, InternalQuery takes its secure, folder-specific path when a
	 * folder is given.
	 */
	public boolean EveryoneMustHaveReadAccess()
	{
		return false;
	}
	public boolean UseFolderLevelACLOnly()
	{
		return true;
	}

	public boolean SupportsLocalization()
	{
		return false;
	}

	public boolean StoreFullACL()
	{
		return true;
	}

	/**
	 * Each newly created user gets a unique authentication name equal to its object UUID.
	 */
	protected void OnCreateObject(int nObjID, PTBaseObject baseObject)
	{
		PTUser ptUser = (PTUser)baseObject;
		ptUser.SetUniqueAuthName(ptUser.GetObjectUUID());
		

	}

	/**
	 * The bag is not consulted; every managed instance is a new PTUser built from the context and
	 * session.
	 */
	protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag spBag, PTServerContext spSC, InternalSession psis)
	{
		return new PTUser(spSC, psis);
	}

	/**
	 * The base creation-right check runs unless configuration parameter 10 converts to true or
	 * invitation mode is on.
	 */
	public void OnCreateCheckActivityRight()
	{
		Object v = null;
		try{
			v = GetInternalSession().GetServerConfigParameter(10);
		}
		catch(XPException e){}
		
		boolean bValue = false;
		if(v!=null)
			bValue = (XPConvert.ToBoolean(v));

		if (!bValue && !m_bCreateUsingInvitation)
		{
			super.OnCreateCheckActivityRight();
		}
	}



	/**
	 * Looks for other users whose stored login CRC pair matches the bag's pair. On a collision it
	 * rewrites LOGINNAME with a numeric suffix and updates the CRCs and, if needed, the password
	 * in the bag. It always returns the bag's current NAME.
	 */
	public String OnRenameRetry( /*[in]*/ String strOriginalName,
	                             /*[in]*/ String strOriginalLogin,
	                             /*[in]*/ int nTries,
	                             /*[in]*/ IPTServerContext spSC /*pass as PTUser*/,
	                                      /*[in]*/ IXPPropertyBag spBag)
	{
		// query for users with duplicate login names
		String strSQL = UsersPkgSQL.GetQuery("QUERY_DUPLICATE_USERS");
		IOKDBCursor dbCursor = GetInternalSession().CreateCursor(strSQL);

		// Missing CRC values default to 0.
		int nNameCRC_A = PTBasePersist.PXINT_LOAD(spBag, "NAMECRC_A", 0);
		int nNameCRC_B = PTBasePersist.PXINT_LOAD(spBag, "NAMECRC_B", 0);

		dbCursor.SetInt(0, nNameCRC_A);
		dbCursor.SetInt(1, nNameCRC_B);

		IOKDBResultSet dbResults = dbCursor.Open(-1);

		boolean bRenameLogin = false; // true if we need to change login name
		int nThisID = spSC.GetObjectID();

		int nRowCount = dbResults.GetNumRows();
		for (int index = 0; index < nRowCount; index++)
		{
			IOKDBRow dbRow = dbResults.GetRow(index);
			int nCollideID = dbRow.GetInt("OBJECTID");
			// A row for this same object is not a collision; only another object ID sets the flag.
			if (nCollideID != nThisID)
			{
				// found another user with the same login name CRC
				bRenameLogin = true; // set the rename flag if necessary
			}
		}
		dbCursor = null;

		if (bRenameLogin == true)
		{
			// Retries 0 to 15 use nTries + 1, so nTries 2 gives suffix 3. Retry 16 uses the object
			// ID. Later retries use a random number ANDed with the clock and masked to the range 0
			// to 255.
			int nID = (nTries < 16)
			          ? (nTries + 1)
			          : (nTries == 16)
			          ? (spSC.GetObjectID())
			          : ((new XPRandom().NextInt()) & (int)XPSystem.GetCurrentTimeMilliSec()) & 0xFF;

			// With login "jsmith" and nTries 0 the new login is "jsmith (1)"; the suffix is added
			// to the original login, not to an earlier retry's login.
			String strLogin = strOriginalLogin + " (" + nID + ")";

			logger.Info("PTUserManager.OnRenameRetry(): renaming user login name from '{0}' to '{1}'",
			              spBag.ReadAsString("LOGINNAME"),
			              strLogin);


			spBag.Write("LOGINNAME", strLogin);

			nNameCRC_B = 0;
			nNameCRC_A = 0;

			// The CRC pair is computed from the standardized form of the new login and saved to
			// the bag, replacing the pair that collided.
			XPCRC.XPCRCValue crcName = PTUser.GetUserNameCRC(PTUser.ConvertToStandardUserName(strLogin));

			nNameCRC_A = crcName.m_crcA;
			nNameCRC_B = crcName.m_crcB;

			PTBasePersist.PXINT_SAVE(spBag, "NAMECRC_A", nNameCRC_A);
			PTBasePersist.PXINT_SAVE(spBag, "NAMECRC_B", nNameCRC_B);

			IPTUser spUser = (IPTUser)spSC;

			// portal authentication source: re-encrypt the password with the new login name
			if ( 1 == spUser.GetAuthenticationSourceID())
			{
				// The stored password is encrypted with the login name as an input, so it is
				// decrypted with the old login and encrypted again with the new one; otherwise the
				// renamed account could not decrypt its password.
				String strPassword = PTUser.DecryptPassword( spUser.GetEncryptedPassword(), strOriginalLogin );
				String strNewEncryptedPassword = PTUser.EncryptPassword( strPassword, strLogin );
				PTBasePersist.PXSTRING_SAVE(spBag, "PASSWORD", strNewEncryptedPassword);
			}

		}

		// Only LOGINNAME is changed; the display name is returned as it is.
		String strCurrentName = spBag.ReadAsString("NAME");
		return strCurrentName;

	}

	protected int ParsePropIDMask(int nPropIDs, IXPList columnsStrings, IXPList propIDsIntegers)
	{
		return(super.ParsePropIDMask(nPropIDs, columnsStrings, propIDsIntegers));
	}

	/**
	 * Runs inside the store transaction, and only for new users whose authentication source is
	 * non-negative. It creates a self group whose ID is the negated user ID (user 42 gets group
	 * -42), adds the user to that group, and then adds the user to group 51 with a different set
	 * of flags.
	 */
	protected void OnStore(int nObjectID, IXPPropertyBag spBag, IOKDBTransaction vTransContext, boolean bNewObject)
	{
		if (bNewObject && m_nAuthSourceID >= 0)
		{
			PTUserGroup.InternalAddSelfLink(GetInternalSession(), (0 - nObjectID), vTransContext);
			PTUserGroup.InternalAddUser(GetInternalSession(), nObjectID, (0 - nObjectID),  vTransContext,  false, false, true,  false, false);
			PTUserGroup.InternalAddUser(GetInternalSession(), nObjectID, 51, vTransContext,  true,  false, true,  false, true);
		}
	}

	/**
	 * Applies the same guard as OnStore and copies the default profile captured during validation
	 * to the new user.
	 */
	protected void OnAfterStore(int nObjectID, IXPPropertyBag spBag, boolean bNewObject)
	{
		if (bNewObject && m_nAuthSourceID >= 0)
		{
			PTMyPages.CopyUserProfile(GetInternalSession(), m_nDefaultProfile, nObjectID, true);
		}
	}

	/**
	 * Removes group memberships, the self group (-nUserID), ACL entries for that group ID, catalog
	 * and admin catalog ACL entries, preferences and admin shortcuts, all within the given
	 * transaction. The account unlock at the end is not passed the transaction.
	 */
	protected void OnDelete(int nUserID, IOKDBTransaction vTransContext)
	{
		// remove the user from all groups
		PTUserGroup.InternalRemoveUserFromAllGroups(GetInternalSession(), nUserID, vTransContext);
		// remove the user's self group
		PTUserGroup.InternalRemoveGroup(GetInternalSession(), (0 - nUserID), (0 - nUserID),
		                                    vTransContext, false, false, false);
		// remove the user from all ACLs
		DeleteACLEntries(0 - nUserID, vTransContext);
		PTCatalog.DeleteUserACLEntries(GetInternalSession(), nUserID, vTransContext);
		PTAdminCatalog.DeleteUserACLEntries(GetInternalSession(), nUserID, vTransContext);
		PTMyPages.DeleteAllUserPrefs(nUserID, GetInternalSession(), vTransContext);
		// delete this user's admin folder shortcuts
		PTUser.DeleteUserAdminFolderShortcuts(GetInternalSession(), nUserID, vTransContext);

		// delete user account lock
		PTUser.UnlockUserAccount(nUserID, GetInternalSession());
	}

	/**
	 * Runs before OnStore and OnAfterStore and records the fields they need, but only for new
	 * objects.
	 */
	protected void OnValidateStore(int nObjectID, IXPPropertyBag spBag, boolean bNewObject)
	{
		if (bNewObject)
		{
			m_nAuthSourceID = spBag.ReadAsInt("AUTHSOURCEID");
			m_nDefaultProfile = spBag.ReadAsInt("DEFAULTPROFILE");
		}
		// DEFAULTPROFILE has no schema column, so it is removed from the bag on every store, new
		// or existing, before base validation.
		spBag.Remove("DEFAULTPROFILE");
		super.OnValidateStore(nObjectID, spBag, bNewObject);
	}

	protected IPTQueryResult InternalQuery(int nPropIDMask, int lFolderID, IXPList plaPropIDsToOrderBy,
	                                       IXPList plaASCorDESC, int nSkipRows, int nMaxRows,
	                                       PTQueryFilter vQueryFilter)
	{
		// The custom query below is used only when there is no filter, no restriction and a
		// specific folder; every other case goes to the base implementation.
		if ( null != vQueryFilter || null != GetQueryRestriction())
			return super.InternalQuery(nPropIDMask, lFolderID, plaPropIDsToOrderBy, plaASCorDESC, nSkipRows, nMaxRows, vQueryFilter);

		// we can override the base implementation in this case
		IOKDBResultSet ptrs = null;
		// Paging rules: skip must be 0 or more, and max must be -1 or positive, so a max of 0 or
		// -2 is rejected.
		if ((nSkipRows < 0))
		{
			throw ThrowException("Skip rows", -2147024809);
		}
		if ((nMaxRows < -1) || 0 == nMaxRows)
		{
			throw ThrowException("Max rows", -2147024809);
		}

		boolean bUseNonSecureQuery = EveryoneMustHaveReadAccess();

		IXPList arQueryParams = new XPArrayList();
		XPStringBuilder sqlBuffer = new XPStringBuilder(600);
		// A folder ID of -1 means no specific folder and leads to the base query at the end.
		boolean bQuerySpecificFolder = (-1 != lFolderID);

		if (bQuerySpecificFolder && !bUseNonSecureQuery)
		{
			XPStringBuilder strOrderBy = new XPStringBuilder(100);
			// Translate plaPropIDsToOrderBy and plaASCorDesc
			// to table name qualified ORDER BY clause contents string
			// Also, modifies nPropIDs to contain the prop IDs for any sort
			// columns that are not already included in the mask.
			nPropIDMask = ParseOrderBy(
			                       plaPropIDsToOrderBy, plaASCorDESC, "a.",
			                       (int)nPropIDMask, strOrderBy);

			// ParsePropIDMask - generates columns strings for the portions of the query
			// that are dynamic and based on the propertyMask.
			IXPList columnsStrings = new XPArrayList();
			IXPList propIDIntegers = new XPArrayList();
			// The mask may widen here to include sort columns that ParseOrderBy added.
			nPropIDMask = ParsePropIDMask(nPropIDMask, columnsStrings, propIDIntegers);

			// add the lock column last in the list of columns
			columnsStrings.Add("Locked");
			// The lock column is added after the mask is parsed, so property ID 16384 appears in
			// the result columns but not in nPropIDMask.
			propIDIntegers.Add(new Integer(16384));

			OpenCode.Assert(0 < columnsStrings.GetSize());
			// Element 0 must be property ID 1, because the loop starts at index 1 and
			// "(a.ObjectID)" already covers that column.
			OpenCode.Assert(1 == XPConvert.ToInteger(propIDIntegers.GetElement(0)));

			// In the cloned query string, the table alias for the outer query is "a".
			// Replace the SELECT list in the cloned query string with "(a.ObjectID)".
			XPStringBuilder strColsSQL = new XPStringBuilder(500);
			XPStringBuilder strColsSubSQL = new XPStringBuilder(500);

			// add the object id in the parens
			strColsSQL.Append("(a.ObjectID)");
			strColsSubSQL.Append("(a.ObjectID)");

			int size=columnsStrings.GetSize();
			// skip NAME, it's already included
			for (int i = 1; i < size; i++)
			{

				// UUID (1024) is read from alias m in the outer list and left out of the subquery
				// list; every other column appears in both lists under alias a.
				if (1024 == XPConvert.ToInteger(propIDIntegers.GetElement(i)))
				{
					strColsSQL.Append(",m.");
					strColsSQL.Append(columnsStrings.GetElement(i));
				}
				else
				{
					strColsSQL.Append(",a.");
					strColsSQL.Append(columnsStrings.GetElement(i));
					strColsSubSQL.Append(",a.");
					strColsSubSQL.Append(columnsStrings.GetElement(i));
				}
			}
			// If the mask lacks FOLDERID, it is still added to the subquery list; for example mask
			// 0x11 gets ",a.FOLDERID" appended.
			if (0 == ( (nPropIDMask) & 0x800) )
			{
				strColsSubSQL.Append(",a.FOLDERID");
			}

			// Bind values in order: folder ID at index 0, current user ID at index 1, matching the
			// loop that adds them to the cursor.
			arQueryParams.Add(new Integer(lFolderID));
			arQueryParams.Add(new Integer(GetInternalSession().GetSessionInfo().GetCurrentUserID()));

			// substitute token data into the SELECT template query - make sure you
		    // keep the token names in sync with the format spec for the underlying
		    //  query (GetSQL(35))
			String[] objects={strColsSQL.ToString(),
			                 "DISTINCT a.*",
			                 strColsSubSQL.ToString(),
			                 GetDBViewName(),
			                 GetPermissionedDBSecurityName(),
			                 XPConvert.ToString(GetManagedClassID())
			};
			
			// The token values are positional: outer column list, the literal "DISTINCT a.*",
			// subquery column list, view name, permission table name and managed class ID.
			sqlBuffer.Append(Global.ReplaceTokens(GetSQL(35), objects));
			
			String strSQL =	sqlBuffer.ToString();
				
			// The double negation means this is true only when strOrderBy is not empty.
			if (0 == ((strOrderBy.GetLength() == 0) ? 1 : 0))
			{
				// if there is an order by, replace that the ORDER BY token in our template
				strSQL = Global.ReplaceTokens(GetSQL(27), strSQL, strOrderBy.ToString());
			}

			IOKDBCursor spCursor = GetInternalSession().CreateCursor(strSQL);

			int paramSize=arQueryParams.GetSize();
			for (int paramIndex=0; paramIndex < paramSize; paramIndex++)
			{
				Global.AddParameterToCursor(spCursor, arQueryParams.GetElement(paramIndex), paramIndex);
			}

			// The limit comes before the skip count, as in GetLockedAccounts.
			ptrs = spCursor.Open(nMaxRows, nSkipRows);


			Object[][] results =
			    Global.InvertToPortalResultSet(ptrs);

			boolean pbIsOrdered = false;
			// A result counts as ordered only when post-processing reports no changes, since a
			// change can break the database ordering; an empty result is always ordered.
			if (!ptrs.IsEmpty() )
			{

				// call the post processing method
				boolean bIsModified = PostProcessQueryResultRows(
				                              propIDIntegers, new XPArrayList(), results);

				pbIsOrdered = !bIsModified;
			}
			else
			{
				// if there are no rows, we are ordered correctly,
				// since we can't be sorted wrong.
				pbIsOrdered = true;
			}


			// The column IDs end with 16384, the trailing lock column.
			IPTQueryResult pTQR = new PTQueryResult(Global.ConvertToIntArray(propIDIntegers),
			                                        Global.ConvertToIntArray(plaPropIDsToOrderBy),
			                                        Global.ConvertToIntArray(plaASCorDESC),
			                                        results,
			                                        pbIsOrdered);
			return pTQR;


		} // end if (bQuerySpecificFolder && !bUseNonSecureQuery)
		// Reached when lFolderID is -1, because bUseNonSecureQuery is always false for users.
		return super.InternalQuery(nPropIDMask, lFolderID, plaPropIDsToOrderBy, plaASCorDESC, nSkipRows, nMaxRows, vQueryFilter);

	} // end InternalQuery()
	
	/**
	 * Must be set before a create to bypass the right check; the instance field keeps the value
	 * until it is set again.
	 */
	public void CreateUsingInvitation(boolean b)
	{
		m_bCreateUsingInvitation = b;
	}

} // end of class PTUserManager
