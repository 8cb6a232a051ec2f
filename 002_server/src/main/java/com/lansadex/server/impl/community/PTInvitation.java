/*
 * Holds the settings an invitation applies to users who sign up through it (a default profile to
 * copy, an admin folder to create them in, and a list of groups to join) and manages the codes
 * issued for it. The instance setters check the current session's access before changing a field
 * and then mark the object dirty. Serialize, Export and Import move the same three fields to a
 * property bag or a migration element under matching names. CreateNewInvitationCode inserts a
 * random code row tied to this invitation. The static InternalAcceptInvitation consumes such a
 * code: it adjusts and reads the remaining count in one transaction, then, as an administrator,
 * creates the user, adds the group memberships and copies the default profile. Instance methods
 * touch the fields under GetSynchronizeLock, and each wraps failures by logging a warning and
 * rethrowing an XPException that names the method and its arguments.
 */
package com.lansadex.server.impl.community;

import java.security.SecureRandom;

import com.lansadex.openfoundation.security.XPCrypto;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAdminFolder;
import com.lansadex.server.IPTInvitation;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTUser;
import com.lansadex.server.impl.admin.PTAuditManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.IInternalPTSession;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.users.PTUserGroup;
import com.lansadex.server.impl.users.PTUserGroupManager;
import com.lansadex.server.impl.users.PTUserManager;

public class PTInvitation extends PTBaseObject implements IPTInvitation {

	/**
	 * Upper bound on insert attempts in CreateNewInvitationCode; any failed insert counts as one
	 * attempt.
	 */
	public static final int PT_INVITATIONS_NUMCODETRIES = 5;
	/**
	 * Number of characters in a generated code, each an uppercase letter A to Z.
	 */
	public static final int PT_INVITATIONS_CODELENGTH = 12;

	/**
	 * When an accepted code decrypts with the configured key to exactly this text,
	 * InternalAcceptInvitation skips the counter update and uses this string in place of the code
	 * for the later lookup.
	 */
	public static final String INVITE_CREATEUSER_COMMAND = "PTInternalCreateUser";
	
	public PTInvitation(IInternalManagedObjectServerContext ptSC,
			InternalSession ptInternalSession) {
		super(ptSC, ptInternalSession);
		// Group IDs start as null rather than empty; GetUserGroupIDs and Export both handle the
		// null case.
		m_nDefaultProfileID = 0;
		m_nUserFolderID = 0;
		m_arUserGroupsIDs = null;
	}

	@Override
	public void Serialize(IXPPropertyBag spBag, boolean bStoring)
	{
		super.Serialize(spBag,bStoring);
		// The storing and loading branches use the same three keys, so a bag written here can be
		// read back into another instance.
		if(bStoring) {
			PXINT_SAVE(spBag, "DEFAULTPROFILEID", m_nDefaultProfileID);
			PXINT_SAVE(spBag, "USERFOLDERID", m_nUserFolderID);
			// With no group list yet, the USERGROUPIDS key is not written at all, and loading
			// later turns that absence into an empty array.
			if(m_arUserGroupsIDs != null)
			{	
				// The bag takes an object array, so each int is boxed before saving.
				Object[] arGroupsIDs = new Object[m_arUserGroupsIDs.length];
				for (int i = 0; i < m_arUserGroupsIDs.length; ++i)
				{
					arGroupsIDs[i] = new Integer(m_arUserGroupsIDs[i]);
				}
				PXARRAY1D_SAVE(spBag, "USERGROUPIDS", arGroupsIDs);
			}
		} else {
			m_nDefaultProfileID = PXINT_LOAD(spBag, "DEFAULTPROFILEID", 0);
			m_nUserFolderID = PXINT_LOAD(spBag, "USERFOLDERID", 0);
			// After any load the group field is non-null: a missing key gives a zero-length array,
			// and otherwise each stored element is converted back to an int.
			Object[] arTemp = PXARRAY1D_LOAD(spBag, "USERGROUPIDS", null);
			if(null == arTemp)
				m_arUserGroupsIDs = new int[0];
			else
			{
				m_arUserGroupsIDs = new int[arTemp.length];
				for(int i=0;i<arTemp.length;i++)
					m_arUserGroupsIDs[i] = XPConvert.ToInteger(arTemp[i]);
			}
		}
	}

