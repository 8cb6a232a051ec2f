/*
 * Builds the ordered list of gadgets for one portal or community page and serves each gadget's
 * data and rendered markup by index. Init reads the mandatory gadgets, which it loads only for the
 * first page of a MyPortal container. It then adds the regular gadgets it was given, drops
 * duplicate IDs, and appends an optional header and footer. Last, Init calls BeginProcessing,
 * which loads each entry from the shared gadget cache and asks the entry's provider to start its
 * content. The index getters read GadgetContentObject entries. Some of them load entries lazily
 * through InitGadgetEntry, under the lock from GetSynchronizeLock. Collapsed gadgets that are not
 * mandatory stay in the list but are disabled. GetContent refuses them, while
 * GetCollapsedOrErrorContent still serves them.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCommunityInfo;
import com.lansadex.server.IPTCommunityManager;
import com.lansadex.server.IPTGadget;
import com.lansadex.server.IPTGadgetInfo;
import com.lansadex.server.IPTMyPortalGadgetContent;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTState;
import com.lansadex.server.IPTStates;
import com.lansadex.server.IPTSubPortalInfo;
import com.lansadex.server.IPTUserInterface;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTLocalizable;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.portlet.GadgetCache;
import com.lansadex.server.impl.portlet.GadgetCacheEntry;
import com.lansadex.server.impl.webservice.PTUserInterfaceCache;
import com.lansadex.server.marshalers.PTException;

/**
 * Entries in m_arrGadgetContent are ordered mandatory, regular, header, then footer, and every
 * index passed to the getters refers to that order. The list's length and order do not change
 * after Init returns.
 */
public class PTMyPortalGadgetContent extends PTBase implements IPTMyPortalGadgetContent
{
	/**
	 * Convenience overload that always asks for header and footer by passing true for
	 * bAddHeaderAndFooter.
	 */
	public void  Init(InternalSession ptIS, int nPageID, int nPageContainerClassID, int nPageContainerObjectID, boolean bIsFirstPageInContainer, IPTQueryResult qrRegularGadgets,
			Object objAppDataStateObject, String strUserInterfaceID, int nMode)
	{
		Init(ptIS, nPageID, nPageContainerClassID, nPageContainerObjectID, bIsFirstPageInContainer, qrRegularGadgets, objAppDataStateObject, strUserInterfaceID, nMode, true);
	}

