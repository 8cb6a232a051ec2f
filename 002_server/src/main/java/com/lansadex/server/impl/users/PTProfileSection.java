package com.lansadex.server.impl.users;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArray;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTProfileSection;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.properties.PTPropertyCacheEntry;

/**
 * Profile section object with class ID 60. It holds an ordered list of property IDs and returns
 * them as a query result.
 */
public class PTProfileSection extends PTBaseObject implements IPTProfileSection {

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.User, PTProfileSection.class);

	/**
	 * Starts empty, so GetChildProperties, Export and GetProperties give empty results before a
	 * load or SetChildProperties.
	 */
	private Object[] m_Properties = new Object[0];

	public PTProfileSection(PTServerContext sc,
			InternalSession internalSession) {
		super(sc, internalSession);
	}

	@Override
	public int GetClassID() {
		return 60;
	}

	@Override
	public void Serialize(IXPPropertyBag bag, boolean storing) {
		try {
			super.Serialize(bag, storing);

			if (storing) {
				PXARRAY1D_SAVE(bag, "PT_PROFILESECTION_PROPERTIES", m_Properties);
			} else {
				m_Properties = PXARRAY1D_LOAD(bag, "PT_PROFILESECTION_PROPERTIES", m_Properties);
			}
		} catch (Exception e) {
			String s = Global.DescribeFuncForError(e, new Object[] { "PTProfileSection.Serialize", "bag", bag, "storing", new Boolean(storing) });
			logger.Warn(e, s);
			throw XPException.GetInstance(s, e);
		}
	}

	public Object[] GetChildProperties() {
		try {
			// Hands back a copy, so the stored array stays unchanged when the caller edits it.
			Object[] arProps = new Object[m_Properties.length];
			XPArray.Copy(m_Properties, 0, arProps, 0, m_Properties.length);

			return arProps;

		} catch (Exception e) {
			String s = Global.DescribeFuncForError(e, new Object[] { "PTProfileSection.GetChildProperties" });
			logger.Warn(e, s);
			throw XPException.GetInstance(s, e);
		}
	}

	public void SetChildProperties(Object[] Value) {
		try {
			// Every element must be an Integer. A null or any other type rejects the whole array
			// and nothing is stored; an empty array is accepted.
			for (int i = 0; i < Value.length; i++) {
				if (!(Value[i] instanceof Integer))
					throw ThrowException(
							"CPTProfileSection::put_ChildProperties, expected a 1d array of Integers.",
							0x80070057);

			}

			// Kept as given, not copied, so later changes by the caller show through.
			m_Properties = Value;
			SetDirty(true);
		} catch (Exception e) {
			String s = Global.DescribeFuncForError(e, new Object[] { "PTProfileSection.SetChildProperties", "Value", Value });
			logger.Warn(e, s);
			throw XPException.GetInstance(s, e);
		}
	}

	// Implementation

	@Override
	public IPTMigrationElement Export(IXPPropertyBag spMigrationConfigBag) {
		IPTMigrationElement spME = null;
		synchronized (GetSynchronizeLock()) {
			// Create a new migration element
			spME = MigrationHelpers
					.PTCreateEmptyMigrationElement(GetInternalSession());

			// imports have the added overload of Import flag
			boolean bStoring = true;

			// Let the base class export its things
			ExportBasic(spME, spMigrationConfigBag);

			// export specialized things
			// Get in to the tag, writes open tag of COMPLEX element to the
			// migration element
			spME.BeginComplexElement("PTPROFILESECTION", bStoring);

			// properties
			int nItems = m_Properties.length;
			XPArrayList arMigrationReference = new XPArrayList();

			for (int i = 0; i < nItems; i++) {
				int nPropID = XPConvert.ToInteger(m_Properties[i]);
				MigrationReference mRef = new MigrationReference();
				mRef.SetDependencyType(33);
				// Class 36 is the same ID GetProperties uses to look up property cache entries.
				mRef.SetClassID(36);
				mRef.SetObjectID(nPropID);

				arMigrationReference.Add(mRef);
			}

			// Unlike the page export, the reference array is written even when it is empty.
			MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME,
					"PT_PROFILESECTION_PROPERTIES", arMigrationReference);

			// Write the close tag of COMPLEX element to the migration element
			spME.EndComplexElement("PTPROFILESECTION");
		}

		return spME;
	}

	@Override
	public void Import(IPTMigrationElement spME,
			IXPPropertyBag spMigrationConfigBag) {

		synchronized (GetSynchronizeLock()) {
			// imports have the added overload of Import flag
			boolean bStoring = false;

			// Let the base class import its things
			ImportBasic(spME, spMigrationConfigBag);

			// import specialized things
			// Get in to the tag, reads open tag of COMPLEX element from the
			// migration element
			spME.BeginComplexElement("PTPROFILESECTION", bStoring);

			MigrationReference[] arProps = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME,
					"PT_PROFILESECTION_PROPERTIES");
			// A missing or empty array keeps the current m_Properties, which may still be empty.
			if (null != arProps && arProps.length > 0) {
				// get all the managers
				IPTSession ptSession = GetServerContext().GetSession();
				ptSession.GetProperties();

				m_Properties = new Object[arProps.length];

				// extract the IDs from migration references and put them in
				// property for later
				for (int i = 0; i < arProps.length; i++) {
					m_Properties[i] = new Integer(arProps[i].GetObjectID());

				}
			}

			// Write the close tag of COMPLEX element to the migration element
			spME.EndComplexElement("PTPROFILESECTION");
		}
	}

	public IPTQueryResult GetProperties() {
		InternalSession internalSession = GetInternalSession();

		// An entry's index here is the first index of portalResults filled below. Row 0 holds the
		// property ID and row 10 the pick table, so reordering this array without the rows
		// misaligns the columns.
		int[] arPropIDs = { 1, 4194304, 16, 1048576, 262144, 65536,
				2097152, 524288, 8388608, 16777216, 33554432 };

		XPArrayList arCacheEntries = new XPArrayList();
		// property IDs kept in step with the accessible cache entries
		XPArrayList arEntryPropIDs = new XPArrayList();

		for (int iRow = 0; iRow < m_Properties.length; iRow++) {
			int propertyID = XPConvert.ToInteger(m_Properties[iRow]);
			PTPropertyCacheEntry cacheEntry = (PTPropertyCacheEntry) Global
					.GetCache(36)
					.FindOrCreateObjectCheckSecurity(propertyID, internalSession);
			// A null entry drops the property from the result, so the result can have fewer rows
			// than m_Properties.
			if (null != cacheEntry) {
				arCacheEntries.Add(cacheEntry);
				arEntryPropIDs.Add(m_Properties[iRow]);
			}
		}

		// Indexed as [column][row]. For example, 4 stored properties with one null cache entry
		// give an 11 by 3 array.
		Object[][] portalResults = new Object[arPropIDs.length][arCacheEntries
				.GetSize()];

		for (int iRow = 0; iRow < arCacheEntries.GetSize(); iRow++) {
			PTPropertyCacheEntry cacheEntry = (PTPropertyCacheEntry) arCacheEntries
					.GetElement(iRow);
			// The ID comes from the parallel list, not the cache entry, so it is the value exactly
			// as stored.
			portalResults[0][iRow] = arEntryPropIDs.GetElement(iRow);
			portalResults[1][iRow] = new Integer(cacheEntry.GetVisible());
			portalResults[2][iRow] = cacheEntry.GetName(internalSession);
			portalResults[3][iRow] = new Integer(cacheEntry.GetRefClass());
			portalResults[4][iRow] = new Integer(cacheEntry.GetIsHref());
			portalResults[5][iRow] = new Integer(cacheEntry.GetType());
			portalResults[6][iRow] = new Integer(cacheEntry.GetMultiValued());
			portalResults[7][iRow] = new Integer(cacheEntry.GetReadOnlyValue());
			portalResults[8][iRow] = new Integer(cacheEntry.GetMandatory());
			portalResults[9][iRow] = new Integer(cacheEntry.GetPickType());
			portalResults[10][iRow] = cacheEntry.GetPickTable();
		}

		PTQueryResult queryResult = new PTQueryResult(arPropIDs, 1,
				portalResults, true);
		return queryResult;
	}

}
