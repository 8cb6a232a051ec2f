package com.lansadex.server;

/**
 * This represents an enumeration of search settings to a
 * PT_SearchCriteria object. You activate these by setting the value parameter
 * in an AddConstraint() call.
<BR><BR>
 * <i>This class exists for code written before explicit interfaces such as PTSearch
 * were available.</i>
<BR>
 *
 * @serverGroup        Search
 *
 */
public final class PT_SEARCH_SETTING
{
    ///Identifies Language argument, a value of 0 means "don't care", this is the default
    public final static int PT_SEARCHSETTING_LANGUAGE					=      1;
    ///LimitBy = 0: results in other languages are returned too, LimitBy = 1: only content in the user's language is returned
    public final static int PT_SEARCHSETTING_LIMITBYLOCALE			=      2;
    ///The number of search results that should be skipped before the list starts
    public final static int PT_SEARCHSETTING_SKIPRESULTS				=      10;
    ///The maximum number of search results to retrieve
    public final static int PT_SEARCHSETTING_MAXRESULTS				=      11;
    ///The applications to search against {@link PT_SEARCH_APPS}, default = All.
    public final static int PT_SEARCHSETTING_APPS						=      15;
    ///The type of documents that can be returned, file document, link document, etc.
    public final static int PT_SEARCHSETTING_ABSTYPES					=      16;
    ///The object types to search against, default = the cards class id.
    public final static int PT_SEARCHSETTING_OBJTYPES					=      17;
    ///Identifies the DD folders that a security trimmed result list should go
    ///against.  Note that you don't have to specify collabsite filters to satisfy this, see the OBJIDS search setting.
    public final static int PT_SEARCHSETTING_DDFOLDERS					=      20;
    ///Identifies the Admin Community folders that a security trimmed result list should go
    ///against.  Note that this uses the Portal ACL security models.
    public final static int PT_SEARCHSETTING_ADMINFOLDERS				=      21;
    ///Identifies the object ids to return, separating multiple ids with commas "23,298"
    ///this could help people to do specialized searches
    public final static int PT_SEARCHSETTING_OBJIDS					=      22;
    ///Tells the search engine to include subfolders in the search
    public final static int PT_SEARCHSETTING_INCLUDE_SUBFOLDERS		=      23;
    ///Identifies the parent community that search content
    public final static int PT_SEARCHSETTING_COMMUNITY_ID	 			= 	   25;   
    ///Use KeyWord in Context
    public final static int PT_SEARCHSETTING_KWIC						=      30;
    ///Use Spell check/Did you Mean algorithms
    public final static int PT_SEARCHSETTING_SPELLCHECK				=      31;
    ///Use BestBets in queries
    public final static int PT_SEARCHSETTING_BESTBETS					=      32;
    ///Set the timeout, in milliseconds.
    public final static int PT_SEARCHSETTING_TIMEOUT					=      33;
    ///Set to use ANY, ALL, OR BOOLEAN as a search type
    public final static int PT_SEARCHSETTING_QUERYTYPE					=      34;
    ///The property ID to order the results by.  If none is specified, the engine
    ///will use a relevance-based ranking algorithm
    public final static int PT_SEARCHSETTING_ORDERBY					=      35;
    ///If set to true or false, this determines whether user security will be taken into account.
    ///overrides option ultimately passed to methods of PTSearch
    public final static int PT_SEARCHSETTING_SECURITY					=      36;
    ///Possible values: 4 Read, 5 Write, 6 Delete
    ///defaults to PT_ACCESSLEVEL_DELETE
    ///will be used for security trimming when this is set to anything other than none
    public final static int PT_SEARCHSETTING_ACCESS_LEVEL				=      37;
    ///If set with a nonempty value, that search string will be used for the search in an "adminfolders"
    ///scope if no other value is set. If the value is left blank, it only restricts on objecttypes (i.e.,
    ///PT_SEARCHSETTING_OBJTYPES (17)).
    public final static int PT_SEARCHSETTING_INITIALSEARCHSTRING		=      38;
    ///true, false, use Thesaurus
    public final static int PT_SEARCHSETTING_THESAURUS					=      39;
    ///Flag for which properties to return. Leave empty for backward compatibility
    public final static int PT_SEARCHSETTING_RET_PROPS					=  	   40;
    ///Flag to return extra fields, such as ABSTYPE and CLASSID, to properties. Backward compatibility flag
    public final static int PT_SEARCHSETTING_INCLUDE_USUAL_FIELDS		=      41;
    /// group by property . Specify property id for value, or empty for no grouping
    public final static int PT_SEARCHSETTING_GROUPBYPROP				=      50;
    ///Used for grouping functionality. Sets the limit for the number of groups on which to aggregate.
    public final static int PT_SEARCHSETTING_MAXNUMGROUPS				=      52;
/// Includes GADGET_ALIGNMENT, ASSOCIATED_COLLAB_PROJECT_NAME, ASSOCIATED_PORTLET_TITLE, ASSOCIATED_PORTLET_ID, GADGET_TYPE
	public final static int PT_SEARCHSETTING_GADGET_FIELDS				=	   70;
	
///     ONLY PT_SEARCHES CARD PROPERTY should have the following PT_SEARCHSETTING's
	/// gadget type setting
	public final static int PT_SEARCHSETTING_GADGET_TYPE				=	   71;
	/// gadget alignment setting
	public final static int PT_SEARCHSETTING_GADGET_ALIGNMENT			=	   72;
	/// placed on page area id setting
	public final static int PT_SEARCHSETTING_ASSOC_PORTLET_ID			=	   73;
	/// gadget search type, i.e. all, deployed, or not deployed, setting
	public final static int PT_SEARCHSETTING_GADGET_SEARCH_TYPE			=	   74;
	///	Associated Community
	public final static int PT_SEARCHSETTING_ASSOC_COLLAB_PROJECT_ID	=	   75;
	/// user is guest setting
	public final static int PT_SEARCHSETTING_USER_IS_GUEST				=	   76;
/// end        
	
/// Federated Search
///     If set (to 1), will set the timeout to be rather low in order to speed up search results
	public final static int PT_SEARCHSETTING_USE_SHORT_TIMEOUT			=	   80;

/// Content/Web Services Providers 
///     If set, will restrict the search results to the provided document type
	public final static int PT_SEARCHSETTING_DOCUMENT_TYPE 				=      82;	
}