	/**
	 * Must run before any other public method, because every getter reads m_arrGadgetContent and
	 * that field is null until this method assigns it. A null qrRegularGadgets counts as zero
	 * rows. The method ends by calling BeginProcessing, so every cache lookup and provider start
	 * happens before the first getter runs.
	 */
	public void Init(InternalSession ptIS, int nPageID, int nPageContainerClassID, int nPageContainerObjectID, boolean bIsFirstPageInContainer, IPTQueryResult qrRegularGadgets,
			Object objAppDataStateObject, String strUserInterfaceID, int nMode, boolean bAddHeaderAndFooter)
	{
		m_InternalSession =  ptIS;
		XPAssert.AssertArgumentNotNull("PTMyPortalGadgetContent.Init: InternalSession was null", m_InternalSession);

		m_UserSession = ptIS.GetSession();
		XPAssert.AssertArgumentNotNull("PTMyPortalGadgetContent.Init: PTSession was null", m_UserSession);
		
		m_nPageContainerClassID = nPageContainerClassID;
	
		m_nPageContainerObjectID = nPageContainerObjectID;
	
		m_nPageID = nPageID;
	
		m_bIsFirstPageInContainer = bIsFirstPageInContainer;
	
		m_nMode = nMode;

		m_objAppDataStateObject = objAppDataStateObject;

		m_arrGadgetContent = null;


		int nRegularGadgetsCount = 0;
		if (null != qrRegularGadgets)
		{
			nRegularGadgetsCount = qrRegularGadgets.RowCount();
		}

		// Stays null for any other page or container, and PutGadgetsInContentArray treats null as
		// no rows.
		IPTQueryResult qrMandatoryGadgets = null;

		int nMandatoryGadgetsCount = 0;
		// if we are on the first page for a myportal page (class 518), include the information for mandatory gadgets.  Otherwise, include none.
		if (m_nPageContainerClassID == 518 && bIsFirstPageInContainer)
		{
			qrMandatoryGadgets = ptIS.GetSession().GetMyPages().QueryMandatoryGadgets();
			nMandatoryGadgetsCount = qrMandatoryGadgets.RowCount();
		}

		int nHeaderAndFooterCount = 0;
		int nHeaderID = 0;
		int nFooterID = 0;


		// community page (class 512)
		if (m_nPageContainerClassID == 512)
		{

			// get the community object

			// Obtain the appropriate header and footer.  First try the community
			
			IPTCommunityManager ptOM = (IPTCommunityManager) ptIS.GetSession().GetCommunities();
            // A null result leaves both IDs at zero, so no header or footer entry is added for the
            // community.
            IPTCommunityInfo ptCommInfo = ptOM.CachedOpenCommunityInfo(m_nPageContainerObjectID, false);

			if (ptCommInfo == null)
			{
				if (logger.IsInfoEnabled())
				{
					logger.Info("PTMyPortalGadgetContent.Init: unable to open the community info for community {0}.  Will skip getting the header and footer.", m_nPageContainerObjectID);
				}
			}
			else
			{
				if (bAddHeaderAndFooter)
				{
					nHeaderID = ptCommInfo.GetHeaderID();
					nFooterID = ptCommInfo.GetFooterID();

					// A community ID of zero or less is replaced by the subportal's value, each ID
					// on its own. For example, a community header of 0 and a footer of 7 takes the
					// header from the subportal and keeps footer 7.
					if (nHeaderID <= 0 || nFooterID <= 0)
					{
						IPTSubPortalInfo ptSubPortal = (IPTSubPortalInfo) ptIS.GetSession().GetSessionInfo().GetCurrentUserCachedSubPortalInfo();

						if (ptSubPortal != null)
						{
							if (nHeaderID <= 0)
							{
								nHeaderID = ptSubPortal.GetHeaderID();
							}
							if (nFooterID <= 0)
							{
								nFooterID = ptSubPortal.GetFooterID();
							}
						}
						else
						{
							if (logger.IsInfoEnabled())
							{
								logger.Info("PTMyPortalGadgetContent.Init: unable to open the subportal info object.  Will skip getting the header and footer.");
							}
						}
					}
				}

			}
		}
		else  // must be a MyPortal page.  Get the default subportal
		{
			// For every container class other than 512, the header and footer come only from the
			// current user's cached subportal.
			IPTSubPortalInfo ptSubPortal = ptIS.GetSession().GetSessionInfo().GetCurrentUserCachedSubPortalInfo();

			if (ptSubPortal == null)
			{
				if (logger.IsInfoEnabled())
				{
					logger.Info("PTMyPortalGadgetContent.Init: unable to open the subportal info object.  Will skip getting the header and footer.");
				}
			}
			else
			{
				if (bAddHeaderAndFooter)
				{
					nHeaderID = ptSubPortal.GetHeaderID();
					nFooterID = ptSubPortal.GetFooterID();
				}
			}

		}

		// Only positive IDs count. A zero or negative ID from either source means that entry is
		// never added.
		if (nFooterID > 0)
		{
			nHeaderAndFooterCount++;
		}
		if (nHeaderID > 0)
		{
			nHeaderAndFooterCount++;
		}



		// With nothing to show, the list is created empty and the collapsed-gadget map is not
		// built.
		if (nMandatoryGadgetsCount <= 0 && nRegularGadgetsCount <= 0 && nHeaderAndFooterCount <= 0)
		{
			m_arrGadgetContent = new XPArrayList();
		}
		else
		{
			// The capacity is the sum of the three counts. For example, 2 mandatory and 5 regular
			// gadgets plus both header and footer gives 9. Duplicates skipped later make the final
			// size smaller.
			m_arrGadgetContent = new XPArrayList(nRegularGadgetsCount + nMandatoryGadgetsCount + nHeaderAndFooterCount);

			// The "Collapsed" gadget set for this user is needed while filling the array.
			CreateCollapsedGadgetsMap();

			// Mandatory entries get a date 15000 ms before now, and regular entries below get
			// Global.INVALID_DATE. Each entry stores the value as dtGoodEnoughForMe.
			XPDateTime xpdtGoodEnoughForMe = new XPDateTime(XPSystem.GetCurrentTimeMilliSec() - 15000L);

			// Add Mandatory Gadgets first, then the regular ones
			int nStartAt = PutGadgetsInContentArray(qrMandatoryGadgets, 0, xpdtGoodEnoughForMe, true);

			// Mandatory gadgets go first, so a gadget found in both results keeps its mandatory
			// entry, because PutGadgetsInContentArray skips IDs it has already recorded. The
			// returned nStartAt equals the number of entries in the list so far.
			nStartAt = PutGadgetsInContentArray(qrRegularGadgets, nStartAt, Global.INVALID_DATE, false);


			// The header is added before the footer, so when both exist the footer is the last
			// entry.
			if (nHeaderAndFooterCount > 0)
			{
	
				int nHeaderAndFooterCurrentCount = 0;
	
				if (nHeaderID > 0)
				{
					// alignment 3 is the header
					nStartAt = AddHeaderOrFooter(nHeaderID, 3, nStartAt);
	
					nHeaderAndFooterCurrentCount++;
				}
	
				if (nFooterID > 0)
				{
					// alignment 4 is the footer
					nStartAt = AddHeaderOrFooter(nFooterID, 4, nStartAt);
				}
			}
		}

		// Save off the user session state
		m_States = (IPTStates) m_UserSession.GetStates();

		// Get the UI
		if (strUserInterfaceID != null && ! strUserInterfaceID.equals(""))
		{
			// A null or empty ID leaves m_UserInterface null. GetSupportsUserInterface then
			// answers true for every gadget, and the provider calls receive null.
			m_UserInterface = PTUserInterfaceCache.PT_USERINTERFACE_CACHE.GetObject(m_UserSession, strUserInterfaceID);
		}
		else
		{
			m_UserInterface = null;
		}

		// Runs last because it needs the list, m_States and m_UserInterface that are set above.
		BeginProcessing();
	}

	///////////////////////////////////////////////////
	//
	// Public interface methods.
	//

	public int GetCount()
	{
		// Any failure in this and the index getters below is logged and rethrown as an XPException
		// built from the described function name and arguments. That includes calling before Init,
		// while m_arrGadgetContent is still null.
		try
		{
			int nGadgetCount = 0;
			nGadgetCount = m_arrGadgetContent.GetSize();
			return nGadgetCount;
		}
		catch (Exception exc)
		{
			String strError = Global.DescribeFuncForError(exc, new Object[] {"PTMyPortalGadgetContent.GetCount"});
			logger.Warn(exc,strError);
			throw XPException.GetInstance(strError, exc);
		}
	}

