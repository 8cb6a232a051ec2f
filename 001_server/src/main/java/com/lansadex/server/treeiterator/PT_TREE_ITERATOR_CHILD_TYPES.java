/*
 * Child-type codes: NODE, CONTAINER and INVALID take the distinct power-of-two values 1, 2 and 4.
 */
package com.lansadex.server.treeiterator;

public final class PT_TREE_ITERATOR_CHILD_TYPES
{
  public static final int PT_TREE_ITERATOR_CHILD_TYPE_NODE = 1;
  public static final int PT_TREE_ITERATOR_CHILD_TYPE_CONTAINER = 2;
  public static final int PT_TREE_ITERATOR_CHILD_TYPE_INVALID = 4;
}
