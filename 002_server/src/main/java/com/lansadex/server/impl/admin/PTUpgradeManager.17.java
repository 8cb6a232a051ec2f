package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTDataSource;
import com.lansadex.server.IPTGadget;
import com.lansadex.server.IPTMigrationManager;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTUpgradeManager;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Upgrade steps run by this manager. Every failure in the Collaboration path is recorded and the
 * upgrade carries on, so a caller never sees an exception from it.
 */
public class PTUpgradeManager extends PTBase implements IPTUpgradeManager 
{
	
	private static final OpenLogger logger = OpenLogService.GetLogger(
		PortalLogComponents.Admin, 
		PTUpgradeManager.class);
	/**
	 * perform the work to upgrade the server information for Collaboration, if installed.
	 * This entails importing a few objects from a PTE file, and setting values on
	 * some pre-existing objects.
	 * Note: errors are logged through RecordErrorAndContinue(), so the upgrade
	 * goes on instead of stopping here.
	 * @param pUpgradeManager the upgrade manager that runs the upgrade
	 */
	private void PerformCollabUpgrade(PTUpgradeManager pUpgradeManager)
	{		
		// Any exception in this block is recorded by one of the two handlers at the end, and the
		// method then returns normally.
		try
		{
			/* first, see if Collaboration is installed. if it is NOT, then
			* just be done: there's nothing to do for upgrade
			*/
			if(!IsCollabInstalled(pUpgradeManager))
				return;
				
			/* get the location of the PTE file with the Collaboration server info */
			final String sCollabPTEPath = pUpgradeManager.RetrieveParameterRequiredForUpgrade("PTCOLLAB_Upgrade_PTE_loc");
			// The thrown exception is caught by one of the handlers below, so a missing path ends
			// only this Collaboration step.
			if(null == sCollabPTEPath)
				throw ThrowException(Global.ReplaceTokens("Error retrieving path to Collaboration upgrade PTE file- parameter required, but not supplied (parameter ID is {0})","PTCOLLAB_Upgrade_PTE_loc"),-2147467259);
				
			/* open the PTE for import */
			logger.Info(Global.ReplaceTokens("Upgrading Collaboration, import from file {0}",sCollabPTEPath));
			final InternalSession spInternalSession = pUpgradeManager.GetInternalSession();
			IPTMigrationManager spMigrationManager = (IPTMigrationManager)spInternalSession.GetSession().OpenGlobalObject(56,false);
			spMigrationManager.InitializeForImport(sCollabPTEPath);
			
			int lNumFound;
			
			/* import the Activities */
			XPArrayList arrActivityRightIDs = new XPArrayList();
			lNumFound = pUpgradeManager.ImportAllObjectsOfClassFromPackage(spMigrationManager,6,arrActivityRightIDs);
			// Each of the four classes must import at least one object. The first class that finds
			// none ends the import and returns before any existing object is changed.
			if(0 >= lNumFound)
			{
				pUpgradeManager.RecordErrorAndContinue(Global.ReplaceTokens("Warning: upgrading Collaboration, expected multiple Activities, but found none in package: {0}",sCollabPTEPath));
				// EndImport is called on every early exit, so the import opened above is always
				// closed.
				spMigrationManager.EndImport();
				return;
			}
			
			/* import the Web Services */
			XPArrayList arrWebServiceIDs = new XPArrayList();
			lNumFound = pUpgradeManager.ImportAllObjectsOfClassFromPackage(spMigrationManager,47,arrWebServiceIDs);
			if(0 >= lNumFound)
			{
				pUpgradeManager.RecordErrorAndContinue(Global.ReplaceTokens("Warning: upgrading Collaboration, expected multiple Web Services, but found none in package: {0}",sCollabPTEPath));
				spMigrationManager.EndImport();
				return;
			}

			/* import the User Groups */
			XPArrayList arrGroupIDs = new XPArrayList();
			lNumFound = pUpgradeManager.ImportAllObjectsOfClassFromPackage(spMigrationManager,2,arrGroupIDs);
			if(0 >= lNumFound)
			{
				pUpgradeManager.RecordErrorAndContinue(Global.ReplaceTokens("Warning: upgrading Collaboration, expected multiple User Groups, but found none in package: {0}",sCollabPTEPath));
				spMigrationManager.EndImport();
				return;
			}
			

			/* import the single Collaboration Server Admin folder */
			XPArrayList arrAdminFolderIDs = new XPArrayList();
			lNumFound = pUpgradeManager.ImportAllObjectsOfClassFromPackage(spMigrationManager,20,arrAdminFolderIDs);
			if(0 >= lNumFound)
			{
				pUpgradeManager.RecordErrorAndContinue(Global.ReplaceTokens("Warning: upgrading Collaboration, expected one Admin Folder, but found none in package: {0}",sCollabPTEPath));
				spMigrationManager.EndImport();
				return;
			}
			
			/* end the PTE import now */
			spMigrationManager.EndImport();
			
			/* find the Collaboration Projects Selector Gadget. if it's found, then set the imported Collaboration server's
				webservice into it; otherwise just log a warning.
			*/
			final int lCollabProjectsSelectorGadgetID = FindIDOfGadgetFromURL(pUpgradeManager,"project/communityProjects/gadget.jsp");
			// FindIDOfGadgetFromURL returns -1 when nothing matches, so any ID of zero or more
			// counts as found.
			if(0 <= lCollabProjectsSelectorGadgetID)
			{
				/* get the webservice that the pre-existing Collaboration gadget points to- we want to keep it,
					so just hook in the Collaboration server info to it */
				IPTObjectManager spIGadgetOM = spInternalSession.GetSession().GetObjectManagers(43);
				IPTGadget spGadget = (IPTGadget)spIGadgetOM.Open(lCollabProjectsSelectorGadgetID,false);
				
				// The remote server of this kept web service is later assigned to every imported
				// web service.
				final int lCollabProjectsSelectorWebServiceID = spGadget.GetWebServiceID();
				
				IPTObjectManager spIWebServiceOM = spInternalSession.GetSession().GetObjectManagers(47);
				IPTWebService spWebService = (IPTWebService)spIWebServiceOM.Open(lCollabProjectsSelectorWebServiceID,false);
				
				final int lRemoteServerID = spWebService.GetRemoteServerID();
				
				/* find the old Collaboration Server Administrator TGWS and Gadget, and delete them:
					we will keep the Collaboration TGWS and Gadget we just imported */
				final int lCollabServerAdministratorGadgetID = FindIDOfGadgetFromURLAndRSID(pUpgradeManager,"admin/gadget.jsp",lRemoteServerID);
				// A negative ID means no matching gadget on this remote server. Only the warning
				// is recorded, and the imported web services are still repointed below.
				if(0 > lCollabServerAdministratorGadgetID)
				{
					/* not found in the same RS as the Collab Projects Selector: log it and go on */
					pUpgradeManager.RecordErrorAndContinue("Warning: upgrading Collaboration, unable to find pre-existing Collaboration Server Administrator Gadget");
				}
				else
				{
					/* we must first get the ID of the WS for the gadget */
					IPTGadget spAdminGadget = (IPTGadget)spIGadgetOM.Open(lCollabServerAdministratorGadgetID,false);
					
					// The web service ID is read before the gadget is deleted, because it can't be
					// read from the gadget afterwards.
					final int lCollabServerAdministratorWebServiceID = spAdminGadget.GetWebServiceID();
					spAdminGadget = null;//release it
					
					/* now delete both the WS and the Gadget */
					spIGadgetOM.Delete(lCollabServerAdministratorGadgetID);
					spIWebServiceOM.Delete(lCollabServerAdministratorWebServiceID);
					
				}
				
				/* point all imported WS at the pre-existing RS ID */
				for(int lWebServiceIndex = 0;lWebServiceIndex < arrWebServiceIDs.GetSize();lWebServiceIndex++)
				{
					// arrWebServiceIDs holds the IDs that the Web Services import added.
					final int dwWebServiceID = XPConvert.ToInteger((Object)arrWebServiceIDs.GetElement(lWebServiceIndex));
					// Each object opened with true is stored and then unlocked. That keeps Store
					// before UnlockObject, so the edit is saved before the lock is released.
					IPTWebService spImportedWebService = (IPTWebService)spIWebServiceOM.Open(dwWebServiceID,true);
					
					spImportedWebService.SetRemoteServerID(lRemoteServerID);
					
					IPTServerContext spIWSSC = spImportedWebService;
					spIWSSC.Store();					
					spIWSSC.UnlockObject();
				}
				
				/* now, lastly, fixup the DS associated with the Collaboration System: add the gateway type header to the headers in the repository info */
				final IPTObjectManager spIDataSourceOM = spInternalSession.GetSession().GetObjectManagers(35);
				// This is the same data source ID that IsCollabInstalled counts.
				IPTDataSource spICollabDS = (IPTDataSource)spIDataSourceOM.Open(112,true);
				// The data source is pointed at the pre-existing selector's web service, not at
				// one of the imported ones.
				spICollabDS.SetWebServiceID(lCollabProjectsSelectorWebServiceID);
				
				IXPPropertyBag spIDSInfo = spICollabDS.GetRepositoryInfo();
				String sHeadersValue = "";
				// If the read fails, sHeadersValue stays "", and the empty branch below starts a
				// new header block.
				try
				{
					sHeadersValue = spIDSInfo.ReadAsString("PTC_WEB_HDRS");
				}
				catch(Throwable t)
				{
					/* null value, probably the key hasn't been written yet */
				}
				
				// Every header line ends with CRLF. For example, "A: b" becomes "A: b\r\n" before
				// the gateway type line is appended.
				if(0 == sHeadersValue.length())
				{
					sHeadersValue = "CSP-Gateway-Type: Lansadex\r\n";
				}
				else
				{
					/* the block of text alread exists in the field- append our value */
					if(!sHeadersValue.endsWith("\r\n"))
						sHeadersValue += "\r\n";
						
					sHeadersValue += "CSP-Gateway-Type: Lansadex\r\n";
				}
				
				spIDSInfo.Write("PTC_WEB_HDRS",sHeadersValue);
				
				// The edited bag is serialized and set back on the data source before Store.
				final String sInfo = spIDSInfo.SaveToXML(0);
				spICollabDS.SetRepositoryInfo(sInfo);
				
				IPTServerContext spIDSSC = spICollabDS;
				spIDSSC.Store();
				spIDSSC.UnlockObject();

				/* now walk all the web services associated with Collaboration's
					RS, and add in an activity right */
				
				final Object arFilter[][] = new Object[3][1];
				// The filter is indexed by column, then by row. The third column limits the query
				// to web services on lRemoteServerID.
				arFilter[0/*colindex*/][0/*rownum*/] = new Integer(131072);
				arFilter[1][0] = new Integer(1);
				arFilter[2][0] = new Integer(lRemoteServerID);
				
				int orderBy = 1;
				IPTQueryResult spIQR = spIWebServiceOM.Query(1,-1,orderBy,0,-1,arFilter);

				for(int lRowIndex = 0;lRowIndex < spIQR.RowCount();lRowIndex++)
				{
					// Column 1 of each row holds the object ID of the web service.
					final int lObjectID = spIQR.ItemAsInt(lRowIndex,1);
					final IPTWebService spIWebService = (IPTWebService)spIWebServiceOM.Open(lObjectID,true);
					
					final IXPPropertyBag spIProviderInfo = spIWebService.GetProviderInfo();
					
					/* get the string array that represents the activity right ID okids */
					final Object newActivity = "uri://uri.collaboration.lansadex.com/activity/managecollabprojects";
					// A null result is handled below by starting a new one-entry array.
					Object activityRights[] = spIProviderInfo.ReadAsObject1DArray("PTC_HTTPGADGET_ACTIVITYRIGHTS");

					if(null != activityRights)
					{
						final int lNumCurrentEntries = activityRights.length;
						
						/* walk the existing list and add the new right ONLY if it isn't already there */
						boolean bAlreadyThere = false;
						// The match ignores case, so the right is added at most once even when the
						// stored value differs in case.
						for(int lIndex = 0;lIndex < lNumCurrentEntries;lIndex++)
						{
							final String sExistingActivity = (String)activityRights[lIndex];
							
							if(0 == sExistingActivity.compareToIgnoreCase("uri://uri.collaboration.lansadex.com/activity/managecollabprojects"))
							{
								bAlreadyThere = true;
								break;
							}
						}	
						
						if(!bAlreadyThere)
						{
							// The array grows by one and the new right goes last. For example,
							// three existing entries give four, with the new right at index 3.
							Object saUpdatedRights[] = new Object[lNumCurrentEntries + 1];
							
							for(int lIndex = 0;lIndex < lNumCurrentEntries;lIndex++)
							{
								saUpdatedRights[lIndex] = activityRights[lIndex];
							}
							
							/* add new activity */
							saUpdatedRights[lNumCurrentEntries] = newActivity;
							
							activityRights = saUpdatedRights;
						}
					}
					else
					{
						activityRights = new Object[1];
						activityRights[0] = newActivity;
					}
					
					/* write back to the property bag */
					spIProviderInfo.Write("PTC_HTTPGADGET_ACTIVITYRIGHTS",activityRights);

					/* set the proxy space to ".", and the user info setting value */
					spIProviderInfo.Write("PTC_HTTPGADGET_PROXYSPACE",".");
					
					// These settings are written on every run, whatever values were there before.
					Object userInfoSettings[] = new Object[2];
					userInfoSettings[0] = "FullName";
					userInfoSettings[1] = "Email";
					spIProviderInfo.Write("PTC_HTTPGADGET_USERINFOSETTINGS",userInfoSettings);

					final int lTrue = 1;
					final int lFiveMinutes = 5; /* 5 minutes */
					
					spIProviderInfo.Write("PTC_HTTPGADGET_SENDLOGINTOKEN",lTrue);
					// Per the name, this value is in minutes: 5.
					spIProviderInfo.Write("PTC_HTTPGADGET_LOGINTOKENVALID",lFiveMinutes);
					spIProviderInfo.Write("PTC_HTTPGADGET_SENDPAGEID",lTrue);
					spIProviderInfo.Write("PTC_HTTPGADGET_SENDTIMEZONE",lTrue);
					spIProviderInfo.Write("PTC_HTTPGADGET_SENDCOMMUNITYACL",lTrue);
					
					
					/* update the HELP URL to the new 
	   				   localized locations */
					final String sMainURL = spIProviderInfo.ReadAsString("PTC_HTTPGADGET_URL");

					/* call FixupHelpUrl with the main URL; it returns the matching HelpURL, or null */
					final String sHelpURL = FixupHelpURL(sMainURL);
					
					// Only URLs listed in CollabHelpURLs get a new help URL. Other web services
					// keep their current value.
					if(null != sHelpURL)
					{
						spIProviderInfo.Write("PTC_HTTPGADGET_HELPURL",sHelpURL);
					}					

					final String sProviderInfo = spIProviderInfo.SaveToXML(0);
					
					spIWebService.SetProviderInfo(sProviderInfo);

					IPTServerContext spISC = spIWebService;					
					spISC.Store();
					spISC.UnlockObject();

				}
			}
			else
			{
				/* just log this */
				pUpgradeManager.RecordErrorAndContinue("Warning: upgrading Collaboration, unable to find pre-existing Collaboration Projects Selector Gadget");
			}
		}
		catch(XPException xpe)
		{
			/* just log it! */
			RecordErrorAndContinue(xpe,"Error upgrade Collaboration server info");
		}
		catch(Exception e)
		{
			/* just log it! */
			RecordErrorAndContinue("Unknown error upgrade Collaboration server info");
		}
	}
	/**
	 * determines if Collaboration is installed on this system or not.
	 * @return true is collab is installed, false otherwise
	 */
	private boolean IsCollabInstalled(PTUpgradeManager pUpgradeManager)
	{
		final InternalSession spInternalSession = pUpgradeManager.GetInternalSession();
		
		// The query is bound to data source 112 and should return one row holding a count.
		final IOKDBCursor spCursor = spInternalSession.CreateCursor(AdminPkgSQL.GetQuery("UPGRADE_COUNT_COLLAB_DS"),7200);
		spCursor.SetInt(0,112);
		final IOKDBResultSet result = spCursor.Open(-1);
		
		// An empty result set is an error, which is different from a count of zero.
		if(result.IsEmpty())
		{
			logger.Error("ERROR in CPTUpgradeCollab::IsCollabInstalled, no rows retrieved when counting rows in PTDataSources table");
			throw ThrowException("No rows retrieved from database when counting rows in PTDataSources table",-2147467259);
		}
		else
		{			
			/* there should be only one row */
			final IOKDBRow row = result.GetRow(0);
			// Any nonzero count means Collaboration is installed.
			final int lCount = row.GetInt(0);
			
			if(0 != lCount)
				return true;
		}
		
		return false;
	}
	/**
	 * attempts to find an already imported gadget with the given TargetURL
	 * @param pUpgradeManager a pointer to the Upgrade Manager which contains a connection to the db
	 * @param sTargetURL the URL to look for
	 * @return the lObjectID of the gadget it's found, -1 if it isn't found
	 */
	private int FindIDOfGadgetFromURL(PTUpgradeManager pUpgradeManager,final String sTargetURL)
	{
		// -1 makes FindIDOfGadgetFromURLAndRSID search every remote server.
		return FindIDOfGadgetFromURLAndRSID(pUpgradeManager,sTargetURL,-1);
	}
	/**
	 * attempts to find an already imported gadget with the given TargetURL within the remote server
	 * with ID lRemoteServerID
	 * @param pUpgradeManager a pointer to the Upgrade Manager which contains a connection to the db
	 * @param sTargetURL the URL to look for
	 * @param lRemoteServerID remote server in which to look (if < 0, then look in all RS's)
	 * @return the lObjectID of the gadget it's found, -1 if it isn't found
	 */
	private int FindIDOfGadgetFromURLAndRSID(PTUpgradeManager pUpgradeManager,final String sTargetURL,final int lRemoteServerID)
	{
		final String sSQL;
		
		// Any negative remote server ID selects the query that covers every remote server.
		if(0 <= lRemoteServerID)
			sSQL = AdminPkgSQL.GetQuery("UPGRADE_FIND_GADGET_BY_REMOTESERVER",Global.Arr(lRemoteServerID));
		else
			sSQL = AdminPkgSQL.GetQuery("UPGRADE_FIND_GADGET_ALL_REMOTESERVERS");
			
		final InternalSession spInternalSession = pUpgradeManager.GetInternalSession();
		
		/* run the sql statement and loop through the results, opening each Gadget
		by lObjectID, then getting the Provider Info from the gadget object
		and seeing if the URL matches sTargetURL
		*/
		final IOKDBCursor spCursor = spInternalSession.CreateCursor(sSQL,7200);
		final IOKDBResultSet result = spCursor.Open(-1);
		
		int iRowIndex;
		final int iNumRows = result.GetNumRows();
		for(iRowIndex = 0;iRowIndex < iNumRows;iRowIndex++)
		{
			final IOKDBRow row = result.GetRow(iRowIndex);
			final int lGadgetID = row.GetInt(0);
	
			/* load the object's property bag */
			final IXPPropertyBag spBag = pUpgradeManager.LoadObjectProperties(43,lGadgetID);
			
			final IXPPropertyBag spProviderInfo = spBag.ReadAsIXPPropertyBag("PROVIDERINFO");
			final String sURL = spProviderInfo.ReadAsString("PTC_HTTPGADGET_URL");

			// The whole URL is compared, ignoring case, and the first matching row wins. If two
			// gadgets share a URL, the result depends on row order.
			if(0 == sTargetURL.compareToIgnoreCase(sURL))
			{
				/* match */
				return lGadgetID;
			}
		}
		
		// -1 is the not-found value, and callers test for it with a sign check.
		return -1;
		
	}
	
