package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPDictionaryEntry;
import com.lansadex.openfoundation.util.IXPDictionaryEnumerator;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPList;
import com.lansadex.openfoundation.util.XPArray;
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
import com.lansadex.openkernel.search.ISearchBestBetDoc;
import com.lansadex.openkernel.search.ISearchConnection;
import com.lansadex.openkernel.search.ISearchConnectionFactory;
import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchDocSet;
import com.lansadex.openkernel.search.ISearchMappingDocSet;
import com.lansadex.openkernel.search.ISearchMappingIndexRequest;
import com.lansadex.openkernel.search.ISearchMappingQueryRequest;
import com.lansadex.openkernel.search.ISearchQuery;
import com.lansadex.openkernel.search.ISearchQueryRequest;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openkernel.search.ISearchTaggedOrQuery;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTSessionInfo;
import com.lansadex.server.impl.admin.PTUpgradeManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSQuery;
import com.lansadex.server.search.IPTSQueryRequest;
import com.lansadex.server.search.IPTSQueryResponse;
import com.lansadex.server.search.IPTSResult;
import com.lansadex.server.search.IPTSearchFactory;
import com.lansadex.server.search.admin.IPTBestBetTarget;
import com.lansadex.server.search.admin.IPTSearchBestBetMaintenance;

/**
 * Keeps a paged view of best bets and a set of pending edits for one session. Edits go into two
 * tables keyed by trigger: one for deleted DB triggers and one for added or changed best bets.
 * Nothing reaches the DB or the search server until ApplyChanges, and CancelChanges drops the
 * edits. The methods that change state pass through the admin check in _CheckIfAdminUser.
 */
