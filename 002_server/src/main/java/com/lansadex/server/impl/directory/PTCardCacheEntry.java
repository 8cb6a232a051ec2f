/*
 * Holds a snapshot of one card: its name, description, file name and access list, plus a second
 * access list built lazily from a browse query. An entry is filled through one of two Initialize
 * methods, from the session's catalog or from values passed in, and the getters return the stored
 * fields. CheckFolderAndCardACL grants access only when the current user passes both lists.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTCard;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTAccessList;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTCardCacheEntry extends LansadexObjectCacheEntry
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory
			,PTCardCacheEntry.class);  	

	private IPTAccessList m_ACL;
	private IPTAccessList m_MergedFolderACL;
	private String m_sName;
	private String m_sDesc;
	private String m_sFileName;
	/**
	 * The session-based Initialize refuses to run once this differs from -1.
	 */
	private int m_iObjectID = -1;

	public PTCardCacheEntry()
	{
		m_MergedFolderACL = null;
	}

	public boolean Initialize(int iObjectID, InternalSession piISession)
	{
		if(-1 != m_iObjectID)
		throw this.ThrowException("Error initializing cache entry: entry already initialized", -2147418113);

		IPTCard card = piISession.GetSession().GetCatalog().OpenCard(iObjectID, false);
		m_ACL = ((PTCatalog)piISession.GetSession().GetCatalog()).GetACL(18, iObjectID);
		m_sName = card.GetName();
		// For example, "report.pdf" is kept, while "12345" has no dot and becomes the card name.
		m_sFileName = card.GetDocumentLocation().ReadAsString("PTC_DOC_ID");
		// without an extension, fall back to the card name
		if(XPStringUtility.IndexOf(m_sFileName, ".") < 0)
			m_sFileName = m_sName;
		m_sDesc = card.GetDescription();
		m_iObjectID = iObjectID;	
		
		return true;
	}

	/**
	 * Fills the entry from values the caller already has, with no database read; the file name
	 * stays unset and the merged list is still built on first check.
	 */
	public boolean Initialize(int iObjectID, IPTAccessList ACL, String strPrimaryName, String strPrimaryDesc)
	{
		m_ACL = ACL;
		m_sName = strPrimaryName;
		m_sDesc = strPrimaryDesc;
		m_iObjectID = iObjectID;
		
		return true;
	}

	public boolean CheckFolderAndCardACL(InternalSession piISession)
	{
		// Only one thread runs the query when callers race; later calls find the list already set.
		synchronized(GetSynchronizeLock())
	{
		if(null == m_MergedFolderACL)
		{
			IPTAccessList MergedACL = new PTAccessList();
			IOKDBCursor Cursor = piISession.CreateCursor(DirPkgSQL.GetQuery("CARD_BROWSE_ACL"));
			Cursor.SetInt(0, m_iObjectID);
			IOKDBResultSet RowSet = Cursor.Open(-1);
			for(int iCurrRow = 0, iNumRows = RowSet.GetNumRows(); iCurrRow < iNumRows; iCurrRow++)
			{
				IOKDBRow Row = RowSet.GetRow(iCurrRow);
				// For example, -42 adds member 42 with type 1, while 42 adds member 42 with type
				// 2.
				int iXtreamID = Row.GetInt(0);
				// negative IDs denote users, positive ones groups
				if(iXtreamID < 0)
					MergedACL.Add(1, 0 - iXtreamID, 1, "", -1, false);
				else
					MergedACL.Add(2, iXtreamID, 1, "", -1, false);
			}

			// Assigned only after all rows are added, so other threads never see a partly built
			// list.
			m_MergedFolderACL = MergedACL;
		}
	}
		Object arrUserGroupIDs[] = GetUsersAndGroupsForACLCheck(piISession.GetSession());
		int iUserID = GetCurrentUserForACLCheck(piISession.GetSession());
		// The card's own list is checked only if the merged list passes, because &&
		// short-circuits.
		return (InternalCheckACL(m_MergedFolderACL, arrUserGroupIDs, iUserID) && InternalCheckACL(m_ACL, arrUserGroupIDs, iUserID));
	}


	public int GetObjectID()
	{
		return m_iObjectID;
	}

	// returns the cached values regardless of the session
	public String GetName(InternalSession piISession)
	{
		return m_sName;
	}

	public String GetDescription(InternalSession piISession)
	{
		return m_sDesc;
	}

	public IPTAccessList GetACL()
	{
		return m_ACL;
	}

	public String GetPrimaryName()
	{
		return m_sName;
	}

	public String GetFileName()
	{
		return m_sFileName;
	}

	
}