	/**
	 * some Collab helper classes and supporting data
	 */
	public static class CollabHelpURLInfo
	{
		String pchGadgetURL;
		String pchHelpURL;
		/**
		 * Both fields are set only here and are package-private, so the table entries are not
		 * changed after construction.
		 */
		CollabHelpURLInfo(final String sGadgetURLArg,final String sHelpURLArg)
		{
			pchGadgetURL = sGadgetURLArg;
			pchHelpURL   = sHelpURLArg;
		}
	}

	/**
	 * Keys are whole gadget URLs, matched ignoring case by FixupHelpURL. The "Gadget.jsp" entries
	 * therefore also match "gadget.jsp". The first matching entry wins, so a duplicate key after
	 * it would never be used.
	 */
	public static final CollabHelpURLInfo CollabHelpURLs[] = 
	{
		/* Community gadget and their helpURLs*/
		new CollabHelpURLInfo("project/communityAnnouncements/gadget.jsp",		   "common/portletHelp.jsp?helpFile=communityAnnouncements_gadget&cpoHelpFile=communityAnnouncements_gadget_comm&myPagePortlet=false"),
		new CollabHelpURLInfo("calendar/communityCalendar/gadget.jsp",		   "common/portletHelp.jsp?helpFile=communitycalendar_month&myPagePortlet=false"), 
		new CollabHelpURLInfo("discussion/communityMessages/gadget.jsp",		   "common/portletHelp.jsp?helpFile=communityMessages_gadget_projMessage&cpoHelpFile=communityMessages_gadget_Messages_comm_admin&myPagePortlet=false"),
		new CollabHelpURLInfo("discussion/communityForums/gadget.jsp",	 "common/portletHelp.jsp?helpFile=communityForums_gadget&cpoHelpFile=communityForums_gadget_comm&myPagePortlet=false"),
		new CollabHelpURLInfo("docman/communityDocuments/Gadget.jsp",		   "common/portletHelp.jsp?helpFile=communitydocuments_gadget&cpoHelpFile=communitydocuments_gadget_comm&myPagePortlet=false"),
		new CollabHelpURLInfo("schedules/communitySchedules/gadget.jsp",	   "common/portletHelp.jsp?helpFile=communitySchedules_gadget&cpoHelpFile=communitySchedules_gadget_comm&myPagePortlet=false"),
		new CollabHelpURLInfo("calendar/communityTasks/gadget.jsp",		   "common/portletHelp.jsp?helpFile=communityTasks_gadget&cpoHelpFile=communityTasks_gadget_comm&myPagePortlet=false") ,

		/* MyPage gadgets and their helpURL */
		new CollabHelpURLInfo("project/myAnnouncements/gadget.jsp",		   "common/portletHelp.jsp?helpFile=myAnnouncements_gadget&myPagePortlet=true"), 
		new CollabHelpURLInfo("calendar/myCalendar/gadget.jsp",			   "common/portletHelp.jsp?helpFile=mycalendar_month&myPagePortlet=true"),
		new CollabHelpURLInfo("discussion/myMessages/gadget.jsp",			   "common/portletHelp.jsp?helpFile=myMessages_gadget_projMessage&myPagePortlet=true"),
		new CollabHelpURLInfo("discussion/myForums/gadget.jsp",   "common/portletHelp.jsp?helpFile=myForums_gadget&myPagePortlet=true"), 							 
		new CollabHelpURLInfo("docman/myDocuments/Gadget.jsp",			   "common/portletHelp.jsp?helpFile=myDocuments_gadget&myPagePortlet=true"),
		new CollabHelpURLInfo("project/myProjectSearch/gadget.jsp",			   "common/portletHelp.jsp?helpFile=myProjectSearch_gadget&myPagePortlet=true"),
		new CollabHelpURLInfo("project/myProjects/gadget.jsp",			   "common/portletHelp.jsp?helpFile=myProjects_gadget&myPagePortlet=true"),
		new CollabHelpURLInfo("schedules/mySchedules/gadget.jsp",			   "common/portletHelp.jsp?helpFile=mySchedules_gadget&myPagePortlet=true"),
		new CollabHelpURLInfo("calendar/myTasks/gadget.jsp",			   "common/portletHelp.jsp?helpFile=myTasks_gadget&myPagePortlet=true"),
		
		/* Top level gadgets and their helpURLs */
		new CollabHelpURLInfo("project/communityProjectSearch/gadget.jsp",		   "common/portletHelp.jsp?helpFile=communityProjectSearch_gadget&cpoHelpFile=communityProjectSearch_gadget_comm&myPagePortlet=true"),
		new CollabHelpURLInfo("project/communityProjects/gadget.jsp",		   "common/portletHelp.jsp?helpFile=communityProjects_gadget_user&myPagePortlet=true")
	};
	/**
	 * given gadget's main URL find and return the correct corresponding localized help URL for this gadget.
	 * @param sMainURL the gadget's URL which can be used to find the corresponding help URL
	 * @return the correct corresponding localized help URL if available, null otherwise
	 */
	private String FixupHelpURL(final String sMainURL)
	{
		/* find the URL, return the corresponding help URL */
		final int lNumTestURLs = CollabHelpURLs.length;
		
		for(int lIndex = 0;lIndex < lNumTestURLs;lIndex++)
		{
			final CollabHelpURLInfo pInfo = CollabHelpURLs[lIndex];
			// This is whole-string equality ignoring case, not a suffix test. For example,
			// "docman/communitydocuments/gadget.jsp" matches the
			// "docman/communityDocuments/Gadget.jsp" entry.
			if(0 == sMainURL.compareToIgnoreCase(pInfo.pchGadgetURL))
			{
				/* return the URL */
				return pInfo.pchHelpURL;
			}
		}
		
		// Null tells the caller to leave the existing help URL unchanged.
		return null;
	}


}
