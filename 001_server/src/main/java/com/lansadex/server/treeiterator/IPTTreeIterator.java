/*
 * Interface for a stateful tree cursor. The navigation methods return nothing, so callers read the
 * new position back through GetLocation, GetAtRoot and the query methods.
 */
package com.lansadex.server.treeiterator;

public interface IPTTreeIterator
{
  public abstract int GetStyle();
  
  public abstract void SetStyle(int style);
  
  public abstract int GetChildCount();
  
  public abstract Object[][] Children(int start, int count);
  
  public abstract void MoveToParent();
  
  public abstract void MoveToRoot();
  
  public abstract void MoveTo(String location);
  
  public abstract String GetLocation();
  
  public abstract Object[][] CurrentLocInfo();
  
  public abstract boolean GetAtRoot();
  
  public abstract void InitializeIterator(Object source);
}
