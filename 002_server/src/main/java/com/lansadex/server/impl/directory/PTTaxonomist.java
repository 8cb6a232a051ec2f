/*
 * Sorts cards into folder trees by profiling each card with a search indexer and testing it
 * against the filters cached for each folder. The configuration is a list of destination folder
 * IDs (the roots each card is walked from), a list of source folder IDs and a settings bitmask,
 * which Serialize, Export and Import persist. Initialize must run before any sorting, because it
 * stores the session and fills both folder caches. A folder run collects the folder's cards, and
 * TaxonomizeCards indexes and commits them in the profiler, then walks every destination tree per
 * card through TaxonomizeCardHelper, PassCard and PassFilter. Each card's resulting folder list
 * goes into a shared map that TaxonomizeFolderHelper then reads to decide which cards leave the
 * folder being processed.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateFormat;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openkernel.exceptions.OpenSearchException;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTCard;
import com.lansadex.server.IPTCardPropertyValue;
import com.lansadex.server.IPTCardPropertyValues;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTFolder;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTTaxonomist;
import com.lansadex.server.IPTUser;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.IInternalPTSession;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.marshalers.PTException;

/**
 * Keeps one configuration plus run state; the results map and the unclassified subfolder persist
 * across every folder run made by the same instance.
 */
public class PTTaxonomist extends PTBaseObject implements IPTTaxonomist {

	/**
	 * Null until Initialize. The sorting methods open the catalog and the user through it.
	 */
	private IPTSession m_spSession = null;

	/**
	 * TaxonomizeCard refuses to run until Initialize has stored the session and built the
	 * incremental folder cache.
	 */
	private boolean m_bInitialized = false;

