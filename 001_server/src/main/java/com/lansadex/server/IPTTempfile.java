/*
 * A temp file whose name, extension, directory and delete-when-done flag can be set. It is made
 * with Create and removed with Delete, which takes a force flag.
 */
package com.lansadex.server;

public abstract interface IPTTempfile
  extends IPTUnknown
{
  public abstract void Create();

  public abstract void Delete(boolean force);

  public abstract String GetFullPath();

  public abstract String GetFileExtension();

  public abstract void SetFileExtension(String extension);

  public abstract String GetFileName();

  public abstract void SetFileName(String fileName);

  public abstract String GetTempDirectory();

  public abstract void SetTempDirectory(String directory);

  public abstract boolean GetDeleteWhenDone();

  public abstract void SetDeleteWhenDone(boolean deleteWhenDone);

  public abstract int GetFileSize();
}
