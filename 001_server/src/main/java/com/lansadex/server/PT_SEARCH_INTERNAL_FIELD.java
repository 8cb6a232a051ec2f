package com.lansadex.server;

/**
 * This represents an enumeration of internal search fields that can be
 * filtered by or retrieved.
<BR><BR>
 * <i>This class exists for code written before explicit interfaces such as PTSearch
 * were available.</i>
<BR>
 *
 * @serverGroup        Search
 *
 */
public final class PT_SEARCH_INTERNAL_FIELD
{
    ////the path format: parent ids
       public final static int PT_SEARCH_IF_PARENTIDS						= 1 ;
    ///the items gadget type
      public final static int PT_SEARCH_IF_GADGET_TYPE					= 2;
    ///the items gadget alignment
       public final static int PT_SEARCH_IF_GADGET_ALIGNMENT				= 3 ;
       ///the a keyword search for best bets
       public final static int PT_SEARCH_IF_BESTBETKEY						= 4 ;
       ///the url of Properties page for the collab portal for given project id
       public final static int PT_SEARCH_IF_COLLAB_PROPS_URL		 		= 5 ;
       ///the url of the collab project site for the given project id
       public final static int PT_SEARCH_IF_COLLAB_PROJ_URL				= 6 ;
       ///the alt text for icon imgs on the collab card
       public final static int PT_SEARCH_IF_COLLAB_ICON_ALT_TEXT			= 7 ;
       ///the userid of the folder/document gadget topics
       public final static int PT_SEARCH_IF_CONTENT_PUBLISHED_USER		= 8  ;
       ///the portletid that a gadget type folder will point at
       public final static int PT_SEARCH_IF_CONTENT_PORTLET_ID			= 9  ;
       ///the portletid from a given collab project id
       public final static int PT_SEARCH_IF_COLLAB_PORTLET_ID			= 10  ;
       ///the common collab URL prefix
       public final static int PT_SEARCH_IF_COLLAB_URL_PREFIX			= 11  ;
       ///user_interfaces of all the gadgets, comma separated list
      public final static int PT_SEARCH_IF_GADGET_USER_INTERFACES		= 12  ;
       ///the collab project name
       public final static int PT_SEARCH_IF_COLLAB_PROJ_NAME			= 13  ;
       ///the parent community id of the gadget that this file was added to via WS
       public final static int PT_SEARCH_IF_CONTENT_WS_ID				= 14  ;

}