	/**
	 * Returns the first index whose gadget ID matches, or -1. Mandatory and regular IDs are unique
	 * in the list, but header and footer entries are not checked against them, so the earliest
	 * match wins.
	 */
	public int Find (int nGadgetID)
	{
		try
		{
			int i = 0;

			int nCount = m_arrGadgetContent.GetSize();

			for (i=0; i < nCount; i++)
			{
				GadgetContentObject entry = (GadgetContentObject) m_arrGadgetContent.GetElement(i);
				if (nGadgetID == entry.nGadgetID)
				{
					return i;
				}
			}
			return -1;
		}
		catch (Exception exc)
		{
			String strError = Global.DescribeFuncForError(exc,
							new Object[] {"PTMyPortalGadgetContent.Find", "nGadgetID", new Integer(nGadgetID)});
			logger.Warn(exc,strError);
			throw XPException.GetInstance(strError, exc);
		}
	}

	/**
	 * Each index getter first calls CheckValidIndex, so an index out of range ends as a logged
	 * XPException rather than an array error.
	 */
	public int GetGadgetID (int nIndex)
	{
		try
		{
			CheckValidIndex(nIndex, m_arrGadgetContent.GetSize());

			GadgetContentObject entry = (GadgetContentObject) m_arrGadgetContent.GetElement(nIndex);
			return entry.nGadgetID;
		}
		catch (Exception exc)
		{
			String strError = Global.DescribeFuncForError(exc,
						new Object[] {"PTMyPortalGadgetContent.GetGadgetID", "nIndex", new Integer(nIndex)});
			logger.Warn(exc,strError);
			throw XPException.GetInstance(strError, exc);
		}
	}

	/**
	 * Returns the localized name set while filling the list. If an earlier GetContent call found a
	 * title override in the markup, it returns that title instead.
	 */
	public String GetGadgetName (int nIndex)
	{
		try
		{
			CheckValidIndex(nIndex, m_arrGadgetContent.GetSize());

			GadgetContentObject entry = (GadgetContentObject) m_arrGadgetContent.GetElement(nIndex);
			return entry.strGadgetName;
		}
		catch (Exception exc)
		{
			String strError = Global.DescribeFuncForError(exc,
				new Object[] {"PTMyPortalGadgetContent.GetGadgetName", "nIndex", new Integer(nIndex)});
			logger.Warn(exc,strError);
			throw XPException.GetInstance(strError, exc);
		}
	}

	/**
	 * Header and footer entries report 3 and 4. Query entries report the value read from the
	 * result, without the column-1 change that BeginProcessing applies only to the gadget info.
	 */
	public int GetGadgetAlignment (int nIndex)
	{
		try
		{
			CheckValidIndex(nIndex, m_arrGadgetContent.GetSize());

			GadgetContentObject entry = (GadgetContentObject) m_arrGadgetContent.GetElement(nIndex);
			return entry.nGadgetAlignment;
		}
		catch (Exception exc)
		{
			String strError = Global.DescribeFuncForError(exc,
				new Object[] {"PTMyPortalGadgetContent.GetGadgetAlignment", "nIndex", new Integer(nIndex)});
			logger.Warn(exc,strError);
			throw XPException.GetInstance(strError, exc);
		}
	}

	/**
	 * Loads the entry on demand. If loading fails with a PTException, a warning is logged and null
	 * is returned instead of throwing. Disabled entries also give null, because InitGadgetEntry
	 * returns before it assigns ptGadget for them.
	 */
	public IPTGadget GetGadget (int nIndex)
	{
		try
		{
			CheckValidIndex(nIndex, m_arrGadgetContent.GetSize());

			// lazy init
			try
			{
				InitGadgetEntry(nIndex);
			}
			catch (PTException e)
			{
				if (logger.IsWarnEnabled())
				{
					logger.Warn("PTMyPortalGadgetContent.GetGadget:  Unable to init the gadget entry for " + nIndex + ".");
				}
				return null;
			}

			GadgetContentObject entry = (GadgetContentObject) m_arrGadgetContent.GetElement(nIndex);
			return entry.ptGadget;
		}
		catch (Exception exc)
		{
			String strError = Global.DescribeFuncForError(exc,
						new Object[] {"PTMyPortalGadgetContent.GetGadget", "nIndex", new Integer(nIndex)});
			logger.Warn(exc,strError);
			throw XPException.GetInstance(strError, exc);
		}
	}


	/**
	 * False for collapsed gadgets that are not mandatory. Also false once loaded if the cache
	 * entry reports the gadget disabled.
	 */
	public boolean GetEnabled(int nIndex)
	{
		try
		{
			CheckValidIndex(nIndex, m_arrGadgetContent.GetSize());

			GadgetContentObject entry = (GadgetContentObject) m_arrGadgetContent.GetElement(nIndex);
			return entry.bEnabled;
		}
		catch (Exception exc)
		{
			String strError = Global.DescribeFuncForError(exc,
						new Object[] {"PTMyPortalGadgetContent.GetEnabled", "nIndex", new Integer(nIndex)});
			logger.Warn(exc,strError);
			throw XPException.GetInstance(strError, exc);
		}
	}


	/**
	 * 0 for header and footer entries, and whenever the query result has no column property.
	 */
	public int GetGadgetColumn(int nIndex)
	{
		try
		{
			CheckValidIndex(nIndex, m_arrGadgetContent.GetSize());

			GadgetContentObject entry = (GadgetContentObject) m_arrGadgetContent.GetElement(nIndex);
			return entry.nGadgetColumn;
		}
		catch (Exception exc)
		{
			String strError = Global.DescribeFuncForError(exc,
				new Object[] {"PTMyPortalGadgetContent.GetGadgetColumn", "nIndex", new Integer(nIndex)});
			logger.Warn(exc,strError);
			throw XPException.GetInstance(strError, exc);
		}
	}