public class BestBetMaintenance extends PTBase implements IPTSearchBestBetMaintenance
{
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, BestBetMaintenance.class);

    // ================
    // Best bets struct. Note that key != search string.
    private static class BestBet
    {
        /**
         * query is the trigger and the key of the pending tables. key is the 0-based DB row for DB
         * entries and always 0 for pending adds. isDeleted marks a DB row pending deletion.
         */
        String query;
        String setupQuery;
        IXPList arrListTargets;
        int key;
        boolean isFromDB;
        boolean isDeleted = false;

        public BestBet()
        {
        }
    }

    // ================ Private variables ====================
    private ISearchService m_spisSearchSvc;
    private InternalSession m_session;
    
    public static String BEST_BET_NAMESPACE = "english";
    public static String BEST_BET_MAPPING_TYPE = "bestbet";

    public static int USE_QUERY_SERVER = 0;
    public static int USE_INDEX_SERVER = 1;

    // The first item number we return (1-based index).
    private int m_nBBStartCount = 1;

    // The number of items we ask for in each search
    private int m_nNumBBsAskedFor;

    private String m_searchString;

    // The total number of Best Bets possible to show to the user.
    private int m_nTotalNumBBs = -1;

    private boolean m_bNoSearchRestriction = true;
    private boolean m_bStartsWithSearch = false;

    // ================
    // Display list
    private XPArrayList m_arrListBestBetsDisplayed;
    private XPHashtable m_hashDeletedBestBets;
    private XPHashtable m_hashAddedBestBets;

    // Values for whether we know that the current user is an Admin user.
    private static final int UNKNOWN_USER_TYPE = 0;
    private static final int ADMIN_USER_TYPE = 1;
    private static final int NON_ADMIN_USER_TYPE = 2;

    // Initially, we don't know what kind of user this is (admin or not).
    private int m_nIsAdminUserFlag;

    /**
     * m_nIsAdminUserFlag starts at 0, UNKNOWN_USER_TYPE, so the first guarded call decides admin
     * status. Pages start at item 1 with 10 items.
     */
    public BestBetMaintenance(InternalSession session, ISearchService portal_spisSearchSvc)
    {
        m_session = session;
        m_spisSearchSvc = portal_spisSearchSvc;

        m_arrListBestBetsDisplayed = new XPArrayList();
        m_hashDeletedBestBets = new XPHashtable();
        m_hashAddedBestBets = new XPHashtable();

        m_nNumBBsAskedFor = 10;
    }

    public int GetDisplayedCount()
    {
        try
        {
            return m_arrListBestBetsDisplayed.GetSize();
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.GetDisplayedCount"});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * Stays -1 until the first RefreshDisplayList. Afterwards it is the DB count plus the matching
     * pending adds, with rows pending deletion included.
     */
    public int GetTotalCount()
    {
        try
        {
            return m_nTotalNumBBs;
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.GetTotalCount"});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public int GetDeletedCount()
    {
        try
        {
            return m_hashDeletedBestBets.GetSize();
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.GetDeletedCount"});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public int GetAddedCount()
    {
        try
        {
            return m_hashAddedBestBets.GetSize();
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.GetAddedCount"});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * i is a 0-based position in the page as last loaded by RefreshDisplayList.
     */
    public String GetDisplayedItemTrigger(int i)
    {
        try
        {
            BestBet bb = (BestBet) m_arrListBestBetsDisplayed.GetElement(i);
            return bb.query;
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.GetDisplayedItemTrigger", "i", new Integer(i)});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public String GetDisplayedItemSetupString(int i)
    {
        try
        {
            BestBet bb = (BestBet) m_arrListBestBetsDisplayed.GetElement(i);
            return bb.setupQuery;
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.GetDisplayedItemSetupString", "i", new Integer(i)});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public IXPList GetDisplayedItemTargets(int i)
    {
        try
        {
            BestBet bb = (BestBet) m_arrListBestBetsDisplayed.GetElement(i);
            return bb.arrListTargets;
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.GetDisplayedItemTargets", "i", new Integer(i)});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public boolean HasDisplayedItemBeenDeleted(int i)
    {
        try
        {
            BestBet bb = (BestBet) m_arrListBestBetsDisplayed.GetElement(i);
            return bb.isDeleted;
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.HasDisplayedItemBeenDeleted", "i", new Integer(i)});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * True for a pending added entry, which never comes from the DB.
     */
    public boolean HasDisplayedItemBeenNewlyAdded(int i)
    {
        try
        {
            BestBet bb = (BestBet) m_arrListBestBetsDisplayed.GetElement(i);
            return !bb.isFromDB;
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.HasDisplayedItemBeenNewlyAdded", "i", new Integer(i)});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * Matched exactly against the pending deleted triggers; null or empty gives false.
     */
    public boolean HasBestBetBeenDeleted(String trigger)
    {
        try
        {
            if (trigger == null || trigger.length() <= 0)
                return false;
            else
                return m_hashDeletedBestBets.ContainsKey(trigger);
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.HasBestBetBeenDeleted", "trigger", trigger});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public synchronized void AddBestBet(String strTrigger, String setup, IXPList arrTargets)
    {
        try
        {
            UpdateBestBet(null, false, strTrigger, setup, arrTargets);
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.AddBestBet", "strTrigger", strTrigger, "setup", setup, "arrTargets", arrTargets});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * Records an add or a change as pending until ApplyChanges. A changed DB best bet becomes two
     * pending entries: its original trigger in the deleted table, and the new values in the added
     * table keyed by the new trigger with key 0. A changed best bet that was still pending is
     * simply replaced in the added table. If the trigger and every target match what is found (id,
     * type and name, in order), nothing is recorded.
     */
    public synchronized void UpdateBestBet(String originalTrigger, boolean bModifiedBBWasFromDB, String strTrigger, String setup, IXPList arrTargets)
    {
        try
        {
            _CheckIfAdminUser();

            // This method gets called in 2 cases:
            //  1. When a user clicks adds a new Best Bet (originalTrigger = null, bModifiedBBWasFromDB = false).
            //  2. When a user clicks on an item in the Modify Best Bet List (originalTrigger won't be null).
            if (originalTrigger != null)
            {
                // If the same trigger is being used, check if there's actually any changed values in the targets.
                boolean bTriggerWasNotChanged = originalTrigger.equals(strTrigger);

                if (bTriggerWasNotChanged && bModifiedBBWasFromDB)
                {
                    // We want to just check if this best bet is different from the existing value in the DB.

                    // First, get the correct trigger string from the DB.
                    XPArrayList arrListResults = new XPArrayList();
                    // The pending tables are passed in, so element 0 is the pending added entry
                    // when strTrigger is already in the added table. Otherwise it is the first DB
                    // row the query returns.
                    _GetSearchQueryResults(strTrigger, false, arrListResults, 10, 1, m_hashDeletedBestBets, m_hashAddedBestBets);
                    if (arrListResults.GetSize() > 0)
                    {
                        // If the value was found from the DB, and the value has not been deleted, check if targets are different.
                        BestBet bbExisting = (BestBet) arrListResults.GetElement(0);
                        if (!bbExisting.isDeleted)
                        {
                            int nOldTargets = 0;
                            if (bbExisting.arrListTargets != null)
                                nOldTargets = bbExisting.arrListTargets.GetSize();

                            // A null arrTargets or a different number of targets always counts as
                            // a change, and so does a different target order.
                            if (arrTargets != null && arrTargets.GetSize() == nOldTargets)
                            {
                                // They have the same number of targets - see if any of the values have changed.
                                boolean bTargetsDiffer = false;
                                for (int i = 0; !bTargetsDiffer && i < nOldTargets; i++)
                                {
                                    IPTBestBetTarget bbOldTarget = (IPTBestBetTarget) bbExisting.arrListTargets.GetElement(i);
                                    IPTBestBetTarget bbNewTarget = (IPTBestBetTarget) arrTargets.GetElement(i);
                                    if (bbOldTarget != null && bbNewTarget != null)
                                    {
                                        if (!bbOldTarget.getId().equals(bbNewTarget.getId()))
                                            bTargetsDiffer = true;
                                        else if (!bbOldTarget.getType().equals(bbNewTarget.getType()))
                                            bTargetsDiffer = true;
                                        else if (!bbOldTarget.getName().equals(bbNewTarget.getName()))
                                            bTargetsDiffer = true;
                                    }
                                    else
                                    {
                                        // If one of the targets is null, they're not the same
                                        bTargetsDiffer = true;
                                    }
                                }  // for

                                // If the targets are exactly the same, then we can just return now.
                                if (!bTargetsDiffer)
                                    return;

                            } // if different number of targets OR null targets
                        } // if not deleted
                    } // if value found from the DB
                } // if trigger was unchanged and it was from the DB

                // Runs for every edit with a non-null originalTrigger that did not return early,
                // including a renamed trigger. The old trigger is dropped before the new entry is
                // put.
                if (bModifiedBBWasFromDB)
                    m_hashDeletedBestBets.PutElement(originalTrigger, originalTrigger);
                else
                //The trigger found in existing list of best bets in memory. remove it
                    m_hashAddedBestBets.RemoveElement(originalTrigger);
            }  // if originalTrigger != null

            BestBet bb = new BestBet();
            bb.key = 0;
            bb.isFromDB = false;
            bb.query = strTrigger;
            bb.setupQuery = setup;
            // The caller's list is stored as is. ApplyChanges later enumerates it and casts each
            // element to PTBestBetTarget, so by then it must be non-null and hold PTBestBetTarget
            // objects.
            bb.arrListTargets = arrTargets;
            // If strTrigger is already a pending added key, this entry replaces it.
            m_hashAddedBestBets.PutElement(strTrigger, bb);
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.UpdateBestBet", "originalTrigger", originalTrigger, "bModifiedBBWasFromDB", new Boolean(bModifiedBBWasFromDB), "strTrigger", strTrigger, "setup", setup, "arrTargets", arrTargets});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * Returns false if strTrigger would duplicate a best bet that is not pending deletion, whether
     * a DB row or a pending added entry. The check only runs for a new or changed trigger; an edit
     * that keeps its trigger always passes.
     */
    public boolean CanAddBestBet(String originalTrigger, String strTrigger, boolean bIsNewlyAdded)
    {
        try
        {
            _CheckIfAdminUser();

            boolean bIsDuplicate = false;
            boolean bNeedToRunCheck = false;

            // If it's a newly added item, or the string text has changed, check for duplicates.
            if (originalTrigger == null)
                bNeedToRunCheck = true;

            if (originalTrigger != null)
            {
                if (!originalTrigger.equals(strTrigger))
                    bNeedToRunCheck = true;
            }

            if (bNeedToRunCheck)
            {
                // Check for any duplicates.
                XPArrayList arrListResults = new XPArrayList();
                _GetSearchQueryResults(strTrigger, false, arrListResults, 10, 1, m_hashDeletedBestBets, m_hashAddedBestBets);
                if (arrListResults.GetSize() > 0)
                {
                    // Need to check if any of these items actually have an id equal to this trigger's id.
                    for (int i = 0; !bIsDuplicate && i < arrListResults.GetSize(); i++)
                    {
                        BestBet bb = (BestBet) arrListResults.GetElement(i);
                        // Any result not pending deletion counts, including a pending added entry,
                        // since those come first in the results.
                        if (!bb.isDeleted)
                        {
                            // Since the query returns results for things which "contain" the search,
                            //  it's possible that the item at this row could contain the search and be added, and its key == 0,
                            //  and another one could be deleted, and exactly equal this trigger.
                            //  We can't check for keys to see if there's a duplicate, because the added ones always == 0.
                            bIsDuplicate = true;
                        }
                    }
                }
            }

            return (!bIsDuplicate);
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.CanAddBestBet", "originalTrigger", originalTrigger, "strTrigger", strTrigger, "bIsNewlyAdded", new Boolean(bIsNewlyAdded)});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * Marks every best bet for deletion, DB rows and pending adds alike. The first refresh only
     * learns the total. The page size is then set to that total, so the second refresh loads
     * everything onto one page. The search settings and page size are restored afterwards, but the
     * start position is left at 1.
     */
    public synchronized void DeleteAll()
    {
        try
        {
            _CheckIfAdminUser();

            // Get all search data and delete it.
            // Store a backup of current values, so we can modify and use them temporarily.
            int nOldAskedFor = m_nNumBBsAskedFor;
            String strOldSearchString = m_searchString;
            boolean bOldSearchRestriction = m_bNoSearchRestriction;

            SetShowingAll(true);
            SetStartCount(1);
            RefreshDisplayList();
            int nNumToGet = GetTotalCount();
            SetNumResultsAskedFor(nNumToGet);
            RefreshDisplayList();

            // Now take all those items retrieved, and delete them.
            int nNumRetrieved = GetDisplayedCount();
            // With a total of 0 this is an empty array and nothing is deleted.
            int[] arrItemsToDelete = new int[nNumRetrieved];
            for (int i = 0; i < nNumRetrieved; i++)
                arrItemsToDelete[i] = i;
            DeleteFromDisplayedList(arrItemsToDelete);

            // Last, restore the old values (ie. before they were searched for).
            m_bNoSearchRestriction = bOldSearchRestriction;
            m_searchString = strOldSearchString;
            m_nNumBBsAskedFor = nOldAskedFor;
            RefreshDisplayList();
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.DeleteAll"});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * Takes 0-based positions in the current page and ignores positions outside it. A DB row is
     * put in the deleted table, and a pending add is dropped from the added table. The displayed
     * list itself does not change until the next RefreshDisplayList.
     */
    public synchronized void DeleteFromDisplayedList(int[] ids)
    {
        try
        {
            _CheckIfAdminUser();

            if (ids == null)
                return;

            BestBet bb;
            int nMaxItemNum = m_arrListBestBetsDisplayed.GetSize();

            for (int i = ids.length - 1; i >= 0; i--)
            {
                if (ids[i] < nMaxItemNum && ids[i] >= 0)
                {
                    bb = (BestBet) m_arrListBestBetsDisplayed.GetElement(ids[i]);
                    if (bb.isFromDB)
                        m_hashDeletedBestBets.PutElement(bb.query, bb.query);
                    else
                        m_hashAddedBestBets.RemoveElement(bb.query);
                }
            }
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.DeleteFromDisplayedList"});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * Triggers are matched exactly as given. A pending add is simply dropped. Otherwise the
     * trigger is marked deleted only if the DB query finds it.
     */
    public synchronized void DeleteByTriggerString(String[] triggers)
    {
        try
        {
            _CheckIfAdminUser();

            if (triggers == null)
                return;

            // For each trigger, if we find it in the list of added best bets, remove it, otherwise add it to the deleted list.
            for (int i = 0; i < triggers.length; i++)
            {
                String strTrigger = triggers[i];
                if (m_hashAddedBestBets.ContainsKey(strTrigger))
                {
                    m_hashAddedBestBets.RemoveElement(strTrigger);
                }
                else
                {
                    // If the trigger doesn't exist in the DB, don't add it to the deleted list.
                    XPArrayList arrListResults = new XPArrayList();
                    // Null tables make this lookup see DB rows only.
                    _GetSearchQueryResults(strTrigger, false, arrListResults, 10, 1, null, null);
                    if (arrListResults.GetSize() > 0)
                        m_hashDeletedBestBets.PutElement(strTrigger, strTrigger);
                }
            }
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.DeleteByTriggerString"});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * Reloads the current page from the DB and the pending tables, using the current start, page
     * size and search settings, and sets the total count. If the target check records changes, the
     * page is loaded a second time. Those changes move entries between the DB rows and the pending
     * tables, which shifts positions and the total.
     */
    public synchronized void RefreshDisplayList()
    {
        try
        {
            _CheckIfAdminUser();

            m_arrListBestBetsDisplayed.Clear();

            if (m_bNoSearchRestriction)
                m_nTotalNumBBs = _GetAllQueryResults(m_arrListBestBetsDisplayed, m_nNumBBsAskedFor, m_nBBStartCount, m_hashDeletedBestBets, m_hashAddedBestBets);
            else
                m_nTotalNumBBs = _GetSearchQueryResults(m_searchString, m_bStartsWithSearch, m_arrListBestBetsDisplayed, m_nNumBBsAskedFor, m_nBBStartCount, m_hashDeletedBestBets, m_hashAddedBestBets);

            // Check if any of the Best Bets in the list need to be updated.
            if (_CheckForTargetChangesInDisplayedList(m_arrListBestBetsDisplayed, m_hashDeletedBestBets))
            {
                // If we found any changes, re-display.
                m_arrListBestBetsDisplayed.Clear();
                if (m_bNoSearchRestriction)
                    m_nTotalNumBBs = _GetAllQueryResults(m_arrListBestBetsDisplayed, m_nNumBBsAskedFor, m_nBBStartCount, m_hashDeletedBestBets, m_hashAddedBestBets);
                else
                    m_nTotalNumBBs = _GetSearchQueryResults(m_searchString, m_bStartsWithSearch, m_arrListBestBetsDisplayed, m_nNumBBsAskedFor, m_nBBStartCount, m_hashDeletedBestBets, m_hashAddedBestBets);
            }
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.RefreshDisplayList"});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * Takes effect on the next RefreshDisplayList.
     */
    public void SetNumResultsAskedFor(int n)
    {
        try
        {
            m_nNumBBsAskedFor = n;
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.SetNumResultsAskedFor", "n", new Integer(n)});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * 1-based; takes effect on the next RefreshDisplayList.
     */
    public void SetStartCount(int n)
    {
        try
        {
            m_nBBStartCount = n;
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.SetStartCount", "n", new Integer(n)});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * Writes the DB first, then the search server. The pending tables are cleared only after both
     * steps return. The DB part runs in one transaction and is rolled back on failure. The page is
     * then reset to the first one, since totals and positions have changed.
     */
    public synchronized void ApplyChanges()
    {
        try
        {
            _CheckIfAdminUser();

            String strLanguage = _GetLanguage(m_session);

            boolean bSuccess = _RunDeleteAndAddBestBetsDBQuery(m_hashDeletedBestBets, m_hashAddedBestBets, strLanguage);

            if (bSuccess)
            {
                _RunDeleteAndAddBestBetsSearchServerQuery(m_hashDeletedBestBets, m_hashAddedBestBets, strLanguage);

                m_hashAddedBestBets.Clear();
                m_hashDeletedBestBets.Clear();
            }

            SetStartCount(1);
            RefreshDisplayList();
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.ApplyChanges"});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * Drops all pending edits and returns to the first page; the admin check happens inside
     * RefreshDisplayList.
     */
    public synchronized void CancelChanges()
    {
        try
        {
            m_hashAddedBestBets.Clear();
            m_hashDeletedBestBets.Clear();
            SetStartCount(1);
            RefreshDisplayList();
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.CancelChanges"});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public void SetShowingAll(boolean b)
    {
        try
        {
            m_bNoSearchRestriction = b;
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.SetShowingAll", "b", new Boolean(b)});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * An empty or null result switches back to showing all, but a non-empty one does not turn
     * show-all off. SetShowingAll(false) is needed for the search string to be used.
     */
    public void SetSearchString(String str)
    {
        try
        {
            m_searchString = _ProcessSearchString(str);
            if (m_searchString == null || m_searchString.length() == 0)
            {
                m_searchString = "";
                m_bNoSearchRestriction = true;
            }
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.SetSearchString", "str", str});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public boolean GetShowingAll()
    {
        try
        {
            return m_bNoSearchRestriction;
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.GetShowingAll"});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * Returns the triggers whose query-server mappings include the target, or null when no mapping
     * is found. The list can be empty when every trigger found was empty.
     */
    public synchronized IXPList FindTriggersContainingTarget(String id, String type)
    {
        try
        {
            ISearchConnection connection = _GetSearchServerConnection(m_session, m_spisSearchSvc, USE_QUERY_SERVER);
            ISearchMappingQueryRequest mappingQueryRequest = m_spisSearchSvc.CreateMappingQueryRequest(connection);
            ISearchQueryResponse response = mappingQueryRequest.ListBestBetMappingsByTarget(id, type, BEST_BET_NAMESPACE);
            ISearchMappingDocSet docSet = (ISearchMappingDocSet) response.GetDocSet();
            if (docSet.Size() > 0)
            {
                XPArrayList arrTriggers = new XPArrayList();
                IXPEnumerator enumDoc = docSet.GetEnumerator();
                while (enumDoc.MoveNext())
                {
                    ISearchBestBetDoc bestBetDoc = (ISearchBestBetDoc) enumDoc.GetCurrent();
                    String strTrigger = bestBetDoc.GetKeyField();
                    if (strTrigger != null && strTrigger.length() > 0)
                        arrTriggers.Add(strTrigger);
                }
                mappingQueryRequest.Free();
                connection.Close();
                return arrTriggers;
            }

            mappingQueryRequest.Free();
            connection.Close();
            return null;
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.FindTriggersContainingTarget", "id", id, "type", type});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * Returns null when no rows match. May return an empty list when every matching row has an
     * empty trigger.
     */
    public IXPList FindTriggersWithFirstTarget(String id, String type)
    {
        try
        {
            // Only returns the triggers of best bets whose first target (rank 1) is the given target.

            // Run a query in the DB to get all matches
            IOKDBCursor cursorTriggers = m_session.CreateCursor(SearchPkgSQL.GetQuery("QUERY_FIND_BBTRIGGER_BY_TARGET"));
            cursorTriggers.SetString(0, id);
            cursorTriggers.SetString(1, type);
            // Rank 1 is the rank given to the first target when best bets are written.
            cursorTriggers.SetInt(2, 1); 
            IOKDBResultSet dbrsBestBets = cursorTriggers.Open(-1);
            
            int nRows = dbrsBestBets.GetNumRows();
            if (nRows <= 0)
                return null;
            
            XPArrayList arrTriggers = new XPArrayList();
            for (int iBestBet = 0; iBestBet < nRows; iBestBet++)
            {
                IOKDBRow rowBestBet = dbrsBestBets.GetRow(iBestBet);
                String triggerString = rowBestBet.GetString("searchstring");
                
                if ( (null != triggerString) && (0 < triggerString.length()))
                    arrTriggers.Add(triggerString);
            }
            return arrTriggers;
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.FindTriggersWithFirstTarget", "id", id, "type", type});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * Returns the first search hit for the trigger if the current user may read it, otherwise
     * null. The search runs as the admin user so every target is found, and access is then checked
     * against the caller's own ids. Only the first hit is checked, so an unreadable first hit
     * gives null even if later hits exist. Items from any application other than portal, content
     * or collaboration also give null.
     */
    public IPTSResult FindFirstTargetForTrigger(String trigger, IPTSField[] arrExtraFieldsToReturn)
    {
        try
        {
            // Read before impersonating, so the ACL check below uses the caller's user and groups.
            IPTSessionInfo currentUserSessionInfo = m_session.GetSession().GetSessionInfo();
            IPTSession adminSession = m_session.ImpersonateUser(1);
            IPTSearchFactory searchFactory = adminSession.GetSearchFactory();

            // Run a search to get the best bet target.
            IPTSQuery bbQuery = searchFactory.createBestBetTargetQuery(trigger);
            IPTSQueryRequest queryRequest = searchFactory.createQueryRequest();
            queryRequest.setQuery(bbQuery);

            // Five fixed fields follow any extra fields. With 2 extras the array has 7 slots:
            // extras at 0 and 1, fixed fields at 2 to 6.
            int nNumFieldsToReturn = 5;
            if (arrExtraFieldsToReturn != null)
                nNumFieldsToReturn += arrExtraFieldsToReturn.length;
            IPTSField[] arrFieldsToReturn = new IPTSField[nNumFieldsToReturn];

            int iFields = 0;
            if (arrExtraFieldsToReturn != null)
            {
                for (iFields = 0; iFields < arrExtraFieldsToReturn.length; iFields++)
                    arrFieldsToReturn[iFields] = arrExtraFieldsToReturn[iFields];
            }

            arrFieldsToReturn[iFields++] = searchFactory.PortalCollection().Application();
            arrFieldsToReturn[iFields++] = searchFactory.PortalCollection().FolderACL();
            arrFieldsToReturn[iFields++] = searchFactory.PortalCollection().ReadACL();
            arrFieldsToReturn[iFields++] = searchFactory.ContentCollection().ACL();
            arrFieldsToReturn[iFields] = searchFactory.CollabCollection().ACL();

            queryRequest.setFieldsToReturn(arrFieldsToReturn);

            IPTSQueryResponse queryResponse = queryRequest.execute();
            IXPEnumerator enumResults = queryResponse.getResults();

            if (!enumResults.MoveNext())
            {
                // If the search query didn't find anything, return a null result
                return null;
            }

            IPTSResult result = (IPTSResult) enumResults.GetCurrent();

            // If the search query found an item, we need to validate that the current user has access to it.
            String strResultApp = result.getFieldAsString(searchFactory.PortalCollection().Application());
            if (strResultApp.equals("com.lansadex.portal"))
            {
                String strPortalFolderAcl = result.getFieldAsString(searchFactory.PortalCollection().FolderACL());
                String strPortalItemAcl = result.getFieldAsString(searchFactory.PortalCollection().ReadACL());
                // Padding lets _UserHasAccessToDoc match whole tokens, including the first and
                // last one.
                strPortalFolderAcl = " " + strPortalFolderAcl + " ";
                strPortalItemAcl = " " + strPortalItemAcl + " ";

                if (!_UserHasAccessToDoc(currentUserSessionInfo, strPortalItemAcl, strPortalFolderAcl))
                    return null;
            }
            else
            {
                // The result is not a Portal item; only the built in Content and Collaboration collections are checked.
                IPTSField fieldACL = null;
                if (strResultApp.equals("com.lansadex.content"))
                    fieldACL = searchFactory.ContentCollection().ACL();
                else if (strResultApp.equals("com.lansadex.collab"))
                    fieldACL = searchFactory.CollabCollection().ACL();
                else
                {
                    // If it's something besides built in search collections, return null
                    return null;
                }

                String strItemAcl = result.getFieldAsString(fieldACL);
                strItemAcl = " " + strItemAcl + " ";
                if (!_UserHasAccessToDoc(currentUserSessionInfo, strItemAcl, null))
                    return null;
            }

            // If we reach here, then the first result found by the search query has a valid ACL for the current user.
            //  Return it as the result.
            return result;
        }
        catch (Exception ex)
        {
            String desc = Global.DescribeFuncForError(ex, new Object[]{"BestBetMaintenance.FindFirstTargetForTrigger", "trigger", trigger});
            logger.Warn(ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    /**
     * Returns true only if the user may read both ACL strings; a null ACL counts as readable. Each
     * ACL string must be padded with a space on each side, because tokens are matched as " u<user
     * id> " for the user and " <group id> " for each group. Example: for user 12 in groups 3 and
     * 7, " u12 3 " passes, while " u123 " does not match " u12 ".
     */
    private boolean _UserHasAccessToDoc(IPTSessionInfo sessionInfo, String itemAcl1, String itemAcl2)
    {
        boolean bCanAccessItem1 = false;
        boolean bCanAccessItem2 = false;

        if (itemAcl1 == null)
            bCanAccessItem1 = true;
        if (itemAcl2 == null)
            bCanAccessItem2 = true;

        int nCurrUserId = sessionInfo.GetCurrentUserID();
        String strAclString = " u" + XPConvert.ToString(nCurrUserId) + " ";
        if (!bCanAccessItem1 && itemAcl1.indexOf(strAclString) >= 0)
            bCanAccessItem1 = true;
        if (!bCanAccessItem2 && itemAcl2.indexOf(strAclString) >= 0)
            bCanAccessItem2 = true;

        Object[] arrCurrUserGroups = (Object[]) sessionInfo.GetCurrentUserGroupIDs();
        if (arrCurrUserGroups != null)
        {
            // Stops as soon as both ACLs have matched.
            for(int i = 0; (!bCanAccessItem1 || !bCanAccessItem2) && i < arrCurrUserGroups.length; i++)
            {
                Integer nGroup = (Integer) arrCurrUserGroups[i];
                strAclString = " " + XPConvert.ToString(nGroup) + " ";
                if (!bCanAccessItem1 && itemAcl1.indexOf(strAclString) >= 0)
                    bCanAccessItem1 = true;
                if (!bCanAccessItem2 && itemAcl2.indexOf(strAclString) >= 0)
                    bCanAccessItem2 = true;
            }
        }
        return (bCanAccessItem1 && bCanAccessItem2);
    }

    /**
     * Throws unless the session can impersonate the admin user. The answer is cached in
     * m_nIsAdminUserFlag for the life of this object, so impersonation is tried only once. Only
     * XPException counts as a refusal; any other exception leaves the flag unknown, and the next
     * call tries again.
     */
    private void _CheckIfAdminUser()
    {
        if (m_nIsAdminUserFlag == UNKNOWN_USER_TYPE)
        {
            try
            {
                // See if impersonating a user for the admin (user ID 1) works.
                m_session.ImpersonateUser(1);

                // If it did, we know this is an admin user.
                m_nIsAdminUserFlag = ADMIN_USER_TYPE;

            }
            catch (XPException e)
            {
                // It failed, so this is not an admin user.
                m_nIsAdminUserFlag = NON_ADMIN_USER_TYPE;
            }
        }

        if (m_nIsAdminUserFlag == NON_ADMIN_USER_TYPE)
        {
            // If this is not an admin user, then throw an exception, as we don't want non-admins trying to
            //  call methods in the Best Bets Maintenance class.
            throw new XPException("Only an admin user can call this method.");
        }
    }

    /**
     * Checks each displayed DB best bet that is not pending deletion. Its targets are looked up in
     * the search index and compared, in order, with the stored targets. Differences are recorded
     * through UpdateBestBet, and a best bet with no targets left in the index is marked for
     * deletion. Returns true if anything was recorded, so the caller reloads the page.
     */
    private boolean _CheckForTargetChangesInDisplayedList(XPArrayList listBestBetsDisplayed, XPHashtable deletedBestBets)
    {
        boolean bChangesMade = false;
        ISearchConnection connection;

        // Need to have an index server connection, because we may be updating triggers.
        connection = _GetSearchServerConnection(m_session, m_spisSearchSvc, USE_INDEX_SERVER);

        if (listBestBetsDisplayed.GetSize() > 0)
        {
            // For each of the displayed Best Bets, check if any target changes have been made.
            for (int i = 0; i < listBestBetsDisplayed.GetSize(); i++)
            {
                BestBet bb = (BestBet) listBestBetsDisplayed.GetElement(i);

                // Only check if target changes have been made if:
                //   * the Best Bet was not deleted
                //   * the Best Bet was from the DB
                if (!bb.isDeleted && bb.isFromDB)
                {
                    // Now, create a tagged OR query, with a key query for each of the targets.
                    IXPList listTargets = bb.arrListTargets;
                    int numTargs = listTargets.GetSize();

                    ISearchTaggedOrQuery taggedOrQuery = m_spisSearchSvc.CreateTaggedOrQuery();
                    for(int j = 0; j < numTargs; j++)
                    {
                        PTBestBetTarget bbTarget =(PTBestBetTarget) listTargets.GetElement(j);
                        ISearchQuery keyQuery = m_spisSearchSvc.CreateKeyQuery(bbTarget.getId(), bbTarget.getType(), "en");
                        // Each target gets its own tag, bb0, bb1 and so on, in stored order.
                        taggedOrQuery.AddClause(keyQuery, "bb" + XPConvert.ToString(j));
                    }

                    // Run the query, and get up to one result for each target.
                    ISearchQueryRequest queryRequest = m_spisSearchSvc.CreateQueryRequest(connection, taggedOrQuery);
                    // An upper bound of numTargs allows at most one result per target.
                    queryRequest.SetResultLowerBound(1);
                    queryRequest.SetResultUpperBound(numTargs);

                    // Return the target name field (PT1) under the "ptsearch" field alias.
                    queryRequest.SetFieldAlias("ptsearch");
                    queryRequest.AddResultField("PT1");
                    ISearchQueryResponse response = queryRequest.Execute();
                    ISearchDocSet docSet = response.GetDocSet();

                    // Get total number of targets.  Compare to old BB.  Compare each old and new target to each other.
                    //  If same, move on
                    //  If different, generate an "update" for the BB, and pass back a new BB with updated targets
                    //  If old target deleted, generate an "update" for the BB with the targets that were found.
                    int numResults = docSet.Size();
                    // None of the targets were found in the index. Setting isDeleted here also
                    // updates the same entry in the displayed list.
                    if (numResults == 0)
                    {
                        // Mark the item for deletion, and then continue to the next item.
                        bb.isDeleted = true;
                        deletedBestBets.PutElement(bb.query, bb.query);

                        queryRequest.Free();
                        continue;
                    }

                    boolean bBestBetChanged = false;
                    // Fewer results than stored targets means at least one target is gone. The
                    // best bet is then rewritten with only the targets that were found.
                    if (numTargs != numResults)
                        bBestBetChanged = true;

                    XPArrayList arrNewListBBTargets = new XPArrayList();
                    IXPEnumerator enumResults = docSet.GetEnumerator();
                    int iTarget = 0;
                    while (enumResults.MoveNext())
                    {
                        ISearchDoc doc = (ISearchDoc) enumResults.GetCurrent();
                        String strId = doc.GetField("@id");
                        String strType = doc.GetType();
                        String strName = doc.GetField("PT1");
                        PTBestBetTarget bbTarget = new PTBestBetTarget(strId, strType, strName);

                        // Targets are compared by position, so the index returning the same
                        // targets in another order also counts as a change. The name check means a
                        // renamed target gets its stored name refreshed.
                        if (!bBestBetChanged && iTarget < numTargs)
                        {
                            PTBestBetTarget oldBBTarget = (PTBestBetTarget) listTargets.GetElement(iTarget++);
                            if (!bbTarget.getId().equals(oldBBTarget.getId()))
                                bBestBetChanged = true;
                            if (!bbTarget.getType().equals(oldBBTarget.getType()))
                                bBestBetChanged = true;
                            if (!bbTarget.getName().equals(oldBBTarget.getName()))
                                bBestBetChanged = true;
                        }

                        arrNewListBBTargets.Add(bbTarget);
                    }

                    // If one of the targets has changed, update the targets of the bestbet, and set a flag that changes were made.
                    if (bBestBetChanged)
                    {
                        // Update the Best Bet, keeping its trigger and passing along whether it came from the DB.
                        UpdateBestBet(bb.query, bb.isFromDB, bb.query, bb.setupQuery, arrNewListBBTargets);
                        bChangesMade = true;
                    }

                    queryRequest.Free();
                }
            }
        }

        connection.Close();

        return bChangesMade;
    }

    private int _GetSearchQueryResults(String strSearch, boolean bStartsWithSearch, IXPList listToAddTo, int nNumToAdd, int startCount, XPHashtable hashDeletedBBsNotToAdd, XPHashtable hashAddedBestBets)
    {
        // Figure out which sql to use.  If restricted search...
        String[] strQueries = new String[2];

        if (bStartsWithSearch)
        {
            strQueries[0] = SearchPkgSQL.GetQuery("QUERY_SEARCH_LIKE_BEST_BET_LIST");
            strQueries[1] = SearchPkgSQL.GetQuery("QUERY_SEARCH_LIKE_BEST_BET_LIST_COUNT");
        }
        else
        {
            strQueries[0] = SearchPkgSQL.GetQuery("QUERY_SEARCH_BEST_BET_LIST");
            strQueries[1] = SearchPkgSQL.GetQuery("QUERY_SEARCH_BEST_BET_LIST_COUNT");
        }

        return _RunFetchBestBetDBQuery(strQueries, strSearch, bStartsWithSearch, listToAddTo, nNumToAdd, startCount, hashDeletedBBsNotToAdd, hashAddedBestBets);
    }

    private int _GetAllQueryResults(XPArrayList listToAddTo, int nNumToAdd, int startCount, XPHashtable hashDeletedBBsNotToAdd, XPHashtable hashAddedBestBets)
    {
        String[] strQueries = new String[2];

        // Otherwise, just give a list of all items stored in the DB.
        strQueries[0] = SearchPkgSQL.GetQuery("QUERY_ALL_BEST_BET_LIST");
        strQueries[1] = SearchPkgSQL.GetQuery("QUERY_ALL_BEST_BET_LIST_COUNT");

        return _RunFetchBestBetDBQuery(strQueries, null, false, listToAddTo, nNumToAdd, startCount, hashDeletedBBsNotToAdd, hashAddedBestBets);
    }

    /**
     * Merges the pending added best bets into a page ahead of the DB rows. The combined list is
     * every matching added trigger, sorted by trigger text, followed by the DB rows. startCount
     * (1-based) and numBBsAskedFor pick a window of that list. Added entries that fall in the
     * window are appended to listBestBetsDisplayed, and the number of matching added items goes
     * into arrNumTotalItems[0]. The return value is where the DB part of the window starts.
     * Example with 3 added items and 10 asked for: startCount 1 appends all 3 and returns 0;
     * startCount 3 appends the third and returns 0; startCount 11 appends none and returns 7, the
     * 0-based DB row for the 11th combined item.
     */
    private int _GetAddedBestBets(String searchString, boolean bStartsWithSearch, IXPList listBestBetsDisplayed, int numBBsAskedFor, int startCount, XPHashtable hashAddedBestBets, int[] arrNumTotalItems)
    {
        // For each case, get the number of total added items, and get a subset for just the particular display
        //  that we want (ie. matching searchString, and starting from startCount).
        // Store the subset in listBestBetsDisplayed.

        // Returns the 0-based index of the first DB item to retrieve.
        //  A negative value means all items we're looking for came from the added items.

        if (hashAddedBestBets == null)
        {
            // With no added table, the whole window comes from the DB, starting at the 0-based
            // form of startCount.
            arrNumTotalItems[0] = 0;
            return (startCount - 1);
        }

        BestBet bbAdded;
        Object[] arrSortedBestBets = null;
        int nTotalNumAddedItems = 0;

        int i;
        if (searchString != null)
        {
            // If we were looking for a particular search string, check if we've already added it.
            // If not, then don't include it in this lists.
            if (!bStartsWithSearch)
            {
                if (hashAddedBestBets.ContainsKey(searchString))
                {
                    // An exact search matches at most one added trigger, the one keyed by the
                    // search string itself. If that trigger is not pending, arrSortedBestBets
                    // stays null and the count stays 0, so the loop below never reads it.
                    arrSortedBestBets = new String[1];
                    arrSortedBestBets[0] = searchString;
                    nTotalNumAddedItems = 1;
                }
            }
            else
            {
                // If we have a start-with search, get all added best bets,
                arrSortedBestBets = hashAddedBestBets.GetArray(0);

                // Sort them.
                XPArray.Sort(arrSortedBestBets);

                // Keep only the ones that start with the correct search string.  Keep track of the total number of added items.
                XPArrayList arrAddedItems = new XPArrayList();
                nTotalNumAddedItems = 0;
                // Sorting happens before filtering, so the kept triggers come out in the same
                // order on every call. Consecutive windows then neither repeat nor skip an added
                // item.
                for (i = 0; i < arrSortedBestBets.length; i++)
                {
                    String strKey = (String) arrSortedBestBets[i];
                    if (strKey.startsWith(searchString))
                    {
                        arrAddedItems.Add(strKey);
                        nTotalNumAddedItems++;
                    }
                }
                arrSortedBestBets = arrAddedItems.ToArray();
            }
        }
        else
        {
            // Otherwise, just add all of the added items, in order.
            nTotalNumAddedItems = hashAddedBestBets.GetSize();
            // Sorted so paging through added items is stable across calls; the table's own order
            // is not used.
            arrSortedBestBets = hashAddedBestBets.GetArray(0);
            XPArray.Sort(arrSortedBestBets);
        }

        int nNumAddedItems = nTotalNumAddedItems;
        arrNumTotalItems[0] = nNumAddedItems;

        // The added items come first in the combined list, followed by the DB items.
        //  Walk through the added items from the start position, then continue with the DB items.

        // Convert to 0 indexed start count
        int zeroAdjustedStart = (startCount - 1);

        // Case 1:  All added items have been seen, and all further items should be pulled from the DB.
        // Case 2:  Only the remaining added items should be added, none from the DB.
        // Case 3:  Some added items should be added, and then some from the DB.

        int nAdjustedDBItemIndex = zeroAdjustedStart - nNumAddedItems;
        // A value of 0 or more means the window starts past the last added item, so nothing is
        // appended. With 5 added items and startCount 8, this is 7 - 5 = 2, the third DB row.
        if (nAdjustedDBItemIndex >= 0)
            // Case 1 - return the start index into the DB items.
            return nAdjustedDBItemIndex;

        // A negative nAdjustedDBItemIndex counts back from the end of the added list,
        //  so nNumAddedItems + nAdjustedDBItemIndex is the index of the first added item to show.
        int nItemsActuallyAdded = 0;
        // Starts at the window's first position within the added items. Stops at the end of the
        // added items or the end of the window, whichever comes first. Example with 5 added items,
        // startCount 1 and 2 asked for: indices 0 and 1 are appended and the loop stops.
        for (int iNumAddedItemsListIndex = nNumAddedItems + nAdjustedDBItemIndex;
             iNumAddedItemsListIndex < nNumAddedItems && iNumAddedItemsListIndex < zeroAdjustedStart + numBBsAskedFor;
             iNumAddedItemsListIndex++)
        {
            // Add these items into the list.
            String strSortedTrigger = (String) arrSortedBestBets[iNumAddedItemsListIndex];
            bbAdded = (BestBet) hashAddedBestBets.GetElement(strSortedTrigger);
            listBestBetsDisplayed.Add(bbAdded);
            nItemsActuallyAdded++;
        }

        // Adding back the appended count gives 0 when the window ran past the added items, so the
        // DB part starts at its first row. It stays negative when the window ended inside them. In
        // the 5 added, 2 asked example this is -5 + 2 = -3, and the caller then skips the DB
        // query.
        nAdjustedDBItemIndex = nAdjustedDBItemIndex + nItemsActuallyAdded;

        // Negative in Case 2, or the first DB item index to use in Case 3.
        return nAdjustedDBItemIndex;
    }

    /**
     * Brings the search server in line with the pending tables over an index-server connection. It
     * sends one delete request for triggers that are only deleted, then one define request for
     * every added trigger.
     */
    private synchronized void _RunDeleteAndAddBestBetsSearchServerQuery(XPHashtable hashDeletedBBs, XPHashtable hashAddedBBs, String strLanguage)
    {
        // Get a search server connection.
        ISearchConnection connection = _GetSearchServerConnection(m_session,m_spisSearchSvc, USE_INDEX_SERVER);

        // Generate a deleteMappingRequest.
        if (hashDeletedBBs.GetSize() > 0)
        {
            int nNumToDelete = 0;
            ISearchMappingDocSet docset = m_spisSearchSvc.CreateMappingDocSet();

            IXPDictionaryEnumerator enumDeleted = hashDeletedBBs.GetEnumerator();
            while (enumDeleted.MoveNext())
            {
                IXPDictionaryEntry entry = enumDeleted.GetCurrentDictionaryEntry();
                String strTrigger = (String) entry.GetKey();

                // If an item is deleted and also added in the same set of changes, don't delete it in the search server at all.
                if (!hashAddedBBs.ContainsKey(strTrigger))
                {
                    // A trigger that is also in the added table is left to the define request
                    // below, which sends its new targets.
                    docset.AddBestBetDoc(strTrigger, BEST_BET_NAMESPACE, strLanguage);
                    nNumToDelete++;
                }
            }

            if (nNumToDelete > 0)
            {
                // Perform the deleteMappingRequest.
                ISearchMappingIndexRequest delReq = m_spisSearchSvc.CreateMappingIndexRequest(connection);
                delReq.Delete(docset);
            }
        }

        // Generate a defineMappingRequest.
        if (hashAddedBBs.GetSize() > 0)
        {
            IXPDictionaryEnumerator enumAdded = hashAddedBBs.GetEnumerator();

            ISearchMappingDocSet docset = m_spisSearchSvc.CreateMappingDocSet();

            while (enumAdded.MoveNext())
            {
                IXPDictionaryEntry entry = enumAdded.GetCurrentDictionaryEntry();
                String strTrigger = (String) entry.GetKey();
                BestBet bb = (BestBet) entry.GetValue();
                ISearchBestBetDoc doc = docset.AddBestBetDoc(strTrigger, BEST_BET_NAMESPACE, strLanguage);

                IXPEnumerator bbTargetEnum = bb.arrListTargets.GetEnumerator();
                // Ratings count down from the number of targets. With 3 targets the first gets 3
                // and the last gets 1, the same order as DB ranks 1 to 3.
                int numTargets = bb.arrListTargets.GetSize();
                while (bbTargetEnum.MoveNext())
                {
                    PTBestBetTarget bbTarget = (PTBestBetTarget) bbTargetEnum.GetCurrent();
                    String id = bbTarget.getId();
                    String type = bbTarget.getType();

                    // Added this way so that the first item added in is the highest rating, and everything gets a different rating:
                    // BestBet1 -> 5
                    // BestBet2 -> 4
                    // BestBet3 -> 3
                    // BestBet4 -> 2
                    // BestBet5 -> 1
                    doc.AddBestBetTarget(id, type, numTargets--);
                }
            }

            // Index the documents.
            ISearchMappingIndexRequest req = m_spisSearchSvc.CreateMappingIndexRequest(connection);
            req.Define(docset);
        }

        connection.Close();
    }

    /**
     * Applies all pending deletes, then all pending adds, inside one transaction. Deletes go
     * first, so a trigger that is both deleted and re-added ends up with only its new row and
     * targets. Targets are written with ranks 1, 2, 3 and so on in list order.
     * FindTriggersWithFirstTarget looks for rank 1 as the first target.
     */
    private synchronized boolean _RunDeleteAndAddBestBetsDBQuery(XPHashtable hashDeletedBBs, XPHashtable hashAddedBBs, String strLanguage)
    {
        IOKDBTransaction transaction = null;
        try
        {
            transaction = m_session.BeginTrans();

            if (hashDeletedBBs.GetSize() > 0)
            {
                IXPDictionaryEnumerator enumDeleted = hashDeletedBBs.GetEnumerator();
                while (enumDeleted.MoveNext())
                {
                    IXPDictionaryEntry entry = enumDeleted.GetCurrentDictionaryEntry();
                    String strTrigger = (String) entry.GetKey();

                    // First delete all the targets
                    IOKDBCommand delTargetsCommand = m_session.CreateCommand(SearchPkgSQL.GetQuery("DELETE_BEST_BET_TARGETS"));
                    // The target rows are removed before the best bet row itself.
                    delTargetsCommand.SetString(0, strTrigger);
                    delTargetsCommand.Execute(transaction);

                    // Now delete the best bet itself
                    IOKDBCommand delCommand = m_session.CreateCommand(SearchPkgSQL.GetQuery("DELETE_BEST_BETS"));
                    delCommand.SetString(0, strTrigger);
                    delCommand.Execute(transaction);
                }
            }

            if (hashAddedBBs.GetSize() > 0)
            {
                IXPDictionaryEnumerator enumAdded = hashAddedBBs.GetEnumerator();
                while (enumAdded.MoveNext())
                {
                    IXPDictionaryEntry entry = enumAdded.GetCurrentDictionaryEntry();
                    String strTrigger = (String) entry.GetKey();
                    BestBet bb = (BestBet) entry.GetValue();

                    // Insert the best bet itself
                    //  If the best bet was actually deleted, and then re-added in the same set,
                    //   the delete above has already removed it,
                    //   so the insert essentially updates the record.
                    IOKDBCommand insCommand = m_session.CreateCommand(SearchPkgSQL.GetQuery("INSERT_BEST_BET"));
                    insCommand.SetDate(0, new XPDateTime());
                    insCommand.SetString(1, bb.query);
                    insCommand.SetString(2, bb.setupQuery);
                    insCommand.SetString(3, strLanguage);

                    int nRows = insCommand.Execute(transaction);

                    // Each insert must affect exactly one row. Any other count is reported through
                    // ThrowException inside the transaction.
                    if (nRows != 1)
                    {
                        ThrowException("The SQL to insert or update a single Best Bet affected more than one row of table PTBESTBETS.  Database and UI error checks should prevent this situation from occurring, so please report this as a bug.", -2147467259);
                    }

                    IXPEnumerator bbTargetEnum = bb.arrListTargets.GetEnumerator();
                    int nRank =1;
                    while (bbTargetEnum.MoveNext())
                    {
                        PTBestBetTarget bbTarget = (PTBestBetTarget) bbTargetEnum.GetCurrent();
                        IOKDBCommand insTargetCommand = m_session.CreateCommand(SearchPkgSQL.GetQuery("INSERT_BEST_BET_TARGET"));
                        insTargetCommand.SetString(0, bb.query);
                        insTargetCommand.SetString(1, bbTarget.getId());
                        insTargetCommand.SetString(2, bbTarget.getType());
                        insTargetCommand.SetString(3, bbTarget.getName());
                        insTargetCommand.SetInt(4, nRank);
                        nRank++;

                        int nTargetRows = insTargetCommand.Execute(transaction);
                        if (nTargetRows != 1)
                        {
                            ThrowException("The SQL to insert or update a single Best Bet Target affected more than one row of table PTBESTBETTARGETS.  Database and UI error checks should prevent this situation from occurring, so please report this as a bug.", -2147467259);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception from the statements above lands here and rolls back the whole
            // transaction.
            m_session.RollbackTrans(transaction);
            ThrowException("Unable to update the Best Bets table.", -2147467259);
        }

        m_session.CommitTrans(transaction);
        return true;
    }

    /**
     * Fills listToAddTo with one page of best bets. Returns the total used for paging: the DB
     * count from strQueries[1] plus the number of matching pending added items. When param1 is not
     * null, both queries take the search string as their only parameter. DB rows pending deletion
     * are still returned, flagged isDeleted, and are counted in the total.
     */
    private synchronized int _RunFetchBestBetDBQuery(String[] strQueries, String param1, boolean bStartsWithSearch, IXPList listToAddTo, int nNumToAdd, int startCount, XPHashtable hashDeletedBBsNotToAdd, XPHashtable hashAddedBestBets)
    {
        int nTotalNumItems = 0;
        // 1st, run the query to get the total number of items

        IOKDBCursor cursorBestBetCounts = m_session.CreateCursor(strQueries[1]);

        if (null != param1)
        {
            String strSearchString = param1;
            // For a starts-with search, "abc" becomes "abc%". The same change is made for the list
            // query below, so the count and the page agree.
            if (bStartsWithSearch)
                strSearchString += "%"; // SQL wildcard

            cursorBestBetCounts.SetString(0, strSearchString);
        }
        IOKDBResultSet dbrsBestBetCounts = cursorBestBetCounts.Open(-1);

        int nRows = dbrsBestBetCounts.GetNumRows();
        int nCount;
        if (nRows > 0)
        {
            IOKDBRow rowBestBetCount = dbrsBestBetCounts.GetRow(0);
            nCount = rowBestBetCount.GetInt(0);
            nTotalNumItems = nCount;
        }

        int[] arrNumTotalItems = new int[1];
        int dbItemStartCount = _GetAddedBestBets(param1, bStartsWithSearch, listToAddTo, nNumToAdd, startCount, hashAddedBestBets, arrNumTotalItems);
        nTotalNumItems += arrNumTotalItems[0];

        // Update the number of items we want to retrieve
        nNumToAdd -= listToAddTo.GetSize();

        // A negative start means the whole window was filled from the added items, and 0 remaining
        // means the page is full. Either way the DB list query is skipped, but the DB count above
        // stays part of the total.
        if (nNumToAdd == 0 || dbItemStartCount < 0)
        {
            // We're done.  this full set of Best Bets are from memory.
            return nTotalNumItems;
        }
        
        // Now, retrieve DB items starting from listPosition 'dbItemStartCount'.
        IOKDBCursor cursorBestBets = m_session.CreateCursor(strQueries[0]);
        if (null != param1)
        {
            String strSearchString = param1;
            if (bStartsWithSearch)
                strSearchString += "%"; // SQL wildcard

            cursorBestBets.SetString(0, strSearchString);
        }

        IOKDBResultSet dbrsBestBets = cursorBestBets.Open(nNumToAdd, dbItemStartCount);

        nRows = dbrsBestBets.GetNumRows();
        for (int iBestBet = 0; iBestBet < nRows; iBestBet++)
        {
            IOKDBRow rowBestBet = dbrsBestBets.GetRow(iBestBet);
            String triggerString = rowBestBet.GetString("searchstring");
            // A row with an empty trigger is skipped but still takes up a position, so the page
            // may hold fewer than nNumToAdd items.
            if (null == triggerString || 0 == triggerString.length())
                continue;

            String setupSearchText = rowBestBet.GetString("setupsearchtext");

            BestBet bb = new BestBet();

            bb.isFromDB = true;
            // This is the row's 0-based position in the DB list for this query, not an id. Added
            // entries always have key 0.
            bb.key = dbItemStartCount + iBestBet;
            bb.query = triggerString;
            bb.setupQuery = setupSearchText;
            // A pending deletion keeps its row in the page and only sets the flag. Positions and
            // totals stay the same until ApplyChanges.
            if (hashDeletedBBsNotToAdd != null && hashDeletedBBsNotToAdd.Contains(triggerString))
                bb.isDeleted = true;

            // Add the targets to the array of targets.
            bb.arrListTargets = new XPArrayList();

            // Targets keep the order the query returns them in. UpdateBestBet and
            // _CheckForTargetChangesInDisplayedList compare targets position by position in that
            // order.
            IOKDBCursor cursorTargets = m_session.CreateCursor(SearchPkgSQL.GetQuery("QUERY_BEST_BET_TARGETS"));
            cursorTargets.SetString(0, triggerString);

            IOKDBResultSet dbrsTargets = cursorTargets.Open(-1);
            int numTargets = dbrsTargets.GetNumRows();
            for (int iTarget = 0; iTarget < numTargets; iTarget++)
            {
                IOKDBRow rowTarget = dbrsTargets.GetRow(iTarget);
                String id = rowTarget.GetString("id");
                String type = rowTarget.GetString("type");
                String name = rowTarget.GetString("name");
                rowTarget.GetInt("rank");

                PTBestBetTarget bbTarget = new PTBestBetTarget(id, type, name);
                bb.arrListTargets.Add(bbTarget);
            }

            listToAddTo.Add(bb);
        }

        return nTotalNumItems;
    }

    /**
     * Trims and lower-cases the search string, and sets m_bStartsWithSearch, which is reset on
     * every call. Text before the first "*" becomes a starts-with prefix: "Sales*2" gives "sales"
     * with the flag set, and anything after the first "*" is dropped. A string starting with "*"
     * gives null, which SetSearchString turns into show-all.
     */
    private String _ProcessSearchString(String str)
    {
        m_bStartsWithSearch = false;

        if (str == null)
            return str;

        // To save on comparisons, first trim off white space
        //  and down-case the string.  Note that down casing only works
        //  for English (and maybe a few other languages?).
        //  But this is just for doing the comparison, so should be ok.
        str = str.trim();
        str = XPStringUtility.ToLowerCase(str);

        // If empty, just return.
        if (str.length() == 0)
            return str;

        // If you don't see any "*", we're all set.
        int nIndexOfWildcard = str.indexOf("*");
        if (nIndexOfWildcard != -1)
        {
            // If the first char is "*", return null
            if (nIndexOfWildcard == 0)
                return null;

            // Otherwise, there was a starts-with search, so trim down the string
            //  and set the appropriate flag.
            m_bStartsWithSearch = true;
            str = str.substring(0, nIndexOfWildcard);
        }

        return str;
    }

    /**
     * Opens a search server connection and reports failure through intSession.ThrowException. The
     * index server is only tried on its primary host. The query server falls back to the failover
     * host only when the primary factory or connection comes back null and a failover host and a
     * positive failover port are set.
     */
    public static ISearchConnection _GetSearchServerConnection(InternalSession intSession, ISearchService searchService, int searchServerToUse)
    {
        if (searchService == null)
            intSession.ThrowException("Cant get OpenKernelSearch connection. OpenKernelSearch service not initialized.", -2147204351);

        ISearchConnection connection = null;
        ISearchConnectionFactory connectionFactory = null;
        String strHost = null;
        String strFailoverHost = null;
        int port = 0;
        int failoverPort = 0;

        if (searchServerToUse == USE_INDEX_SERVER)
        {
            strHost = (String) intSession.GetServerConfigParameter(79);
            strFailoverHost = null;
            port = PTSearchHelper.GetServerConfigParameterAsInt(intSession, 80, 0);
            failoverPort = 0;

            // If search server host and/or port is not set-up, throw exception.
            if (null == strHost || 0 == strHost.length() || 0 == port)
                intSession.ThrowException("Cant get OpenKernelSearch connection. Indexing search server host and/or port not set-up.", -2147204351);
        }
        else
        {
            strHost = (String) intSession.GetServerConfigParameter(79);
            strFailoverHost = (String) intSession.GetServerConfigParameter(79);
            port = PTSearchHelper.GetServerConfigParameterAsInt(intSession, 80, 0);
            failoverPort = PTSearchHelper.GetServerConfigParameterAsInt(intSession, 80, 0);

            // If they didnt enter 1st server query host and/or port, throw errors.  We'll let failover server host and/or port be blank if they want to.
            if (null == strHost || 0 == strHost.length() || 0 == port)
                intSession.ThrowException("Cant get OpenKernelSearch connection. Query search server host and/or port not set-up.", -2147204351);
        }

        boolean bUseFailover = true;

        // Try to get a connection to the specified primary host and port.
        connectionFactory = searchService.GetSingleHostConFactory(strHost, port);
        if (connectionFactory != null)
        {
            connection = connectionFactory.GetConnection();
            if (connection != null)
                bUseFailover = false;
        }

        //if they set-up a failover host and failover port, then try to get a connection.
        if (bUseFailover && null != strFailoverHost && strFailoverHost.length() > 0 && failoverPort > 0)
        {
            connectionFactory = searchService.GetSingleHostConFactory(strFailoverHost, failoverPort);
            if (connectionFactory != null)
                connection = connectionFactory.GetConnection();
        }

        // Throw an exception if could not get a connection.
        if (connection == null)
        {
            String strError;
            strError  = "Cant get OpenKernelSearch connection.";
            intSession.ThrowException(strError, -2147204351);
        }

        return connection;
    }

    /**
     * Falls back to the server-wide language when the session language is missing or shorter than
     * two characters.
     */
    public static String _GetLanguage(InternalSession intSession)
    {
        // get the user's session language
        String lang = intSession.GetIntlLanguage();
        if (null == lang || lang.length() < 2)
        {
        	logger.Info("User's session language looks invalid; using portalwide default instead.");
            // take the portal wide intlLanguage as a default
            lang = (String)intSession.GetServerConfigParameter(39);
        }
        
    	// Trim so that we only have the first 2 letters (ie. 'en', 'fr').
		String strLang = Global.TrimLanguage(lang);
        return strLang;
    }

    /**
     * Runs only when upgrading from 5.14 or earlier. Each old row holds up to three targets. A
     * target with the same id and type as one already collected for that trigger is skipped.
     * Targets keep the order they were collected in and are written with ranks from 1. All old
     * rows are deleted before the new ones are inserted. An XPException is recorded and the
     * upgrade carries on.
     */
    public static void PerformUpgrade(PTUpgradeManager pUpgradeManager)
    {
        // We only need to transfer records that are in the old data fields of PTBESTBETS if we're upgrading from 5.14 or earlier.
        if (pUpgradeManager.GetVersionUpgradingFrom() <= 5.14)
        {
            InternalSession spIS = pUpgradeManager.GetInternalSession();

            try
            {
                logger.Info("Started Best Bets upgrade.  Getting existing list of Best Bets.");

                // key is the trigger string, value is an XPArrayList of PTBestBetTargets
                XPHashtable hashExistingBestBets = new XPHashtable();

                // Get old Best Bets, and organize them for new table structure.
                IOKDBCursor cursorOldBestBets = spIS.CreateCursor(SearchPkgSQL.GetQuery("UPGRADE_SELECT_EXISTING_BESTBETS"), 2*3600);
                IOKDBResultSet dbrsOldBestBets = cursorOldBestBets.Open(-1);
                int nOldRows = dbrsOldBestBets.GetNumRows();

                for (int iOldBestBet = 0; iOldBestBet < nOldRows; iOldBestBet++)
                {
                    IOKDBRow rowOldBestBet = dbrsOldBestBets.GetRow(iOldBestBet);
                    String strTrigger = rowOldBestBet.GetString("SEARCHSTRING");

                    // Store a list of targets for this particular trigger.  We'll enumerate and add into the DB later.
                    String strId1 = rowOldBestBet.GetString("ID1");
                    String strType1 = rowOldBestBet.GetString("TYPE1");
                    String strName1 = rowOldBestBet.GetString("NAME1");

                    String strId2 = rowOldBestBet.GetString("ID2");
                    String strType2 = rowOldBestBet.GetString("TYPE2");
                    String strName2 = rowOldBestBet.GetString("NAME2");

                    String strId3 = rowOldBestBet.GetString("ID3");
                    String strType3 = rowOldBestBet.GetString("TYPE3");
                    String strName3 = rowOldBestBet.GetString("NAME3");

                    // Lower-casing merges rows whose triggers differ only in case into one best
                    // bet.
                    String strNormalizedTrigger = XPStringUtility.ToLowerCase(strTrigger);
                    XPArrayList arrListTargets = null;
                    if (hashExistingBestBets.ContainsKey(strNormalizedTrigger))
                    {
                        arrListTargets = (XPArrayList) hashExistingBestBets.GetElement(strNormalizedTrigger);
                    }
                    else
                    {
                        arrListTargets = new XPArrayList();
                        hashExistingBestBets.PutElement(strNormalizedTrigger, (XPArrayList) arrListTargets);
                    }

                    // If item 1 is defined, and it's not a duplicate, add it into the target list.
                    if (strId1 != null && strId1.length() > 0 && strType1 != null && strType1.length() > 0 && !_BestBetTypeAndIdAreInTargetList(arrListTargets, strId1, strType1))
                    {
                        PTBestBetTarget bbTarget1 = new PTBestBetTarget(strId1, strType1, strName1);
                        arrListTargets.Add(bbTarget1);
                    }

                    if (strId2 != null && strId2.length() > 0 && strType2 != null && strType2.length() > 0 && !_BestBetTypeAndIdAreInTargetList(arrListTargets, strId2, strType2))
                    {
                        PTBestBetTarget bbTarget2 = new PTBestBetTarget(strId2, strType2, strName2);
                        arrListTargets.Add(bbTarget2);
                    }

                    if (strId3 != null && strId3.length() > 0 && strType3 != null && strType3.length() > 0 && !_BestBetTypeAndIdAreInTargetList(arrListTargets, strId3, strType3))
                    {
                        PTBestBetTarget bbTarget3 = new PTBestBetTarget(strId3, strType3, strName3);
                        arrListTargets.Add(bbTarget3);
                    }
                }

                // Get number of best bets to transfer
                int nNumBestBetsToUpgrade = hashExistingBestBets.GetSize();
                logger.Info("Found " + XPConvert.ToString(nNumBestBetsToUpgrade) + " Best Bets that need to be upgraded.");

                // Delete all existing best bets before re-inserting them in the new record structure.
                IOKDBCommand delBestBetsCommand = spIS.CreateCommand(SearchPkgSQL.GetQuery("DELETE_ALL_BEST_BETS"));
                delBestBetsCommand.Execute();
                logger.Info("Cleared out all Best Bets stored in old format.");

                // If there are best bets to transfer, walk through...
                if (nNumBestBetsToUpgrade > 0)
                {
                    IXPDictionaryEnumerator enumBestBets = hashExistingBestBets.GetEnumerator();
                    while (enumBestBets.MoveNext())
                    {
                        // ... and insert the trigger into the bestbet table.
                        IXPDictionaryEntry entry = enumBestBets.GetCurrentDictionaryEntry();
                        String strTrigger = (String) entry.GetKey();
                        XPArrayList listTargets = (XPArrayList) entry.GetValue();

                        IOKDBCommand insCommand = spIS.CreateCommand(SearchPkgSQL.GetQuery("INSERT_BEST_BET_UPGRADE"));
                        insCommand.SetDate(0, new XPDateTime());
                        insCommand.SetString(1, strTrigger);
                        // The setup search text is written as the lower-cased trigger, and the
                        // language as "en".
                        insCommand.SetString(2, strTrigger);
                        insCommand.SetString(3, "en");
                        insCommand.Execute();

                        // And then insert all of the targets (with names and ranks) into the bestbet_targets table.
                        IXPEnumerator bbTargetEnum = listTargets.GetEnumerator();
                        int nRank = 1;
                        while (bbTargetEnum.MoveNext())
                        {
                            PTBestBetTarget bbTarget = (PTBestBetTarget) bbTargetEnum.GetCurrent();
                            IOKDBCommand insTargetCommand = spIS.CreateCommand(SearchPkgSQL.GetQuery("INSERT_BEST_BET_TARGET"));
                            insTargetCommand.SetString(0, strTrigger);
                            insTargetCommand.SetString(1, bbTarget.getId());
                            insTargetCommand.SetString(2, bbTarget.getType());
                            insTargetCommand.SetString(3, bbTarget.getName());
                            insTargetCommand.SetInt(4, nRank);
                            nRank++;
                            insTargetCommand.Execute();
                        }
                    }
                    logger.Info("Finished transferring Best Bets to new tables.");
                }
            }
            catch (XPException e)
            {
                pUpgradeManager.RecordErrorAndContinue(e, "Error: Unable to upgrade the Best Bets table from 5.1.4 to 6.0");
            }
            logger.Info("Completed Best Bets upgrade.");
        }
    }

    /**
     * Matches on id and type only; the name is ignored.
     */
    private static boolean _BestBetTypeAndIdAreInTargetList(XPArrayList arrListTargets, String strId, String strType)
    {
        if (arrListTargets == null || arrListTargets.GetSize() == 0)
            return false;

        PTBestBetTarget target;
        for (int i = 0 ; i < arrListTargets.GetSize(); i++)
        {
            target = (PTBestBetTarget)arrListTargets.GetElement(i);
            if (target != null && strId.equals(target.getId()) && strType.equals(target.getType()))
                return true;
        }
        return false;
    }
}
