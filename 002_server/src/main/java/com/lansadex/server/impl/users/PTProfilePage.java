/*
 * Holds a profile page's position, privacy flag and ordered list of child section IDs, and moves
 * that state three ways: through the getter/setter pairs, through Serialize to and from a property
 * bag, and through Export/Import for migration. Every setter flags the object dirty after changing
 * its field. Export and Import both run under the object's synchronize lock and handle the
 * base-class data first, then a PTPROFILEPAGE complex element. Import must read that element in
 * the same order Export writes it, and sections travel as object references rather than raw IDs.
 */
package com.lansadex.server.impl.users;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTProfilePage;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;

public class PTProfilePage extends PTBaseObject implements IPTProfilePage {

	private static final OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.User, PTProfilePage.class);

	/**
	 * Section IDs in page order. The array starts empty, so GetChildSections returns an empty
	 * array and Export writes no references until SetChildSections, a Serialize load or Import
	 * fills it. Export converts each element with XPConvert.ToInteger.
	 */
	private Object[] m_Sections = new Object[0];
	private boolean m_IsPrivate;
	/**
	 * Stored and migrated as an int under the key POSITION; no range is enforced here.
	 */
	private int m_Position;

	public PTProfilePage(IInternalManagedObjectServerContext sc,
			InternalSession internalSession) {
		super(sc, internalSession);
	}

	public Object[] GetChildSections() {
		Object[] arSections;
		try {
			// Builds a fresh array holding the same elements, so a caller can reorder or resize
			// the result without changing m_Sections. After SetChildSections(null), reading length
			// fails here and the NullPointerException is rethrown as XPException.
			arSections = new Object[m_Sections.length];
			for (int i = 0; i < arSections.length; i++) {
				arSections[i] = m_Sections[i];
			}

			return arSections;

		} catch (Exception e) {
			// Every accessor handles failure the same way: describe the call and its arguments,
			// log a warning, then rethrow as XPException with the original exception attached.
			String s = Global.DescribeFuncForError(e, new Object[] { "PTProfilePage.GetChildSections" });
			logger.Warn(e, s);
			throw XPException.GetInstance(s, e);
		}

	}

	public void SetChildSections(Object[] childSections) {
		try {
			// The given array becomes the stored one as is, without a copy or any check of its
			// elements.
			m_Sections = childSections;
			SetDirty(true);
		} catch (Exception e) {
			String s = Global.DescribeFuncForError(e, new Object[] { "PTProfilePage.SetChildSections", "childSections", childSections });
			logger.Warn(e, s);
			throw XPException.GetInstance(s, e);
		}
	}

	public boolean GetIsPrivate() {
		try {
				return m_IsPrivate;
		} catch (Exception e) {
			String s = Global.DescribeFuncForError(e, new Object[] { "PTProfilePage.GetIsPrivate" });
			logger.Warn(e, s);
			throw XPException.GetInstance(s, e);
		}
	}

	public void SetIsPrivate(boolean isPrivate) {
		try {
			m_IsPrivate = isPrivate;
			SetDirty(true);
		} catch (Exception e) {
			String s = Global.DescribeFuncForError(e, new Object[] { "PTProfilePage.SetIsPrivate", "isPrivate", new Boolean(isPrivate) });
			logger.Warn(e, s);
			throw XPException.GetInstance(s, e);
		}
	}

	public int GetPosition() {
		try { 
			return m_Position;
		} catch (Exception e) {
			String s = Global.DescribeFuncForError(e, new Object[] { "PTProfilePage.GetPosition" });
			logger.Warn(e, s);
			throw XPException.GetInstance(s, e);
		}
	}

	public void SetPosition(int position) {
		try { 
			m_Position = position;
			SetDirty(true);
		} catch (Exception e) {
			String s = Global.DescribeFuncForError(e, new Object[] { "PTProfilePage.SetPosition", "position", new Integer(position) });
			logger.Warn(e, s);
			throw XPException.GetInstance(s, e);
		}
	}

	@Override
	public int GetClassID() {
		// Matches the class ID 59 that PTProfilePageManager's schema registers with OMCLASS_BEGIN.
		return 59;
	}

	// Implementation

	@Override
	public IPTMigrationElement Export(IXPPropertyBag spMigrationConfigBag) {
		IPTMigrationElement spME = null;
		// Held for the whole export, so position, privacy and sections are read together with no
		// setter running in between.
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
			spME.BeginComplexElement("PTPROFILEPAGE", bStoring);

			MigrationHelpers.PXINT_SAVE(spME, "POSITION", (int) m_Position);

			MigrationHelpers.PXINT_SAVE(spME, "ISPRIVATE", XPConvert
					.ToInteger(m_IsPrivate));

			// sections
			int nItems = m_Sections.length;
			XPArrayList arMigrationReference = new XPArrayList();

			for (int i = 0; i < nItems; i++) {
				int nSectionID = XPConvert.ToInteger(m_Sections[i]);
				MigrationReference mRef = new MigrationReference();
				mRef.SetDependencyType(33);
				// Class ID 60 is the value PTProfileSection.GetClassID returns, so each reference
				// names a section. For example, sections {5, 9} become two references with object
				// IDs 5 and 9, in that order.
				mRef.SetClassID(60);
				mRef.SetObjectID(nSectionID);

				arMigrationReference.Add(mRef);
			}

			// The references array is written only when there is at least one section. Import
			// treats a missing array like an empty one and leaves its current sections unchanged.
			if (arMigrationReference.GetSize() > 0) {
				MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME,
						"PT_PROFILEPAGE_SECTIONS", arMigrationReference);
			}

			// Write the close tag of COMPLEX element to the migration element
			spME.EndComplexElement("PTPROFILEPAGE");
		}

		return spME;
	}

	@Override
	public void Import(IPTMigrationElement spME,
			IXPPropertyBag spMigrationConfigBag) {

		// Reads in the same order Export writes: base data first, then the PTPROFILEPAGE element,
		// then the section references. Changing one order without the other would misalign the
		// read.
		synchronized (GetSynchronizeLock()) {
			// imports have the added overload of Import flag
			boolean bStoring = false;

			// Let the base class import its things
			ImportBasic(spME, spMigrationConfigBag);

			// import specialized things
			// Get in to the tag, reads open tag of COMPLEX element from the
			// migration element
			spME.BeginComplexElement("PTPROFILEPAGE", bStoring);

			MigrationReference[] arSections = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME,
					"PT_PROFILEPAGE_SECTIONS");
			if (null != arSections && arSections.length > 0) {
				// get all the managers
				IPTSession ptSession = GetServerContext().GetSession();
				ptSession.GetProfileSections();

				// Replaces the whole list with one Integer per reference, in exported order,
				// taking each ID from the reference's object ID.
				m_Sections = new Object[arSections.length];

				// extract the IDs from migration references and put them in
				// property for later
				for (int i = 0; i < arSections.length; i++) {
					m_Sections[i] = new Integer(arSections[i].GetObjectID());
				}
			}

			// Write the close tag of COMPLEX element to the migration element
			spME.EndComplexElement("PTPROFILEPAGE");
		}
	}

	@Override
	public void Serialize(IXPPropertyBag bag, boolean storing) {
		try {
			// Base fields go through the superclass first, on both store and load.
			super.Serialize(bag, storing);
			if (storing) {
				PXINT_SAVE(bag, "POSITION", m_Position);
				PXINT_SAVE(bag, "ISPRIVATE", XPConvert.ToInteger(m_IsPrivate));
				PXARRAY1D_SAVE(bag, "PT_PROFILEPAGE_SECTIONS", m_Sections);
			} else {
				// The third argument is the current value for POSITION and for the sections, but 0
				// for ISPRIVATE. XPConvert.ToBoolean then turns that int into the flag.
				m_Position = PXINT_LOAD(bag, "POSITION", m_Position);
				int isPrivate = PXINT_LOAD(bag, "ISPRIVATE", 0);
				m_IsPrivate = XPConvert.ToBoolean(isPrivate);
				m_Sections = PXARRAY1D_LOAD(bag, "PT_PROFILEPAGE_SECTIONS", m_Sections);
			}
		} catch (Exception e) {
			String s = Global.DescribeFuncForError(
					e,
					new Object[] { "PTProfilePage.Serialize", "bag", bag,
							"storing", new Boolean(storing) });
			logger.Warn(e, s);
			throw XPException.GetInstance(s, e);
		}

	}

}
