/*
 * Integer constants naming the slots of a child-information record, numbered consecutively from 0.
 */
package com.lansadex.server.treeiterator;

public final class PT_TREE_ITERATOR_CHILD_INFO
{
  public static final int PT_TREE_ITERATOR_CHILD_INFO_IDENTIFIER = 0;
  public static final int PT_TREE_ITERATOR_CHILD_INFO_TYPE = 1;
  public static final int PT_TREE_ITERATOR_CHILD_INFO_NAME = 2;
  public static final int PT_TREE_ITERATOR_CHILD_INFO_DESC = 3;
  public static final int PT_TREE_ITERATOR_CHILD_INFO_CHILDCOUNT = 4;
  public static final int PT_TREE_ITERATOR_CHILD_INFO_IMAGE_UUID = 5;
  public static final int PT_TREE_ITERATOR_CHILD_INFO_OPEN_IMAGE_UUID = 6;
  public static final int PT_TREE_ITERATOR_CHILD_INFO_BROWSEABLE_URL = 7;
  public static final int PT_TREE_ITERATOR_CHILD_INFO_ADDL = 8;
  /**
   * INVALID is 9, one past the last real slot (ADDL at 8), so the values below it cover all nine
   * slots.
   */
  public static final int PT_TREE_ITERATOR_CHILD_INFO_INVALID = 9;
}