	/**
	* This is called at render time
	*/
	public Object[][] GetContent(int nIndex)
	{
		// Refuses disabled entries and entries whose hrError is negative. A positive hrError does
		// not block rendering. The thrown error is caught below and rethrown as an XPException.
		try
		{
			CheckValidIndex(nIndex, m_arrGadgetContent.GetSize());

			GadgetContentObject entry = (GadgetContentObject) m_arrGadgetContent.GetElement(nIndex);

			if (!(entry.bEnabled))
			{
				ThrowException("Portlet is disabled ", -2147203534);
			}
		
			if (entry.hrError < 0)
			{
				ThrowException("Error getting Portlet content: " + entry.strError, entry.hrError);
			}
	
			// The result is read as a two-row array: row 0 holds markup types and row 1 holds the
			// matching values, column by column.
			Object[][] arrMarkup = entry.ptAsyncGadgetProvider.GetHTMLText(m_nMode, m_UserSession, entry.ptGadgetInfo,
																m_States, null, m_objAppDataStateObject, m_UserInterface);

			if (arrMarkup == null)
			{
    			// Clear every personalization bit except 0x80.
	    		entry.nSupportsPersonalization &= 0x80;
    			return null;
			}

			// Check to see if the last row (ie, column) in 2D array holds an overridden title of the portlet (markup type 5)
			int nTitleRow = (arrMarkup[0]).length - 1;
			Object objMarkupType =  arrMarkup[0][nTitleRow];
			int nMarkupType = XPConvert.ToInteger(objMarkupType);
			if (nMarkupType == 5)
			{
				Object objMarkupValue = arrMarkup[1][nTitleRow];
				String strTitle = XPConvert.ToString(objMarkupValue);
				entry.strGadgetName = strTitle;
			}   

			return arrMarkup;
		}
		catch (Exception exc)
		{
			String strError = Global.DescribeFuncForError(exc,
						new Object[] {"PTMyPortalGadgetContent.GetContent", "nIndex", new Integer(nIndex)});
			logger.Warn(exc,strError);
			throw XPException.GetInstance(strError, exc);
		}
	}

	/**
	 * 0 when the query value was null or a String. Header and footer entries also report 0.
	 */
	public int GetTopicPos(int nIndex)
	{
		try
		{
			CheckValidIndex(nIndex, m_arrGadgetContent.GetSize());
	
			GadgetContentObject entry = (GadgetContentObject) m_arrGadgetContent.GetElement(nIndex);
			return entry.nTopicPos;
		}
		catch (Exception exc)
		{
			String strError = Global.DescribeFuncForError(exc,
				new Object[] {"PTMyPortalGadgetContent.GetTopicPos", "nIndex", new Integer(nIndex)});
			logger.Warn(exc,strError);
			throw XPException.GetInstance(strError, exc);
		}
	}



	/**
	 * Null until InitGadgetEntry has cached an enabled entry. Filling the list sets it to null,
	 * and only caching copies it from the cache entry.
	 */
	public String GetGadgetUUID(int nIndex)
	{
		try
		{
			CheckValidIndex(nIndex, m_arrGadgetContent.GetSize());
	
			GadgetContentObject entry = (GadgetContentObject) m_arrGadgetContent.GetElement(nIndex);
            return entry.strUUID;   
		}
		catch (Exception exc)
		{
			String strError = Global.DescribeFuncForError(exc,
						new Object[] {"PTMyPortalGadgetContent.GetGadgetUUID", "nIndex", new Integer(nIndex)});
			logger.Warn(exc,strError);
			throw XPException.GetInstance(strError, exc);
		}
	}

	/**
	 * ptGadget is set only for entries that were enabled when loaded.
	 */
	public boolean GetSuppressTitleBar(int nIndex)
	{
		try
		{
			CheckValidIndex(nIndex, m_arrGadgetContent.GetSize());
	
			GadgetContentObject entry = (GadgetContentObject) m_arrGadgetContent.GetElement(nIndex);

			// Collapsed entries reach this branch quietly, while an enabled entry without a gadget
			// object logs a warning.
			if (entry.ptGadget == null)
			{
				// The gadget object may be missing, e.g. when the user has no access to it.
				// Don't throw, since that would make the page fail; just return false.

				if (entry.bEnabled)
				{
					if (logger.IsWarnEnabled())
					{
						logger.Warn("Error in PTMyPortalGadgetContent.GetSuppressTitleBar.  Gadget object is null, " +
								"possibly because the user does not have access to the gadget.");
					}
				}

				return false;
			}
			
			return entry.ptGadget.GetSuppressTitleBar();
		}
		catch (Exception exc)
		{
			String strError = Global.DescribeFuncForError(exc,
				new Object[] {"PTMyPortalGadgetContent.GetSuppressTitleBar", "nIndex", new Integer(nIndex)});
			logger.Warn(exc,strError);
			throw XPException.GetInstance(strError, exc);
		}
	}