	public int GetDefaultProfileID() {
		try {
			synchronized(GetSynchronizeLock()) {
				return m_nDefaultProfileID;
			}
		} catch (Exception exception) {
			String message = Global.DescribeFuncForError(exception, new Object[] {"PTInvitation.GetDefaultProfileID"} );
			logger.Warn(exception, message);
			throw XPException.GetInstance(message, exception);
		}
	}

	public int GetUserFolderID() {
		try {
			synchronized(GetSynchronizeLock()) {
				return m_nUserFolderID;
			}
		} catch (Exception exception) {
			String message = Global.DescribeFuncForError(exception, new Object[] {"PTInvitation.GetUserFolderID"} );
			logger.Warn(exception, message);
			throw XPException.GetInstance(message, exception);
		}
	}

	public Object[] GetUserGroupIDs() {
		try {
			synchronized(GetSynchronizeLock()) {
				// defensive copy for encapsulation of the array
				if (null == m_arUserGroupsIDs)
					return new Object[0];
				Object[] arGroupIDs = new Object[m_arUserGroupsIDs.length];
				for (int i = 0; i < m_arUserGroupsIDs.length; ++i)
				{
					arGroupIDs[i] = new Integer(m_arUserGroupsIDs[i]);
				}
				return arGroupIDs;
			}
		} catch (Exception exception) {
			String message = Global.DescribeFuncForError(exception, new Object[] {"PTInvitation.GetUserGroupIDs"} );
			logger.Warn(exception, message);
			throw XPException.GetInstance(message, exception);
		}
	}

	/**
	 * The new ID is assigned only if the access check passes; when ThrowException fires, the old
	 * value stays and SetDirty is never reached.
	 */
	public void SetDefaultProfileID(int nDefaultProfile) {
		try {
			synchronized(GetSynchronizeLock()) {
				PTUserManager ptUserOM = new PTUserManager(GetInternalSession());	
				//Check access to this new default profile
				int ptAccessLevel = ptUserOM.CheckUserAccessToSingleObject(GetInternalSession(),nDefaultProfile); 		 
				if(ptAccessLevel < 3)
				{
					this.ThrowException(
					"Invalid default profile ID for invitation.  You do not have select access to user "+nDefaultProfile+".",
					-2147024809);
				}
				
				m_nDefaultProfileID = nDefaultProfile;
			}
			// Dirty is marked after the lock is released and only after a successful assignment.
			this.SetDirty(true);
		} catch (Exception exception) {
			String message = Global.DescribeFuncForError(exception, new Object[] {"PTInvitation.SetDefaultProfileID", "nDefaultProfile", new Integer(nDefaultProfile)} );
			logger.Warn(exception, message);
			throw XPException.GetInstance(message, exception);
		}
	}

	public void SetUserFolderID(int nUserFolderID) {
		try {
			synchronized(GetSynchronizeLock()) {
				// The folder is opened through the session's admin catalog, and its access level
				// for the current user decides whether it may be set.
				IPTAdminFolder adminFolder = GetInternalSession().GetSession().GetAdminCatalog().OpenAdminFolder(nUserFolderID, false);
				int nAccessLevel = adminFolder.GetAccessLevel();
				if(nAccessLevel < 7)
				{
					ThrowException(
						"You do not have permission to edit this admin folder.",
						-2147205086);
				}

				m_nUserFolderID = nUserFolderID;
			}
			this.SetDirty(true);
		} catch (Exception exception) {
			String message = Global.DescribeFuncForError(exception, new Object[] {"PTInvitation.SetUserFolderID", "nUserFolderID", new Integer(nUserFolderID)} );
			logger.Warn(exception, message);
			throw XPException.GetInstance(message, exception);
		}
	}