	private static final OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.Directory, PTTaxonomist.class);

	/**
	 * The master profiler is assigned in the constructor. Indexing and matching go through
	 * GetProfilerForThread, and the engine's filter-ID-to-query-ID map links cached folder filters
	 * to profiler queries.
	 */
	PTTaxonomistProfilingEngine m_ProfilingEngine = new PTTaxonomistProfilingEngine();

	/**
	 * Bits tested in this class: 0x80000 keeps destination IDs from being cleaned on save and
	 * export, 0x20 lets root folders skip their filters, 0x1000 switches the approval state to 2,
	 * 0x10 routes unmatched cards to the unclassified subfolder, 1 enables removing cards from the
	 * processed folder, and 8 extends that removal to unmatched cards.
	 */
	public int m_lSettings = 0;

	/**
	 * Used when a stored bag or migration element has no settings value; it is 0, not the 37 set
	 * by the constructor.
	 */
	private int m_lDefaultSettings = 0;

	/**
	 * Roots that every card is walked from in TaxonomizeCard. Elements are read back through
	 * XPConvert.ToInteger, so the objects stored by SetDestinationFolders only need to convert to
	 * int.
	 */
	public XPArrayList m_listDestinationFolderIDs = new XPArrayList();

	/**
	 * Stored, cleaned and persisted here, but the sorting methods of this class do not read it.
	 */
	public XPArrayList m_listSourceFolderIDs = null;

	/**
	 * Created in Initialize; it supplies folder objects and subfolder query results to the folder
	 * and branch helpers.
	 */
	PTTaxIncrementalFolderCache m_FolderCache;

	/**
	 * Holds a FolderInfo per folder ID. Initialize fills it, and InvalidateFilterCache clears it
	 * whenever the destination list is touched.
	 */
	PTTaxBulkFolderCache m_FolderFilterCache = new PTTaxBulkFolderCache();

	/**
	 * Maps a card ID to the list of folder IDs it was added to. An empty list means the card
	 * matched nothing and was not sent to the unclassified subfolder; a missing key means the card
	 * was never sorted or failed.
	 */
	private XPHashtable m_mapTaxonomizedCardsWithResults = null;

	/**
	 * 0 means not created yet. GetUnclassifiedSubFolderID creates the folder lazily and keeps its
	 * ID here.
	 */
	private int m_lUnclassifiedSubFolderID = 0;

	private IPTFolder m_spUnclassifiedSubFolder = null;

	private String m_strUnclassifiedSubFolderName = "";

	/**
	 * Cached view of one folder: its subfolder IDs, its filter IDs, a classification bitmask and a
	 * default subfolder ID.
	 */
	public static class FolderInfo {
		public FolderInfo() {
			SubFolders = new XPArrayList();
			listChildFilters = new XPArrayList();
		}

		/**
		 * Replaces both lists with the other instance's elements, so later changes to either list
		 * do not affect the other, then copies the two scalar fields.
		 */
		void CopyFolderInfo(FolderInfo sff) {
			SubFolders.Clear();
			for (int i = 0; i < sff.SubFolders.GetSize(); i++) {
				SubFolders.Add(sff.SubFolders.GetElement(i));
			}

			listChildFilters.Clear();
			for (int i = 0; i < sff.listChildFilters.GetSize(); i++) {
				listChildFilters.Add(sff.listChildFilters.GetElement(i));
			}

			Classification = sff.Classification;
			DefaultSubFolderID = sff.DefaultSubFolderID;
		}

		int GetNumFilters() {
			return listChildFilters.GetSize();
		}

		/**
		 * Bit 0x1000 yields 1, checked first, and 0x2000 yields 2, so a mask with both set gives
		 * 1. PassCard treats 1 as "all filters must match" and 2 as "any filter must match"; a
		 * mask with neither bit set throws.
		 */
		public int GetClassificationFiltersOperator() {
			int lOp = 0;
			if (0 != (Classification & 0x1000)) {
				lOp = 1;
			} else if (0 != (Classification & 0x2000)) {
				lOp = 2;
			} else {
				// TODO pass proper Folder ID.
				PTBase.ThrowExceptionStatic(
						"CPTTaxonomist invalid folder boolean applied to filters",
						-2147467259);
			}
			return lOp;
		}

		/**
		 * True when any bit of lSettings is present. PassCard rejects on 2 before it accepts on 1,
		 * and TaxonomizeCardHelper keeps a card in the folder itself on 4.
		 */
		public boolean HasClassification(int lSettings) {
			return 0 != (Classification & lSettings);
		}

		/**
		 * Returns the live list, so callers iterate the cached data directly.
		 */
		public XPArrayList GetFilterCache() {
			return listChildFilters;
		}

		public XPArrayList GetSubFolderCache() {
			return SubFolders;
		}

		public int GetDefaultSubFolder() {
			return DefaultSubFolderID;
		}

		public int GetSubFolderCount() {
			return SubFolders.GetSize();
		}

		public XPArrayList SubFolders = null;

		public XPArrayList listChildFilters = null;

		public int Classification = 0;

		public int DefaultSubFolderID = 0;
	};

	/**
	 * Creates the master profiler from the session's search factory before handing this object to
	 * the profiling engine. OpenSearchException and XPException are logged and rethrown unchanged,
	 * and any other exception becomes a ThrowException with a generic code.
	 */
	public PTTaxonomist(IInternalManagedObjectServerContext sc,
			InternalSession internalSession) {
		super(sc, internalSession);
		SetName("New Taxonomist");
		SetDescription("");
		m_spSession = null;
		m_bInitialized = false;
		m_lUnclassifiedSubFolderID = 0;

		logger
				.Info("CPTTaxonomist::CPTTaxonomist About to create the profiler instance");
		try {
			m_ProfilingEngine.m_spMasterProfiler = internalSession
					.GetSession().GetSearchFactory().createIndexer();
		} catch (OpenSearchException ose) {
			logger.Error(
					"CPTTaxonomist::CPTTaxonomist Failed to create the profiler instance  {0}",
					ose.GetMessage());
			throw ose;
		} catch (XPException xpe) {
			logger.Error(
					"CPTTaxonomist::CPTTaxonomist Failed to create the profiler instance  {0}",
					xpe.GetMessage());
			throw xpe;
		} catch (Exception e) {
			ThrowException(
					"CPTTaxonomist::CPTTaxonomist Failed to create the profiler instance ",
					-2147467259);
		}

		logger
				.Info("CPTTaxonomist::CPTTaxonomist Initializing Filter Engine");
		m_ProfilingEngine.Initialize(this);
		logger
				.Info("CPTTaxonomist::CPTTaxonomist Succeeded initializing Filter Engine");

		// 37 is 1 + 4 + 32, so by default bit 1 (removal after sorting) and bit 0x20 (roots skip
		// filters) are on. Bit 4 is not tested on this mask anywhere in this class.
		m_lSettings = 37;
		int lDefaultDestinationFolder = 1;
		m_listSourceFolderIDs = new XPArrayList();
		// A new taxonomist starts with folder 1 as its only destination root.
		m_listDestinationFolderIDs.Add(new Integer(lDefaultDestinationFolder));
		m_listSourceFolderIDs = new XPArrayList();
		// The results map starts empty; nothing in this class clears it, so once a card is
		// recorded it is skipped when later folders hold it too.
		m_mapTaxonomizedCardsWithResults = new XPHashtable();

	};

	// metadata
	@Override
	public int GetClassID() {
		return 42;
	};

	// attributes
	public Object[] GetDestinationFolders() {
		// Returns null rather than an empty array when there are no folders. Serialize passes that
		// null to the bag, and Export skips writing the key. Every element is rebuilt as an
		// Integer through XPConvert.
		try {
			int lNumFolders = m_listDestinationFolderIDs.GetSize();
			if (lNumFolders <= 0) {
				return null;
			} else {
				Object[] saFolders = new Object[lNumFolders];
				for (int i = 0; i < lNumFolders; i++) {
					int nFolderID = XPConvert
							.ToInteger((Object) (m_listDestinationFolderIDs
									.GetElement(i)));
					saFolders[i] = new Integer(nFolderID);
				}
				return saFolders;
			}
		} catch (Exception __exc) {
			// Every public accessor wraps failures the same way: it describes the call and its
			// arguments, logs a warning and rethrows as an XPException carrying the cause.
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] { "PTTaxonomist.GetDestinationFolders" });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public void SetDestinationFolders(Object[] saFolders) {
		// Replaces the whole list, and null clears it. Elements are stored as passed, with no
		// duplicate check, unlike AddDestinationFolder. SetDirty marks the object for saving.
		try {
			// reset the filter cache
			InvalidateFilterCache();

			if (null == saFolders) {
				m_listDestinationFolderIDs.Clear();
				SetDirty(true);
			} else {
				m_listDestinationFolderIDs.Clear();
				int lNumFolders = saFolders.length;
				for (int i = 0; i < lNumFolders; i++) {
					Object oFolderID = saFolders[i];
					m_listDestinationFolderIDs.Add(oFolderID);
				}
				SetDirty(true);
			}
		} catch (Exception __exc) {
			String __e = Global
					.DescribeFuncForError(__exc, new Object[] {
							"PTTaxonomist.SetDestinationFolders", "saFolders",
							saFolders });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public void AddDestinationFolder(int lFolderID) {
		// Adds only when an equal Integer is absent, and marks dirty only then. The cache is still
		// cleared for a duplicate.
		try {
			// reset the filter cache
			InvalidateFilterCache();

			// set the value
			if (!m_listDestinationFolderIDs.Contains(new Integer(lFolderID))) {
				m_listDestinationFolderIDs.Add(new Integer(lFolderID));
				SetDirty(true);
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[] {
					"PTTaxonomist.AddDestinationFolder", "lFolderID",
					new Integer(lFolderID) });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public void RemoveDestinationFolder(int lFolderID) {
		// -1 clears every destination. An unknown ID is only logged, not thrown, and only the
		// first equal element is removed, by its index.
		try {
			// reset the filter cache
			InvalidateFilterCache();

			if (lFolderID == -1) {
				m_listDestinationFolderIDs.Clear();
				SetDirty(true);
			} else {
				if (m_listDestinationFolderIDs.Contains(new Integer(lFolderID))) {
					int nFolderIndex = m_listDestinationFolderIDs
							.IndexOf(new Integer(lFolderID));
					m_listDestinationFolderIDs.RemoveAt(nFolderIndex);
					SetDirty(true);
				} else {
					logger
							.Warn("Error in CPTTaxonomist::RemoveDestinationFolder, trying to remove a folder which was never added.");
				}
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[] {
					"PTTaxonomist.RemoveDestinationFolder", "lFolderID",
					new Integer(lFolderID) });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public int GetSettings() {
		try {
			return m_lSettings;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] { "PTTaxonomist.GetSettings" });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public void SetSettings(int lTaxonomistSettings) {
		try {
			// !!! Should we ask for low-level adapter to disable/invalidate any
			// running taxonomize jobs here or require manually stopping them?

			// !!! Does RL need to do something special if you change the
			// Root-only property of a folder? What if you had
			// Selected-Root-Only as part of the taxonomist settings? How does
			// RL handle the "already in one of the Rings" flag on individual
			// cards for a one-time taxonomizing?

			m_lSettings = lTaxonomistSettings;

		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[] {
					"PTTaxonomist.SetSettings", "lTaxonomistSettings",
					new Integer(lTaxonomistSettings) });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Same conversion and null-on-empty rule as GetDestinationFolders.
	 */
	public Object[] GetSourceFolders() {
		try {
			int lNumFolders = m_listSourceFolderIDs.GetSize();
			if (lNumFolders <= 0) {
				return null;
			} else {
				Object[] saFolders = new Object[lNumFolders];
				for (int i = 0; i < lNumFolders; i++) {
					int lFolderID = XPConvert.ToInteger((Object) m_listSourceFolderIDs.GetElement(i));
					saFolders[i] = new Integer(lFolderID);
				}
				return saFolders;
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] { "PTTaxonomist.GetSourceFolders" });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public void SetSourceFolders(Object[] saFolders) {
		// Unlike the destination setters, this does not clear the filter cache. Null clears the
		// list, and elements are stored as passed.
		try {
			if (null == saFolders) {
				m_listSourceFolderIDs.Clear();
				SetDirty(true);
			} else {
				m_listSourceFolderIDs.Clear();
				int lNumFolders = saFolders.length;
				for (int i = 0; i < lNumFolders; i++) {
					m_listSourceFolderIDs.Add(saFolders[i]);

				}
				SetDirty(true);
			}

		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[] {
					"PTTaxonomist.SetSourceFolders", "saFolders", saFolders });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public void AddSourceFolder(int lFolderID) {
		try {
			// set the value
			if (!m_listSourceFolderIDs.Contains(new Integer(lFolderID))) {
				m_listSourceFolderIDs.Add(new Integer(lFolderID));
				SetDirty(true);
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[] {
					"PTTaxonomist.AddSourceFolder", "lFolderID",
					new Integer(lFolderID) });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public void RemoveSourceFolder(int lFolderID) {
		// -1 clears all. Otherwise the equal element is removed through Remove(Object), and an
		// unknown ID is only logged.
		try {
			if (lFolderID == -1) {
				m_listSourceFolderIDs.Clear();
				SetDirty(true);
			} else {
				if (m_listSourceFolderIDs.Contains(new Integer(lFolderID))) {
					m_listSourceFolderIDs.Remove(new Integer(lFolderID));
					SetDirty(true);
				} else {
					logger
							.Warn("Error in CPTTaxonomist::RemoveSourceFolder, trying to remove a folder which was never added.");
				}
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[] {
					"PTTaxonomist.RemoveSourceFolder", "lFolderID",
					new Integer(lFolderID) });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	// methods

	public void Initialize(IPTSession spSession) {
		// Rejects a null session with an invalid-argument code. It then stores the session, builds
		// the incremental folder cache, sets the initialized flag and fills the bulk filter cache
		// from the internal session. The folder methods dereference m_spSession and m_FolderCache,
		// so they also need this call first.
		try {
			if (null == spSession) {
				OpenCode.Assert(false);
				logger
						.Warn("Error in CPTTaxonomist::Initialize, null Session pointer, returning PT_E_INVALIDARG");
				ThrowException(
						"Not able to initialize taxonomist due to an invalid session.",
						-2147024809);
			}
			m_spSession = spSession;
			m_FolderCache = new PTTaxIncrementalFolderCache(m_spSession);
			m_bInitialized = true;

			InternalSession spInternalSession = null;
			// The cast requires the session to implement IInternalPTSession; a ClassCastException
			// would be wrapped by the catch below.
			if (null != m_spSession) {
				spInternalSession = ((IInternalPTSession) m_spSession)
						.GetInternalSession();
			} else {
				CheckSessionAvailable();
				spInternalSession = GetInternalSession();
			}
			// cache the data in our folders
			if (null != spInternalSession) {
				m_FolderFilterCache.Initialize(spInternalSession,
						GetServerContext());
			}
		} catch (Exception __exc) {
			String __e = Global
					.DescribeFuncForError(__exc, new Object[] {
							"PTTaxonomist.Initialize", "spSession", spSession });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public int[] TaxonomizeCard(IPTCard spCard) {
		// Returns the folder IDs the card lands in across all destination roots, or null if none.
		// Example: root 1 has subfolders 5 and 6, and the card passes only 5, which has no
		// children, so the result is [5]. Matching reads the card from the profiler, so the card
		// must already be indexed and committed, as TaxonomizeCards does first.
		try {
			// The assertion is followed by a real check, so a null card is still rejected when
			// assertions do nothing.
			OpenCode.Assert(null != spCard);
			if (null == spCard) {
				OpenCode.Assert(false);
				ThrowException("Invalid Card interface pointer",
						-2147024809);
			}
			IPTServerContext spSCCard = spCard;
			int lCardID = spSCCard.GetObjectID();
			if (!m_bInitialized) {
				ThrowException(
						"Initialize must be called before TaxonomizeCard",
						-2147205117);
			}

			XPArrayList listFoldersPlacedIn = new XPArrayList();
			int lNumStartFolders = m_listDestinationFolderIDs.GetSize();
			for (int i = 0; i < lNumStartFolders; i++) {
				int lFolderID = XPConvert.ToInteger((Object) (m_listDestinationFolderIDs
						.GetElement(i)));
				// Only the roots get bStartFolder true, which lets bit 0x20 skip their filters.
				TaxonomizeCardHelper(lCardID, lFolderID, listFoldersPlacedIn,
						true);
			}

			// An empty placement list is reported as null, never as an empty array.
			if (listFoldersPlacedIn.IsEmpty()) {
				return null;
			} else {
				int lNumFolders = listFoldersPlacedIn.GetSize();
				int[] saFolderIDs = new int[(int) (lNumFolders)];
				for (int lIndex = 0; lIndex < lNumFolders; lIndex++) {
					int lFolderID = XPConvert
							.ToInteger((Object) (listFoldersPlacedIn
									.GetElement(lIndex)));
					saFolderIDs[lIndex] = lFolderID;
				}
				return saFolderIDs;
			}
		} catch (Exception __exc) {
			String __e = Global
					.DescribeFuncForError(__exc, new Object[] {
							"PTTaxonomist.TaxonomizeCard", "spCard", spCard });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public void AddToBulkProfile(IPTCard spCard, String bstrProvCLSID) {
		// Indexes one card into the calling thread's profiler for a bulk commit; BuildProfile runs
		// first so the filter queries exist before indexing.
		try {
			// first thing we have to do is create the profile itself
			m_ProfilingEngine.BuildProfile();

			IPTServerContext spSCCard = spCard;
			int lObjectID = spSCCard.GetObjectID();
			int nOwnerId = -1;
			if (spCard.GetCrawlerID() == 0) {
				nOwnerId = spCard.GetOwnerID();
			}

			// Useful in committing to mark whether the card can be altered or
			// not
			IPTCardPropertyValues spPropertyValues = spCard
					.GetPropertyValues();
			String bstrDocumentPath = "";
			// The index file path is passed only when card setting 7 is 0 and setting 6 is 1;
			// otherwise an empty path goes to the indexer.
			if (0 == spCard
					.GetCardSettingsAsInt(7)
					&& 1 == spCard
							.GetCardSettingsAsInt(6)) {
				bstrDocumentPath = spCard.GetIndexFile().GetFullPath();
			}
			// The last IndexCard argument comes from card setting 8 being 1.
			boolean bDescWrite = 1 == spCard
					.GetCardSettingsAsInt(8);
			boolean bAddedOwnerId = false;
			// cards without a crawler temporarily carry their owner id as a property while indexed
			if (spCard.GetCrawlerID() == 0) {
				// Property 109 holds the owner ID as a string while IndexCard runs.
				IPTCardPropertyValue propVal = spPropertyValues.Add(109);
				String strOwnerId = XPConvert.ToString(spCard.GetOwnerID());
				propVal.SetFieldValue(strOwnerId);
				bAddedOwnerId = true;
			}

			try {
				m_ProfilingEngine.GetProfilerForThread().IndexCard(lObjectID,
						spPropertyValues, null, null, null, bstrDocumentPath,
						bstrProvCLSID, bDescWrite);
			} finally {
				// Runs even when IndexCard throws, so the card's property values lose the added
				// owner entry either way.
				if (bAddedOwnerId) {
					spPropertyValues.Remove(109);
				}
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[] {
					"PTTaxonomist.AddToBulkProfile", "spCard", spCard,
					"bstrProvCLSID", bstrProvCLSID });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public Object[][] CommitBulkProfile(int pm) {
		// Commits what AddToBulkProfile indexed; both go through GetProfilerForThread. pm is
		// passed through, and the result is cast to a two-dimensional array.
		try {
			return (Object[][]) m_ProfilingEngine.GetProfilerForThread().CommitAsProfiled(pm);
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[] {
					"PTTaxonomist.CommitBulkProfile", "pm", new Integer(pm) });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public int GetUnclassifiedSubFolderID() {
		// Creates at most one subfolder per instance, on first need. Its name is the user name
		// followed by the current date and time in format style 3,3. The folder's ACL is cleared
		// and given a single entry for the session user, and it is stored before its ID is kept.
		try {
			// create it if not already created
			if (0 == m_lUnclassifiedSubFolderID) {
				try {
					// create the folder and set the classification

					// create the name for the folder in advance. we use the
					// user name and the date+time
					XPDateTime tCurrentTime = new XPDateTime();
					IPTUser spUser = m_spSession.GetUser();
					m_strUnclassifiedSubFolderName = spUser.GetName();
					XPDateFormat dfTimeFormat = XPDateFormat
							.GetDateTimeInstance(3, 3);
					m_strUnclassifiedSubFolderName += " "
							+ dfTimeFormat.Format(tCurrentTime);

					m_spUnclassifiedSubFolder = m_spSession.GetCatalog()
							.CreateFolder(2);
					m_spUnclassifiedSubFolder
							.SetName(m_strUnclassifiedSubFolderName);
					m_spUnclassifiedSubFolder
							.SetSettings(65536, new Integer(1));
					IPTServerContext spFolderSC = m_spUnclassifiedSubFolder;
					IPTAccessList spFolderACL = spFolderSC.GetACL();
					IPTServerContext spUserSC = spUser;
					// The clear must come before the add, so the new folder carries only the
					// user's entry.
					spFolderACL.Clear();
					spFolderACL.Add(1,
							spUserSC.GetObjectID(),
							15, spUser.GetName(),
							-1, false);
					spFolderSC.Store();

					// Read back after Store so that the job log shows the name the folder actually
					// has.
					m_strUnclassifiedSubFolderName = m_spUnclassifiedSubFolder
							.GetName();

					GetInternalSession()
							.JobLogMsg(
									1,
									"Created the \"" + m_strUnclassifiedSubFolderName
											+ "\" folder under Unclassified Cards for cards rejected by the taxonomist.");

					// Set only after every earlier step succeeds, so a failure leaves 0 and the
					// next call tries to create the folder again.
					m_lUnclassifiedSubFolderID = spFolderSC.GetObjectID();
				}

				catch (XPException e) {
					// An XPException is logged and written to the job log, and 0 is returned.
					// TaxonomizeCards checks for 0 before adding a card.
					logger
							.Warn("CPTTaxonomist::GetUnclassifiedSubFolderID, exception caught while trying to make an Unclassified Cards subfolder.");
					logger.Warn("*** Server exception: " + e.GetMessage());

					GetInternalSession()
							.JobLogMsg(
									2,
									"Error making folder for cards rejected by the taxonomist.  Error: "
											+ e.GetMessage());

					OpenCode.Assert(false);

				}
			}

			return m_lUnclassifiedSubFolderID;
		} catch (Exception __exc) {
			String __e = Global
					.DescribeFuncForError(__exc, new Object[] { "PTTaxonomist.GetUnclassifiedSubFolderID" });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public int GetFilterCount() {
		// BuildProfile runs first so the count reflects the filter-to-query map after it is built.
		try {
			m_ProfilingEngine.BuildProfile();
			return m_ProfilingEngine.m_mapFilterIDToQueryIDMap.GetSize();
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[] {
					"PTTaxonomist.GetFilterCount" });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public String GetFallBackLocale() {
		try {
			// Reads setting 5 of the master profiler, not the per-thread one, and casts it to
			// String.
			String bstrtLocale = (String) m_ProfilingEngine.m_spMasterProfiler
					.GetSettings(5);
			return bstrtLocale;
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTTaxonomist.GetFallBackLocale" });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public void SetFallBackLocale(String bstrLocale) {
		try {
			// Writes setting 5 on the master profiler only.
			m_ProfilingEngine.m_spMasterProfiler.SetSettings(
					5, bstrLocale);
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTTaxonomist.SetFallBackLocale", "bstrLocale", bstrLocale });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	// overload the current serialize to handle the Automated Taxonomist
	// settings.
	@Override
	public void Serialize(IXPPropertyBag spBag, boolean bStoring) {

		// The base class state is handled first, in both directions.
		super.Serialize(spBag, bStoring);

		// Storing cleans the live lists before writing: destination IDs unless bit 0x80000 is set,
		// and source IDs always. Saving therefore drops missing folders from memory as well.
		if (bStoring) {

			// save the settings
			PXINT_SAVE(spBag, "PT_TAX_SETTINGS", m_lSettings);

			// save the destfolders
			if (0 == (m_lSettings & 0x80000)) {
				// clean the folder id's
				CleanFolders(m_listDestinationFolderIDs);
			}
			Object[] vDestFolders = this.GetDestinationFolders();
			PXARRAY1D_SAVE(spBag, "PT_TAX_DESTFOLDERS", vDestFolders);

			// clean up the source folders containing non existing folders
			CleanFolders(m_listSourceFolderIDs);

			// save the source folders
			Object[] vSrcFolders = this.GetSourceFolders();
			PXARRAY1D_SAVE(spBag, "PT_TAX_SRCFOLDERS", vSrcFolders);

		} else {

			// A bag without the key yields m_lDefaultSettings (0), not the constructor's 37.
			m_lSettings = (int) PXINT_LOAD(spBag, "PT_TAX_SETTINGS",
					m_lDefaultSettings);

			// load the destfolders
			m_listDestinationFolderIDs.Clear();
			Object[] vDestFolders = PXARRAY1D_LOAD(spBag, "PT_TAX_DESTFOLDERS",
					null);
			if (null != vDestFolders) {
				int lNumFolders = vDestFolders.length;
				for (int i = 0; i < lNumFolders; i++) {
					Object oFolderID = vDestFolders[i];
					m_listDestinationFolderIDs.Add(oFolderID);
				}
			}

			// load the source folders
			m_listSourceFolderIDs.Clear();
			Object[] vtSrcFolders = PXARRAY1D_LOAD(spBag, "PT_TAX_SRCFOLDERS",
					null);
			if (null != vtSrcFolders) {
				int lNumFolders = vtSrcFolders.length;
				for (int i = 0; i < lNumFolders; i++) {
					Object oFolderID = vtSrcFolders[i];
					m_listSourceFolderIDs.Add(oFolderID);
				}
			}
		}
	}

	@Override
	public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag) {
		IPTMigrationElement spME = null;
		synchronized (GetSynchronizeLock()) {
			spME = MigrationHelpers.PTCreateEmptyMigrationElement(this
					.GetInternalSession());

			boolean bStoring = true;
			// handle the basic class serialization first
			ExportBasic(spME, pMigrationConfigBag);

			// put the handle for the complex element
			spME.BeginComplexElement(
					"PTTAXONOMIST", bStoring);
			{
				// save the settings
				MigrationHelpers.PXINT_SAVE(spME, "PT_TAX_SETTINGS", m_lSettings);

				// save the destfolders

				// clean up the destination folders containing non-existing
				// folders
				if (0 == (m_lSettings & 0x80000)) {
					// The same 0x80000 rule as Serialize: with the bit set, stale destination IDs
					// are exported.
					CleanFolders(m_listDestinationFolderIDs);
				}

				Object[] saDestFolders = this.GetDestinationFolders();
				
				if (null != saDestFolders) {
					MigrationReference[] arDestFolderIDs = null;					
					int lNumDestFolders = saDestFolders.length;
					arDestFolderIDs = new MigrationReference[lNumDestFolders];
					for (int i = 0; i < lNumDestFolders; i++) {
						int nDependencyType = 5;
						arDestFolderIDs[i] = new MigrationReference();
						arDestFolderIDs[i]
								.SetDependencyType(nDependencyType);
						arDestFolderIDs[i]
								.SetClassID(17);
						arDestFolderIDs[i].SetObjectID(XPConvert.ToInteger(saDestFolders[i]));
					}
					MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "PT_TAX_DESTFOLDERS",
							arDestFolderIDs);
				}

				// clean up the source folders containing non existing folders
				CleanFolders(m_listSourceFolderIDs);

				// save the source folders
				Object[] saSourceFolders = this.GetSourceFolders();
				if (null != saSourceFolders) {
					MigrationReference[] arDestFolderIDs = null;					
					int lNumSrcFolders = saSourceFolders.length;
					arDestFolderIDs = new MigrationReference[lNumSrcFolders];
					for (int i = 0; i < lNumSrcFolders; i++) {
						int nDependencyType = 5;
						arDestFolderIDs[i] = new MigrationReference();
						arDestFolderIDs[i]
								.SetDependencyType(nDependencyType);
						arDestFolderIDs[i]
								.SetClassID(17);
						arDestFolderIDs[i].SetObjectID(XPConvert.ToInteger(saSourceFolders[i]));
					}
					MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "PT_TAX_SRCFOLDERS",
							arDestFolderIDs);

				}

			}
			spME.EndComplexElement("PTTAXONOMIST");
		}

		return spME;
	}

	// import the Automated Taxonomist settings.
	@Override
	public void Import(IPTMigrationElement pMigrationElement,
			IXPPropertyBag pMigrationConfigBag) {

		synchronized (GetSynchronizeLock()) {
			// Reads back what Export writes, under the same lock. Settings default to 0, and a
			// missing reference array leaves its list empty. The filter cache is not cleared here.
			IPTMigrationElement spME = pMigrationElement;

			boolean bStoring = false;
			// handle the basic class serialization first
			ImportBasic(spME, pMigrationConfigBag);

			// put the handle for the complex element
			spME.BeginComplexElement(
					"PTTAXONOMIST", bStoring);
			{
				// load the settings
				m_lSettings = MigrationHelpers.PXINT_LOAD(spME, "PT_TAX_SETTINGS",
						m_lDefaultSettings);

				// Both lists are emptied before loading, so the import replaces the current
				// folders rather than merging with them.
				m_listDestinationFolderIDs.Clear();
				m_listSourceFolderIDs.Clear();
				// Dest folders
				MigrationReference[] destMRefs = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(
						spME, "PT_TAX_DESTFOLDERS");

				if (null != destMRefs) {
					int lFolderID = 0;
					int lNumFolders = destMRefs.length;
					for (int i = 0; i < lNumFolders; i++) {
						lFolderID = destMRefs[i].GetObjectID();
						m_listDestinationFolderIDs.Add(new Integer(lFolderID));
					}

				}

				// Source folders
				MigrationReference[] srcMRefs = MigrationHelpers
						.PXOBJECTREFERENCEARRAY_LOAD(spME, "PT_TAX_SRCFOLDERS");

				if (null != srcMRefs) {
					int lFolderID = 0;
					int lNumFolders = srcMRefs.length;
					for (int i = 0; i < lNumFolders; i++) {
						lFolderID = srcMRefs[i].GetObjectID();
						m_listSourceFolderIDs.Add(new Integer(lFolderID));
					}

				}
			}
			spME.EndComplexElement("PTTAXONOMIST");
		}
	}

	// internal methods
	private void CleanFolders(XPArrayList plistFolderIDs)
	{
		// Removes, in place, every ID that PTCatalog.IsValidFolder rejects. Example: [3, 9, 4]
		// with folder 9 gone removes index 1, steps i back to 1 and the bound to 2, then checks 4,
		// leaving [3, 4]. Without Initialize it falls back to this object's own internal session,
		// so Serialize can run first.
		InternalSession spInternalSession = null;
		if (null != m_spSession) {
			spInternalSession = ((IInternalPTSession) m_spSession)
					.GetInternalSession();
		} else {
			CheckSessionAvailable();
			spInternalSession = GetInternalSession();
		}

		int lFolderID = 0;
		int lNumFolders = plistFolderIDs.GetSize();
		if (lNumFolders > 0) {
			for (int i = 0; i < lNumFolders; i++) {
				lFolderID = XPConvert.ToInteger((Object) plistFolderIDs.GetElement(i));
				if (!PTCatalog.IsValidFolder(spInternalSession, lFolderID)) {
					plistFolderIDs.RemoveAt(i);
					// the list shrank, so revisit the current index
					i--;
					lNumFolders--;
					logger.Info("CPTTaxonomist::CleanFolders, removed Folder "
							+ lFolderID
							+ " (from either the Source or "
							+ "Destination Folders) because it no longer exists.");
				}
			}
		}
	}

	private void InvalidateFilterCache() {
		// Clears both caches together, and each destination mutator calls this before it changes
		// the list.
		m_FolderFilterCache.Clear();
		m_ProfilingEngine.Clear();
	}

	// TODO: the recursion may exhaust the stack for large folder trees.
	private int TaxonomizeCardHelper(int lCardID, int lFolderID,
			XPArrayList plistFoldersPlacedIn, boolean bStartFolder) {
		// Returns how many folders this subtree added to plistFoldersPlacedIn. Example: folder 1
		// passes and has children 5 and 6, and neither passes. With classification bit 4 on,
		// folder 1 is added and 1 is returned; otherwise its default subfolder is added if it is
		// nonzero, or 0 is returned.
		int lNumFoldersPlacedIn = 0;
		// A folder missing from the cache is skipped silently, but one that exists with no info is
		// treated as fatal.
		if (!m_FolderFilterCache.FolderExists(lFolderID)) {
			return lNumFoldersPlacedIn;
		}
		FolderInfo FolderData = m_FolderFilterCache.GetFolderInfo(lFolderID);
		if (null == FolderData) {
			ThrowException(
					"CPTTaxonomist::TaxonomizeCardHelper Folder ID "
							+ lFolderID
							+ " not loaded into cache, fatal failure",
					-2147467259);
		}

		boolean bPassed = true;

		// Non-root folders are always filtered; roots are filtered unless bit 0x20 is set.
		if (!bStartFolder
				|| 0 == (m_lSettings & 0x20)) {
			bPassed = PassCard(lFolderID, lCardID);
		}
		if (!bPassed) {
			return lNumFoldersPlacedIn;
		}
		int lNumSubFolders = FolderData.GetSubFolderCount();
		logger.Info("CPTTaxonomist::TaxonomizeCardHelper, folder "
				+ lFolderID + " has " + lNumSubFolders
				+ " sub folders.");
		// A passing leaf is the card's placement.
		if (0 == lNumSubFolders) {
			// no children, add this
			plistFoldersPlacedIn.Add(new Integer(lFolderID));
			lNumFoldersPlacedIn++;
			return lNumFoldersPlacedIn;
		}

		int lSubFolderID = 0;
		XPArrayList cache = FolderData.GetSubFolderCache();
		int nCacheSize = (int) cache.GetSize();
		for (int nCacheIndex = 0; nCacheIndex < nCacheSize; nCacheIndex++) {
			lSubFolderID = XPConvert.ToInteger((Object) cache.GetElement(nCacheIndex));
			lNumFoldersPlacedIn += TaxonomizeCardHelper(lCardID,
					lSubFolderID, plistFoldersPlacedIn, false);
		}

		// The fallbacks apply only when no descendant took the card, so a match deeper down always
		// wins over the folder itself or its default.
		if (0 == lNumFoldersPlacedIn) {
			if (FolderData.HasClassification(4)) {
				plistFoldersPlacedIn.Add(new Integer(lFolderID));
				lNumFoldersPlacedIn++;
				return lNumFoldersPlacedIn;
			} else {
				// GetDefaultSubFolder will find one if one exists, add it
				int lDefaultSubFolder = FolderData.GetDefaultSubFolder();
				if (0 != lDefaultSubFolder) {
					plistFoldersPlacedIn.Add(new Integer(lDefaultSubFolder));
					lNumFoldersPlacedIn++;
					return lNumFoldersPlacedIn;
				}

			}
		}
		return lNumFoldersPlacedIn;
	}

	private boolean PassCard(int lFolderID,
			int lCard) {
		FolderInfo FolderData = m_FolderFilterCache.GetFolderInfo(lFolderID);
		if (null == FolderData) {
			ThrowException("CPTTaxonomist::PassCard Folder ID " + lFolderID
					+ " not loaded into cache, fatal failure",
					-2147467259);

		}

		if (FolderData.HasClassification(2)) {
			return false;
		}
		if (FolderData.HasClassification(1)) {
			return true;
		}
		int lNumFilters = FolderData.GetNumFilters();
		logger.Info("CPTTaxonomist::PassCard, folder "
				+ lFolderID + " has " + lNumFilters + " filters");
		if (0 == lNumFilters) {
			logger.Info("CPTTaxonomist::PassCard, folder "
					+ lFolderID
					+ " has no filters so all cards will pass.");
			return true;
		}
		int lOperator = FolderData.GetClassificationFiltersOperator();
		boolean bPassed = true;
		int lFilterID = 0;
		XPArrayList cache = FolderData.GetFilterCache();
		int nCacheSize = (int) cache.GetSize();

		// AND: it stops at the first failing filter. Example: filters [10, 11] with 10 failing
		// stops the loop and returns false without testing 11.
		if (1 == lOperator) {
			bPassed = true; // default to true and find false
			int nCacheIndex = 0;
			for (; bPassed && nCacheIndex < nCacheSize; nCacheIndex++) {
				lFilterID = XPConvert.ToInteger((Object) cache.GetElement(nCacheIndex));
				bPassed = PassFilter(lFilterID, lCard);
			}
		} else {
			// OR: it stops at the first matching filter; if none match, the result stays false.
			if (2 == lOperator) {
				bPassed = false; // default to false and find true
				int nCacheIndex = 0;
				for (; !bPassed && nCacheIndex < nCacheSize; nCacheIndex++) {
					lFilterID = XPConvert.ToInteger((Object) cache
							.GetElement(nCacheIndex));
					bPassed = PassFilter(lFilterID, lCard);
				}
			} else {
				ThrowException("Taxonomist has found a corrupted Folder "
						+ "object (with object id: " + lFolderID + ").",
						-2147024809);
			}
		}
		return bPassed;
	}

	private boolean PassFilter(int lFilterID, int lCardID) {

		// Maps the folder filter ID to its profiler query ID, then asks the thread's profiler
		// whether that card matched that query.
		int lQueryID = XPConvert.ToInteger((Object) m_ProfilingEngine.m_mapFilterIDToQueryIDMap
				.GetElement(new Integer(lFilterID)));
		return m_ProfilingEngine.GetProfilerForThread().Matched(lCardID, lQueryID);

	}

	private int TaxonomizeCards(
			/* in */XPArrayList plistCardIDs,
			int lFolderID, IPTJobKilled jobKilled) {
		// Builds the profile, indexes every card by ID with no property values, then commits with
		// mode 2. When there are no filters it clears the master profile instead. Each card is
		// then placed through TaxonomizeCard and its result recorded. Both loops stop early once
		// the job is killed.
		m_ProfilingEngine.BuildProfile();

		int lNumCardsMoved = 0;
		IPTCatalog spCatalog = m_spSession.GetCatalog();

		int lApprovalState = 1;

		// Bit 0x1000 selects approval state 2 for every card added during this run; otherwise the
		// state is 1.
		if (0 != (0x1000 & m_lSettings)) {
			lApprovalState = 2;
		}

		// create a profile for each card we seek to use, then determine if it
		// matched the specified folder
		for (int i = 0; i < (int) plistCardIDs.GetSize()
				&& !IsKilled(jobKilled); i++) {
			int lObjectID = XPConvert.ToInteger((Object) plistCardIDs
					.GetElement(i));
			m_ProfilingEngine.GetProfilerForThread().IndexCard(lObjectID,
					null, null, null, null, "", "", false);
		}

		// A PTException from the commit is only written to the job log, and the cards are still
		// sorted afterwards.
		try {
			if (m_ProfilingEngine.m_mapFilterIDToQueryIDMap.GetSize() > 0) {
				m_ProfilingEngine.GetProfilerForThread().CommitAsProfiled(2);
			} else {
				m_ProfilingEngine.m_spMasterProfiler.ClearProfile();
			}
		} catch (PTException e) {
			GetInternalSession().JobLogMsg(
					2,
					"*** CPTTaxonomist::TaxonomizeCards: Error encountered "
							+ "while indexing cards: " + e.GetMessage()
							+ "  : (" + e.GetErrorCode() + "). ");
		}
		for (int i = 0; i < (int) plistCardIDs.GetSize()
				&& !IsKilled(jobKilled); i++) {
			int lCardID = XPConvert.ToInteger((Object) plistCardIDs
					.GetElement(i));

			IPTCard spCard = null;
			try {
				spCard = spCatalog.OpenCard(lCardID, false);

				int[] vAddedToFolders = null;
				// A failure in TaxonomizeCard leaves vAddedToFolders null, so the card is handled
				// as unmatched below.
				try {
					vAddedToFolders = TaxonomizeCard(spCard);
				} catch (PTException e) {
					logger
							.Warn("CPTTaxonomist::TaxonomizeCards, exception caught from call to TaxonomizeCard on card "
									+ lCardID + ".");
					logger.Warn("*** Server exception: " + e.GetMessage()
							+ " (" + e.GetErrorCode() + ")");

					GetInternalSession()
							.JobLogMsg(
									0,
									"Error while taxonomizing card "
											+ spCard.GetName() + " (ID = "
											+ lCardID + ").  Error: "
											+ e.GetMessage() + " ("
											+ e.GetErrorCode() + ")");

				}

				XPArrayList listFoldersTaxonomizedInto = new XPArrayList();
				if (null != vAddedToFolders) {
					// add the card to these folders

					spCatalog.AddCardToMultipleFolders(lCardID, vAddedToFolders,
							lApprovalState, false);

					for (int j = 0; j < vAddedToFolders.length; j++) {
						int nFolderID = vAddedToFolders[j];
						listFoldersTaxonomizedInto.Add(new Integer(nFolderID));
					}
					// Counts cards, not folders: a card added to three folders adds 1.
					lNumCardsMoved++;
				} else {
					// The unclassified subfolder ID is appended even when it is 0, so the list is
					// non-empty. TaxonomizeFolderHelper then sees it as a card placed elsewhere.
					if ((0 != (m_lSettings & 0x10))) {
						int lUCSubFolderID = GetUnclassifiedSubFolderID();
						if (0 != lUCSubFolderID) {
							spCatalog.AddCardToMultipleFolders(lCardID,
									lUCSubFolderID, lApprovalState, false);
							lNumCardsMoved++;
						}

						listFoldersTaxonomizedInto.Add(new Integer(
								lUCSubFolderID));
						// add card to the "Unclassified Cards" SubFolder
					}
				}

				// Records every card processed without a PTException. An unmatched card with bit
				// 0x10 clear gets an empty list, which TaxonomizeFolderHelper checks against bit
				// 8.
				m_mapTaxonomizedCardsWithResults.PutElement(new Integer(
						lCardID), listFoldersTaxonomizedInto);
			} catch (PTException e) {
				// A card failing here is not recorded, and the removal pass later skips it.
				logger
						.Warn("CPTTaxonomist::TaxonomizeCards, exception caught while trying to taxonomize card "
								+ lCardID + ".");
				logger.Warn("*** Server exception: " + e.GetMessage() + " ("
						+ e.GetErrorCode() + ")");

				if (null != spCard) {
					GetInternalSession().JobLogMsg(
							0,
							"Error smart sorting card " + spCard.GetName()
									+ " (ID = " + lCardID + ").  Error: "
									+ e.GetMessage() + " (" + e.GetErrorCode()
									+ ")");
				} else {
					GetInternalSession().JobLogMsg(
							0,
							"Error smart sorting card with ID = " + lCardID
									+ ".  Error: " + e.GetMessage() + " ("
									+ e.GetErrorCode() + ")");
				}

			}
		}
		return lNumCardsMoved;
	}

	public int TaxonomizeFolder(int lFolderID, IPTJobKilled jobKilled) {
		// Sorts the cards of one folder.
		int plNumCardsMoved = TaxonomizeFolderHelper(lFolderID, jobKilled);
		// Note: we intentionally let any exceptions propagate up, to be caught
		// by our callers.
		return plNumCardsMoved;
	}

	private int TaxonomizeFolderHelper(
			int lFolderID, IPTJobKilled jobKilled) {

		int plNumCardsMoved = 0;

		XPArrayList listCardsFromThisFolderToTaxonomize = new XPArrayList();
		XPArrayList listCardsToBeRemovedFromThisFolder = new XPArrayList();

		IPTFolder spFolder = this.m_FolderCache
				.FindOrCreateFolder(lFolderID);

		IPTQueryResult spCards = spFolder.QueryCards(1, true, null,
				0, -1, (Object[][]) null);
		int lNumCards = spCards.RowCount();

		// TODO: save all the cached info to see if it gets faster for large
		// folders if we
		// cache the filters. Any chance we have dupes for large folders?

		// check each card in the folder against the profiled folders it
		// matched
		int lCardID = 0;
		for (int i = 0; i < lNumCards && !IsKilled(jobKilled); i++) {
			// Column 1 of the query result holds the card ID.
			lCardID = spCards.ItemAsInt(i, 1);

			// Cards already recorded by an earlier folder run are not indexed or sorted again;
			// their earlier result is reused below.
			if (!m_mapTaxonomizedCardsWithResults
					.ContainsKey(new Integer(lCardID))) {
				listCardsFromThisFolderToTaxonomize.Add(new Integer(lCardID));
			}
		}

		// A kill during the scan returns 0 before anything is sorted or removed.
		if (IsKilled(jobKilled)) {
			plNumCardsMoved = 0;
			return plNumCardsMoved;
		}

		// Does all the filter marshaling and works
		plNumCardsMoved = TaxonomizeCards(listCardsFromThisFolderToTaxonomize,
				lFolderID, jobKilled);

		// do we care about moving the cards?
		// for each card examined in this folder, get it's destination folders
		// if no destination, and we wish to remove the non-matching cards,
		// remove Otherwise, look for this folder in that map, and if not, we
		// need to remove

		if (0 != (m_lSettings & 1)) {
			lCardID = 0;
			// Covers every card in the folder, including ones sorted in earlier runs. This loop
			// does not check the kill flag.
			for (int i = 0; i < lNumCards; i++) {
				lCardID = spCards.ItemAsInt(i, 1);

				XPArrayList listFoldersTaxonomizedInto = new XPArrayList();
				// card is normally in this map; a card that was not sorted is left in place
				boolean bTaxonomized = m_mapTaxonomizedCardsWithResults
						.ContainsKey(new Integer(lCardID));
				OpenCode.Assert(bTaxonomized);
				listFoldersTaxonomizedInto = (XPArrayList) m_mapTaxonomizedCardsWithResults
						.GetElement(new Integer(lCardID));
				if (null == listFoldersTaxonomizedInto) {
					continue;
				}

				// if no destinations found, do we need to delete off the
				// canvas?
				if (listFoldersTaxonomizedInto.IsEmpty()) {
					if (0 != (m_lSettings & 8)) {
						listCardsToBeRemovedFromThisFolder.Add(new Integer(
								lCardID));
					}
				} else {
					if (!listFoldersTaxonomizedInto.Contains(new Integer(
							lFolderID))) {
						listCardsToBeRemovedFromThisFolder.Add(new Integer(
								lCardID));
					}
				}
			}
		}

		// Moving cards out of original folder?
		if (!listCardsToBeRemovedFromThisFolder.IsEmpty()) {
			// First check if we can move the cards out of their original
			// folder.
			// If we asked to move the cards around then we also need to perform
			// a
			// security check.

			// I don't know how to destinguish between add and remove here since
			// they both are ACL_WRITE. Maybe add a special check under the
			// Taxonomist object's ACL?

			// Code checks whether the current user has a write ACL on the
			// folder.
			IPTServerContext spFolderSC = spFolder;
			// Below level 7 nothing is removed. The job log gets a level 1 message, and the count
			// of cards added is still returned.
			if (spFolderSC.GetAccessLevel() < 7) {
				String strMessage = "Smart Sort is not able remove cards from folder \""
						+ spFolder.GetName()
						+ "\" due to insufficient security privileges.";

				GetInternalSession().JobLogMsg(
						1,
						strMessage);

				logger.Info(strMessage);

				return plNumCardsMoved;
			}

			// If user has permission then move the cards out of the original
			// folder.
			int lNumCardsToRemove = (int) listCardsToBeRemovedFromThisFolder
					.GetSize();
			int saCardsToBeRemoved[] = null;
			saCardsToBeRemoved = new int[lNumCardsToRemove];

			for (int i = 0; i < lNumCardsToRemove; i++) {
				int nCardID = XPConvert
						.ToInteger((Object) listCardsToBeRemovedFromThisFolder
								.GetElement(i));
				saCardsToBeRemoved[i] = nCardID;
			}

			// An XPException from RemoveCards is logged and the count is still returned; other
			// exception types propagate.
			try {
				m_spSession.GetCatalog().RemoveCards(lFolderID,
						saCardsToBeRemoved);
			}

			catch (XPException e) {
				logger
						.Warn("CPTTaxonomist::TaxonomizeFolderHelper, exception caught from call to RemoveCards on folder "
								+ lFolderID + ".");
				logger.Warn("*** Server exception: " + e.GetMessage());

				GetInternalSession()
						.JobLogMsg(
								0,
								"Error while removing cards from folder (ID = "
										+ lFolderID + ").  Error: "
										+ e.GetMessage());
			}

			// Note: we intentionally let any other exceptions propagate up, to
			// be
			// caught by our callers.

		}
		return plNumCardsMoved;

	}

	public TaxonomizeFolderBranchRetVals TaxonomizeFolderBranch(
			int lFolderID, IPTJobKilled jobKilled) {
		TaxonomizeFolderBranchRetVals oRetVals = TaxonomizeFolderBranchHelper(
				lFolderID, jobKilled);
		// Note: we intentionally let any exceptions propagate up, to be caught
		// by our callers.
		return oRetVals;
	}

	/**
	 * Totals for a branch: folders visited and cards counted as moved.
	 */
	public static class TaxonomizeFolderBranchRetVals {
		public int nNumFoldersTraversed = 0;
		public int nNumCardsMoved = 0;

	}

	private TaxonomizeFolderBranchRetVals TaxonomizeFolderBranchHelper(
			int lFolderID, IPTJobKilled jobKilled) {
		int lNumFoldersTraversed = 0;
		int lNumCardsMoved = 0;
		lNumCardsMoved = TaxonomizeFolderHelper(lFolderID, jobKilled);

		IPTQueryResult spSubFolders = this.m_FolderCache
				.FindOrCreateSubFolders(lFolderID);

		// nothing was wrong, keep going
		int lSubFolderID = 0;
		// Column 1 of the subfolder query result holds each subfolder ID.
		for (int i = 0; i < spSubFolders.RowCount() && !IsKilled(jobKilled); i++) {
			lSubFolderID = spSubFolders
					.ItemAsInt(i, 1);

			TaxonomizeFolderBranchRetVals tempRetVals = TaxonomizeFolderBranchHelper(
					lSubFolderID, jobKilled);

			lNumFoldersTraversed += tempRetVals.nNumFoldersTraversed;
			lNumCardsMoved += tempRetVals.nNumCardsMoved;

		}
		// finally process the root level of this object
		lNumFoldersTraversed++;

		TaxonomizeFolderBranchRetVals outRetVals = new TaxonomizeFolderBranchRetVals();
		outRetVals.nNumFoldersTraversed = lNumFoldersTraversed;
		outRetVals.nNumCardsMoved = lNumCardsMoved;

		return outRetVals;

	}

	public boolean IsKilled(IPTJobKilled jobKilled)
	{
		return jobKilled.IsShutdownRequested();
	}
}