    /**
     * Example: a personalization value of 0x88 gives true here. After an error masks the value to
     * 0x80, this gives false while GetHasRefreshButton still gives true.
     */
    public boolean GetHasHelpURL(int nIndex)
    {
        try
        {
            CheckValidIndex(nIndex, m_arrGadgetContent.GetSize());

            GadgetContentObject entry = (GadgetContentObject) m_arrGadgetContent.GetElement(nIndex);
            int nSupportsPersonalization = entry.nSupportsPersonalization;

            // bit 8 marks the help button
            return (0 != (nSupportsPersonalization & 8));

        }
        catch (Exception exc)
        {
            String strError = Global.DescribeFuncForError(exc,
                new Object[] {"PTMyPortalGadgetContent.GetHasHelpURL", "nIndex", new Integer(nIndex)});
            logger.Warn(exc,strError);
            throw XPException.GetInstance(strError, exc);
        }
    }

    /**
     * 0x80 is the one bit kept by every error path that masks nSupportsPersonalization, so the
     * refresh button survives content failures.
     */
    public boolean GetHasRefreshButton(int nIndex)
    {
        try
        {
            CheckValidIndex(nIndex, m_arrGadgetContent.GetSize());

            GadgetContentObject entry = (GadgetContentObject) m_arrGadgetContent.GetElement(nIndex);
            int nSupportsPersonalization = entry.nSupportsPersonalization;

            // bit 0x80 marks the refresh button
            return (0 != (nSupportsPersonalization & 0x80));
	
    	}
        catch (Exception exc)
        {
            String strError = Global.DescribeFuncForError(exc,
                            new Object[] {"PTMyPortalGadgetContent.GetHasRefreshButton", "nIndex", new Integer(nIndex)});
            logger.Warn(exc,strError);
            throw XPException.GetInstance(strError, exc);
        }
    }

    /**
     * Copied from the cache entry by InitGadgetEntry, so entries that were never cached do not
     * have it filled in.
     */
    public String GetDisabledMessage(int nIndex)
    {
        try
        {
            CheckValidIndex(nIndex, m_arrGadgetContent.GetSize());
	
            GadgetContentObject entry = (GadgetContentObject) m_arrGadgetContent.GetElement(nIndex);
            return entry.strDisabledMessage;
    	 }
        catch (Exception exc)
        {
            String strError = Global.DescribeFuncForError(exc,
                    new Object[] {"PTMyPortalGadgetContent.GetDisabledMessage", "nIndex", new Integer(nIndex)});
        logger.Warn(exc,strError);
        throw XPException.GetInstance(strError, exc);
        }
    }

    /**
     * Without a user interface, every valid index answers true and nothing is loaded. Otherwise
     * the entry is loaded and its web service is asked about the interface's unique ID, and a load
     * failure answers false.
     */
    public boolean GetSupportsUserInterface(int nIndex)
    {
        try
        {
            CheckValidIndex(nIndex, m_arrGadgetContent.GetSize());

            if (null == m_UserInterface)
            {
                return true;
            }
            else
            {
                // lazy init
        		try
        		{
        			InitGadgetEntry(nIndex);
        		}
        		catch (PTException e)
        		{
        			if (logger.IsWarnEnabled())
        			{
        				logger.Warn("PTMyPortalGadgetContent.GetSupportsUserInterface:  Unable to init the gadget entry for " + nIndex + ".");
        			}
        			return false;
        		}
        		   
        		GadgetContentObject entry = (GadgetContentObject) m_arrGadgetContent.GetElement(nIndex);
        		return entry.ptWebService.GetSupportsUserInterface(m_UserInterface.GetUniqueID());     
            }
            
        }
        catch (Exception exc)
        {
            String strError = Global.DescribeFuncForError(exc,
                                new Object[] {"PTMyPortalGadgetContent.GetSupportsUserInterface", "nIndex", new Integer(nIndex)});
            logger.Warn(exc,strError);
            throw XPException.GetInstance(strError, exc);
        }
    }

    /**
     * Holds bit flags copied from the cache entry for enabled entries, and 0 before loading. Any
     * failure to load, to begin processing, or to get markup masks it down to the 0x80 bit.
     */
    public int GetSupportsPersonalization(int nIndex)
    {
        try
        {
            CheckValidIndex(nIndex, m_arrGadgetContent.GetSize());
	
            GadgetContentObject entry = (GadgetContentObject) m_arrGadgetContent.GetElement(nIndex);
            return entry.nSupportsPersonalization;
        }
        catch (Exception exc)
        {
            String strError = Global.DescribeFuncForError(exc,
                new Object[] {"PTMyPortalGadgetContent.GetSupportsPersonalization", "nIndex", new Integer(nIndex)});
            logger.Warn(exc,strError);
            throw XPException.GetInstance(strError, exc);
        }
    }

	/**
	 * Accepts 0 through nCount - 1. For a list of 3, both -1 and 3 fail through ThrowException
	 * with the code shown.
	 */
	private void CheckValidIndex(int nIndex, int nCount)
	{
		if (nIndex < 0 || nIndex >= nCount)
		{
			ThrowException("PTMyPortalGadgetInfo: Invalid index", -2147024809);
		}
	}

	/**
	 * Unlike the other getters, this has no catch block, so index and provider errors reach the
	 * caller unwrapped. Returns null while the entry has no provider or no gadget info. Mandatory
	 * IDs were removed from the collapsed map while filling, so they are reported as not
	 * collapsed.
	 */
	public Object[][] GetCollapsedOrErrorContent(int nIndex)
	{
		CheckValidIndex(nIndex, m_arrGadgetContent.GetSize());

		GadgetContentObject entry = (GadgetContentObject) m_arrGadgetContent.GetElement(nIndex);

		if (null == entry.ptAsyncGadgetProvider || null == entry.ptGadgetInfo)
		{
			return null;
		}

		boolean bCollapsed = m_tableCollapsedGadgetIDs.ContainsKey(new Integer(entry.nGadgetID));

		return entry.ptAsyncGadgetProvider.GetCollapsedOrErrorContent(m_objAppDataStateObject, entry.ptGadgetInfo, bCollapsed);
	}