	/**
	 * Validates every ID before replacing the field. If any group fails the check, the exception
	 * leaves the old list in place, because the new array is assigned only after the loop ends. A
	 * null or empty argument clears the list to a zero-length array.
	 */
	public void SetUserGroupIDs(int[] arUserGroups) {
		try {
			synchronized(GetSynchronizeLock()) {
				if(null == arUserGroups || 0 == arUserGroups.length)
				{
					m_arUserGroupsIDs = new int[0];
					return;
				}

				PTUserGroupManager ptGroupOM = new PTUserGroupManager(GetInternalSession());
				// A fresh array is built rather than keeping the caller's, so later changes to the
				// argument do not reach this object.
				int[] arNewGroupIDs = new int[arUserGroups.length];
				for(int i=0;i<arUserGroups.length;i++)
				{
					int nUserGroupID = arUserGroups[i];
					
					//Check access to every one of these user groups
					int ptAccessLevel = ptGroupOM.CheckUserAccessToSingleObject(GetInternalSession(),nUserGroupID); 		 
					if (ptAccessLevel < 7) {
						if (nUserGroupID != 51) { //Group 51 is exempt from the access check
							ThrowException(
								"Invalid list of groups for invitation.  The current user does not have EDIT access to group "+nUserGroupID+".",
								-2147024809);
						}
					}
						
					arNewGroupIDs[i] = nUserGroupID;
				}
				m_arUserGroupsIDs = arNewGroupIDs;
			}

			this.SetDirty(true);
		} catch (Exception exception) {
			String message = Global.DescribeFuncForError(exception, new Object[] {"PTInvitation.SetUserGroupIDs", "arUserGroups", arUserGroups} );
			logger.Warn(exception, message);
			throw XPException.GetInstance(message, exception);
		}
	}

	/**
	 * Same validation as the int[] overload, except that each element is first converted with
	 * XPConvert.ToInteger. For example, an element Integer(12) becomes 12 before its access check.
	 */
	public void SetUserGroupIDs(Object[] arUserGroups) {
		try {
			synchronized(GetSynchronizeLock()) {
				if(null == arUserGroups || 0 == arUserGroups.length)
				{
					m_arUserGroupsIDs = new int[0];
					return;
				}

				int[] arNewGroupIDs = new int[arUserGroups.length];
				PTUserGroupManager ptGroupOM = new PTUserGroupManager(GetInternalSession());
				for(int i=0;i<arUserGroups.length;i++)
				{
					int nUserGroupID = 0;
					nUserGroupID = XPConvert.ToInteger(arUserGroups[i]);
					
					//Check access to every one of these user groups
					int ptAccessLevel = ptGroupOM.CheckUserAccessToSingleObject(GetInternalSession(),nUserGroupID); 		 
					if (ptAccessLevel < 7) {
						if (nUserGroupID != 51) { //Group 51 is exempt from the access check
							ThrowException(
								"Invalid list of groups for invitation.  The current user does not have EDIT access to group "+nUserGroupID+".",
								-2147024809);
						}
					}

					arNewGroupIDs[i] = nUserGroupID;
				}
				m_arUserGroupsIDs = arNewGroupIDs;
				this.SetDirty(true);
			}
		} catch (Exception exception) {
			String message = Global.DescribeFuncForError(exception, new Object[] {"PTInvitation.SetUserGroupIDs", "arUserGroups", arUserGroups} );
			logger.Warn(exception, message);
			throw XPException.GetInstance(message, exception);
		}
	}

	@Override
	public int GetClassID()	{
		return 44;
	}

