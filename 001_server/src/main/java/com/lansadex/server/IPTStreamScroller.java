/*
 * Reads a stream in String blocks by index after Initialize sets the block size and block limit.
 */
package com.lansadex.server;

public abstract interface IPTStreamScroller
{
  public abstract void Initialize(Object stream, int blockSize, int maxBlocks);

  public abstract void SeekToStart();

  public abstract int SeekToEnd();

  public abstract String GetReadBlock(int blockIndex);
}
