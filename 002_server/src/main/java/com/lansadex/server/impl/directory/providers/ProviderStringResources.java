/*
 * Holds the user-visible text for the Windows and UNIX file providers and for the OFFICE and PDF
 * accessors, all as public static final String constants. The text covers provider and accessor
 * names, metadata field names with descriptions, crawl summaries, error messages, page titles and
 * validation prompts. The class has no methods or state, and callers read the constants directly.
 * Because the constants are compile-time constants, their text is inlined into each calling class
 * when that class compiles, so a change here only takes effect in callers after they are
 * recompiled. Several strings contain numbered placeholders such as {0} and {1}, which the caller
 * must fill in before showing the text.
 */
package com.lansadex.server.impl.directory.providers;

public class ProviderStringResources {
    public static final String IDS_PROJNAME = "FileProvider";
    /**
     * Accessor and provider strings come in name and description pairs. The UNIX accessor
     * description near the end repeats this wording with only the platform changed, so an edit to
     * one usually calls for the same edit to the other.
     */
    public static final String IDS_FILE_ACCESSOR_NAME =	"File Accessor"; 
    public static final String IDS_FILE_ACCESSOR_DESCRIPTION =
        "The File Accessor is used to generically access all Windows files.  It enables Lansadex to access file system " +
        "properties (such as File Name), but does not attempt to extract metadata from the file."; 
    public static final String IDS_FILE_PROVIDER_NAME =	"Windows File System"; 
    public static final String IDS_FILE_PROVIDER_DESCRIPTION = "The File Provider provides access to files in the Windows file system."; 
    /**
     * Each file-system metadata field has a short label ending in _NAME and a one-sentence
     * explanation ending in _DESC under the same stem. Keep the two together when adding a field.
     */
    public static final String IDS_URL_NAME	= "URL"; 
    public static final String IDS_URL_DESC	= "The Universal Resource Locator for the file."; 
    public static final String IDS_FILE_NAME = "File Name"; 
    public static final String IDS_FILE_DESC = "The name of the file."; 
    public static final String IDS_BYTES_NAME =	"File Bytes"; 
    public static final String IDS_BYTES_DESC =	"The size of the file, in bytes."; 
    public static final String IDS_CREATE_TIME_NAME = "File Create Time"; 
    public static final String IDS_CREATE_TIME_DESC	= "The time at which the file was created."; 
    public static final String IDS_LAST_ACCESSED_NAME =	"File Last Accessed"; 
    public static final String IDS_LAST_ACCESSED_DESC =	"The time at which the file was last accessed."; 
    public static final String IDS_LAST_MODIFIED_NAME =	"File Last Modified"; 
    public static final String IDS_LAST_MODIFIED_DESC =	"The time at which the file was last written to."; 
    /**
     * The five attribute fields, from read-only to archived, describe yes/no flags, as their
     * "Indicates if" wording shows. The size and time fields above them describe values.
     */
    public static final String IDS_READ_ONLY_NAME = "Read Only File"; 
    public static final String IDS_READ_ONLY_DESC = "Indicates if the file has the read-only attribute."; 
    public static final String IDS_COMPRESSED_NAME = "Compressed File"; 
    public static final String IDS_COMPRESSED_DESC = "Indicates if the file is compressed."; 
    public static final String IDS_SYSTEM_NAME = "System File"; 
    public static final String IDS_SYSTEM_DESC = "Indicates if the file is a system file."; 
    public static final String IDS_HIDDEN_NAME = "Hidden File"; 
    public static final String IDS_HIDDEN_DESC = "Indicates if the file is hidden."; 
    public static final String IDS_ARCHIVED_NAME = "Archived File"; 
    public static final String IDS_ARCHIVED_DESC = "Indicates if the file is archived."; 
    public static final String IDS_DEFAULT_CARD_NAME = "File Provider Card"; 
    /**
     * Unlike its neighbours this is a fixed token, not display prose. Callers hold its literal
     * text after compiling, so changing it means recompiling them.
     */
    public static final String IDS_SKIP_NAME = "SKIP_THIS_FIELD_WHEN_RESOLVING"; 
    /**
     * {0} is the only placeholder, and "Accessor " comes before it; filling it with "File Name"
     * gives "Accessor File Name".
     */
    public static final String IDS_FIELD_NAME_MODIFIER = "Accessor {0}"; 
    /**
     * There are four depth variants: _0 covers the folder alone, _1 adds its child folders, _MANY
     * adds a subfolder count in {1}, and _ALL further down covers every descendant. Each one puts
     * the folder in {0} and ends in a carriage return and line feed.
     */
    public static final String IDS_FILE_CRAWL_DEPTH_DESC_0 = "This crawler will retrieve documents from the '{0}' folder.\r\n";
    public static final String IDS_FILE_CRAWL_DEPTH_DESC_1 = "This crawler will retrieve documents from the '{0}' folder, and its child folders.\r\n";
    /**
     * With {0} = C:\Docs and {1} = 3 the text reads "...start looking for documents in the
     * 'C:\Docs' folder, and proceed through 3 subfolders." and then breaks the line.
     */
    public static final String IDS_FILE_CRAWL_DEPTH_DESC_MANY = "This crawler will start looking for documents in the '{0}' folder, and proceed through {1} subfolders.\r\n";
    /**
     * The two thread sentences end without a line break, unlike the depth sentences. _1 has no
     * placeholder, while _MANY takes the thread count in {0} and the sub-crawler count in {1}.
     */
    public static final String IDS_FILE_CRAWL_THREADS_DESC_1 = "It will not attempt concurrent (parallel) access of file system resources.";
    public static final String IDS_FILE_CRAWL_THREADS_DESC_MANY = "It will access file system resources using {0} threads (parallel processing of {1} sub-crawlers.)";
    /**
     * These are the accessor strings for office documents; each IDS_OFFICE_PROP_ label that
     * follows has a _DESC partner.
     */
    public static final String IDS_OFFICE_ACCESSOR_NAME = "Microsoft Office Accessor"; 
    public static final String IDS_OFFICE_ACCESSOR_DESCRIPTION = "The Microsoft Office Accessor is used to retrieve information from files created using the Microsoft Office productivity suite.  It enables Lansadex to access properties (such as Author and Title) from Word, Excel, and PowerPoint files."; 
    /**
     * The separator is two characters, a semicolon then a space. The Heading Pairs and Titles Of
     * Parts descriptions use the same form in their examples, such as "Fonts Used; 5".
     */
    public static final String IDS_OFFICE_VECTORDELIM = "; ";
    public static final String IDS_OFFICE_PROP_TITLE = "Title"; 
    public static final String IDS_OFFICE_PROP_TITLE_DESC =	"The title of the document.  This is often based on the first few lines of the document."; 
    public static final String IDS_OFFICE_PROP_SUBJECT = "Subject"; 
    public static final String IDS_OFFICE_PROP_SUBJECT_DESC = "The subject of the document."; 
    public static final String IDS_OFFICE_PROP_AUTHOR = "Author"; 
    public static final String IDS_OFFICE_PROP_AUTHOR_DESC = "The author of the document.  This is often set automatically by Office."; 
    public static final String IDS_OFFICE_PROP_KEYWORDS = "Keywords"; 
    public static final String IDS_OFFICE_PROP_KEYWORDS_DESC = "Keywords for the document, as defined by the author."; 
    public static final String IDS_OFFICE_PROP_COMMENTS = "Comments"; 
    public static final String IDS_OFFICE_PROP_COMMENTS_DESC =	"All comments that have been added to the document."; 
    public static final String IDS_OFFICE_PROP_TEMPLATE = "Template"; 
    public static final String IDS_OFFICE_PROP_TEMPLATE_DESC = "The name of the template on which the document is based."; 
    public static final String IDS_OFFICE_PROP_LASTAUTH	= "Last Author"; 
    public static final String IDS_OFFICE_PROP_LASTAUTH_DESC = "The name of the last person who modified the document."; 
    public static final String IDS_OFFICE_PROP_REVISION	= "Revision Number"; 
    public static final String IDS_OFFICE_PROP_REVISION_DESC =	"The revision number of the document."; 
    public static final String IDS_OFFICE_PROP_EDITTIME	= "Edit Time"; 
    /**
     * Unlike the count properties around it, edit time is described as a duration in minutes
     * rather than a count or a date.
     */
    public static final String IDS_OFFICE_PROP_EDITTIME_DESC = "The total time that users have spent editing the document, expressed in minutes."; 
    public static final String IDS_OFFICE_PROP_LASTPRINT = "Last Printed"; 
    public static final String IDS_OFFICE_PROP_LASTPRINT_DESC = "The date and time at which the document was last printed."; 
    public static final String IDS_OFFICE_PROP_CREATETIME = "Created Date"; 
    public static final String IDS_OFFICE_PROP_CREATETIME_DESC = "The date and time at which the document was created."; 
    public static final String IDS_OFFICE_PROP_LASTSAVE	= "Last Saved"; 
    public static final String IDS_OFFICE_PROP_LASTSAVE_DESC = "The date and time at which the document was last saved to disk."; 
    public static final String IDS_OFFICE_PROP_PAGES = "Pages"; 
    public static final String IDS_OFFICE_PROP_PAGES_DESC = "The number of pages in the document"; 
    public static final String IDS_OFFICE_PROP_WORDS = "Words"; 
    public static final String IDS_OFFICE_PROP_WORDS_DESC =	"The number of words in the document."; 
    /**
     * This property excludes spaces, while "Characters (with spaces)" at the end of the office
     * list includes them; the two exist side by side.
     */
    public static final String IDS_OFFICE_PROP_CHARS = "Characters"; 
    public static final String IDS_OFFICE_PROP_CHARS_DESC =	"The number of characters in the document, excluding spaces."; 
    public static final String IDS_OFFICE_PROP_THUMBNAIL = "Thumbnail"; 
    public static final String IDS_OFFICE_PROP_THUMBNAIL_DESC =	"Indicates if a thumbnail image of the document is available."; 
    public static final String IDS_OFFICE_PROP_APPNAME = "Application Name"; 
    public static final String IDS_OFFICE_PROP_APPNAME_DESC = "The name of the application used to create the document, e.g. 'Microsoft Word 8.0.'"; 
    public static final String IDS_OFFICE_PROP_SECURITY = "Document Security"; 
    public static final String IDS_OFFICE_PROP_SECURITY_DESC = "The security attributes of the document."; 
    public static final String IDS_OFFICE_PROP_CAT = "Category"; 
    public static final String IDS_OFFICE_PROP_CAT_DESC = "The category of the document, as defined by the author."; 
    public static final String IDS_OFFICE_PROP_TARGET =	"Presentation Target"; 
    public static final String IDS_OFFICE_PROP_TARGET_DESC = "The presentation target of the document, e.g. 'On-screen Show.'"; 
    /**
     * This is the office property "Bytes"; the file-system size has its own label, "File Bytes",
     * so the two field names stay distinct.
     */
    public static final String IDS_OFFICE_PROP_BYTES = "Bytes"; 
    public static final String IDS_OFFICE_PROP_BYTES_DESC =	"The number of bytes occupied by the file."; 
    public static final String IDS_OFFICE_PROP_LINES = "Lines"; 
    public static final String IDS_OFFICE_PROP_LINES_DESC = "The number of lines in the document"; 
    public static final String IDS_OFFICE_PROP_PARA = "Paragraphs"; 
    public static final String IDS_OFFICE_PROP_PARA_DESC = "The number of paragraphs in the document"; 
    public static final String IDS_OFFICE_PROP_SLIDES = "Slides"; 
    public static final String IDS_OFFICE_PROP_SLIDES_DESC = "The number of slides in the document"; 
    public static final String IDS_OFFICE_PROP_NOTES = "Notes"; 
    public static final String IDS_OFFICE_PROP_NOTES_DESC =	"The number of notes in the document"; 
    public static final String IDS_OFFICE_PROP_HIDDENS = "Hidden Slides"; 
    public static final String IDS_OFFICE_PROP_HIDDENS_DESC = "The number of hidden slides  in the document"; 
    public static final String IDS_OFFICE_PROP_MMCLIPS = "MMClips"; 
    public static final String IDS_OFFICE_PROP_MMCLIPS_DESC = "The number of multimedia clips in the document"; 
    public static final String IDS_OFFICE_PROP_SCALECROP = "Scale Crop"; 
    public static final String IDS_OFFICE_PROP_SCALECROP_DESC =	"A true/false value indicating if scale crop is in effect " +
        "for this document."; 
    /**
     * Heading Pairs alternates a heading type with its count, so its example lists eight items
     * forming four pairs. Titles Of Parts then names the items those pairs count.
     */
    public static final String IDS_OFFICE_PROP_HPAIRS	= "Heading Pairs"; 
    public static final String IDS_OFFICE_PROP_HPAIRS_DESC = "A delimited list of heading types and counts for this " + 
        "document, e.g. 'Fonts Used; 5; Design Template; " + 
        "1; Embedded OLE Servers; 1; Slide Titles; 7.'"; 
    public static final String IDS_OFFICE_PROP_TITLEPARTS = "Titles Of Parts"; 
    public static final String IDS_OFFICE_PROP_TITLEPARTS_DESC = "A delimited list of the names of the items " + 
        "listed in Heading Pairs, e.g. 'Times New Roman; DINEngschrift Alternate; MrsEavesRoman; DINEngschrift; Arial'"; 
    public static final String IDS_OFFICE_PROP_MANAGER = "Manager"; 
    public static final String IDS_OFFICE_PROP_MANAGER_DESC = "The manager of the author of the document."; 
    public static final String IDS_OFFICE_PROP_COMPANY = "Company"; 
    public static final String IDS_OFFICE_PROP_COMPANY_DESC = "The company for which the author of the document works."; 
    public static final String IDS_OFFICE_PROP_LINKS = "Links Up To Date"; 
    public static final String IDS_OFFICE_PROP_LINKS_DESC = "A true/false value indicating if the " + 
        "links in this document are up to date."; 
    public static final String IDS_OFFICE_PROP_SPACECHARS = "Characters (with spaces)"; 
    public static final String IDS_OFFICE_PROP_SPACECHARS_DESC = "The number of characters in the document, including spaces."; 
    /**
     * Only this error phrase takes a placeholder: {0} holds the system error number, so 5 gives
     * "system error #5". The phrases after it are fixed lower-case text.
     */
    public static final String IDS_FILEERROR_UNKNOWN = "system error #{0}"; 
    public static final String IDS_FILEERROR_FILENOTFOUND = "file not found"; 
    public static final String IDS_FILEERROR_ENCRYPTED = "file is encrypted"; 
    public static final String IDS_FILEERROR_SHARING = "sharing violation"; 
    public static final String IDS_FILEERROR_CORRUPT = "file corrupt"; 
    public static final String IDS_FILEERROR_ACCESS = "access violation"; 
    public static final String IDS_FILEERROR_LOCKED	= "file is locked"; 
    public static final String IDS_FILEERROR_TOOMANYOPEN = "too many open files"; 
    /**
     * Both messages end with one placeholder, {0}, after the colon. The text before the colon
     * stays fixed whatever the caller passes in.
     */
    public static final String IDS_FILE_ERROR =	"Could not open file: {0}"; 
    public static final String IDS_FOLDER_ERROR	= "Could not open folder: {0}"; 
    public static final String IDS_FILE_NOTSPECIFIED = "no file specified"; 
    public static final String IDS_FILE_TEMPORARY = "file is temporary"; 
    /**
     * This is in upper case, unlike the lower-case error phrases above it.
     */
    public static final String IDS_NOERROR = "NO ERROR"; 
     /**
      * It is a fixed message with no placeholder.
      */
     public static final String IDS_FOLDER_LEVEL_ERROR = "You cannot crawl an entire machine or network."; 
    /**
     * This is the unlimited-depth crawl sentence. It sits apart from the other depth variants but
     * follows their form: the folder in {0} and a closing carriage return and line feed.
     */
    public static final String IDS_FILE_CRAWL_DEPTH_DESC_ALL = "This crawler will retrieve " +
        "documents from the '{0}' folder, and all descendant folders (child folders, grandchild folders, etc.).\r\n";
    /**
     * These are the name and description of the File section, which maps documents by extension or
     * name.
     */
    public static final String IDS_DOCTYPEMAP_SECTION_FILE_NAME	= "File"; 
    public static final String IDS_DOCTYPEMAP_SECTION_FILE_DESC =
        "The File section is used to map documents by File Extension or Name."; 
    /**
     * The prompts ask for a file or a folder to be chosen; the page titles that follow are "Select
     * File" and "Select Folder".
     */
    public static final String IDS_FILE_NOFILE = "Please choose a file."; 
	public static final String IDS_FOLDER_NOFOLDER = "Please choose a folder."; 
    public static final String IDS_PAGENAME_BFD_0 =	"Select File"; 
    public static final String IDS_PAGENAME_CC_0 = "Select Folder"; 
    /**
     * The lower bound goes in {0} and the upper bound in {1}; 1 and 10 give "Please enter a value
     * between 1 and 10.".
     */
    public static final String IDS_OUT_OF_RANGE = "Please enter a value between {0} and {1}."; 
    /**
     * This is the ASP page name; the JSP page name near the end of the class is a separate
     * constant with lower-case spelling.
     */
    public static final String IDS_FILE_PROVIDER_ASP_PAGE = "FileOpen.asp"; 
    /**
     * Each format label is its own constant, including the PDF and Unix labels that appear later.
     */
    public static final String IDS_FORMAT_WORD = "Microsoft Word"; 
    public static final String IDS_FORMAT_EXCEL = "Microsoft Excel"; 
    public static final String IDS_FORMAT_POWERPOINT = "Microsoft PowerPoint"; 
    public static final String IDS_FORMAT_OFFICE = "Microsoft Office"; 
    public static final String IDS_FORMAT_FILE = "Windows File"; 
    /**
     * These are validation texts for the impersonation page; IDS_VALID further down holds the
     * matching success text.
     */
    public static final String IDS_PTFILECONTROL_DS_0_INVALID =	"This page is invalid"; 
    public static final String IDS_PAGENAME_DS_0 = "Configure Impersonation"; 
    public static final String IDS_NOTVALID_NOID = "A User Name file has not been chosen.  Please choose a valid NT User Name."; 
    public static final String IDS_NOTVALID_PASSWORDS_NOMATCH = "The passwords that you have entered do not match each other.  Please double check the Password and Confirm Password fields."; 
    public static final String IDS_FORMAT_PDF = "Adobe PDF file"; 
    public static final String IDS_PDF_ACCESSOR_NAME = "Adobe PDF Accessor"; 
    public static final String IDS_PDF_ACCESSOR_DESCRIPTION = "The Adobe PDF Accessor enables Lansadex to incorporate information stored in " +
        "files stored in the PDF format."; 
     /**
      * IDS_ENCRYPTED and IDS_PDF_FIELD_ENCRYPTED hold the same text but are separate constants, so
      * changing one leaves the other as it is.
      */
     public static final String IDS_ENCRYPTED = "Encrypted";
    public static final String IDS_PDF_FIELD_VERSION = "Version"; 
    public static final String IDS_VALID = "The page is valid"; 
    public static final String IDS_DS_MISSINGLOGIN = "The NT User Name was not supplied."; 
    /**
     * It takes two placeholders, both quoted in the text: {0} for the user name and {1} for the
     * error.
     */
    public static final String IDS_CANT_LOGIN_USER = "Unable to log in to Windows as user '{0}' " +
        "(error '{1}'.)  Please check your login and password.";
    /**
     * The PDF labels Author, Title, Subject and Keywords match the office property labels exactly.
     * They are still separate constants, so the labels for each accessor can change on their own.
     */
    public static final String IDS_PDF_FIELD_AUTHOR = "Author"; 
    public static final String IDS_PDF_FIELD_CREATOR = "Creator"; 
    public static final String IDS_PDF_FIELD_PRODUCER = "Producer"; 
    public static final String IDS_PDF_FIELD_CREATION_DATE = "Creation Date"; 
    public static final String IDS_PDF_FIELD_MOD_DATE = "Modified Date"; 
    public static final String IDS_PDF_FIELD_TITLE = "Title";
    public static final String IDS_PDF_FIELD_SUBJECT = "Subject"; 
    public static final String IDS_PDF_FIELD_KEYWORD = "Keywords"; 
    public static final String IDS_PDF_FIELD_OPTIMIZED = "Optimized";
    public static final String IDS_PDF_FIELD_ENCRYPTED = "Encrypted";
    public static final String IDS_PDF_FIELD_USER = "User"; 
    public static final String IDS_PDF_FIELD_FILESIZE = "PDF File Size"; 
    /**
     * The descriptions follow the same order as the PDF field labels above, with one _DESC for
     * each field.
     */
    public static final String IDS_PDF_FIELD_VERSION_DESC = "The version of PDF in which this document is encoded"; 
    public static final String IDS_PDF_FIELD_AUTHOR_DESC = "The author of the document"; 
    public static final String IDS_PDF_FIELD_CREATOR_DESC = "The name of the software used to create the document, e.g. PageMaker 6.0";
    public static final String IDS_PDF_FIELD_PRODUCER_DESC = "The name of the software used to produce the file, e.g. Acrobat Distiller 3.0 for Macintosh";
    public static final String IDS_PDF_FIELD_CREATION_DATE_DESC = "The date on which the document was created";
    public static final String IDS_PDF_FIELD_MOD_DATE_DESC = "The date on which the document was last modified";
    public static final String IDS_PDF_FIELD_TITLE_DESC = "The title of the document";
    public static final String IDS_PDF_FIELD_SUBJECT_DESC = "The subject of the document";
    public static final String IDS_PDF_FIELD_KEYWORD_DESC = "The keywords stored with the document";
    public static final String IDS_PDF_FIELD_OPTIMIZED_DESC = "Is the storage optimized?";
    public static final String IDS_PDF_FIELD_ENCRYPTED_DESC = "Is this file encrypted?";
    public static final String IDS_PDF_FIELD_USER_DESC = "Is this a \"user\" file?";
    public static final String IDS_PDF_FIELD_FILESIZE_DESC = "The size of the file, as reported by the PDF file itself";
    /**
     * This is the first of three impersonation failure texts (general cause, missing privilege,
     * bad login), and each one quotes the user name in {0}.
     */
    public static final String IDS_IMPERSONATIONFAILED = "Lansadex was unable to impersonate the " +
    	"NT user '{0}.'  The cause for the failure could not be determined.  Please contact your " +
		"system administrator.";
	public static final String IDS_ERROR_IMPERSONATE_CAPTION = "Error Impersonating User";
	/**
	 * This description names the Windows user in {0}; the _NO_IMPERSONATE variant has no
	 * placeholder.
	 */
	public static final String IDS_DATASOURCE_DESC = "This data source accesses the file system as the Windows user {0}.";
    /**
     * The trailing comma is part of each value, so putting IDS_MON and IDS_TUE directly together
     * gives "monday,tuesday," with no space between them.
     */
    public static final String IDS_MON = "monday,";
    public static final String IDS_TUE = "tuesday,";
    public static final String IDS_WED = "wednesday,";
    public static final String IDS_THU = "thursday,";
    public static final String IDS_FRI = "friday,";
    public static final String IDS_SAT = "saturday,";
    public static final String IDS_SUN = "sunday,";
	/**
	 * This longer variant also takes only {0}, the user name, even though it explains the missing
	 * privilege and its effect at length.
	 */
	public static final String IDS_IMPERSONATIONFAILED_NOPRIV = "Lansadex was unable to impersonate the " +
		"NT user '{0}' because you do not have sufficient privileges (you may need the 'Act as part " +
		"of the operating system' user right.)  This dialog will access resources as you, rather than " +
		"as the NT user specified by the Data Source.  Documents that you choose may not be visible " +
		"to the Lansadex system, which may result in a failure to import information into Lansadex.  " +
		"Please contact your system administrator for more information.";
	public static final String IDS_IMPERSONATIONFAILED_BADINFO = "Lansadex was unable to impersonate " +
		"the NT user '{0}' because the Data Source login or password is incorrect.  Please repair the " +
		"Data Source before importing documents.";
	/**
	 * {0} shows the current user name in quotes inside parentheses; IDS_ERROR_TITLE_NO_PARSE_USER
	 * is the matching title.
	 */
	public static final String IDS_ERROR_NO_PARSE_USER = "The current user ('{0}')" +
		" does not appear to be a valid NT user name.  Please choose a new user name.";
	public static final String IDS_ERROR_TITLE_NO_PARSE_USER = "Invalid User";
	public static final String IDS_EVERYONE = "Everyone";
	public static final String IDS_DATASOURCE_DESC_NO_IMPERSONATE = "This data source accesses the file system.";
    /**
     * These are the UNIX versions of the Windows provider and accessor strings; only the platform
     * word differs from the Windows versions.
     */
    public static final String IDS_UNIX_FILE_PROVIDER_NAME = "UNIX File System"; 
    public static final String IDS_UNIX_FILE_PROVIDER_DESCRIPTION = "The File Provider provides access to files in the UNIX file system."; 
    public static final String IDS_UNIX_FILE_ACCESSOR_NAME = "UNIX File Accessor"; 
    public static final String IDS_UNIX_FILE_ACCESSOR_DESCRIPTION = 
			"The File Accessor is used to generically access all UNIX files.  It enables Lansadex to access file system " +
			"properties (such as File Name), but does not attempt to extract metadata from the file."; 

	/**
	 * This is the lower-case JSP page name that matches the ASP page constant; the Unix file
	 * format label follows it.
	 */
	public static final String IDS_FILE_PROVIDER_JSP_PAGE = "fileopen.jsp"; 
	public static final String IDS_FORMAT_UNIX_FILE = "Unix File"; 
}
