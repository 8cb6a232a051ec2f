/*
 * Stores one community's Collab project IDs as a list of Integer objects, with the community ID
 * serving as the cache key through GetObjectID. GetProjectIDs copies the list into a new int array
 * on every call, so an empty list yields a zero-length array. Name, description, primary name and
 * ACL are all null, since these entries carry only the ID mapping.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;

public class CollabProjectIDCacheEntry extends LansadexObjectCacheEntry {
   private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, CollabProjectIDCacheEntry.class);

   private int _communityID;
   private IXPList _projectIDs;

   public CollabProjectIDCacheEntry(int communityID, IXPList projectIDs) { _communityID = communityID; _projectIDs = projectIDs; }

   public int[] GetProjectIDs() { int[] result = new int[_projectIDs.GetSize()]; for (int j=0; j < _projectIDs.GetSize(); j++) result[j] = XPConvert.ToInteger((Object) _projectIDs.GetElement(j)); return result; }

   @Override
   public int GetObjectID() {
      return _communityID;
   }

   @Override
   public String GetName(InternalSession session) {
      return null;
   }

   @Override
   public String GetDescription(InternalSession session) {
      return null;
   }

   @Override
   public IPTAccessList GetACL() {
      return null;
   }

   @Override
   public String GetPrimaryName() {
      return null;
   }

}
