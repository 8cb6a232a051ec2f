package com.lansadex.server.impl.community;

import com.lansadex.server.impl.core.InternalSession;

// ----------------------------------------------------------------------------
//
// CLASS:        GlobalPageInfo
//
// DESCRIPTION:  Subclass of PTPageInfo which allows the page
//               to override its container.
//
// ----------------------------------------------------------------------------

public class GlobalPageInfo extends PTPageInfo {

	public GlobalPageInfo(InternalSession spi) {
		// Always built as page 51; the container is not known here and stays 0/0 until
		// SetContainer runs.
		super(51, false, spi,null);
	}

	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.community.PTPageInfo#GetContainerClassID()
	 */
	public int GetContainerClassID() {
		return m_nContainerClassID;
	}

	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.community.PTPageInfo#GetContainerObjectID()
	 */
	public int GetContainerObjectID() {
		return m_nContainerObjectID;
	}

	/**
	 * Overwrites both values on every call; PTBasePageContainer.GetPage calls this each time it
	 * returns page 51, so the values reflect the last container that returned it.
	 */
	public void SetContainer(int classID, int objID) {
		m_nContainerClassID = classID;
		m_nContainerObjectID = objID;
	}

	private int m_nContainerClassID = 0;
	private int m_nContainerObjectID = 0;

}