	//////////////////////////////////////////////////////////////////////
	//
	// Non-interface but still-public methods
	//

	// This forces the object to create and cache all its gadgets
	public void BeginProcessing()
	{
		// Init already calls this method. A later call loads only the entries not yet cached. For
		// every entry that loads, it still builds a new gadget info and, if the entry is enabled,
		// calls the provider's BeginProcessing again.
		int nCount = m_arrGadgetContent.GetSize();

		for (int nIndex=0; nIndex < nCount; nIndex++)
		{
			GadgetContentObject entry = (GadgetContentObject)  m_arrGadgetContent.GetElement(nIndex);

			try
			{
				InitGadgetEntry(nIndex);
			}
			catch (PTException e)
			{
				String strError;
				// An empty message is replaced by a fixed text, so the entry always carries a
				// readable error.
				if (e.GetMessage().equals(""))
				{
					strError = "Data failed to load.  Please contact the system administrator.";
				}
				else
				{
					strError = e.GetMessage();
				}
				entry.strError = strError;
				entry.hrError = e.GetErrorCode();

				// Clear every personalization bit except 0x80.
				entry.nSupportsPersonalization &= 0x80;
				continue;
			}

			try
			{
				// A gadget with alignment 1 in column 1 is handed on with alignment 2.
				int iPortletAlignment = entry.nGadgetAlignment;
				// Example: alignment 1 in column 1 becomes 2. Alignment 1 in any other column, and
				// every other alignment, passes unchanged. Only the gadget info sees this change.
				if (iPortletAlignment == 1 && entry.nGadgetColumn == 1)
				{
					iPortletAlignment = 2;
				}
				// Also built for disabled entries, because InitGadgetEntry still sets their
				// provider and cache site. That lets GetCollapsedOrErrorContent render them.
				PTMyPortalGadgetInfo gadgetInfo = new PTMyPortalGadgetInfo(entry.ptGadgetCacheSite, m_InternalSession, m_nPageID, m_nPageContainerClassID, m_nPageContainerObjectID, iPortletAlignment);
                IPTGadgetInfo ptGadgetInfo = (IPTGadgetInfo) gadgetInfo ;
                entry.ptGadgetInfo = ptGadgetInfo ;

				if (entry.bEnabled)
				{
					// Any nonzero result counts as a failure and is stored in hrError. GetContent
					// refuses the entry only when that code is negative.
					entry.hrError = entry.ptAsyncGadgetProvider.BeginProcessing(m_nMode, m_UserSession,
						 ptGadgetInfo, m_States, null, m_objAppDataStateObject, m_UserInterface);

					if (entry.hrError != 0)
					{
						entry.strError = "Gadget Provider was unable to begin processing for this gadget. Please contact your system administrator.";

						// Clear every personalization bit except 0x80.
						entry.nSupportsPersonalization &= 0x80;
					}
				}
			}
			catch (PTException pte)
			{
				entry.strError = "Error beginning processing of this portlet: " + pte.GetMessage();
				entry.hrError = pte.GetErrorCode();
				// Clear every personalization bit except 0x80.
				entry.nSupportsPersonalization &= 0x80;
			}
			catch (Exception e)
			{
				entry.strError = "Error beginning processing of this gadget. Please contact System Administrator.";
				// Exceptions other than PTException get this fixed code and are logged. A
				// PTException keeps its own code.
				entry.hrError = -2147203533;
				// Clear every personalization bit except 0x80.
				entry.nSupportsPersonalization &= 0x80;

				logger.Warn(e, entry.strError);
			}

		}	
	}

	////////////////////////////////////////////////////////////////////////////////////
	//
	// Private and non-interface public helper methods
	//

	// this gets called when needed from any public function
	// it calls CheckValidIndex() so that function does not need to be called separately.
	private void InitGadgetEntry(int nIndex)
	{
		// Lookup and field updates run under the shared lock. The finally block always ends the
		// performance timing, including on both early returns.
		synchronized (GetSynchronizeLock())
		{ 

    		long lPerfBeginTime = logger.PerformanceBegin();
    
    	    try
    	    {
    	    	CheckValidIndex(nIndex, m_arrGadgetContent.GetSize());
	
    	    	GadgetContentObject entry = (GadgetContentObject) m_arrGadgetContent.GetElement(nIndex);
	
    	    	// Check if we initialized this already
    	         if (entry.bCached)
    	            return;
	
    		 	// Only enabled entries get bCached set, so a disabled entry repeats the cache
    		 	// lookup on every call.
    		 	int nGadgetID = entry.nGadgetID;
   			 	XPDateTime dtLastModified = entry.dtLastModified;
		
       	 		try
       	 		{
       	 			// The lookup uses the gadget ID and the entry's last-modified date from the
       	 			// query. Header and footer entries pass Global.INVALID_DATE instead.
       	 			GadgetCacheEntry gcentry = (GadgetCacheEntry) GadgetCache.CACHE_INSTANCE.FindOrCreateObjectLastMod(nGadgetID, m_InternalSession, dtLastModified);
	
       	 			// A null cache entry becomes an error, which BeginProcessing records on the
       	 			// entry and GetGadget turns into a null result.
       	 			if (gcentry == null)
       	 			{
       	 				ThrowException("Could not find portlet cache entry.  User may not have access to this portlet: " + nGadgetID, 
       	 								-2147205120);
       	 			}
					
       	 			entry.ptAsyncGadgetProvider = gcentry.GetGadgetProvider(m_InternalSession);
    			    entry.ptGadgetCacheSite = gcentry;
    				entry.ptWebService = (IPTWebService) gcentry.GetWebService();
    			    // if this gadget is not enabled, this is the most we have to do.
    				if (!entry.bEnabled)
    				{
    			  		return;
    				}
					
    				// From here the entry counts as loaded: its errors are reset and ptGadgetInfo
    				// is cleared. BeginProcessing therefore builds the gadget info after this
    				// call, not before.
    				entry.ptGadget = (IPTGadget) gcentry.GetGadget();
    				entry.ptGadgetInfo = null;
    				entry.bCached = true;
    				entry.strError = "";
    				entry.hrError = 0;

    				// Update this information from the cache entry
    				entry.bEnabled = gcentry.GetEnabled();
    				entry.strDisabledMessage = gcentry.GetDisabledMessage();
    				entry.strUUID = gcentry.GetGadgetUUID();    				

    				// Flags are copied only when the cache entry reports the gadget enabled.
    				// Otherwise they keep the 0 set while the list was filled.
    				if (entry.bEnabled)
    				{
    					entry.nSupportsPersonalization = gcentry.GetSupportsPersonalization();
    				}
       	 		}
       	 		catch (XPException e)
       	 		{
					
       	 			// Cache failures are rethrown through ThrowException, keeping the original
       	 			// exception and its message under one error code.
       	 			ThrowException(e, e.getMessage(), -2147467259);
       	 		}
    	    }
    	    finally
    	    {
    	    	logger.PerformanceEnd("InitGadgetEntryPerf", lPerfBeginTime);
    	    }
		}
	}