	/**
	 * Lists the code rows belonging to this invitation: the cursor is bound to this object's ID,
	 * and the rows are inverted into the portal result layout. That layout is wrapped with the
	 * four property IDs in a PTQueryResult.
	 */
	public IPTQueryResult QueryInvitationCodes() {
		try {
			synchronized(GetSynchronizeLock()) {
				IOKDBCursor ptCursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("INVITATIONSQL_QUERYINVITATIONCODES") );

				ptCursor.SetInt(0,GetServerContext().GetObjectID());
				
				IOKDBResultSet ptResult = ptCursor.Open(-1);
				
				int[] arPropIDs = new int[]{131072,262144,65536,16};
				Object[][] ptResultSet = Global.InvertToPortalResultSet(ptResult);
				return new PTQueryResult(arPropIDs, ptResultSet);
			}
		} catch (Exception exception) {
			String message = Global.DescribeFuncForError(exception, new Object[] {"PTInvitation.QueryInvitationCodes"} );
			logger.Warn(exception, message);
			throw XPException.GetInstance(message, exception);
		}
	}

	/**
	 * Validates the caller's access to this invitation, the count and the name, then generates and
	 * inserts a code, retrying on insert failure. Finally it writes an optional audit entry and
	 * returns the code. Every validation failure throws before any row is inserted.
	 */
	public String CreateNewInvitationCode(String strInviteName, XPDateTime dtExpiration, int nInvitations) {
		try {
			synchronized(GetSynchronizeLock()) {
				//	Check permissions
				PTInvitationManager ptInvitOM = new PTInvitationManager(GetInternalSession());
				int ptAccessLevel = ptInvitOM.CheckUserAccessToSingleObject(GetInternalSession(),GetServerContext().GetObjectID());			
				if(ptAccessLevel < 7)
				{
					ThrowException(
						"You do not have permission to edit this invitation.",
						-2147205086);
				}
				
				if(nInvitations < 1)
				{
					ThrowException(
						"Cannot create an invitation that invites fewer than one person.",
						-2147024809);
				}
				
				// Length is checked on the raw name, and the trimmed check below only rejects
				// all-whitespace names. The untrimmed name is what gets stored: " Team " passes
				// and is saved with its spaces.
				if(strInviteName == null || "".equals(strInviteName) || strInviteName.length() > 512) {
				    ThrowException(
				        "Invalid Invitation name.",
				        -2147024809);
				}
				
				String strTrimmedName = strInviteName.trim();
				if(strTrimmedName.length() <= 0) {
				    ThrowException("Invalid Invitation name.", -2147024809);
				}

				boolean bCodeSucces = false;
				int nNumAttempts = PT_INVITATIONS_NUMCODETRIES;
				String strInvitationCode = "";
				
				// One generator is reused across all attempts and characters.
				SecureRandom rand = new SecureRandom();
				InternalSession ptIS = GetInternalSession();
			
				do
				{
					// The counter drops before each attempt, so starting from 5 the loop stops
					// after the fifth failure, when it reaches 0.
					--nNumAttempts;
					bCodeSucces = true;
					strInvitationCode = "";
						
					XPStringBuilder buf = new XPStringBuilder(PT_INVITATIONS_CODELENGTH+1);
					for(int i=0; i<PT_INVITATIONS_CODELENGTH; i++)
					{
						int nCharRange = 26;
						// nextInt may be negative, so the remainder lies in -25..25. Taking its
						// magnitude and adding 65 maps it to 'A'..'Z'; for example, -7 becomes 7 +
						// 65 = 72, which is 'H'.
						int nRandNum = rand.nextInt() % nCharRange;
		  	 		  	char randomChar = (char)((nRandNum > 0 ? nRandNum : -nRandNum)+65);
	    			  	buf.Append(randomChar);
			    	}
					strInvitationCode = buf.ToString();
	    		
	    			//Now try to create this row in the PTCurrentInvites table
    				//If an exception is thrown, it couldn't have been created so try again
    				try {
				    	// The insert binds this invitation's ID, the expiration, the allowed
				    	// count, the new code and the name, in that parameter order. A unique code
				    	// is detected only by this insert succeeding.
				    	IOKDBCommand ptCommand = ptIS.CreateCommand(CommPkgSQL.GetQuery("INVITATIONSQL_CREATEINVITATIONCODE") );
				    	ptCommand.SetInt(0,GetServerContext().GetObjectID());
				    	ptCommand.SetDate(1,dtExpiration);
				    	ptCommand.SetInt(2,nInvitations);
				    	ptCommand.SetString(3,strInvitationCode);
				    	ptCommand.SetString(4,strInviteName);
					    ptCommand.Execute();
					} catch (Exception e) {
						bCodeSucces = false;
						logger.Info("CPTInvitation::CreateInvitationCode: created an invitation code that already existed in PTCurrentInvites.  Will try 5 times before failing.");
		    		}
	    		} while(!bCodeSucces && nNumAttempts > 0);
    		
	    		//Check if we were successful and return the code or throw an exception
    			if(!bCodeSucces)
    			{
				    ThrowException(
					    "Could not create an invitation code that does not already exist (tried several times). Please try again.",
					    -2147467259);
   				}

  				// The audit step runs only after a code has been stored. It looks up the default
  				// profile's name for the message, and if the query returns no row, an empty name
  				// is used.
  				boolean bShouldAudit = PTAuditManager.ShouldAuditMessageOfType(ptIS, 1);
				if (bShouldAudit) {
					String strDefProfileName = "";

					IOKDBCursor ptCursor = ptIS.CreateCursor(CommPkgSQL.GetQuery("INVITATIONSQL_QUERYDEFPROFILENAME"));
					ptCursor.SetInt(0,GetDefaultProfileID());
					IOKDBResultSet ptResult = ptCursor.Open(1);
										
					IOKDBRow ptRow = ptResult.GetRow(0);
					if (null != ptRow)
					{
						strDefProfileName = ptRow.GetString("NAME");
					}
					ptIS.AuditMsg(44, GetServerContext().GetObjectID(), 
							this.GetName(), 1, "Invitation code '"+strInvitationCode+
							"' is being created with default profile "+strDefProfileName+".");			
				}

    			return strInvitationCode;
    		}
    	} catch (Exception exception) {
			String message = Global.DescribeFuncForError(exception, new Object[] {"PTInvitation.CreateNewInvitationCode", "strInviteName", strInviteName, "dtExpiration", dtExpiration, "nInvitations", new Integer(nInvitations)} );
			logger.Warn(exception, message);
			throw XPException.GetInstance(message, exception);
		}
	}

	//Accepts an invitation code: creates the new user, adds it to the invitation's groups and copies the default profile
	public static IPTSession InternalAcceptInvitation(String strInvitationCode, String strProposedUserName, String strProposedPassword, InternalSession ptIS) {
		boolean bCreateUser = false;
		
		// The key for the create-user check comes from server configuration and is used only to
		// try decrypting the code.
		String strCipherKey = (String) ptIS.GetServerConfigParameter(74);

		//Check whether the code is an encrypted create-user command
		String strPassword = "";
		try {
			strPassword = XPCrypto.Decrypt(strInvitationCode,strCipherKey);
			
			if(strPassword.equals(INVITE_CREATEUSER_COMMAND)) {
				bCreateUser = true; 
				strInvitationCode = INVITE_CREATEUSER_COMMAND;
			}
		} catch (Exception e) {
			//This was a regular user
		}
		//Get the number of invites remaining.  If it is LEQ zero, an exception is thrown.
		int nInvitesRemaining = 0;
		int nInvitationID = 0;
		XPDateTime dtExpiration=null;

		//Use a transaction context here so that the update and the select occur in the same atomic transaction
		IOKDBTransaction ptTransContext = null;
		try {
			// The counter update and the read-back share one transaction, so no other accept can
			// slip in between them. Any failure inside rolls both back and is rethrown as an
			// XPException.
			ptTransContext = ptIS.BeginTrans();
			if(!bCreateUser) {
				//Update the remaining invite count for this invitation code
				IOKDBCommand ptCommand = ptIS.CreateCommand(CommPkgSQL.GetQuery("INVITATIONSQL_UPDATENEXTINVITENUM"));
				ptCommand.SetString(0,strInvitationCode);
				// Exactly one affected row counts as success; zero or several rows throws and
				// rolls back the transaction.
				int nAffected = ptCommand.Execute(ptTransContext);
			
				if(nAffected != 1)
				{
					//This means that the set could not be made.  So there are no more invites left
					logger.Warn("There are no invitations left for invitation code "+strInvitationCode+".");
					ThrowExceptionStatic(
						"There are no invitations left for invitation code "+strInvitationCode+".",
						-2147204088);				
				}
			}

			//Now get the number left and the expiration date
			IOKDBCursor ptCursor = ptIS.CreateCursor(CommPkgSQL.GetQuery("INVITATIONSQL_SELECTNEXTINVITENUM"));
	    	ptCursor.SetString(0,strInvitationCode);
			IOKDBResultSet ptResult = ptCursor.Open(ptTransContext, 1);

			IOKDBRow ptRow = ptResult.GetRow(0);
			if(null == ptRow)
			{
				ThrowExceptionStatic(
					"PTCurrentInvites table is corrupt.",
					-2147467259);
			}

			// The count read here is taken after the update, so adding one gives the value this
			// accept started from. Example: a stored count of 0 becomes 1, and the check below
			// passes.
			nInvitesRemaining = ptRow.GetInt("NumInvites");
			nInvitesRemaining++; //go back up by one

			//get the ID of the invitation we're accepting
			nInvitationID = ptRow.GetInt("InvitationID");
			dtExpiration = ptRow.GetDate("ExpirationDate");
			
			// The commit happens before any expiration or user checks, so failures later in this
			// method must reverse the count through UndoAcceptOfInvitation instead of a rollback.
			ptIS.CommitTrans(ptTransContext);
		}
		catch (Throwable e) {
			ptIS.RollbackTrans(ptTransContext);
			throw XPException.GetInstance(e);
		}
		
		// This check runs after the commit. Unlike the paths that undo the count before throwing,
		// throwing here does not restore it.
		if (nInvitesRemaining <= 0) {
			logger.Info("There are no invitations left for invitation code "+strInvitationCode+".");
			ThrowExceptionStatic(
				"There are no invitations left for invitation code "+strInvitationCode+".",
				-2147204088);
		}

		// The expiration is compared with the current time; a date already in the past rejects the
		// accept after the counter has been committed.
		if (dtExpiration.Before(new XPDateTime())) {
			logger.Info("Invitation code "+strInvitationCode+" has expired.");
			ThrowExceptionStatic(
				"Invitation code "+strInvitationCode+" has expired.",
				-2147204089);
		}
			
		//Now create the user, put him into groups, etc

		//Impersonate an admin to get access to object models
		int ptOwnerID = 1;
		IPTSession ptAdminSession = ptIS.ImpersonateUser(ptOwnerID);
		InternalSession ptInternalAdminSession = ((IInternalPTSession)ptAdminSession).GetInternalSession();

		// The invitation is opened by the ID read from the code row, using the administrator
		// session, so its folder, groups and profile can be read regardless of the accepting
		// caller.
		IPTInvitation ptInvitation = (IPTInvitation)ptAdminSession.GetInvitations().Open(nInvitationID, false);
		if(null == ptInvitation) {
			//Undo the update of the counter in the other table
			UndoAcceptOfInvitation(strInvitationCode, ptInternalAdminSession);
			
			ThrowExceptionStatic(
				"Could not open invitation "+nInvitationID+".",
				-2147204087);
		}

		//Create a new person object
		int nCreatedUserID = 0;
		IOKDBTransaction ptTransContext2 = null;
		try {
			//Create the user impersonating admin, we'll just let the default profile be and copy into it later
			PTUserManager ptUserOM = new PTUserManager(ptInternalAdminSession);
			ptUserOM.CreateUsingInvitation(true);
			// The user is created in the invitation's admin folder, and its name and password come
			// straight from the arguments.
			IPTUser ptNewUser = (IPTUser) ptUserOM.Create(ptInvitation.GetUserFolderID());
			ptNewUser.SetName(strProposedUserName); 
			ptNewUser.SetPassword(strProposedPassword);
			ptNewUser.SetServerContextSettings(1, 0);
			ptNewUser.Store();
			// The new ID is read only after Store, then the object is unlocked because the rest of
			// the method works by ID.
			nCreatedUserID = ptNewUser.GetObjectID();
			ptNewUser.UnlockObject();

			//Audit that someone took this invitation
			boolean bShouldAudit = PTAuditManager.ShouldAuditMessageOfType(ptInternalAdminSession, 1);
			// Accepts that went through the create-user command are never audited; only ordinary
			// codes produce this message.
			if (bShouldAudit && !bCreateUser) {
				ptInternalAdminSession.AuditMsg(44, nInvitationID, 
						ptInvitation.GetName(), 
						1, 
						"New user ' "+strProposedUserName+" ' is accepting this invitation using code "+strInvitationCode+".");			
			}
		} catch (Throwable e) {
			//Undo the update of the counter in the other table
			UndoAcceptOfInvitation(strInvitationCode, ptInternalAdminSession);
			
			throw XPException.GetInstance(e);
		}

		   ptTransContext2 = null;
		   try {
				// Group memberships go into a second transaction owned by the administrator
				// session, and each add passes that transaction explicitly.
				ptTransContext2 = ptInternalAdminSession.BeginTrans();
				//Check if we're supposed to add the new user to any groups
				Object[] arGroupIDs = ptInvitation.GetUserGroupIDs();
				if(arGroupIDs.length > 0)
				{
					//Add the new user to each of these groups
					for(int i=0;i<arGroupIDs.length;i++)
					{
						int nCurGroupID = XPConvert.ToInteger(arGroupIDs[i]);
 						// A group that no longer exists is skipped with a log message. Failed adds
 						// are also only logged, so one bad group does not stop the accept.
 						IPTQueryResult ptQR = ptAdminSession.GetUserGroups().QuerySingleObject(nCurGroupID);                        
						if(ptQR.RowCount()>0)
 						{
							boolean bSuccess = PTUserGroup.InternalAddUser(ptInternalAdminSession, 
								nCreatedUserID, nCurGroupID, ptTransContext2, true); 
							if(!bSuccess) {
								logger.Info("Invitation code "+strInvitationCode+" failed to add user "+nCreatedUserID+" to group "+nCurGroupID+".");
							}
						} else {
							logger.Info("Invitation code "+strInvitationCode+" failed to add user "+nCreatedUserID+" to group "+nCurGroupID+" because this group could not be opened.");
						}
					}
				}

				ptInternalAdminSession.CommitTrans(ptTransContext2);
			}
			catch (Throwable e) {
				ptInternalAdminSession.RollbackTrans(ptTransContext2);
				throw XPException.GetInstance(e);
			}
		logger.Info("User "+nCreatedUserID+" has accepted invitation code "+strInvitationCode+".");

		//Copy the default profile into the user
		PTMyPages.CopyUserProfile(ptInternalAdminSession, ptInvitation.GetDefaultProfileID(),nCreatedUserID,false);

		return ptInternalAdminSession.ImpersonateUser(nCreatedUserID);
	}


    /**
     * Runs the re-increment statement outside any transaction, using the session it is given. It
     * throws unless exactly one row for the code was updated.
     */
    public static void UndoAcceptOfInvitation(String strInvitationCode, InternalSession ptIS)
    {
		IOKDBCommand ptCommand = ptIS.CreateCommand(CommPkgSQL.GetQuery("INVITATIONSQL_REINCREMENTINVITENUM") );
		ptCommand.SetString(0,strInvitationCode);
		int nAffected = ptCommand.Execute();
	
		if(nAffected != 1)
		{
			logger.Warn("There are no invitations left for invitation code "+strInvitationCode+".");
			ThrowExceptionStatic(
				"There are no invitations left for invitation code "+strInvitationCode+".",
				-2147024809);
		}
		logger.Info("CPTInvitation.UndoAcceptOfInvitation : Undoing the accept of the invitation by re-incrementing the number of invitations left for this invitation code in the database.");
    }

    /**
     * Deletes the code rows for one invitation inside the caller's transaction. It neither commits
     * nor rolls back, so the caller owns the outcome.
     */
    public static void InternalDeleteCurrentInvitesForInvitation(int nInvitationID, InternalSession ptInternalSession, IOKDBTransaction dbTransContext)
    {
		IOKDBCommand spCommand = ptInternalSession.CreateCommand(CommPkgSQL.GetQuery("INVITATIONSQL_DELETECURRENTINVITES"),1);
		spCommand.SetInt(0, nInvitationID);
		spCommand.Execute(dbTransContext);
    }

    /**
     * Passes the current time to the cleanup statement and runs it in its own transaction. Any
     * failure rolls back and is rethrown as an XPException.
     */
    public static void Clean(InternalSession spInternalSession) {
    	IOKDBTransaction vTransContext = null;
    	
    	try {
    		vTransContext = spInternalSession.BeginTrans();
		
			//Delete expired rows from the CurrentInvites table
			IOKDBCommand spCommand = spInternalSession.CreateCommand(CommPkgSQL.GetQuery("INVITATIONSQL_CLEANEXPIREDINVITATIONS"));
			spCommand.SetDate(0, new XPDateTime());
			spCommand.Execute(vTransContext);

			spInternalSession.CommitTrans(vTransContext);
    	} catch(Throwable e) {
    		spInternalSession.RollbackTrans(vTransContext);
    		throw XPException.GetInstance(e);
    	}
    }

    @Override
    public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag) {
    	try {
			IPTMigrationElement spME = null;
			synchronized(this.GetSynchronizeLock())
			{
				// Basic fields are exported first, then the invitation's own fields go inside a
				// PTINVITATION complex element, which Import reads in the same order.
				spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
				boolean bStoring = true;
				ExportBasic(spME,pMigrationConfigBag);
				spME.BeginComplexElement("PTINVITATION",bStoring);
				// IDs are written as migration references rather than raw ints, one per referenced
				// object.
				MigrationReference defaultProfile = new MigrationReference(1,1,m_nDefaultProfileID);
				MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME,"DEFAULTPROFILEID",defaultProfile);
				
				// A null group list produces no USERGROUPIDS child, which Import tests for with
				// ChildElementExists.
				if(null != m_arUserGroupsIDs)
				{
					int lCount = m_arUserGroupsIDs.length;
					MigrationReference[] userGroups = new MigrationReference[lCount];
					for(int i=0;i<lCount;i++)
					{
						userGroups[i] = new MigrationReference(1,2,m_arUserGroupsIDs[i]);
					}
					MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME,"USERGROUPIDS",userGroups);
				}

				MigrationReference userFolder = new MigrationReference(1,20,m_nUserFolderID);	
				MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME,"USERFOLDERID",userFolder);
				spME.EndComplexElement("PTINVITATION");
			}			
			return spME;
		} catch (Exception exception) {
			String message = Global.DescribeFuncForError(exception, new Object[] {"PTInvitation.Export", "pMigrationConfigBag", pMigrationConfigBag} );
			logger.Warn(exception, message);
			throw XPException.GetInstance(message, exception);
		}
	}

    @Override
    public void Import(IPTMigrationElement pMigrationElement, IXPPropertyBag pMigrationConfigBag ) {
		try {
			// Both arguments are asserted non-null before the lock is taken.
			XPAssert.AssertArgumentNotNull("Invalid migration element object passed in to Import", pMigrationElement);
			XPAssert.AssertArgumentNotNull("Invalid migration config bag object passed in to Import", pMigrationConfigBag);
			synchronized(this.GetSynchronizeLock())
			{
				IPTMigrationElement spME = pMigrationElement;
				boolean bStoring = false;
				ImportBasic(spME,pMigrationConfigBag);
				spME.BeginComplexElement("PTINVITATION",bStoring);
				
				//Default profile
				MigrationReference defaultProfile = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME,"DEFAULTPROFILEID");
				m_nDefaultProfileID = defaultProfile.GetObjectID();
				
				// When the element has no group child, the current group field is left unchanged,
				// and it may still be null.
				if(spME.ChildElementExists("USERGROUPIDS"))
				{
					//User GroupIDs
					MigrationReference[] userGroups = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME,"USERGROUPIDS");
					m_arUserGroupsIDs = new int[userGroups.length];
					for(int i=0;i<userGroups.length;i++)
					{
						m_arUserGroupsIDs[i] = userGroups[i].GetObjectID();
					}
				}
				
				//User Folder
				MigrationReference userFolder = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME,"USERFOLDERID");
				// Only object IDs are taken from the references; no access checks run on import,
				// unlike the setters.
				m_nUserFolderID = userFolder.GetObjectID();				
				
				spME.EndComplexElement("PTINVITATION");

			}
		} catch (Exception exception) {
			String message = Global.DescribeFuncForError(exception, new Object[] {"PTInvitation.Import", "pMigrationElement", pMigrationElement, "pMigrationConfigBag", pMigrationConfigBag} );
			logger.Warn(exception, message);
			throw XPException.GetInstance(message, exception);
		}
	}

	
	/**
	 * ID of the user whose profile is copied into each new user; zero until set or loaded.
	 */
	private int m_nDefaultProfileID;
	/**
	 * ID of the admin folder new users are created in; zero until set or loaded.
	 */
	private int m_nUserFolderID;
	/**
	 * Group IDs new users are added to; null until set, loaded or imported, and zero-length after
	 * a load that found none.
	 */
	private int[] m_arUserGroupsIDs;
	/**
	 * Shared by the instance methods and the static accept, undo and cleanup paths.
	 */
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.User, PTInvitation.class);

}
