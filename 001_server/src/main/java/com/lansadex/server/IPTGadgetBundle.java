/*
 * Group of gadgets, assigned all at once from an ID array or added and removed one at a time, and
 * queried with a filter list.
 */
package com.lansadex.server;

public interface IPTGadgetBundle extends IPTObject
{
    void AssignGadgetsEx(int[] dwGadgetIDs);

    void AddGadgetEx(int dwGadgetID);

    void RemoveGadget(int dwGadgetID);

    IPTQueryResult QueryGadgets(Object[] ppPropertyFiltersList);
}
