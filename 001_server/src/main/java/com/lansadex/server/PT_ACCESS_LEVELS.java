/*
 * Each level adds one low bit: 1, 3 (0b11), 7 (0b111), 15 (0b1111). So EDIT & READ == READ, and a
 * higher level contains every lower one.
 */
package com.lansadex.server;

public final class PT_ACCESS_LEVELS
{
  public static final int PT_ACCESS_LEVEL_NONE = 0;
  public static final int PT_ACCESS_LEVEL_READ = 1;
  public static final int PT_ACCESS_LEVEL_SELECT = 3;
  public static final int PT_ACCESS_LEVEL_EDIT = 7;
  public static final int PT_ACCESS_LEVEL_ADMIN = 15;
}
