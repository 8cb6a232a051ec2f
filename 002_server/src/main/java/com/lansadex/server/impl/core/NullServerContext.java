/*
 * Acts as a placeholder server context with zero object, owner and last-modifier IDs, a lock state
 * of 0 and a caller-supplied access list. Every other operation is routed to ThrowException with
 * code -2147467263. Serialize still saves and loads the three IDs, so loading a bag is the only
 * way those values change.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTSession;

public class NullServerContext extends PTBasePersist implements IInternalManagedObjectServerContext
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, NullServerContext.class);
	private int m_nObjectID;
	private int m_nOwnerID;
	private int m_nLastModifiedByUserID;
	private IPTAccessList m_ACL;
	
	/**
	 * The access list is the only state a caller provides.
	 */
	public NullServerContext(IPTAccessList ACL)
	{
		m_nObjectID = 0;
		m_nOwnerID = 0;
		m_nLastModifiedByUserID = 0;
		m_ACL = ACL;
	}
	/**
	 * Methods with a return value use throw with ThrowException so the compiler accepts the
	 * missing return; void methods just call it.
	 */
	public IPTSession GetSession(){throw ThrowException("NullServerContext doesn't support GetSession.", -2147467263);}
	public int GetObjectID(){return m_nObjectID;}
	public void SetObjectID(int iObjectID){ThrowException("NullServerContext doesn't support SetObjectID.", -2147467263);}
	public int GetOwnerID(){return m_nOwnerID;}
	public void SetOwnerID(int iOwnerID){ThrowException("NullServerContext doesn't support SetOwnerID.", -2147467263);}
	public IPTAccessList GetACL(){return m_ACL;}
	public int GetAccessLevel(){throw ThrowException("NullServerContext doesn't support GetAccessLevel.", -2147467263);}
	public void UnlockObject(){ThrowException("NullServerContext doesn't support UnlockObject.", -2147467263);}
	public boolean LockObject(){throw ThrowException("NullServerContext doesn't support LockObject.", -2147467263);}
	/**
	 * Unlike LockObject and UnlockObject, this answers with 0 instead of being rejected.
	 */
	public int GetLockState(){return 0;}
	public int GetSettings(int iSetting){throw ThrowException("NullServerContext doesn't support GetSettings.", -2147467263);}
	public int GetServerContextSettings(int iSetting){throw ThrowException("NullServerContext doesn't support GetServerContextSettings.", -2147467263);}
	public void SetSettings(int iSetting, int iValue){ThrowException("NullServerContext doesn't support SetSettings.", -2147467263);}
	public void SetServerContextSettings(int iSetting, int iValue){ThrowException("NullServerContext doesn't support SetServerContextSettings.", -2147467263);}
	public int GetLastModifiedBy(){return m_nLastModifiedByUserID;}
	public void SetLastModifiedBy(int iUser){throw ThrowException("NullServerContext doesn't support SetLastModifiedBy.", -2147467263);}
	public void Store(){throw ThrowException("NullServerContext doesn't support Store.", -2147467263);}
	public void Store(PTBaseObject baseObject){throw ThrowException("NullServerContext doesn't support Store.", -2147467263);}

	// ************************************************************************
	// PersistImpl methods
	// ************************************************************************

	@Override
	public void Serialize(IXPPropertyBag bag, boolean storing)
	{
		// Saving writes the three IDs under the keys OWNERID, OBJECTID and LASTMODIFIEDBY.
		if(storing)
		{
			PXINT_SAVE(bag, "OWNERID", m_nOwnerID);
			PXINT_SAVE(bag, "OBJECTID", m_nObjectID);
			PXINT_SAVE(bag, "LASTMODIFIEDBY", m_nLastModifiedByUserID);
		}
		else
		{
			// Each load passes the current value as the default, so a key absent from the bag
			// leaves that field unchanged.
			m_nOwnerID = PXINT_LOAD(bag, "OWNERID", m_nOwnerID);
			m_nObjectID = PXINT_LOAD(bag, "OBJECTID", m_nObjectID);
			m_nLastModifiedByUserID = PXINT_LOAD(bag, "LASTMODIFIEDBY", m_nLastModifiedByUserID);
		}
	}
}