	/**
	 * Reads the Object[] stored under PT_APPDATASTATEOBJECT_COLLAPSEDGADGETS in the app-data state
	 * object, which is cast to IPTState. Each element becomes a key, and later lookups use Integer
	 * gadget IDs. A null state object or a missing array leaves the map empty. Must run before
	 * PutGadgetsInContentArray, which reads this map and removes keys from it.
	 */
	private void CreateCollapsedGadgetsMap()
	{
		if (m_objAppDataStateObject != null)
		{
			IPTState ptState = (IPTState) m_objAppDataStateObject;

			Object[] arrCollapsedGadgets = (Object[]) ptState.GetAsObject(PT_APPDATASTATEOBJECT_COLLAPSEDGADGETS);
			if (arrCollapsedGadgets != null)
			{
				for (int i=0; i < arrCollapsedGadgets.length; i++)
				{
					// Add a key set to the map.
					m_tableCollapsedGadgetIDs.PutElement(arrCollapsedGadgets[i], "");
				}
			}
		}
	}

	/**
	 * Returns nStartAt plus the rows actually added. Example: starting at 2 with 5 rows, one of
	 * them an ID already seen, gives 6. m_tableAlreadySeenGadgetIDs spans both calls, so a
	 * repeated ID keeps only its first entry.
	 */
	private int PutGadgetsInContentArray(IPTQueryResult ptQR, int nStartAt, XPDateTime xpdtGoodEnoughForMe, boolean bIsMandatoryPortlets)
	{
		if (null == ptQR)
		{
			return nStartAt;
		}
		int nCount = ptQR.RowCount();
		int dummyVal = 0;
		int nSkippedGadgets = 0;

		for (int i=0; i < nCount; i++)
		{
			GadgetContentObject entry = new GadgetContentObject();

			// If this gadget id has already been seen, move on
			entry.nGadgetID = ptQR.ItemAsInt(i, 1);

			if (m_tableAlreadySeenGadgetIDs.ContainsKey(new Integer(entry.nGadgetID)))
			{
				nSkippedGadgets++;
				continue;
			}
			else
			{
				// Not found in previous results. Store the gadget id that we have seen.
				m_tableAlreadySeenGadgetIDs.PutElement(new Integer(entry.nGadgetID), new Integer(dummyVal));
			}

			entry.nGadgetAlignment = ptQR.ItemAsInt(i, 524288);
			
			// The column defaults to 0 when the query result has no column property.
			
			if (ptQR.ContainsPropID(16777216))
				entry.nGadgetColumn = ptQR.ItemAsInt(i, 16777216);
			else
				entry.nGadgetColumn = 0;
			
			// Careful: initialize this here to true, but this is overwritten later
			// to false if the gadget is found in m_tableCollapsedGadgetIDs.
			entry.bEnabled = true;

			// Starts at 0, so help and refresh stay off until InitGadgetEntry copies the cache
			// entry's flags.
			entry.nSupportsPersonalization = 0;
			
            entry.strUUID = null;

			// The query's name is passed to the localization lookup, and the name that lookup
			// returns is what the entry stores.
			String strGadgetName = ptQR.ItemAsString(i, 16);
			// 43 is the gadget class
			String strLocalizedName = PTLocalizable.GetLocalizedNameFromCacheStatic(43, entry.nGadgetID, true, m_InternalSession, strGadgetName);
			entry.strGadgetName = strLocalizedName;
			entry.dtLastModified = ptQR.ItemAsXPDateTime(i, 128);
			entry.dtGoodEnoughForMe = xpdtGoodEnoughForMe;
			entry.nGadgetType = ptQR.ItemAsInt(i, 4194304);
			// Topic Pos from the query result can be NULL.  Therefore, set our entry to 0 in that case.
			Object objTemp = ptQR.ItemAsObject(i, 67108864);
			// Example: a null or String value gives 0, while a numeric value of 3 gives 3.
			if (null != objTemp && !(objTemp instanceof String))
			{
				entry.nTopicPos = ptQR.ItemAsInt(i, 67108864);
			}
			else
			{
				entry.nTopicPos = 0;
			}
			// If this portlet has been collapsed, mark the entry disabled so that it won't be processed.
			if (m_tableCollapsedGadgetIDs.ContainsKey(new Integer(entry.nGadgetID)))
			{
				// Mandatory gadgets ignore the user's collapse. Their ID leaves the map for good,
				// so GetCollapsedOrErrorContent also treats them as not collapsed.
				if (bIsMandatoryPortlets)
				{
					// Remove the key from the map and processing this gadget as per usual.
					m_tableCollapsedGadgetIDs.RemoveElement(new Integer(entry.nGadgetID));
					if (logger.IsInfoEnabled())
					{
						logger.Debug("PTMyPortalGadgetContent.PutGadgetsInContentArray: found that gadget {0} has been collapsed by the user, but it was mandatory.  Therefore, this gadget will be processed.", entry.nGadgetID);
					}
				}
				else
				{
					// Don't process this gadget
					if (logger.IsInfoEnabled())
					{
						logger.Debug("PTMyPortalGadgetContent.PutGadgetsInContentArray: found that gadget {0} has been collapsed by the user.  Therefore, this gadget will not be processed.", entry.nGadgetID);
					}
					entry.bEnabled = false;
				}

			}

			// If we are here, then this gadget has not been processed yet. Add it to the array.
			m_arrGadgetContent.Add(entry);
		}

		return nStartAt + nCount - nSkippedGadgets;
	}

