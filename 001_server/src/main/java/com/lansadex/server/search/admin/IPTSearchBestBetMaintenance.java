package com.lansadex.server.search.admin;

import com.lansadex.openfoundation.util.IXPList;
import com.lansadex.server.IPTUnknown;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSResult;

/**
 * This is an interface that provides functionality for the maintenance of best bets information. 
 * Best bets are a way of ensuring that a specific document is shown first in a search result set
 * based on the search string used by the end user.  For example, docs about the paris climate
 * could be shown first in a search for the string "climate".  Most importantly, this interface
 * will provide functionality to aid in the creation and editing of a GUI for best bet maintenance.  It can
 * be viewed as the way to get best bet data in and out of the best bet DB.
 */
public interface IPTSearchBestBetMaintenance extends IPTUnknown 
{
	/**
	 * Returns true if it is possible to add a best bet with the given trigger and target.
	 * Triggers must be unique unless allowDuplicate is true.
	 * @param trigger The trigger to add.
	 * @param targetID The targetID to add as the first target.
	 * @param allowDuplicate Allow a duplicate trigger.
	 * @return boolean True if it is possible to add a best bet.
	 */
	public boolean CanAddBestBet(String trigger,String targetID,boolean allowDuplicate);

    /**
     * Delete the specified set of best bets.  Note that this deletion set
     * will stay in effect until CancelChanges or ApplyChanges are called.
     *
     * @param arrayIdx The indices of the bestbets affected.  Indices are
     *   in reference to the currently active DisplayList.
     */
	public void DeleteFromDisplayedList(int[] arrayIdx);

    /**
     * Delete the specified set of best bets.  Note that this deletion set
     * will stay in effect until CancelChanges or ApplyChanges are called.
     *
     * @param triggers The string triggers for the deletion.
     */
	public void DeleteByTriggerString(String[] triggers);

    /**
     * Delete all of the best bets.
     */
	public void DeleteAll();

    /**
     * Add a best bet mapping to the in-memory list.  It will be applied to the persistent 
     * storage when you call ApplyChanges().
     *
     * @param setupString The setup string for  the bestbet  search
     * @param trigger The trigger for this bestbet
     * @param targets  The target list for the triggger (uses importTarget order)
     */
	public void AddBestBet(String trigger, String setupString, IXPList targets);

    /**
     * Update a best bet mapping.  This function allows you to change the trigger
     * and setupstring of a bestBet at the same time.  If the trigger has been changed, we 
     * then delete the old trigger and add the new trigger.
     *
     * @param trigger The new trigger for the specified trigger
     * @param isChanged True if the trigger has been updated.  This will usually be compared with the selected item's trigger.
     * @param originalTrigger The original trigger for the bestBet
     * @param setupString The new setup string for the bestBet
     * @param targets The target list for the trigger (uses importTarget order)
     */
	public void UpdateBestBet(String trigger,boolean isChanged,String originalTrigger,String setupString,IXPList targets);

    /**
     * Commit all changes to the DB.
     */
	public void ApplyChanges();

    /**
     * undo all pending changes.
     */
	public void CancelChanges();
    
    /**
     * refresh the currently displayed list.
     */
    public void RefreshDisplayList();

    /**
     * Get the number of added best bets.
     * @return int
     */
    public int GetAddedCount();
    
    /**
     * Get the number of deleted best bets.
     * @return int
     */
    public int GetDeletedCount();
    
    /**
     * Get the number of displayed best bets
     * @return int
     */
    public int GetDisplayedCount();
    
    /**
     * Get the total number of best bets
     * @return int
     */
    public int GetTotalCount();
    
    /**
     * Get whether or not we are showing all results
     * @return boolean
     */
    public boolean GetShowingAll();
    
    /**
     * Get the setup string of an item that is currently being displayed
     * @param arrayIdx The index of the item in the currently displayed list
     * @return string The setup string
     */
    public String GetDisplayedItemSetupString(int arrayIdx);
    
    /**
     * Get the trigger string of an item that is currently being displayed
     * @param arrayIdx The index of the item in the currently displayed list
     * @return string The trigger string
     */
    public String GetDisplayedItemTrigger(int arrayIdx);
    
    /**
     * Get the targets of an item that is currently being displayed
     * @param arrayIdx The index of the item in the currently displayed list
     * @return IXPList The list of targets for this item
     */
    public IXPList GetDisplayedItemTargets(int arrayIdx);
    
    /**
     * Has a currently displayed item been deleted?
     * @param arrayIdx The index of the item in the currently displayed list
     * @return boolean
     */
    public boolean HasDisplayedItemBeenDeleted(int arrayIdx);
    
    /**
     * Has a currently displayed item been newly added?
     * @param arrayIdx The index of the item in the currently displayed list
     * @return boolean
     */
    public boolean HasDisplayedItemBeenNewlyAdded(int arrayIdx);

    /**
     * Has this trigger been deleted?
     * @param trigger The trigger to check.
     */
    public boolean HasBestBetBeenDeleted(String trigger);
	
	/**
	 * Set the search string displayed to the user.
	 * @param searchString the search string.
	 */
	public void SetSearchString(String searchString);
	
	/**
	 * Set the index of the start of the displayed list.  Defaults to zero.
	 * @param startCount The index of the first displayed item.
	 */
	public void SetStartCount(int startCount);
	
	/**
	 * Set the number of results asked for.
	 * @param numResultsAskedFor The number of results that were asked for.
	 */
	public void SetNumResultsAskedFor(int numResultsAskedFor ); 
    
    /**
     * Set the flag indicating whether or not all bestbets should be displayed at any one time.
     */
    public void SetShowingAll(boolean showingAll);
	
	/**
     * Find the bestbet triggers that the target belongs to.
     *
     * @param targetID The target id for the search.
     * @param targType The target type for the search.
     *
     * @return IXPList The list of triggers to which this doc belongs
     */
	public IXPList FindTriggersContainingTarget(String targetID, String targType);
	
	/**
     * Find the trigger for which this target is the first.  There should only be one
     * but just in case.
     *
     * @param targetID The target id for the search.
     * @param targType The target type for the search.
     *
     * @return IXPList The list of triggers to which this doc belongs
     */
	public IXPList FindTriggersWithFirstTarget(String targetID, String targType);
	
	/**
     * Find the first target for trigger.
     * @param trigger The tirgger to find.
     *@param resultFields The function finds the first result that matches the the trigger then retuens the fields required by resultField.
     * @return IPTSResult The first target for a trigger.
     */
	public IPTSResult FindFirstTargetForTrigger(String trigger,IPTSField[] resultFields);
}
