/*
 * Exposes an index-addressed, counted list of users or groups and their names.
 */
package com.lansadex.server.impl.users.providers;

public interface IMemberList {
   int GetCount();

   boolean HasMore();

   boolean IsGroup(int nIndex);

   String GetUniqueName(int nIndex);

   String GetAuthName(int nIndex);

   String GetLoginName(int nIndex);
}