	/**
	 * Builds an enabled entry for a header or footer and rejects any other alignment. Init passes
	 * the current list size, so the entry is appended; an element already at nStartAt would be
	 * overwritten instead. Returns nStartAt + 1.
	 */
	private int AddHeaderOrFooter(int nGadgetID, int nGadgetAlignment, int nStartAt)
	{
		// 3 is the header alignment, 4 the footer alignment
		if (nGadgetAlignment != 3 && nGadgetAlignment != 4)
		{
			ThrowException("Serious error -- the gadget must be of type header or footer.", -2147467259);
		}

		GadgetContentObject entry = new GadgetContentObject();
		entry.nGadgetID = nGadgetID;

		entry.nGadgetAlignment = nGadgetAlignment;

		// It is never in a specific column
		entry.nGadgetColumn = 0;


		if (nGadgetID < 0)
		{
			entry.bEnabled = false;
		}
		if (nGadgetAlignment == 3)
		{
			entry.strGadgetName = "Header";
		}
		else
		{
			entry.strGadgetName = "Footer";
		}


		// These entries have no last-modified date, so the cache lookup in InitGadgetEntry
		// receives Global.INVALID_DATE.
		XPDateTime xpdtZero = Global.INVALID_DATE;
		entry.dtLastModified = xpdtZero;
		XPDateTime xpdtGoodEnoughForMe = new XPDateTime(XPSystem.GetCurrentTimeMilliSec() - 15000L);
		entry.dtGoodEnoughForMe = xpdtGoodEnoughForMe;

		entry.nGadgetType = 0;
		entry.nTopicPos = 0;  // Never any topics associated here
		entry.bEnabled = true;

		if (m_arrGadgetContent.GetSize()  > nStartAt)
		{
			m_arrGadgetContent.SetElement(nStartAt, entry);
		}
		else
		{
			m_arrGadgetContent.Add(entry);
		}
		
		return nStartAt + 1;
	}

	/**
	 * Default used until Init stores the caller's mode. Passed to the provider's BeginProcessing
	 * and GetHTMLText.
	 */
	private int m_nMode = 1;
	/**
	 * Null until Init runs, then holds the entries in the order mandatory, regular, header,
	 * footer.
	 */
	private XPArrayList/*<GadgetContentObject>*/ m_arrGadgetContent;
	private InternalSession m_InternalSession;
    private IPTSession m_UserSession;
    /**
     * The user session's states, captured in Init and passed to every provider call.
     */
    private IPTStates m_States;
    private IPTUserInterface m_UserInterface;
    /**
     * Gadget IDs the user collapsed, minus the mandatory ones removed while the list was filled.
     */
    private XPHashtable/*<Integer(nGadgetID),String("")*/ m_tableCollapsedGadgetIDs;
    /**
     * Every gadget ID already placed by PutGadgetsInContentArray, used to drop duplicates. The
     * values are not read.
     */
    private XPHashtable/*<Integer(nGadgetID),Integer(dummyValue)>*/ m_tableAlreadySeenGadgetIDs;

    /**
     * Key under which the app-data state object holds the array of collapsed gadget IDs.
     */
    public static final String PT_APPDATASTATEOBJECT_COLLAPSEDGADGETS = "CollapsedGadgets";
    /**
     * Passed to every provider call. When it is not null, it is cast to IPTState to read the
     * collapsed gadgets.
     */
    private Object m_objAppDataStateObject;
    private int m_nPageContainerClassID;
    private int m_nPageContainerObjectID;

    private boolean m_bIsFirstPageInContainer;
    private int m_nPageID;

    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTMyPortalGadgetContent.class);

    /**
     * Creates both ID tables, which CreateCollapsedGadgetsMap and PutGadgetsInContentArray use
     * without null checks.
     */
    public PTMyPortalGadgetContent()
    {
        m_tableCollapsedGadgetIDs = new XPHashtable();
        m_tableAlreadySeenGadgetIDs = new XPHashtable();
    }
}
