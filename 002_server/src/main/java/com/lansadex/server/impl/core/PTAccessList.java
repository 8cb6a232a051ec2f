/*
 * Keeps an ordered list of access entries, each keyed by a class ID (1 for users, 2 for user
 * groups) and an object ID, with an access level and a read-only flag. Add and property-bag
 * loading both refuse a second entry with the same key. Nearly every instance method locks the
 * entries list itself, which GetSynchronizeLock returns, so nested calls such as Clear calling
 * GetItem re-enter the same monitor. Changes mark the list dirty, and SetDirty(false) also cleans
 * each entry. Most public methods catch any failure, log it as a warning and rethrow it as
 * XPException with the call and its arguments described.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPList;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAccessListEntry;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;

/**
 * This class represents an access list, a collection of read-only
 * and modifiable entries for security.
 *
 */
public class PTAccessList extends PTBasePersist
    implements IPTAccessList
{

    /**
     * Writes or reads the entries through the property bag. The count goes under the key "#" and
     * each entry goes under its index as a string, so three entries use the keys "0", "1" and "2".
     * Loading appends to whatever the list already holds. It drops any loaded entry whose class
     * and object IDs match one already present, so a bag holding the same user twice yields one
     * entry, the first.
     */
    public void Serialize(IXPPropertyBag iPropertyBag, boolean bStoring)
    {
        synchronized (GetSynchronizeLock())
        {
            if (bStoring)
            {
                int nCount = m_ACLEntriesList.GetSize();
                PXINT_SAVE(iPropertyBag, "#", nCount);
                for (int i = 0; i < nCount; i++)
                {
                    PTAccessListEntry pEntry = (PTAccessListEntry)m_ACLEntriesList.GetElement(i);
                    PXOBJECT_SAVE(iPropertyBag, XPConvert.ToString(i), pEntry);
                }
            }
            else
            {
                // A bag with no count key loads as zero entries and leaves the list unchanged.
                int nCount = PXINT_LOAD(iPropertyBag, "#", 0);
                for (int i=0; i<nCount; i++)
                {
                    PTAccessListEntry pEntry = new PTAccessListEntry();
                    PXOBJECT_LOAD(iPropertyBag, XPConvert.ToString(i), pEntry);

                    //Skip duplicate entries
                    if(!ACEExists(pEntry.GetObjectID(), pEntry.GetClassID() ))
                        m_ACLEntriesList.Add(pEntry);
                }
            }
        }
    }


    /**
     * Returns the entry object held in the list, not a copy, so changes made to it show up here.
     * An index outside 0 to size-1 throws before the list is read.
     */
    public IPTAccessListEntry GetItem(int lIndex)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                if (lIndex < 0 || lIndex >= m_ACLEntriesList.GetSize())
                    ThrowException("Index out of bounds", -2147024809);
                return (IPTAccessListEntry)m_ACLEntriesList.GetElement(lIndex);
            }
        }

        catch (Exception ex)
        {
            // The call name and its argument names and values form the message that is both logged
            // and carried by the rethrown XPException; the same pattern closes most methods here.
            String sError = Global.DescribeFuncForError(ex, new Object[] {
                "PTAccessList.GetItem", "index", new Integer(lIndex)
            });
            logger.Warn(ex, sError);
            throw XPException.GetInstance(sError, ex);
        }
        
        
    }

    /**
     * Enumerates a snapshot. Clone rebuilds every entry through Add, so entries reached through
     * the enumerator are new objects. Adding, removing or changing entries afterwards in either
     * list does not affect the other.
     */
    public IXPEnumerator GetEnumerator()
    {
        try
        {
            /*
            We clone and return the clone's iEnum since the methods being enumerated over are not otherwise synchronized
            Disconnected semantics should help us avoid deep locks.
            */
            synchronized (GetSynchronizeLock())
            {
                // Cloning runs under this list's lock, so the snapshot cannot catch a
                // half-finished Add or Remove from another thread.
                PTAccessList opACLList = (PTAccessList)Clone();
                return opACLList.m_ACLEntriesList.GetEnumerator();
            }
        }
        catch (Exception ex)
        {
            String sError = Global.DescribeFuncForError(ex, new Object[] {
                "PTAccessList.GetEnumerator"
            });
            logger.Warn(ex, sError);
            throw XPException.GetInstance(sError, ex);
        }
    }

    /**
     * Callers that pair this count with GetItem in a loop need to hold GetSynchronizeLock across
     * both, as Clear and Clone do, so the count matches the list they index.
     */
    public int GetCount()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                return m_ACLEntriesList.GetSize();
            }
        }
        catch (Exception ex)
        {
            String sError = Global.DescribeFuncForError(ex, new Object[] {
                "PTAccessList.GetCount"
                });
                logger.Warn(ex, sError);
                throw XPException.GetInstance(sError, ex);
       }
    }

    /**
     * Reports dirty when the list's own flag is set or when any entry reports dirty. An entry
     * whose own flag is set therefore makes the whole list dirty even while the list flag is
     * clear; the loop stops at the first dirty entry.
     */
    public boolean GetDirty()
    {
        synchronized (GetSynchronizeLock())
        {
            boolean bDirty = super.GetDirty();
            if (false == bDirty)
            {
                //Any individual entries dirty?
                for (int j = 0; false == bDirty && j < m_ACLEntriesList.GetSize(); j++)
                {
                    PTAccessListEntry pEntry = (PTAccessListEntry)m_ACLEntriesList.GetElement(j);
                
                    if (true == pEntry.GetDirty())
                        bDirty = true;
                }
            }
		
            return bDirty;
        }
    }

    public void SetDirty(boolean bDirty)
    {
        synchronized (GetSynchronizeLock())
        {
             // After SetDirty(false), GetDirty returns false until a list change sets the flag
             // again or an entry becomes dirty on its own.
             super.SetDirty(bDirty);		
		
            //Propagate clean states to list items.  Once I'm clean, all list items are clean.  Doesn't propagate
            //dirt to items since overall ACL isn't flushed to DB until the resource it associates with is

            if (false == bDirty)
            {	
                for (int j = 0; j < m_ACLEntriesList.GetSize(); j++)
                {
                    PTAccessListEntry pEntry = (PTAccessListEntry)m_ACLEntriesList.GetElement(j);
                    pEntry.SetDirty(false);
                }

            }                
            
        }
    }

    /**
     * Refuses an out-of-range index and any read-only entry with an exception before anything is
     * removed; a successful removal marks the list dirty.
     */
    public void Remove(int lIndex)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                if (lIndex < 0 || lIndex >= m_ACLEntriesList.GetSize())
                    ThrowException("Index out of bounds", -2147024809);
                IPTAccessListEntry pEntry = (IPTAccessListEntry)m_ACLEntriesList.GetElement(lIndex);
                if (pEntry.GetReadOnly())
                    ThrowException("ACL entry cannot be removed", -2147024891);
                m_ACLEntriesList.RemoveAt(lIndex);
                SetDirty(true);
            }
        }
        catch (Exception ex)
        {
            String sError = Global.DescribeFuncForError(ex, new Object[] {
                "PTAccessList.Remove", "index", new Integer(lIndex)
            });
            logger.Warn(ex, sError);
            throw XPException.GetInstance(sError, ex);
        }
    }

    /**
     * Checks the class ID, index and access level before the duplicate check, so a bad argument is
     * reported even when the key already exists. On success it inserts the new entry, marks the
     * list dirty and returns the entry now held in the list.
     */
    public IPTAccessListEntry Add(int lClassID, int lObjectID, int lAccessLevel, String bstrName,
                                  int lIndex, boolean bReadOnly)
    {
        try
        {
            IPTAccessListEntry pEntry;

            synchronized (GetSynchronizeLock())
            {
                //Argument checking: only users (1) or user groups (2)
                if (lClassID != 1 &&
                            lClassID != 2)
                {
                    ThrowException("Error in PTAccessList::Add. ACL can only contain users or user groups.", -2147024809);
                }

                // Index -1 means append, and 0 to size are insert positions. With three entries, 3
                // appends and 4 is rejected.
                if (lIndex < -1 || lIndex > m_ACLEntriesList.GetSize())
                    ThrowException("Error in PTAccessList::Add. Invalid index: " + lIndex, -2147024809);

                // Any level from 1 to 15 passes this check, not only the four levels named in
                // GetAccessLevelString.
                if(lAccessLevel < 1 ||
                    lAccessLevel > 15)
                    ThrowException("Error in PTAccessList::Add.  Invalid access level.", -2147024809);
                
                if(lIndex == -1)
                    lIndex = m_ACLEntriesList.GetSize();
        
                //Disallow duplicate insertions
                if(ACEExists(lObjectID, lClassID) )
                    ThrowException("Error in PTAccessList::Add. Duplicate entry found.",-2147024809);
        
                pEntry = new PTAccessListEntry(lClassID, lObjectID, lAccessLevel, bstrName, bReadOnly);
                m_ACLEntriesList.Insert(lIndex, pEntry);
                SetDirty(true);
            }

            return pEntry;
        }
        catch (Exception ex)
        {
            String sError = Global.DescribeFuncForError(ex, new Object[] {
                "PTAccessList.Add", "classID", new Integer(lClassID), "objectID", new Integer(lObjectID), "accessLevel", new Integer(lAccessLevel), "name", bstrName, "index", new Integer(lIndex)
                , "readOnly", new Boolean(bReadOnly)
            });
            logger.Warn(ex, sError);
            throw XPException.GetInstance(sError, ex);
        }
    }

    /**
     * Removes every entry that is not read-only and leaves read-only entries in their order. The
     * dirty flag is set only when something was actually removed, so a list holding only read-only
     * entries keeps its dirty state.
     */
    public void Clear()
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                // Walks from the end so that removing entry i never moves an entry that is still
                // to be checked.
                for (int i = GetCount() - 1; i >= 0; i--)
                {
                    IPTAccessListEntry pEntry = GetItem(i);
                    if (!pEntry.GetReadOnly())
                    {
                        m_ACLEntriesList.RemoveAt(i);
                        SetDirty(true);
                    }
                }        
            }
        }
        catch (Exception ex)
        {
            String sError = Global.DescribeFuncForError(ex, new Object[] {
                "PTAccessList.Clear"
            });
            logger.Warn(ex, sError);
            throw XPException.GetInstance(sError, ex);
        }
	    
    }

    /**
     * Builds the copy by replaying each entry through Add with index -1, so order, names, levels
     * and read-only flags carry over into new entry objects. It then clears the dirty state that
     * those Add calls set on the copy.
     */
    public IPTAccessList Clone()
    {
        try
        {
            PTAccessList pClonedList = new PTAccessList();
        
            synchronized (GetSynchronizeLock())
            {
                for (int i = 0; i < GetCount(); i++)
                {
                    IPTAccessListEntry pEntry = GetItem(i);
                    pClonedList.Add(pEntry.GetClassID(), pEntry.GetObjectID(), pEntry.GetAccessLevel(), pEntry.GetName(), -1, pEntry.GetReadOnly());
                }
            
            } //end synchronized	    
            pClonedList.SetDirty(false);
            return pClonedList;
        }
        catch (Exception ex)
        {
            String sError = Global.DescribeFuncForError(ex, new Object[] {
                "PTAccessList.Clone"
            });
            logger.Warn(ex, sError);
            throw XPException.GetInstance(sError, ex);
        }
    }

    /**
     * Linear search by class and object ID; it returns the first matching entry object held in the
     * list, or null when none matches.
     */
    public IPTAccessListEntry Find(int lClassID, int lObjectID)
    {
        try
        {
            synchronized (GetSynchronizeLock())
            {
                for (int j = 0; j < (int)m_ACLEntriesList.GetSize(); j++)
                {
                    IPTAccessListEntry pEntry = (IPTAccessListEntry)m_ACLEntriesList.GetElement(j);
                
                    if (pEntry.GetClassID() == lClassID && pEntry.GetObjectID() == lObjectID)
                        return pEntry;
                }

            }
        
            return null;
        }
        catch (Exception ex)
        {
            String sError = Global.DescribeFuncForError(ex, new Object[] {
                "PTAccessList.Find", "classID", new Integer(lClassID), "objectID", new Integer(lObjectID)
            });
            logger.Warn(ex, sError);
            throw XPException.GetInstance(sError, ex);
        }
    }

    /**
     * Merges under this list's lock. A read-only entry here keeps its level even when the source
     * grants more.
     */
    public void Merge(IPTAccessList pFromACL)
    {
        try
        {
        
            synchronized (GetSynchronizeLock())
            {
                MergeHelper(pFromACL, false);
            }
        }
        catch (Exception ex)
        {
            String sError = Global.DescribeFuncForError(ex, new Object[] {
                "PTAccessList.Merge", "spFromACL", pFromACL
            });
            logger.Warn(ex, sError);
            throw XPException.GetInstance(sError, ex);
        }
    }

    /**
     * Same merge as Merge, except that a read-only entry here loses its read-only flag whenever
     * the source grants a higher level, so that level can be raised.
     */
    public void AggressiveMerge(IPTAccessList pFromACL)
    {
        try
        {
        
            synchronized (GetSynchronizeLock())
            {
                MergeHelper(pFromACL, true);
            }        
        }
        catch (Exception ex)
        {
            String sError = Global.DescribeFuncForError(ex, new Object[] {
                "PTAccessList.AggressiveMerge", "spFromACL", pFromACL
            });
            logger.Warn(ex, sError);
            throw XPException.GetInstance(sError, ex);
        }
    }

    //Private helper
    private void MergeHelper(IPTAccessList pFromACL, boolean bIgnoreReadOnly)
    {	
        // Walks the source from its last entry, so missing entries are appended in reverse source
        // order: with source [A, B] and neither present, this list ends with B then A. Matching
        // entries only go up, never down: source 7 over local 3 gives 7, and source 1 over local 7
        // leaves 7. New entries keep the source's read-only flag. Callers hold the lock, and Find
        // and Add re-enter it.
        for (int i=pFromACL.GetCount()-1; i>=0; i--) 
        {
            IPTAccessListEntry spFromEntry = pFromACL.GetItem(i);
            IPTAccessListEntry spToEntry = Find(spFromEntry.GetClassID(), spFromEntry.GetObjectID());
		    
            if (null==spToEntry)
            {
                //Entry does not exist in local ACL
                //Add it
                Add(spFromEntry.GetClassID(), spFromEntry.GetObjectID(), spFromEntry.GetAccessLevel(), spFromEntry.GetName(), -1, spFromEntry.GetReadOnly());
            }
            else
            {
                // An equal or lower source level leaves the local entry untouched, including its
                // read-only flag, even in aggressive mode.
                if (spFromEntry.GetAccessLevel() > spToEntry.GetAccessLevel())
                {
                    // entry from new ACL has a higher permission level

                    if (bIgnoreReadOnly && true==spToEntry.GetReadOnly())
                        ((PTAccessListEntry)spToEntry).SetReadOnly(false);
					    
                    if (false==spToEntry.GetReadOnly())
                    {
                        //and the old entry isn't readonly
                        spToEntry.SetAccessLevel(spFromEntry.GetAccessLevel());
                    }
                }
			    
            }
        }
    }
    
    public void ClearCompletely()
    {
        try
        {
        
            synchronized (GetSynchronizeLock())
            {
                //"ClearCompletely" will clear the ACL list no matter if read-only or not.  Currently used in Migration import.
                m_ACLEntriesList.Clear();
                // Unlike Clear, this marks the list dirty even when it was already empty.
                SetDirty(true);
            }
        }
        catch (Exception ex)
        {
            String sError = Global.DescribeFuncForError(ex, new Object[] {
                "PTAccessList.ClearCompletely"
            });
            logger.Warn(ex, sError);
            throw XPException.GetInstance(sError, ex);
        }
    }

    /**
     * Writes two index-aligned structures inside an ACLARRAY element. The first is one reference
     * per entry holding its class and object ID. The second is a two-row table whose row 0 holds
     * access levels and whose row 1 holds 1 for read-only and 0 otherwise. A list with only user 5
     * at level 7, read-only, yields reference (1, 5) and column (7, 1); Import reads column i back
     * as the same entry.
     */
    public void Export(IPTMigrationElement pME)
    {
        try
        {
        
            synchronized (GetSynchronizeLock())
            {
                boolean bStoring = true;
                // Begin and EndComplexElement bracket the two saved arrays; Import opens the same
                // ACLARRAY name with storing false to read them back.
                pME.BeginComplexElement("ACLARRAY", bStoring);

                int nCount = GetCount();
                MigrationReference[] usersAndGroups = new MigrationReference[nCount];
                Object[][] accessLevels = new Object[2][nCount];
                         
                for (int i=0; i<nCount; i++)
                {
                    IPTAccessListEntry pEntry = GetItem(i);
                    usersAndGroups[i] = new MigrationReference();
                    usersAndGroups[i].SetDependencyType(8);
                    usersAndGroups[i].SetClassID(pEntry.GetClassID());
                    usersAndGroups[i].SetObjectID(pEntry.GetObjectID());
                    accessLevels[0][i] = new Integer(pEntry.GetAccessLevel());
                    boolean bReadOnly = pEntry.GetReadOnly();
					accessLevels[1][i] = new Integer(true==bReadOnly ? 1:0);
                }

                // Save Users and Groups array
                MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(pME,"USERSANDGROUPSARRAY",usersAndGroups);

                // Save ACL table
                String [] colMembers = { "ACCESSLEVEL", "READONLY" };
                MigrationHelpers.PXARRAY2D_SAVE(pME,"ACLINFOARRAY","ACLINFO",colMembers,accessLevels);

                pME.EndComplexElement("ACLARRAY");
            }
        }
        catch (Exception ex)
        {
            String sError = Global.DescribeFuncForError(ex, new Object[] {
                "PTAccessList.Export", "spME", pME
            });
            logger.Warn(ex, sError);
            throw XPException.GetInstance(sError, ex);
        }
    }

    /**
     * Does nothing when the element has no ACLARRAY child. Otherwise it drops every current entry,
     * read-only ones included, and rebuilds the list from the imported arrays, taking index i of
     * both arrays as one entry. A row is skipped when its object ID is 0, or when the name lookup
     * or Add fails; a failure is logged at info level rather than stopping the import.
     */
    public void Import(IPTMigrationElement pME, InternalSession pInternalSession)
    {
        try
        {

            synchronized (GetSynchronizeLock())
            {
                boolean bStoring = false;
                if (pME.ChildElementExists("ACLARRAY"))
                {
                    pME.BeginComplexElement("ACLARRAY", bStoring);
                    
                    // Load Users and Groups array
                    MigrationReference[] usersAndGroups = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(pME, "USERSANDGROUPSARRAY");

                    // Load ACL table
                    String [] colMembers = { "ACCESSLEVEL", "READONLY" };
                    Object[][] accessLevels = MigrationHelpers.PXARRAY2D_LOAD(pME,"ACLINFOARRAY","ACLINFO",colMembers);
                    
                    int nRows = usersAndGroups.length;


         
                    // Clearing comes only after both arrays are loaded, so a failure while reading
                    // them leaves the current entries in place.
                    ClearCompletely();
                    
                    // add each entry to ACL
                    for (int i=0; i<nRows; i++)
                    {
                    
                        int lClassID = usersAndGroups[i].GetClassID();
                    
                        int lObjectID = usersAndGroups[i].GetObjectID();
                    
                        if (0 == lObjectID)
                            continue;

                        int lAccessLevel = XPConvert.ToInteger(accessLevels[0][i]);
                        // Only the stored value 1 reads as read-only; 0 or any other value gives a
                        // modifiable entry.
                        boolean bReadOnly = 1 == XPConvert.ToInteger(accessLevels[1][i]);

                        try
                        {
                            // get the name of user or group
                        
                            IPTObjectManager pOM = pInternalSession.GetSession().GetObjectManagers(lClassID);
        
                            // The name comes from the object's query result, because the export
                            // stores only IDs. A failure to look the object up ends in the catch
                            // below, and that row is dropped.
                            IPTQueryResult pQR = pOM.QuerySingleObject(lObjectID);
                            String bstrName = pQR.ItemAsString(0, 16);
                                                    
                            // add to ACL
                            // Merge with existing entry
                            // Only give higher permissions
                                                        
                            IPTAccessListEntry pEntry = Find(lClassID, lObjectID);
                        
                            // Add or update ACL as required
                            if (null == pEntry)
                            {
                                // Not in ACL
                                // Add
                                Add(lClassID, lObjectID, lAccessLevel, bstrName, -1, bReadOnly);
                            }
                            else
                            {
                                // A later row for the same user or group can only raise the level
                                // set by an earlier row, and its read-only value is ignored.
                                if (lAccessLevel > pEntry.GetAccessLevel())
                                {
                                    pEntry.SetAccessLevel(lAccessLevel);
                                }
                            }
                        }
                    
                        catch (Exception ex)
                        {
                            logger.Info("PTAccessList::Import(): could not add object with classid {0}, objectid {1} to ACL.", lClassID, lObjectID);
                        }
                    }
                
                    pME.EndComplexElement("ACLARRAY");
                }
            }
        }
        catch (Exception ex)
        {
            String sError = Global.DescribeFuncForError(ex, new Object[] {
                "PTAccessList.Import", "spME", pME, "spIS", pInternalSession
            });
            logger.Warn(ex, sError);
            throw XPException.GetInstance(sError, ex);
        }
    }

    /**
     * Compares by key and access level only, in any order: [A:7, B:1] against [B:1, A:7] is not
     * different, and names and read-only flags are never compared. The count check catches an
     * entry present only in the other list, because the loop looks up this list's entries in the
     * other list but not the reverse.
     */
    public boolean IsDifferent(IPTAccessList pNewACL)
    {
        try
        {
            //Pencil out three cases:
            //1) The ACL's lengths aren't the same (Either something was added or removed)
            //2) An item doesn't exist in one ACL but exists in another
            //3) All items exist but an access level has been changed

            if (null == pNewACL)
                ThrowException("ERROR in PTAccessList::IsDifferent: Null argument.", -2147024809);

            if (GetCount() != pNewACL.GetCount())
                return true;

            synchronized (GetSynchronizeLock())
            {
                for (int i = 0; i < GetCount(); i++)
                {
                    PTAccessListEntry pCurrentEntry = (PTAccessListEntry) GetItem(i);
                    PTAccessListEntry pNewEntry = (PTAccessListEntry) pNewACL.Find(pCurrentEntry.GetClassID(),
                                                                                   pCurrentEntry.GetObjectID());

                    if (null == pNewEntry)
                        return true;

                    if (pCurrentEntry.GetAccessLevel() != pNewEntry.GetAccessLevel())
                        return true;
                }

            } //END Synchronized

            return false;
        }
        catch (Exception ex)
        {
             String sError = Global.DescribeFuncForError(ex, new Object[] {
                "PTAccessList.IsDifferent", "spACL", pNewACL
            });
            logger.Warn(ex, sError);
            throw XPException.GetInstance(sError, ex);
        }
    }

    /**
     * Returns true only when this list grants level 15 to a user or group that the old list lacked
     * or held below 15. Losing an admin entry, or any change below level 15, returns false. For
     * example, old [A:15] against new [A:15, B:7] is false, while new [B:15] is true.
     */
    public boolean IsAdminModified(IPTAccessList pOldACL)
    {
        try
        {
            //Go through all admin ACL entries and check if any entries were
            //either not present in the old ACL or if the access level was lower in the old ACL
            if (null == pOldACL)
                ThrowException("ERROR in PTAccessList::IsAdminModified: Null argument.", -2147024809);

            IPTAccessList pNewAccessList = this;
            synchronized (GetSynchronizeLock())
            {
                for (int i = 0; i < pNewAccessList.GetCount(); i++)
                {
                    IPTAccessListEntry pNewACEntry = pNewAccessList.GetItem(i);
                    if (15 == pNewACEntry.GetAccessLevel())
                    {
                        IPTAccessListEntry pOldACEntry = pOldACL.Find(pNewACEntry.GetClassID(),
                                                                      pNewACEntry.GetObjectID());
                        if (null == pOldACEntry)
                            return true;
                        if (15 != pOldACEntry.GetAccessLevel())
                            return true;
                    }
                }

            } //END Synchronized

            return false;
        }
        catch (Exception ex)
        {
            String sError = Global.DescribeFuncForError(ex, new Object[] {
                "PTAccessList.IsAdminModified", "spOldACL", pOldACL
            });
            logger.Warn(ex, sError);
            throw XPException.GetInstance(sError, ex);
        }
    }

    /**
     * Builds a separate list holding new copies of only the level-15 entries, in their current
     * order with names and read-only flags. If no entry qualifies, the returned list is empty.
     */
    public IPTAccessList GetAdminACLs()
    {
        try
        {
        
            PTAccessList pAdminACL = new PTAccessList();

            synchronized (GetSynchronizeLock())
            {
                for (int i = 0; i < m_ACLEntriesList.GetSize(); i++)
                {
                    PTAccessListEntry pEntry = (PTAccessListEntry) m_ACLEntriesList.GetElement(i);
                    if (15 == pEntry.GetAccessLevel())
                    {
                        pAdminACL.Add(pEntry.GetClassID(), pEntry.GetObjectID(), pEntry.GetAccessLevel(),
                                      pEntry.GetName(), -1, pEntry.GetReadOnly());
                    }
                }
                //end for loop
            } //end synchronized

            return pAdminACL;
        }
        catch (Exception ex)
        {
            String sError = Global.DescribeFuncForError(ex, new Object[] {
                "PTAccessList.GetAdminACLs"
            });
            logger.Warn(ex, sError);
            throw XPException.GetInstance(sError, ex);
        }
    }
    
    /**
     * Locking on the entries list gives each instance its own monitor. A clone, or the list built
     * by GetAdminACLs, locks its own list, so work on one does not block the other.
     */
    @Override
    public Object GetSynchronizeLock()
    {
        return m_ACLEntriesList;
    }

	//Utility method to check if a specified user of group is already present in this ACL
    private boolean ACEExists(int nObjectID, int nClassID)
    {
        // The argument order is object ID then class ID, the reverse of Find. This method takes no
        // lock itself, so its callers here already hold it.
        for (int j = 0; j < m_ACLEntriesList.GetSize(); j++)
        {
            PTAccessListEntry entry = (PTAccessListEntry) m_ACLEntriesList.GetElement(j);

            OpenCode.Assert(null != entry);
            if (entry.GetClassID() == nClassID && entry.GetObjectID() == nObjectID)
                return true;
        }

        return false;
    }
    

	//Audit helper
	public static void AuditACL(InternalSession spInternalSession,
                                IPTAccessList spACL, 
                                int lClassID,
                                int lObjectID,
                                String strName  )
	{

		//Only audit if authorization auditing is enabled
		int lAuditConfig;
		try
		{
		    // The audit runs only when bit value 4 is set in the server setting read here. A
		    // setting that fails to convert counts as 0, so no audit message is written.
		    lAuditConfig = XPConvert.ToInteger(spInternalSession.GetServerConfigParameter(16));
		}
		catch (XPException nfe)
		{
		    lAuditConfig = 0;
		}	
		if (0 == (lAuditConfig & 4) )
		{
			return;
		}

		//separate groups and users
		XPStringBuilder sbUsers = new XPStringBuilder();
		XPStringBuilder sbGroups = new XPStringBuilder();
		String strMsg;

		// Users (class 1) and groups (any other class, asserted to be 2) go into separate
		// comma-joined lists of name:level text. For users U1 at 7 and U2 at 1 and no groups, the
		// message reads GROUPS=none, USERS=U1:Edit, U2:Read.
		int n = spACL.GetCount();
		for ( int i=0; i < n; i++ )
		{
			IPTAccessListEntry  spACLEntry = spACL.GetItem( i );
			String     bstrName = spACLEntry.GetName();
			int lCID = spACLEntry.GetClassID( );
			int lAL = spACLEntry.GetAccessLevel( );
			String        strAL = GetAccessLevelString( lAL );

			if ( 1 == lCID )
			{
				if ( 0 == sbUsers.GetLength() )
				{
					sbUsers.Append(bstrName).Append( ":" ).Append( strAL );
				}
				else
				{
					sbUsers.Append( ", " ).Append( bstrName ).Append(":" ).Append( strAL );
				}
			}
			else
			{
				OpenCode.Assert( 2 == lCID );

				if ( 0 == sbGroups.GetLength() )
				{
					sbGroups.Append(bstrName).Append(":" ).Append( strAL );
				}
				else
				{
					sbGroups.Append(", " ).Append( bstrName).Append( ":" ).Append( strAL );
				}
			}
		}

		if ( 0 == sbUsers.GetLength() )
		{
			sbUsers.Append("none");
		}


		if ( 0 == sbGroups.GetLength() )
		{
			sbGroups.Append( "none" );
		}

		// Groups come first in the message because token {0} is filled with the group text.
		strMsg = Global.ReplaceTokens( "STORING ACL (name:accesslevel): GROUPS={0}, USERS={1}", sbGroups.ToString(), sbUsers.ToString());
		spInternalSession.AuditMsg(lClassID, lObjectID, strName, 4, strMsg );
	}
	
	/**
	 * Maps the access levels to names. Any value other than 1, 3 or 7 returns "Admin", with an
	 * assertion that it is 15.
	 */
	private static String GetAccessLevelString( int nAL )
	{
		switch (nAL) 
		{
			case 1:
				return "Read";

			case 3:
				return "Select";

			case 7:
				return "Edit";

		   default:
				OpenCode.Assert( 15 == nAL );
				return "Admin";
		}
	}

	// Upgrades classIDs in access list entries
	public void UpgradeObject(int iClassID)
	{
		// Passes the class ID to each entry's own UpgradeObject, from last to first.
		for (int i = GetCount() - 1; i >=0; i--)
		{
			PTAccessListEntry pAccessListEntry = (PTAccessListEntry) m_ACLEntriesList.GetElement(i);
			OpenCode.Assert(null != pAccessListEntry);
			pAccessListEntry.UpgradeObject( iClassID );
		}
	}
    
    
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, PTAccessList.class);
	/**
	 * The entry list doubles as the lock object returned by GetSynchronizeLock, so replacing this
	 * field would change what every locking method synchronizes on.
	 */
	private IXPList m_ACLEntriesList = new XPArrayList(10);
    /**
     * Serialize writes the literal "#" rather than this constant, so changing the constant does
     * not change the key that is written.
     */
    static final public String PB_KEY_COUNT = "#"; //property bag key for count

    /**
     * Lowers every non-read-only entry above the given level down to it, reading through GetItem
     * so each read takes the list's lock on its own. With a cap of 3, an entry at 15 drops to 3,
     * one at 1 stays, and a read-only entry at 15 stays at 15. The assertion requires the cap to
     * be 1, 3, 7 or 15.
     */
    public static void SetMaxAccessLevel(IPTAccessList pACL, int maxAccessLevel)
    {
        OpenCode.Assert( (1 == maxAccessLevel) ||
            (3 == maxAccessLevel) ||
            (7 == maxAccessLevel) ||
            (15 == maxAccessLevel) );

        int n = pACL.GetCount();

        for (int i = 0; i < n; i++)
        {
            IPTAccessListEntry pACE = pACL.GetItem(i);
            if (pACE.GetAccessLevel() > maxAccessLevel && !pACE.GetReadOnly())
            {
                //cap level at max level
                pACE.SetAccessLevel(maxAccessLevel);
            }
        }
    }

} //PTAccessList
