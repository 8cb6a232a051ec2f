package com.lansadex.server;

/**
 * IPTListManager manages a generic list of items
 * 
 * File:         IPTListManager.java
 * 
 */
public interface IPTListManager
{
    /**
     * Updates an item to the list
     * @param itemID ID of item to update
     * @param item Object containing new values
     */
    public void SetItem(int itemID, Object item);
     
     /**
     * Adds a item to the list
     * @param item values to set
     * @return ID of new item
     */
    public int AddItem(Object[][] item);
     
     /**
     * Deletes an item from the list
     * @param itemID ID of item to delete
     */
    public void DeleteItem(int itemID);
     
     /**
     * Queries for a list of items
     * @param propMask Mask of properties to return
     * @param skipRows Number of rows to skip
     * @param maxRows Max number of rows to return
     * @param queryFilter Filter the items must match
     * @return Object representing a recordset
     */
     public IPTQueryResult QueryItems(int propMask, int skipRows, int maxRows, Object[][] queryFilter);
}
