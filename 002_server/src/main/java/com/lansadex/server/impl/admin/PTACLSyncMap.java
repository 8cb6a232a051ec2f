/*
 * Keeps mappings between external domain names and group names and their targets in database
 * tables, and turns an access list from an external provider into a PTAccessList of matching
 * portal user and group IDs. AddMapping, RemoveMapping and ClearMappings write mapping rows and
 * then clear m_bInitialized. GetACL rebuilds the in-memory maps through BuildACLSyncMap when that
 * flag is false, and resolves each candidate name through LookupID. SetDataSourceID must run
 * before GetACL. The map caches and the flag share the m_csACLSyncCache lock, while queries and
 * migration take the object's GetSynchronizeLock. Export and Import move the mapping rows through
 * a migration element.
 */
package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.exceptions.OKSQLException;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTACLSyncMap;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAccessListEntry;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTAccessList;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTQueryFilter;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PTSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.PTCatalogCommon;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.PTMigrationManager;
import com.lansadex.server.impl.users.PTUser;
import com.lansadex.server.marshalers.PTException;

/**
 * Implements IPTMigratable so the whole mapping table can be written out as one migration element
 * by Export and replayed by Import, with a UUID supplied by RetrieveUUID.
 */
public class PTACLSyncMap extends PTBaseObject implements IPTACLSyncMap, IPTMigratable
{
	private static final OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.Directory, PTACLSyncMap.class);

	/**
	 * Every cursor and command in this class is created through this session; the constructor sets
	 * it and Initialize can later replace it.
	 */
	private InternalSession m_InternalSession;

	/**
	 * RetrieveUUID fills m_strObjectUUID lazily and sets this flag; Import sets both directly,
	 * which makes RetrieveUUID skip its lookup.
	 */
	private boolean m_bUUIDInitialized = false;
	private String m_strObjectUUID = "";

	/**
	 * Lock object for the seven maps and m_bInitialized; it is separate from GetSynchronizeLock,
	 * so a rebuild does not block the mapping queries.
	 */
	private Object m_csACLSyncCache = new Object();
	/**
	 * False means the maps may be stale; GetACL calls BuildACLSyncMap before it resolves entries
	 * when this is false.
	 */
	private boolean m_bInitialized = false;

	/**
	 * Data source recorded with each new unmapped domain row, and used to choose which unmapped
	 * rows BuildACLSyncMap loads into m_mapUnmapped.
	 */
	private int m_lDataSourceID = 0;
	/**
	 * Set by SetDataSourceID for any value, including 0; GetACL refuses to run until it is true.
	 */
	private boolean m_bInitializedForGetACLs = false;

	/**
	 * Sentinel stored instead of a null or empty to-string by AddMapping and RemoveMapping, so
	 * both build the same key. GetACL also uses it for a null domain, and when the auth source
	 * equals it the candidate name has no "AUTH\" prefix.
	 */
	private static final String c_bstrtNullMappingString = "_PT_";

	/**
	 * These maps belong to this instance, and the constructor creates them. The per-instance
	 * m_csACLSyncCache lock and m_bInitialized flag refer to these maps.
	 */
	private XPHashtable m_mapACLSyncGroups;
	/**
	 * Upper-cased from-string of each mapping of type 0, mapped to the list of its upper-cased
	 * to-strings; GetACL uses these as extra auth sources for a domain.
	 */
	private XPHashtable m_mapACLSyncDomains;
	/**
	 * Upper-cased group name mapped to its ObjectID, loaded in full by BuildACLSyncMap, so
	 * LookupID never queries the database for groups.
	 */
	private XPHashtable m_mapGroupIDs;
	/**
	 * User IDs cached lazily by LookupID after a database hit; cleared on each rebuild.
	 */
	private XPHashtable m_mapUserIDs;
	/**
	 * User names whose database lookup found nothing, so later lookups for them skip the query;
	 * cleared on each rebuild.
	 */
	private XPHashtable m_mapNotFound;
	/**
	 * Used as a set (value 1) of upper-cased auth source prefixes; a domain listed here is never
	 * recorded as unmapped.
	 */
	private XPHashtable m_mapAuthSourcePrefixes;
	/**
	 * Used as a set of upper-cased domains already recorded as unmapped for the current data
	 * source, so GetACL inserts each one at most once per cache lifetime.
	 */
	private XPHashtable m_mapUnmapped;

	public PTACLSyncMap(IInternalManagedObjectServerContext serverContext,
			InternalSession session)
	{
		super(serverContext, session);

		// Kept in this field as well as in the base class, because the methods below reach the
		// session through m_InternalSession.
		m_InternalSession = session;

		m_bUUIDInitialized = false;
		m_strObjectUUID = "";

		m_bInitialized = false;

		m_lDataSourceID = 0;
		m_bInitializedForGetACLs = false;

		m_mapACLSyncGroups = new XPHashtable(0);
		m_mapACLSyncDomains = new XPHashtable(0);
		m_mapGroupIDs = new XPHashtable(0);
		m_mapUserIDs = new XPHashtable(0);
		m_mapNotFound = new XPHashtable(0);
		m_mapAuthSourcePrefixes = new XPHashtable(0);
		m_mapUnmapped = new XPHashtable(0);
	}

	/**
	 * Export writes class ID 0 and Import checks for 0, not this value.
	 */
	public int GetClassID()
	{
		return 0x2D;
	}

	/**
	 * lACLItemType / 2 picks the mapping type bound to parameter 0 (0 or 1), and its parity picks
	 * the column: even types list from-strings under property ID 0x10000 and odd types list
	 * to-strings under 0x20000. For example, type 3 runs the to-strings query with parameter 1 and
	 * labels the column 0x20000.
	 */
	@Override
	public IPTQueryResult QueryMappedItems(int lACLItemType)
	{
		try
		{

			final String strSQLQueryMappedFromStrings = AdminPkgSQL
					.GetQuery("ACLSYNCMAP_QUERY_MAPPED_FROMSTRINGS");

			final String strSQLQueryMappedToStrings = AdminPkgSQL
					.GetQuery("ACLSYNCMAP_QUERY_MAPPED_TOSTRINGS");

			IOKDBCursor spCursor;
			XPArrayList arPropIDs = new XPArrayList();
			IOKDBResultSet results;

			IPTQueryResult spQR;
			synchronized (GetSynchronizeLock())
			{
				switch (lACLItemType)
				{
					case 0:
						arPropIDs.Add(new Integer(0x10000));
						spCursor = m_InternalSession
								.CreateCursor(strSQLQueryMappedFromStrings);
						spCursor.SetInt(0, 0);
						break;
					case 1:
						arPropIDs.Add(new Integer(0x20000));
						spCursor = m_InternalSession
								.CreateCursor(strSQLQueryMappedToStrings);
						spCursor.SetInt(0, 0);
						break;
					case 2:
						arPropIDs.Add(new Integer(0x10000));
						spCursor = m_InternalSession
								.CreateCursor(strSQLQueryMappedFromStrings);
						spCursor.SetInt(0, 1);
						break;
					case 3:
						arPropIDs.Add(new Integer(0x20000));
						spCursor = m_InternalSession
								.CreateCursor(strSQLQueryMappedToStrings);
						spCursor.SetInt(0, 1);
						break;
					// Any other type throws; the outer catch logs it and rethrows it wrapped in an
					// XPException.
					default:
						throw ThrowException("Unknown ACL Sync Item requested.",
								0x80070057);
				}

				// Open the cursor
				results = spCursor.Open(-1);

				// vData stays null for an empty result, and the PTQueryResult is then built with
				// null data.
				Object[][] vData = null;
				if (false == results.IsEmpty())
				{
					vData = Global.InvertToPortalResultSet(results);
				}

				// Create a query result bag to return
				spQR = new PTQueryResult(Global.ConvertToIntArray(arPropIDs),
						vData);
			}

			return spQR;
		} catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(__exc,
					new Object[]	{ "PTACLSyncMap.QueryMappedItems",
							"lACLItemType", new Integer(lACLItemType) });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Same item-type scheme as QueryMappedItems, but the result column carries the other property
	 * ID. For example, type 0 yields 0x20000 here where QueryMappedItems yields 0x10000, so the
	 * rows come from the other side of the mapping for the given string.
	 */
	@Override
	public IPTQueryResult QueryMappingsForItem(int lACLItemType,
			String bstrString)
	{

		try
		{

			final String strSQLQueryMappingsForToString = AdminPkgSQL
					.GetQuery("ACLSYNCMAP_QUERY_MAPPINGS_FOR_TOSTRING");

			final String strSQLQueryMappingsForFromString = AdminPkgSQL
					.GetQuery("ACLSYNCMAP_QUERY_MAPPINGS_FOR_FROMSTRING");

			IOKDBCursor spCursor;
			XPArrayList arPropIDs = new XPArrayList();
			IOKDBResultSet results;

			IPTQueryResult spQR;
			synchronized (GetSynchronizeLock())
			{
				switch (lACLItemType)
				{
					case 0:
						arPropIDs.Add(new Integer(0x20000));
						spCursor = m_InternalSession
								.CreateCursor(strSQLQueryMappingsForToString);
						spCursor.SetInt(0, 0);
						break;
					case 1:
						arPropIDs.Add(new Integer(0x10000));
						spCursor = m_InternalSession
								.CreateCursor(strSQLQueryMappingsForFromString);
						spCursor.SetInt(0, 0);
						break;
					case 2:
						arPropIDs.Add(new Integer(0x20000));
						spCursor = m_InternalSession
								.CreateCursor(strSQLQueryMappingsForToString);
						spCursor.SetInt(0, 1);
						break;
					case 3:
						arPropIDs.Add(new Integer(0x10000));
						spCursor = m_InternalSession
								.CreateCursor(strSQLQueryMappingsForFromString);
						spCursor.SetInt(0, 1);
						break;
					default:
						throw ThrowException("Unknown ACL Sync Item requested.",
								0x80070057);
				}
				// The looked-up string is bound second, after the mapping type that each case
				// bound to parameter 0.
				spCursor.SetString(1, bstrString);

				// Open the cursor
				results = spCursor.Open(-1);

				Object[][] vData = null;
				if (false == results.IsEmpty())
				{
					vData = Global.InvertToPortalResultSet(results);
				}

				// Create a query result bag to return
				spQR = new PTQueryResult(Global.ConvertToIntArray(arPropIDs),
						vData);
			}

			return spQR;
		} catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(	__exc,
														new Object[] {
																"PTACLSyncMap.QueryMappingsForItem",
																"lACLItemType",
																new Integer(lACLItemType),
																"bstrString",
																bstrString });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Inserts the (from, to, type) row and, for type 0, deletes the from-string from the
	 * unmapped-domain table, both in one transaction. It commits, then clears m_bInitialized so
	 * the next GetACL rebuilds its maps.
	 */
	@Override
	public void AddMapping(int lACLMappingType, String bstrFromString,
			String bstrToString)
	{
		try
		{
			// An empty or null target is stored as the sentinel, so RemoveMapping must use the
			// same substitution to match the row.
			if ((null == bstrToString) || (0 == (bstrToString.length())))
			{
				bstrToString = c_bstrtNullMappingString;
			}

			IOKDBTransaction vTransContext = null;

			try // for try commit/rollback block
			{
				vTransContext = m_InternalSession.BeginTrans();

				IOKDBCommand spCommand;
				// Any failure of the insert, whatever its cause, is reported as a duplicate
				// mapping; the outer handler then rolls the transaction back.
				try
				{
					final String strSQLAddDomainMapping = AdminPkgSQL
							.GetQuery("ACLSYNCMAP_ADD_DOMAIN_MAPPING");

					spCommand = m_InternalSession
							.CreateCommand(strSQLAddDomainMapping);
					spCommand.SetString(0, bstrFromString);
					spCommand.SetString(1, bstrToString);
					spCommand.SetInt(2, lACLMappingType);
					spCommand.Execute(vTransContext);
				} catch (Throwable e)
				{
					throw ThrowException(	"This mapping already exists in the ACL Sync Map.",
											0x80004005);
				}

				// Only domain mappings (type 0) affect the unmapped-domain table; group mappings
				// leave it alone.
				if (0 == lACLMappingType)
				{
					// Remove the entry from the list of unmapped external domains if we just mapped
					// this to a user
					final String strSQLDeleteFromUnmapped = AdminPkgSQL
							.GetQuery("ACLSYNCMAP_DELETE_FROM_UNMAPPED");

					spCommand = m_InternalSession
							.CreateCommand(strSQLDeleteFromUnmapped);
					spCommand.SetString(0, bstrFromString);
					spCommand.Execute(vTransContext);
				}
			} catch (Throwable e)
			{
				m_InternalSession.RollbackTrans(vTransContext);
				throw XPException.GetInstance(e);
			}

			m_InternalSession.CommitTrans(vTransContext);

			// Only the flag is cleared here; the maps keep their old contents until
			// BuildACLSyncMap rebuilds them.
			synchronized (m_csACLSyncCache)
			{
				// invalidate the cache
				m_bInitialized = false;
			}
		} catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(	__exc,
														new Object[] {
				"PTACLSyncMap.AddMapping",
				"lACLMappingType",
				new Integer(lACLMappingType),
				"bstrFromString",
				bstrFromString,
				"bstrToString",
				bstrToString });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Deletes the matching (from, to, type) row with a single command outside an explicit
	 * transaction, then clears m_bInitialized. Unlike AddMapping, it does not touch the
	 * unmapped-domain table.
	 */
	@Override
	public void RemoveMapping(int lACLMappingType, String bstrFromString,
			String bstrToString)
	{

		try
		{
			if ((null == bstrToString) || (0 == (bstrToString.length())))
			{
				bstrToString = c_bstrtNullMappingString;
			}

			final String strSQLDeleteDomainMapping = AdminPkgSQL
					.GetQuery("ACLSYNCMAP_DELETE_DOMAIN_MAPPING");

			IOKDBCommand spCommand = m_InternalSession
					.CreateCommand(strSQLDeleteDomainMapping);
			spCommand.SetString(0, bstrFromString);
			spCommand.SetString(1, bstrToString);
			spCommand.SetInt(2, lACLMappingType);
			spCommand.Execute();

			synchronized (m_csACLSyncCache)
			{
				// invalidate the cache
				m_bInitialized = false;
			}
		} catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(	__exc,
														new Object[] {
				"PTACLSyncMap.RemoveMapping",
				"lACLMappingType",
				new Integer(lACLMappingType),
				"bstrFromString",
				bstrFromString,
				"bstrToString",
				bstrToString });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * saACL is column-major: saACL[column][row], with domain, name and type columns. For each row
	 * it tries every pairing of an auth source (the domain itself, then each domain it maps to)
	 * with a name (the name itself, then, for groups, each group it maps to). Each resolved ID is
	 * added once. For example, with CORP mapped to AD and ENG mapped to STAFF, a group row (corp,
	 * eng) tries CORP\ENG, CORP\STAFF, AD\ENG and AD\STAFF.
	 */
	@Override
	public IPTAccessList GetACL(Object[][] saACL)
	{
		try
		{

			if (false == m_bInitialized)
			{
				BuildACLSyncMap();
			}

			// Before we do anything, need to check whether we have a data source ID
			if (false == m_bInitializedForGetACLs)
			{
				throw ThrowException(	"CPTACLSyncMap::GetACL: must set the data source for the ACL Sync Map before calling this method.",
										0x80044003);
			}

			PTAccessList spACL = new PTAccessList();
			// The row count is taken from column 0 before the column count is checked, so an empty
			// first column returns an empty list even when the array's shape is wrong.
			int lEntries = saACL[0].length;
			if (0 == lEntries)
			{
				// nothing to import
				return spACL;
			}

			// This method expects the input variant array to be a 2D array.
			// First column contains the External Domains.
			// Second column contains the External Group Names.
			// Third column contains the ImportTypes (either User or Group).
			int nColumnCount = saACL.length;

			if (nColumnCount != 3)
			{
				throw ThrowException(	"Invalid variant array passed in to GetACL function.  This array must have three columns: ExternalDomain, ExternalGroupName, and PT_CLASSIDS value for either User or Group.",
										0x80070057);
			}

			for (int i = 0; i < lEntries; ++i)
			{
				// Null cells in the caller's array are overwritten in place, with the sentinel for
				// a domain and an empty string for a name.
				if (null == saACL[0][i])
				{
					saACL[0][i] = c_bstrtNullMappingString;
				}
				if (null == saACL[1][i])
				{
					saACL[1][i] = "";
				}

				String bstrDomainString = XPStringUtility.ToUpperCase(XPConvert
						.ToString(saACL[0][i]));
				String bstrGroupString = XPStringUtility.ToUpperCase(XPConvert
						.ToString(saACL[1][i]));

				// Only 2 (group) and 1 (user) are accepted; any other value throws, with the
				// received value passed as the error code.
				int lUserOrGroup = XPConvert.ToInteger(saACL[2][i]);
				if (2 == lUserOrGroup)
				{
					lUserOrGroup = 2; // GROUP
				} else if (1 == lUserOrGroup)
				{
					lUserOrGroup = 1; // USER
				} else
				{
					throw ThrowException(	"ACL Sync Map received an unknown ACL Import Type %ld from the provider.",
											lUserOrGroup);

				}

				// Records whether the domain has any type-0 mapping; together with
				// bGotAtLeastOneMapping it decides below whether the domain is written to the
				// unmapped table.
				boolean bFoundDomainInMap = true;
				boolean bGotAtLeastOneMapping = false;
				XPArrayList pclistAuthSources = null;

				boolean bFound;
				XPArrayList pclistGroups = null;

				bFound = m_mapACLSyncDomains.ContainsKey(bstrDomainString);
				if (!bFound)
				{
					pclistAuthSources = new XPArrayList();
					bFoundDomainInMap = false;
				} else
				{
					pclistAuthSources = (XPArrayList) m_mapACLSyncDomains
							.GetElement(bstrDomainString);
				}

				// Groups get the list of groups they map to; users get an empty list, so a user is
				// tried only under its own name.
				if (2 == lUserOrGroup)
				{
					// Group

					bFound = m_mapACLSyncGroups.ContainsKey(bstrGroupString);
					if (!bFound)
					{
						pclistGroups = new XPArrayList();
					} else
					{
						pclistGroups = (XPArrayList) m_mapACLSyncGroups
								.GetElement(bstrGroupString);
					}
				} else if (1 == lUserOrGroup)
				{
					// User
					pclistGroups = new XPArrayList();
				} else
				{
					throw ThrowException(	"CPTACLSyncMap::GetACL: Received an entry in the ACL that was neither a user nor a group.",
											0x80004005);
				}

				// The entry itself is checked first, then every mapped auth source and group
				IXPEnumerator posAuthSources = pclistAuthSources
						.GetEnumerator();
				// The first pass of the outer loop uses the domain itself; later passes take each
				// mapped auth source until the enumerator runs out, and then the loop breaks.
				boolean bHaveCheckedReflexiveAuthSource = false;

				String cstrConcatenation;
				while (true)
				{
					String cstrAuthSource;
					if (bHaveCheckedReflexiveAuthSource == false)
					{
						cstrAuthSource = bstrDomainString;
						bHaveCheckedReflexiveAuthSource = true;
					} else
					{
						if (posAuthSources.MoveNext() == false)
						{
							break;
						}
						cstrAuthSource = XPConvert
								.ToString(posAuthSources.GetCurrent());
					}

					IXPEnumerator posGroups = pclistGroups.GetEnumerator();
					boolean bHaveCheckedReflexiveGroup = false;

					// The inner loop has the same shape: the name itself first, then each mapped
					// group, with the loop ending through the break when MoveNext returns false.
					while ((null != posGroups)
							|| (bHaveCheckedReflexiveGroup == false))
					{
						String cstrGroup;
						if (bHaveCheckedReflexiveGroup == false)
						{
							cstrGroup = bstrGroupString;
							bHaveCheckedReflexiveGroup = true;
						} else
						{
							if (posGroups.MoveNext() == false)
							{
								break;
							}
							cstrGroup = XPConvert.ToString(posGroups
									.GetCurrent());
						}

						if (0 == XPStringUtility.Compare(	cstrAuthSource,
															c_bstrtNullMappingString))
						{
							cstrConcatenation = cstrGroup;
						} else
						{
							// The Java literal is a single backslash, so auth source AD and group
							// STAFF give "AD\STAFF".
							cstrConcatenation = cstrAuthSource + "\\" + cstrGroup;
						}

						cstrConcatenation = (XPStringUtility
								.ToUpperCase(cstrConcatenation));

						// LookupID returns -1 when nothing matches, so only positive IDs count as
						// a mapping.
						int lObjectID = LookupID(cstrConcatenation, lUserOrGroup);
						if (lObjectID > 0)
						{
							bGotAtLeastOneMapping = true;

							if (1 == lUserOrGroup)
							{
								m_InternalSession.JobLogMsg(0,
										"ACLSyncMap::GetACL: Mapped user "
												+ cstrConcatenation
												+ " to Lansadex user "
												+ lObjectID
												+ ".  Will add this user to the ACL.");
							} else
							{
								m_InternalSession.JobLogMsg(0,
										"ACLSyncMap::GetACL: Mapped user group "
												+ cstrConcatenation
												+ " to Lansadex user group "
												+ lObjectID
												+ ".  Will add this group to the ACL.");
							}

							// Before we add it to the ACL, check for duplicates
							IPTAccessListEntry spEntry = spACL.Find(	lUserOrGroup,
																		lObjectID);
							if (null == spEntry)
							{
								spACL.Add(	lUserOrGroup,
											lObjectID,
											1,
											cstrConcatenation,
											-1,
											false);
							}
						}
					}
				}

				// A domain is recorded as unmapped only when none of its pairs resolved, it has no
				// domain mapping, and it is not an auth source prefix. For example, an unknown
				// domain XYZ whose name lookups all fail gets one row for the current data source.
				if (!bGotAtLeastOneMapping && !bFoundDomainInMap
						&& !m_mapAuthSourcePrefixes
								.ContainsKey(bstrDomainString))
				{
					synchronized (m_csACLSyncCache)
					{
						// OK, check to see if we've tried to add this to the table. Don't
						// bother if it's already there since it is only there for user input.
						// If it doesn't already exist in the unmapped table, then insert it
						// into the database and add it in memory so we don't try this again.
						if (!m_mapUnmapped.ContainsKey(bstrDomainString))
						{
							// The domain goes into the in-memory set before the insert, so a
							// failed insert is not retried until the next rebuild reloads the set.
							m_mapUnmapped.PutElement(	bstrDomainString,
														new Integer(1));

							final String strSQLAddUnmapped = AdminPkgSQL
									.GetQuery("ACLSYNCMAP_ADD_UNMAPPED");

							try
							{
								IOKDBCommand spCommand = m_InternalSession
										.CreateCommand(strSQLAddUnmapped);
								spCommand.SetString(0, bstrDomainString);
								spCommand.SetInt(1, m_lDataSourceID);
								spCommand.Execute();
							} catch (XPException e)
							{
								if ((Object) e instanceof OKSQLException)
								{
									;// ignore this
								} else
								{
									ThrowException(	e,
													"Error inserting entry into ACL Sync map",
													0x80004005);
								}
							}

						}
					}
				}
			}

			return spACL;

		} catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(__exc,
					new Object[]	{ "PTACLSyncMap.GetACL", "saACL", saACL });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Casts to PTSession, so any other IPTSession implementation fails here with a
	 * ClassCastException, which the catch below wraps like other errors.
	 */
	@Override
	public void Initialize(IPTSession pSession)
	{
		try
		{

			// Cache the internal session of the given session
			m_InternalSession = ((PTSession) pSession).GetInternalSession();
			if (null == m_InternalSession)
			{
				throw ThrowException(	"InternalSession is null",
										0x80070057);
			}
		} catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(	__exc,
														new Object[] {
																"PTACLSyncMap.Initialize",
																"pSession",
																pSession });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * A new ID clears m_bInitialized, because BuildACLSyncMap loads m_mapUnmapped for one data
	 * source. Setting the same ID again keeps the maps, and either way GetACL is then allowed to
	 * run.
	 */
	@Override
	public void SetDataSourceID(int lDataSourceID)
	{
		try
		{
			if (m_lDataSourceID != lDataSourceID)
			{
				synchronized (m_csACLSyncCache)
				{
					// invalidate the cache
					m_bInitialized = false;
				}
			}
			m_lDataSourceID = lDataSourceID;
			m_bInitializedForGetACLs = true;
		} catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[]
				{ "PTACLSyncMap.SetDataSourceID", "lDataSourceID",
						new Integer(lDataSourceID) });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Returns 0 until SetDataSourceID has been called.
	 */
	@Override
	public int GetDataSourceID()
	{
		try
		{

			return m_lDataSourceID;
		} catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(	__exc,
														new Object[] { "PTACLSyncMap.GetDataSourceID" });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}

	}

	/**
	 * Appends the optional " AND DataSourceID <op> ?" clause from GetQueryFilterString to the base
	 * unmapped-domain query, binds the filter value according to its type code, and returns the
	 * domains in one column labelled 0x80000.
	 */
	@Override
	public IPTQueryResult QueryUnmappedExternalDomains(Object[][] vQueryFilter)
	{
		try
		{
			String cstrQueryFilterString;
			int nValueType;
			Object vFilterValue;

			GetQueryFilterString_RetVals retVals = GetQueryFilterString(vQueryFilter);
			cstrQueryFilterString = retVals.cstrQueryFilterString;
			vFilterValue = retVals.vFilterValue;
			nValueType = retVals.nValueType;

			IOKDBCursor spCursor;
			IOKDBResultSet results;

			final String strSQLQueryAllUnmappedItems = AdminPkgSQL
					.GetQuery("ACLSYNCMAP_QUERY_ALL_UNMAPPED_ITEMS");
			String bstrQuery = strSQLQueryAllUnmappedItems
					+ cstrQueryFilterString;

			spCursor = m_InternalSession.CreateCursor(bstrQuery);

			// With no filter, nValueType stays 0 and matches no case, so no parameter is bound.
			if (0 <= cstrQueryFilterString.length())
			{
				// Set the parameter for the filter
				switch (nValueType)
				{
					case 3:
						// integer
						spCursor.SetInt(0, XPConvert.ToInteger(vFilterValue));
						break;
					case 8:
						// string
						spCursor.SetString(0, XPConvert.ToString(vFilterValue));
						break;
					case 5:
						// float (double)
						spCursor.SetFloat(0, XPConvert.ToFloat(vFilterValue));
						break;
					// The cast holds because GetQueryFilterString sets type 7 only for an
					// XPDateTime value.
					case 7:
						// DBDATE
						spCursor.SetDate(0,
								(XPDateTime) vFilterValue);
						break;
				}
			}

			results = spCursor.Open(-1);

			// Turn the result set into an array of variants
			Object[][] vData = null;
			if (false == results.IsEmpty())
			{
				vData = Global.InvertToPortalResultSet(results);
			}

			// Create a query result bag to return
			int[] arPropIDs =	new int[]
								{
								0x80000 };
			IPTQueryResult spQR = new PTQueryResult(arPropIDs, vData);

			return spQR;

		} catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[]
				{ "PTACLSyncMap.QueryUnmappedExternalDomains", "vQueryFilter",
						vQueryFilter });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Deletes every mapping of one type (0 or 1) with a single parameterized command and then
	 * clears m_bInitialized; unmapped-domain rows are left as they are.
	 */
	@Override
	public void ClearMappings(int lACLMappingType)
	{
		try
		{
			final String strSQLTruncateTable = AdminPkgSQL
					.GetQuery("ACLSYNCMAP_CLEAR_MAPPINGS");

			synchronized (GetSynchronizeLock())
			{

				IOKDBCommand spCommand = m_InternalSession
						.CreateCommand(strSQLTruncateTable);
				switch (lACLMappingType)
				{
					case 0:
						spCommand.SetInt(0, 0);
						break;
					case 1:
						spCommand.SetInt(0, 1);
						break;
					default:
						throw ThrowException(	"CPTACLSyncMap::ClearMappings, invalid ACL Sync Mapping Type",
												0x80070057);
				}

				spCommand.Execute();

				synchronized (m_csACLSyncCache)
				{
					// invalidate the cache
					m_bInitialized = false;
				}
			}

		} catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[]
				{ "PTACLSyncMap.ClearMappings", "lACLMappingType",
						new Integer(lACLMappingType) });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * 0 matches the class ID that Export writes and that Import requires.
	 */
	@Override
	public int GetObjectClass()
	{
		return 0;
	}

	@Override
	public String GetObjectUUID()
	{
		try
		{
			String strUUID = RetrieveUUID();
			return strUUID;
		} catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(	__exc,
														new Object[] { "PTACLSyncMap.GetObjectUUID" });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Always throws; the UUID is set only by RetrieveUUID or Import.
	 */
	@Override
	public void SetObjectUUID(String Value)
	{
		try
		{
			throw ThrowException("Not implemented", 0x80004001);
		} catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(	__exc,
														new Object[] {
				"PTACLSyncMap.SetObjectUUID",
				"Value",
				Value });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Writes a BASE element with the UUID, class ID 0 and a fixed name, then a PTGLOBALACLSYNCMAP
	 * element holding every mapping row under FROMSTRING, TOSTRING and MAPPINGTYPE. When the table
	 * is empty no MAPPINGS child is written, and Import checks for that with ChildElementExists.
	 */
	@Override
	public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag)
	{
		try
		{
			IPTMigrationElement spME;

			// Lock our own object
			synchronized (GetSynchronizeLock())
			{

				spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());

				boolean bStoring = true;

				String strName = "Global ACL Sync Map";

				// First thing we'll store is our UUID and our name.
				spME.BeginComplexElement("BASE", bStoring);
				{
					String strObjectUUID = RetrieveUUID();
					MigrationHelpers.PXSTRING_SAVE(	spME,
													"UUID",
													strObjectUUID);
					spME.SetClassID(0); // special case for this class which has no classID
					MigrationHelpers.PXSTRING_SAVE(	spME,
													"NAME",
													strName);
				}
				spME.EndComplexElement("BASE");

				// Now start storing the global ACL Sync Map cache
				spME.BeginComplexElement("PTGLOBALACLSYNCMAP", bStoring);
				{
					final String strSQLQueryACLSyncMap = AdminPkgSQL
							.GetQuery("ACLSYNCMAP_QUERY");

					IOKDBCursor spCursor = m_InternalSession
							.CreateCursor(strSQLQueryACLSyncMap);

					IOKDBResultSet results = spCursor.Open(-1);

					Object[][] vData = null;
					if (false == results.IsEmpty())
					{
						vData = Global.InvertToPortalResultSet(results);
						// The column order must match the names Import passes to PXARRAY2D_LOAD,
						// since Import reads the values back by column position.
						String[] asColumnNames = new String[]
							{ "FROMSTRING", "TOSTRING", "MAPPINGTYPE" };
						MigrationHelpers.PXARRAY2D_SAVE(spME,
														"MAPPINGS",
														"MAPPING",
														asColumnNames,
														vData);
					}
				}
				spME.EndComplexElement("PTGLOBALACLSYNCMAP");
			}
			return spME;
		} catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(	__exc,
														new Object[] {
				"PTACLSyncMap.Export",
				"pMigrationConfigBag",
				pMigrationConfigBag });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Restores the UUID from BASE and marks it initialized so RetrieveUUID will not look it up,
	 * requires class ID 0, and then replays each stored row through AddMapping. Each row therefore
	 * gets its own transaction and clears the cache flag.
	 */
	@Override
	public void Import(	IPTMigrationElement spME,
						IXPPropertyBag pMigrationConfigBag)
	{
		try
		{

			// Lock the object
			synchronized (GetSynchronizeLock())
			{
				boolean bStoring = false;

				spME.BeginComplexElement("BASE",
											bStoring);

				m_strObjectUUID = MigrationHelpers.PXSTRING_LOAD(	spME,
																	"UUID",
																	m_strObjectUUID);
				m_bUUIDInitialized = true;

				if ((0 != spME.GetClassID()))
				{
					throw ThrowException(	"PTACLSyncMap.Import(): ClassID of instantiated object does not match persisted value!",
											0x80004005);
				}

				spME.EndComplexElement("BASE");

				spME.BeginComplexElement("PTGLOBALACLSYNCMAP", bStoring);

				if (spME.ChildElementExists("MAPPINGS"))
				{
					String[] asColumnNames = new String[]
						{
						"FROMSTRING",
						"TOSTRING",
						"MAPPINGTYPE" };

					Object[][] vData = MigrationHelpers.PXARRAY2D_LOAD(	spME,
																		"MAPPINGS",
																		"MAPPING",
																		asColumnNames);

					// The loaded array is column-major like saACL in GetACL: vData[column][row].
					int nRowCount = vData[0].length;
					for (int i = 0; i < nRowCount; i++)
					{
						String bstrFromString = XPConvert.ToString(vData[0][i]);
						String bstrToString = XPConvert.ToString(vData[1][i]);
						int lMappingType = XPConvert.ToInteger(vData[2][i]);

						try
						{
							// A PTException from one row is logged at info level and the remaining
							// rows are still imported.
							AddMapping(lMappingType, bstrFromString, bstrToString);
						} catch (PTException e)
						{
							// Log the failure and go on with the remaining mappings.
							logger.Info("Could not add mapping ({0}, {1}) to global ACL sync map.", bstrFromString, bstrToString);
						}
					}
				}

				spME.EndComplexElement("PTGLOBALACLSYNCMAP");
			}

		} catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[]
				{ "PTACLSyncMap.Import", "spME", spME, "pMigrationConfigBag",
						pMigrationConfigBag });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Takes the object lock when GetLockState reports 0, calls Store, and runs UnlockObject in the
	 * finally whether or not this call took the lock.
	 */
	@Override
	public void StoreObject()
	{
		try
		{

			if ((0 == (GetLockState())))
			{
				LockObject();
			}
			;

			try
			{
				Store();
			} finally
			{
				UnlockObject();
			}
		} catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(	__exc,
														new Object[] { "PTACLSyncMap.StoreObject" });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	/**
	 * Returns this object for any interface name.
	 */
	@Override
	public Object GetInterfaces(String bstrInterface)
	{
		return this;
	}

	/**
	 * Writes and reads nothing; migration state travels through Export and Import instead.
	 */
	@Override
	public void Serialize(IXPPropertyBag spBag, boolean bStoring)
	{

	}

	/**
	 * The local variable shadows the field, so the this.-qualified names refer to the cached UUID.
	 * The lookup runs at most once per successful initialization, under the object lock, and the
	 * value is copied out before the lock is released.
	 */
	private String RetrieveUUID()
	{
		String m_strObjectUUID;
		synchronized (GetSynchronizeLock())
		{
			if (!m_bUUIDInitialized)
			{
				this.m_strObjectUUID = PTMigrationManager.RetrieveObjectUUID(	m_InternalSession,
																				0,
																				3);

				if (null == this.m_strObjectUUID)
				{
					ThrowException(	"PTACLSyncMap.RetrieveUUID(): Could not obtain UUID for Global ACL Sync Map.",
									0x80044000);
				}

				m_bUUIDInitialized = true;
			}

			m_strObjectUUID = this.m_strObjectUUID;
		}

		return m_strObjectUUID;
	}

	/**
	 * Holds the three outputs of GetQueryFilterString; the defaults (empty string, null value,
	 * type 0) mean no filter.
	 */
	public static class GetQueryFilterString_RetVals
	{
		public String cstrQueryFilterString = "";
		public Object vFilterValue = null;
		public int nValueType = 0;
	}

	/**
	 * Accepts at most one clause, whose operand must be 0x100000. It maps the value's runtime
	 * class to a type code (String 8, Integer 3, Double 5, XPDateTime 7; anything else leaves 0),
	 * validates the operator for that type and builds the SQL suffix. For example, an Integer 5
	 * gives type 3, and QueryUnmappedExternalDomains binds 5 with SetInt.
	 */
	private GetQueryFilterString_RetVals GetQueryFilterString(Object[][] vsaQueryFilter)
	{
		GetQueryFilterString_RetVals retVals = new GetQueryFilterString_RetVals();

		if (null == vsaQueryFilter)
		{
			return retVals;
		}
		PTQueryFilter saQueryFilter = new PTQueryFilter(vsaQueryFilter);

		int nRows = saQueryFilter.ClausesCount();
		if (0 == nRows)
		{
			return retVals;
		}

		if (nRows > 1)
		{
			throw ThrowException(	"The query filter for unmapped external domains can have only one clause.",
									0x80070057);
		}

		int lPropID = saQueryFilter.GetOperand(0);
		int lOperator = saQueryFilter.GetOperator(0);
		retVals.vFilterValue = saQueryFilter.GetValue(0);

		if (0x100000 != lPropID)
		{
			throw ThrowException(	"Invalid query filter.  The only allowed operand for this query filter is PT_PROPID_ACLSYNCUNMAPPED_DATASOURCEID.",
									0x80070057);
		}

		if (retVals.vFilterValue instanceof String)
		{
			retVals.nValueType = 8;
		} else if (retVals.vFilterValue instanceof Integer)
		{
			retVals.nValueType = 3;
		} else if (retVals.vFilterValue instanceof Double)
		{
			retVals.nValueType = 5;						// double
		} else if (retVals.vFilterValue instanceof XPDateTime)
		{
			retVals.nValueType = 7;
		}

		PTCatalogCommon.ValidateQueryFilterOp(retVals.nValueType, lOperator);

		// Now get the T-SQL operator string that we should be using
		String cstrOperator = PTCatalogCommon.GetOperatorString(lOperator);

		// Everything looks OK, let's form the query string
		retVals.cstrQueryFilterString = " AND DataSourceID " + cstrOperator + " ?";

		return retVals;
	}

	/**
	 * Rebuilds all seven maps. Mapping rows are grouped by consecutive (type, from-string) runs,
	 * which relies on rows with equal keys arriving next to each other. Example rows (0,corp,AD),
	 * (0,corp,LDAP), (1,eng,STAFF) give domains CORP→[LDAP, AD] and groups ENG→[STAFF]. It then
	 * loads group IDs, auth source prefixes and the current data source's unmapped domains.
	 */
	private void BuildACLSyncMap()
	{
		final String strSQLQueryACLSyncMap = AdminPkgSQL.GetQuery("ACLSYNCMAP_QUERY");

		IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQLQueryACLSyncMap);

		IOKDBResultSet results = spCursor.Open(-1); // no limit, e.g. all rows

		int nRowCount = results.GetNumRows();

		String cstrPrevFromString = "";
		String cstrCurrFromString = "";
		String cstrCurrToString = "";

		XPArrayList plistToStrings;

		// This lock guards every cache and the initialized flag. A second check is made
		// inside the lock so that, of two callers that both saw the flag false, only the first
		// rebuilds. The mapping query above runs before the lock, so both callers may still run
		// it.
		synchronized (m_csACLSyncCache)
		{
			// Check whether we've already initialized this cache
			if (true == m_bInitialized)
			{
				return;
			}

			// Start with a clean map
			CleanACLSyncMap();

			// -1 means no row has been read yet; it stops the first row from flushing an empty
			// list and skips the final put when there are no rows.
			int lCurrMappingType = -1;

			if (0 != nRowCount)
			{
				cstrCurrFromString = "";
			}

			// The cache structure is designed as a hash table, where each element contains a string
			// (the "from" string) as the key, and an XPArrayList object. This hash table will
			// contain
			// all the "from" strings for this mapping type, and the associated XPArrayList object
			// will contain the "to" strings for that particular "from" string.

			plistToStrings = new XPArrayList();

			for (int i = 0; i < nRowCount; ++i)
			{

				IOKDBRow spRow = results.GetRow(i);

				int lPrevMappingType = lCurrMappingType;
				lCurrMappingType = spRow.GetInt("MappingType");

				cstrPrevFromString = cstrCurrFromString;
				cstrCurrFromString = spRow.GetString("FromString");
				cstrCurrToString = spRow.GetString("ToString");

				// Both keys are upper-cased before comparing, so rows "corp" and "CORP" fall into
				// the same run.
				cstrPrevFromString = XPStringUtility.ToUpperCase(cstrPrevFromString);
				cstrCurrFromString = XPStringUtility.ToUpperCase(cstrCurrFromString);
				cstrCurrToString = XPStringUtility.ToUpperCase(cstrCurrToString);

				// A change of type or from-string closes the previous run; its list is stored
				// under the previous key and a new list starts for the current row.
				if (((lPrevMappingType != lCurrMappingType) || (0 != XPStringUtility.Compare(cstrPrevFromString, cstrCurrFromString)))
						&& lPrevMappingType >= 0)
				{
					if (0 == lPrevMappingType)
					{
						// this was a domain, and we need to insert this into the cache
						m_mapACLSyncDomains.PutElement(cstrPrevFromString, plistToStrings);
					} else if (1 == lPrevMappingType)
					{
						// this was a group, and we need to add this into the cache
						m_mapACLSyncGroups.PutElement(cstrPrevFromString,
								plistToStrings);
					} else
					{
						throw ThrowException(	"Invalid ACL Sync Mapping Type encountered when building the ACL Sync Map.",
												0x80004005);
					}

					plistToStrings = new XPArrayList();
				}

				// Inserting at index 0 puts the newest to-string first, so each list is in the
				// reverse of row order.
				plistToStrings.Insert(0, cstrCurrToString);
			}

			// Handle the last entry
			if (lCurrMappingType >= 0)
			{
				if (0 == lCurrMappingType)
				{
					m_mapACLSyncDomains.PutElement(cstrCurrFromString,
							plistToStrings);
				} else if (1 == lCurrMappingType)
				{
					m_mapACLSyncGroups.PutElement(cstrCurrFromString,
							plistToStrings);
				} else
				{
					throw ThrowException(	"Invalid ACL Sync Mapping Type encountered when building the ACL Sync Map.",
											0x80004005);
				}
			} else
			{
				plistToStrings = null;
			}

			// Now grab all the group names and group IDs so we can cache them.
			final String strSQLQueryAllGroups = AdminPkgSQL.GetQuery("ACLSYNCMAP_QUERY_ALL_GROUPS");

			spCursor = m_InternalSession.CreateCursor(strSQLQueryAllGroups);

			// Open the cursor
			results = spCursor.Open(-1); // no limit, e.g. all rows

			// Get the row count
			nRowCount = results.GetNumRows();

			for (int i = 0; i < nRowCount; ++i)
			{
				IOKDBRow spRow = results.GetRow(i);

				String cstrGroupName = spRow.GetString("Name");

				cstrGroupName = XPStringUtility.ToUpperCase(cstrGroupName);

				int lObjectID = spRow.GetInt("ObjectID");

				// Put both into cache now
				m_mapGroupIDs.PutElement(cstrGroupName,	new Integer(lObjectID));
			}

			// Let's also build the cache of auth source prefixes.
			final String strSQLQueryAuthSourcePrefixes = AdminPkgSQL
					.GetQuery("ACLSYNCMAP_QUERY_AUTHSOURCE_PREFIXES");

			spCursor = m_InternalSession
					.CreateCursor(strSQLQueryAuthSourcePrefixes);

			// Open the cursor
			results = spCursor.Open(-1); // no limit, e.g. all rows

			// Get the row count
			nRowCount = results.GetNumRows();

			for (int i = 0; i < nRowCount; ++i)
			{
				// Get the prefix of this row
				IOKDBRow spRow = results.GetRow(i);

				String cstrPrefix = spRow.GetString("PrefixString");
				cstrPrefix = XPStringUtility.ToUpperCase(cstrPrefix);

				// Put it into cache now
				m_mapAuthSourcePrefixes.PutElement(cstrPrefix, new Integer(1));
			}

			// Now, let's clean up this table a bit.  Remove all external domains that correspond to
			// any auth source prefix.
			final String strCleanUnmapped = AdminPkgSQL.GetQuery("ACLSYNCMAP_CLEAN_UNMAPPED");

			IOKDBCommand spCommand = m_InternalSession.CreateCommand(strCleanUnmapped);
			int nAffected = spCommand.Execute();
			logger.Info("While building the ACL Sync Map, deleted " + nAffected
							+ " unmapped external domains that correspond to the prefix string for recently added auth sources.");

			// Finally, let's get the cache of all the external domains that are currently unmapped.
			// (and belong to this data source ID!).
			final String strSQLQueryUnmapped = AdminPkgSQL.GetQuery("ACLSYNCMAP_QUERY_UNMAPPED");

			// Open the cursor
			spCursor = m_InternalSession.CreateCursor(strSQLQueryUnmapped);
			// The unmapped set is filtered by the current data source; this is why SetDataSourceID
			// invalidates the maps.
			spCursor.SetInt(0, m_lDataSourceID);

			results = spCursor.Open(-1); // no limit, e.g. all rows

			// Get the row count
			nRowCount = results.GetNumRows();

			for (int i = 0; i < nRowCount; ++i)
			{

				IOKDBRow spRow = results.GetRow(i);

				String cstrDomain = spRow.GetString("ExternalDomain");

				cstrDomain = (XPStringUtility.ToUpperCase(cstrDomain));

				// Cache this entry
				m_mapUnmapped.PutElement(cstrDomain, new Integer(1));
			}
		}

		// Reached only after every query above succeeded; an exception leaves the flag false, so
		// the next GetACL tries the rebuild again.
		m_bInitialized = true;

		logger.Info("ACL Sync Map was updated.");

		return;
	}

	/**
	 * Groups are resolved from m_mapGroupIDs alone, and a miss returns -1. Users are looked up
	 * first in m_mapUserIDs, then in m_mapNotFound, and last in the database, with either outcome
	 * cached. For example, the first lookup of "AD\USER1" that finds no user queries the database,
	 * caches the miss and logs at level 1; a second lookup logs at level 0 and returns -1 without
	 * querying.
	 */
	private int LookupID(String cstrConcatenation, int lUserOrGroup)
	{
		cstrConcatenation = XPStringUtility.ToUpperCase(cstrConcatenation);

		// Callers pass 1 (user) or 2 (group), as GetACL checks before calling.
		OpenCode.Assert(1 == lUserOrGroup || 2 == lUserOrGroup);

		int lObjectID = -1;

		// Look at the cache and see if we've already looked up this name
		boolean bFound;
		synchronized (m_csACLSyncCache)
		{
			if (1 == lUserOrGroup)
			{
				// Looking up a user
				bFound = m_mapUserIDs.ContainsKey(cstrConcatenation);
				if (true == bFound)
				{
					lObjectID = XPConvert.ToInteger(m_mapUserIDs.GetElement(cstrConcatenation));
				}
			} else
			{
				// Looking up a group
				bFound = m_mapGroupIDs.ContainsKey(cstrConcatenation);
				if (true == bFound)
				{
					lObjectID = XPConvert.ToInteger(m_mapGroupIDs.GetElement(cstrConcatenation));
				}
			}

			if (!bFound)
			{
				if (2 == lUserOrGroup)
				{
					m_InternalSession.JobLogMsg(
							(int) 0,
							"ACLSyncMap::LookupID: Could not find a Lansadex user group that "
									+ cstrConcatenation + " maps to.");

					return lObjectID;
				}

				bFound = m_mapNotFound.ContainsKey(cstrConcatenation);
				if (true == bFound)
				{
					m_InternalSession.JobLogMsg((int) 0,
							"ACLSyncMap::LookupID: Could not find a Lansadex user that "
									+ cstrConcatenation
									+ " maps to (encountered this user earlier in the synchronization).");
					return lObjectID;
				}
			}

		}

		// The database query runs outside the cache lock, so other lookups are not blocked; two
		// threads may query the same name, and each stores its own result.
		if (!bFound)
		{
			// We couldn't find this user in the cache, so we'll have to look it up in the database
			IPTQueryResult spQueryResult = PTUser.CaseInsensitiveNameQuery(cstrConcatenation,
					m_InternalSession.GetSession());

			// check to see if we found the user
			synchronized (m_csACLSyncCache)
			{
				if ((null != spQueryResult) && (0 != spQueryResult.RowCount()))
				{
					// We found it. Put it in the cache.
					lObjectID = spQueryResult.ItemAsInt(0, 1);
					m_mapUserIDs.PutElement(cstrConcatenation, new Integer(lObjectID));
					return lObjectID;
				}

				// Otherwise we didn't find it. Cache the miss and log a message.
				int lDummy = 0;
				m_mapNotFound.PutElement(cstrConcatenation, new Integer(lDummy));
				m_InternalSession.JobLogMsg(
						(int) 1,
						"ACLSyncMap::LookupID: Could not find a Lansadex user that "
								+ cstrConcatenation + " maps to.");
				return lObjectID;
			}
		}

		// Return value
		return lObjectID;
	}

	/**
	 * Called by BuildACLSyncMap inside the cache lock; clearing m_mapUserIDs and m_mapNotFound
	 * means cached user hits and misses are forgotten at each rebuild.
	 */
	private void CleanACLSyncMap()
	{
		m_mapACLSyncGroups.Clear();
		m_mapACLSyncDomains.Clear();
		m_mapGroupIDs.Clear();
		m_mapUserIDs.Clear();
		m_mapNotFound.Clear();
		m_mapAuthSourcePrefixes.Clear();
		m_mapUnmapped.Clear();

		logger.Info("ACL Sync Map was cleaned.");

		return;
	}
}
