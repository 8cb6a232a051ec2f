/*
 * A composite filter item that groups child items under one logical operator, with the items
 * addressed by index.
 */
package com.lansadex.server;

public interface IPTPropertyFilterClauses extends IPTPropertyFilterItem
	{
	void SetOperator (int compositeLogicalOperator);
	int GetOperator ();
	IPTPropertyFilterItem GetItem (int itemIndex);
	void AddItem (IPTPropertyFilterItem itemToAdd, int itemIndex);
	void RemoveItem (int itemIndex);
	int GetCount ();
	void Clear ();
	}
