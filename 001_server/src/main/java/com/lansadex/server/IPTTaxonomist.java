/*
 * A taxonomist object with source and destination folder lists. The lists are read and replaced as
 * Object[] but changed one int folder ID at a time. After Initialize takes a session, cards are
 * classified one by one or in bulk: AddToBulkProfile takes a card and a key, and CommitBulkProfile
 * returns an Object[][].
 */
package com.lansadex.server;

public abstract interface IPTTaxonomist
  extends IPTObject
{
  public abstract Object[] GetDestinationFolders();

  public abstract void SetDestinationFolders(Object[] folderIDs);

  public abstract void AddDestinationFolder(int folderID);

  public abstract void RemoveDestinationFolder(int folderID);

  public abstract int GetSettings();

  public abstract void SetSettings(int settings);

  public abstract Object[] GetSourceFolders();

  public abstract void SetSourceFolders(Object[] folderIDs);

  public abstract void AddSourceFolder(int folderID);

  public abstract void RemoveSourceFolder(int folderID);

  public abstract void Initialize(IPTSession session);

  /**
   * Returns an int[] for a single card.
   */
  public abstract int[] TaxonomizeCard(IPTCard card);

  public abstract void AddToBulkProfile(IPTCard card, String key);

  public abstract Object[][] CommitBulkProfile(int flags);

  public abstract int GetUnclassifiedSubFolderID();

  public abstract int GetFilterCount();

  public abstract String GetFallBackLocale();

  public abstract void SetFallBackLocale(String locale);
}
