/*
 * Holds a read-only copy of one document type, along with its ACL, primary name, primary
 * description and localized flag. Initialize opens the live document type through the session and
 * saves it into a property bag. It loads that bag into a new PTDocumentType under a
 * NullServerContext carrying the original ACL, initializes the copy's property map through
 * PTDocumentTypeManager, copies the last modified date and marks the copy read only. The getters
 * then answer from these stored fields. Name and description pass class ID 37, the ID in the
 * document type schema, to PTLocalizable.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTDocumentType;
import com.lansadex.server.IPTLocalizable;
import com.lansadex.server.IPTObject;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.NullServerContext;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTLocalizable;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTDocumentTypeCacheEntry extends LansadexObjectCacheEntry {

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory,
			PTDocumentTypeCacheEntry.class);

	/**
	 * -1 means not yet initialized; Initialize throws unless it is still -1, so each entry loads
	 * only once.
	 */
	private int m_iObjectID = -1;
	private String m_sPrimaryName;
	private String m_sPrimaryDesc;
	private boolean m_bIsLocalized;
	private IPTAccessList m_ACL;
	private IPTDocumentType m_dt;

	public IPTDocumentType GetObject() {
		return m_dt;
	}

	/**
	 * Needs Initialize to have run, since m_dt is null until then.
	 */
	public String GetAccessorCLSID() {
		return m_dt.GetAccessorCLSID();
	}

	public boolean Initialize(int iObjectID, InternalSession internalsession) {
		if (-1 != m_iObjectID) {
			throw (ThrowException("Error initializing cache entry: entry already initialized",
					-2147418113));
		}

		IPTDocumentType dt = (IPTDocumentType) internalsession.GetSession().GetDocumentTypes().Open(iObjectID, false);

		m_ACL = ((IPTServerContext) dt).GetACL();
		IPTLocalizable loc = dt;
		m_sPrimaryName = loc.GetName();
		m_sPrimaryDesc = loc.GetDescription();
		m_bIsLocalized = loc.GetIsLocalized();

		// save the property bag into memory and create a new object
		m_iObjectID = iObjectID;

		// The save-and-load round trip fills a new instance, so the cached object is separate from
		// the one just opened.
		IXPPropertyBag pbag = PortalObjectsFactory.CreatePropertyBag();
		IPTPersist persist = (IPTPersist) dt;
		persist.Save(pbag);

		// make the new document type and load it with the persisted property
		// bag data
		m_dt = new PTDocumentType(new NullServerContext(((IPTServerContext) dt).GetACL()),
				internalsession);
		persist = (IPTPersist) m_dt;
		persist.Load(pbag);

		((PTDocumentTypeManager) internalsession.GetSession().GetDocumentTypes()).IntializeDocumentTypeSubObjects(
				m_iObjectID, m_dt, internalsession.GetSession());

		// make sure the cached object carries the last modified date of the
		// original document type
		((IPTObject) m_dt).SetLastModified(dt.GetLastModified());

		((PTBaseObject) m_dt).SetReadOnly(true);

		// Always true; failures surface as exceptions instead.
		return true;
	}

	@Override
	public int GetObjectID() {
		return m_iObjectID;
	}

	@Override
	public String GetName(InternalSession internalsession) {
		return (PTLocalizable.GetLocalizedNameFromCacheStatic(37, m_iObjectID,
				m_bIsLocalized, internalsession, m_sPrimaryName));
	}

	@Override
	public String GetDescription(InternalSession internalsession) {
		return (PTLocalizable.GetLocalizedDescriptionFromCacheStatic(37,
				m_iObjectID, m_bIsLocalized, internalsession, m_sPrimaryDesc));
	}

	@Override
	public IPTAccessList GetACL() {
		return m_ACL;
	}

	@Override
	public String GetPrimaryName() {
		return m_sPrimaryName;
	}
}
