/*
 * Empty marker type under which boolean, text and comparison queries are passed around.
 */
package com.lansadex.server.search;

public interface IPTSQuery
{
}
