// Stand-in for the maker's foundation library: a task a thread runs.
package com.lansadex.openfoundation.util;

public interface IXPRunnable extends Runnable {
}
