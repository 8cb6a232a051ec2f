/*
 * Defines 32-bit int bit masks that name object properties, so a set of properties can be carried
 * as a single int built by OR-ing flags and read back by AND-ing with a flag. The low 16 bits hold
 * properties every object type shares, and each group named after an object type reuses bits in
 * the upper 16, so a bit's meaning depends on which object type the mask is read against. The
 * class holds only static final int constants, with no methods and no mutable state. Callers copy
 * these compile-time constants into their own class files, so a changed value reaches a caller
 * only once that caller is recompiled.
 */
package com.lansadex.server;

/**
 *  Property id bit flags. Values from 0x10000 upward are specific to an
 *  object type, so the same bit is reused by different object types.
 */
public final class PT_PROPIDS {
    /**
     * With no bits set, this value leaves a mask unchanged when OR-ed into it, and AND with it
     * always gives 0. Unlike the entries below it is not a single bit, so a flag test against it
     * can never succeed.
     */
    public final static int PT_PROPID_COUNT = 0;
    /**
     * As an int this literal is -1, with all 32 bits set, so flag & PT_PROPID_ALL returns the flag
     * unchanged for every constant here. Splitting it gives the two ranges: PT_PROPID_ALL & 0xFFFF
     * = 0xFFFF selects only shared properties, and PT_PROPID_ALL & ~0xFFFF = 0xFFFF0000 selects
     * only type-specific ones.
     */
    public final static int PT_PROPID_ALL = 0xFFFFFFFF;
    /**
     * Shared flags are single powers of two from 0x1 to 0x8000. For example, PT_PROPID_NAME |
     * PT_PROPID_DESCRIPTION = 0x10 | 0x20 = 0x30. Then (0x30 & PT_PROPID_NAME) != 0 is true, while
     * 0x30 & PT_PROPID_CREATED = 0x30 & 0x40 = 0.
     */
    public final static int PT_PROPID_OBJECTID = 0x1;
    public final static int PT_PROPID_CLASSID = 0x2;
    public final static int PT_PROPID_OWNERID = 0x4;
    public final static int PT_PROPID_ISLOCALIZED = 0x8;
    public final static int PT_PROPID_NAME = 0x10;
    public final static int PT_PROPID_DESCRIPTION = 0x20;
    public final static int PT_PROPID_CREATED = 0x40;
    public final static int PT_PROPID_LASTMODIFIED = 0x80;
    public final static int PT_PROPID_IMAGEUUID = 0x100;
    public final static int PT_PROPID_LANG = 0x200;
    public final static int PT_PROPID_UUID = 0x400;
    public final static int PT_PROPID_FOLDERID = 0x800;
    public final static int PT_PROPID_OBJECTCOUNT = 0x1000;
    public final static int PT_PROPID_ACCESSLEVEL = 0x2000;
    public final static int PT_PROPID_LOCKED = 0x4000;
    /**
     * LOCKED, SEARCHSCORE and USAGECOUNT all equal 0x4000. A mask with that bit set selects all
     * three names at once, and a test against any one of them succeeds for the others too.
     */
    public final static int PT_PROPID_SEARCHSCORE = 0x4000;
    public final static int PT_PROPID_USAGECOUNT = 0x4000;
    /**
     * 0x8000 is the highest bit of the shared range. The next power of two, 0x10000, is the first
     * bit the object-type groups below reuse.
     */
    public final static int PT_PROPID_LASTMODIFIEDBY = 0x8000;
    /**
     * These values lie in the type-specific range. 0x1000000 and 0x4000000 also equal
     * PT_PROPID_GADGET_COLUMN and PT_PROPID_GADGET_USERINTERFACES, so a bare mask cannot tell the
     * two groups apart.
     */
    public final static int PT_PROPID_MYPORTAL_NUMCARDS = 0x1000000;
    public final static int PT_PROPID_MYPORTAL_ORDERBYPROPID = 0x2000000;
    public final static int PT_PROPID_MYPORTAL_TOPICPOS = 0x4000000;
    /**
     * Gadget flags leave gaps, such as 0x20000 and 0x40000, and do not run in a fixed step. For
     * example, PT_PROPID_GADGET_PROVIDERCLSID | PT_PROPID_GADGET_COLUMN = 0x10000 | 0x1000000 =
     * 0x1010000.
     */
    public final static int PT_PROPID_GADGET_PROVIDERCLSID = 0x10000;
    public final static int PT_PROPID_GADGET_ALIGNMENT = 0x80000;
    public final static int PT_PROPID_GADGET_GADGETTYPE = 0x400000;
    public final static int PT_PROPID_GADGET_FLAGS = 0x800000;
    public final static int PT_PROPID_GADGET_COLUMN = 0x1000000;
    public final static int PT_PROPID_GADGET_USERINTERFACES = 0x4000000;
    public final static int PT_PROPID_GADGET_MANDATORYGADGETORDER = 0x10000000;
    public final static int PT_PROPID_GADGET_TEMPLATEID = 0x20000000;
    public final static int PT_PROPID_GADGET_FROMPAGETEMPLATE = 0x40000000;
    /**
     * 0x80000000 sets the int sign bit, so this constant equals -2147483648. When the bit is set,
     * mask & PT_PROPID_GADGET_WEBSERVICEID gives that negative value: a "> 0" test on it is false,
     * while "!= 0" is true. The same holds for PT_PROPID_USER_USERTYPE,
     * PT_PROPID_PAGES_INHERITPAGETEMPLATE and PT_PROPID_FOLDER_DEFAULTSSEARCHORDERBY.
     */
    public final static int PT_PROPID_GADGET_WEBSERVICEID = 0x80000000;
    /**
     * The job group starts again at 0x10000, the same value as PT_PROPID_GADGET_PROVIDERCLSID,
     * PT_PROPID_USER_AUTHSOURCE and many later groups. Only the object type in use decides which
     * property the bit means.
     */
    public final static int PT_PROPID_JOB_NEXTRUNTIME = 0x10000;
    public final static int PT_PROPID_JOB_LASTRUNTIME = 0x20000;
    public final static int PT_PROPID_JOB_LISTINDEX = 0x1000000;
    public final static int PT_PROPID_JOB_OPERATIONOBJECTID = 0x2000000;
    public final static int PT_PROPID_JOB_OPERATIONCLASSID = 0x4000000;
    public final static int PT_PROPID_JOB_LASTRUNTIME_SERVERNAME = 0x8000000;
    public final static int PT_PROPID_JOB_LASTRUNTIME_MESSAGE = 0x10000000;
    public final static int PT_PROPID_JOB_LASTRUNTIME_STATUS = 0x20000000;
    /**
     * The user flags are distinct from each other, spread from 0x10000 up to the sign bit.
     * PT_PROPID_USER_AUTHSOURCE through PT_PROPID_USER_UNIQUENAME form the five consecutive bits
     * 0x10000 to 0x100000, whose OR is 0x1F0000.
     */
    public final static int PT_PROPID_USER_AUTHSOURCE = 0x10000;
    public final static int PT_PROPID_USER_AUTHNAME = 0x20000;
    public final static int PT_PROPID_USER_PASSWORD = 0x40000;
    public final static int PT_PROPID_USER_SIMPLENAME = 0x80000;
    public final static int PT_PROPID_USER_UNIQUENAME = 0x100000;
    public final static int PT_PROPID_USER_NUMUSERNAME = 0x1000000;
    public final static int PT_PROPID_USER_NUMPASSWORD = 0x2000000;
    public final static int PT_PROPID_USER_NAMECRCA = 0x10000000;
    public final static int PT_PROPID_USER_NAMECRCB = 0x20000000;
    public final static int PT_PROPID_USER_LOGINNAME = 0x40000000;
    public final static int PT_PROPID_USER_USERTYPE = 0x80000000;
    /**
     * The user-group flags occupy the same five bits 0x10000 to 0x100000 as the first five user
     * flags, in a different order of names.
     */
    public final static int PT_PROPID_USERGROUP_GROUPID = 0x10000;
    public final static int PT_PROPID_USERGROUP_AUTHSOURCE = 0x20000;
    public final static int PT_PROPID_USERGROUP_AUTHNAME = 0x40000;
    public final static int PT_PROPID_USERGROUP_SIMPLENAME = 0x80000;
    public final static int PT_PROPID_USERGROUP_UNIQUENAME = 0x100000;
    /**
     * Authentication-source flags run without gaps from 0x10000 to 0x400000, skip 0x800000, then
     * continue at 0x1000000.
     */
    public final static int PT_PROPID_AUTHSOURCE_PROVIDER = 0x10000;
    public final static int PT_PROPID_AUTHSOURCE_SERVERADDRESSS = 0x20000;
    public final static int PT_PROPID_AUTHSOURCE_CONFIGINFO = 0x40000;
    public final static int PT_PROPID_AUTHSOURCE_AUTHTYPE = 0x80000;
    public final static int PT_PROPID_AUTHSOURCE_SYNCTYPE = 0x100000;
    public final static int PT_PROPID_AUTHSOURCE_PREFIXSTRING = 0x200000;
    public final static int PT_PROPID_AUTHSOURCE_EVERYONEGROUP = 0x400000;
    public final static int PT_PROPID_AUTHSOURCE_AUTHPARTNER = 0x1000000;
    public final static int PT_PROPID_AUTHSOURCE_SUPPORTSSYNC = 0x2000000;
    public final static int PT_PROPID_AUTHSOURCE_WEBSERVICEID = 0x4000000;
    public final static int PT_PROPID_FEDERATEDPORTAL_SEARCHPROVIDERCLSID = 0x10000;
    public final static int PT_PROPID_FEDERATEDPORTAL_SERVERADDRESS = 0x20000;
    public final static int PT_PROPID_FEDERATEDPORTAL_THISPORTALIDENTITY = 0x40000;
    public final static int PT_PROPID_FEDERATEDPORTAL_FEDERATEDPORTALIDENTITY = 0x80000;
    public final static int PT_PROPID_FEDERATEDPORTAL_EXPIRATIONMINUTES = 0x100000;
    public final static int PT_PROPID_FEDERATEDPORTAL_WEBSERVICEID = 0x200000;
    /**
     * FILTER_TYPE and FILTERID take the first two type-specific bits, 0x10000 and 0x20000, which
     * PT_PROPID_JOB_NEXTRUNTIME and PT_PROPID_JOB_LASTRUNTIME also use.
     */
    public final static int PT_PROPID_FILTER_TYPE = 0x10000;
    public final static int PT_PROPID_FILTERID = 0x20000;
    public final static int PT_PROPID_USERLOCKEDACCOUNTS_LOCKCANEXPIRE = 0x10000;
    /**
     * Property-definition flags are consecutive from 0x10000 to 0x4000000, skip 0x8000000, and end
     * with CARDPROP at 0x10000000.
     */
    public final static int PT_PROPID_PROP_VALUETYPE = 0x10000;
    public final static int PT_PROPID_PROP_SEARCHABLE = 0x20000;
    public final static int PT_PROPID_PROP_HREF = 0x40000;
    public final static int PT_PROPID_PROP_READONLYVALUE = 0x80000;
    public final static int PT_PROPID_PROP_REFCLASS = 0x100000;
    public final static int PT_PROPID_PROP_MULTIVALUED = 0x200000;
    public final static int PT_PROPID_PROP_VISIBLE = 0x400000;
    public final static int PT_PROPID_PROP_MANDATORY = 0x800000;
    public final static int PT_PROPID_PROP_PICKTYPE = 0x1000000;
    public final static int PT_PROPID_PROP_PICKTABLE = 0x2000000;
    public final static int PT_PROPID_PROP_VALUE = 0x4000000;
    public final static int PT_PROPID_PROP_CARDPROP = 0x10000000;
    public final static int PT_PROPID_DOCTYPE_ACCESSORCLSID = 0x10000;
    public final static int PT_PROPID_DOCTYPE_ACCESSORFORMATID = 0x20000;
    public final static int PT_PROPID_DTMSECTION_ID = 0x10000;
    public final static int PT_PROPID_DTMSECTION_NAME = 0x20000;
    public final static int PT_PROPID_DTMSECTION_DESC = 0x40000;
    public final static int PT_PROPID_DTMSECTION_ACCFORMATID = 0x80000;
    public final static int PT_PROPID_DTMSECTION_FIXEDIDENTLIST = 0x100000;
    public final static int PT_PROPID_DS_PROVIDERCLSID = 0x10000;
    public final static int PT_PROPID_DS_WEBSERVICEID = 0x20000;
    /**
     * This single crawler flag sits at 0x80000, leaving 0x10000 to 0x40000 unused by this group.
     */
    public final static int PT_PROPID_CRAWLER_DATASOURCEID = 0x80000;
    /**
     * PAGES_PAGEID equals PT_PROPID_OBJECTID (0x1) and so lies in the shared range, unlike the
     * other page flags, which start at 0x2000000. Any mask that requests OBJECTID therefore also
     * has PAGES_PAGEID set.
     */
    public final static int PT_PROPID_PAGES_PAGEID = 0x1;
    public final static int PT_PROPID_PAGES_URL = 0x2000000;
    public final static int PT_PROPID_PAGES_TYPE = 0x4000000;
    public final static int PT_PROPID_PAGES_PAGETEMPLATEID = 0x8000000;
    public final static int PT_PROPID_PAGES_TOPICPOS = 0x10000000;
    public final static int PT_PROPID_PAGES_FROMCOMMTEMP = 0x20000000;
    /**
     * PAGES_NOTDELETABLE and PAGES_FROMCOMMTEMP share 0x20000000 within the same group. Setting
     * one sets the other, and a test for either matches both.
     */
    public final static int PT_PROPID_PAGES_NOTDELETABLE = 0x20000000;
    public final static int PT_PROPID_PAGES_MARKEDFORDELETE = 0x40000000;
    public final static int PT_PROPID_PAGES_INHERITPAGETEMPLATE = 0x80000000;
    /**
     * Membership flags begin at 0x100000 rather than 0x10000.
     */
    public final static int PT_PROPID_MEMBERSHIP_TYPE = 0x100000;
    public final static int PT_PROPID_MEMBERSHIP_LOWERNAME = 0x200000;
    /**
     * The community group skips 0x40000, so its eight flags run 0x10000, 0x20000, then 0x80000
     * through 0x1000000.
     */
    public final static int PT_PROPID_COMMUNITY_OWNERINFO = 0x10000;
    public final static int PT_PROPID_COMMUNITY_MANDATORYTABORDER = 0x20000;
    public final static int PT_PROPID_COMMUNITY_COMMUNITYTEMPLATEID = 0x80000;
    public final static int PT_PROPID_COMMUNITY_SITEMAPROOTID = 0x100000;
    public final static int PT_PROPID_COMMUNITY_HEADERID = 0x200000;
    public final static int PT_PROPID_COMMUNITY_FOOTERID = 0x400000;
    public final static int PT_PROPID_COMMUNITY_INHERITCOMMUNITYTEMPLATE = 0x800000;
    public final static int PT_PROPID_COMMUNITY_DELETINGFOLDER = 0x1000000;
    public final static int PT_PROPID_PAGETEMPLATE_DEFAULTPAGENAME = 0x10000;
    public final static int PT_PROPID_PAGETEMPLATE_JOBTYPE = 0x20000;
    public final static int PT_PROPID_PAGETEMPLATE_DEFAULTPAGEISLOCALIZED = 0x40000;
    public final static int PT_PROPID_PAGETEMPLATE_DEFAULTPAGELANG = 0x80000;
    /**
     * The card group skips 0x100000 and jumps from 0x400000 to 0x10000000. Its entries are not
     * listed in ascending order.
     */
    public final static int PT_PROPID_CARD_URL = 0x10000;
    public final static int PT_PROPID_CARD_NUMPARENTS = 0x20000;
    public final static int PT_PROPID_CARD_DATASOURCEID = 0x40000;
    public final static int PT_PROPID_CARD_CRAWLERID = 0x80000;
    public final static int PT_PROPID_CARD_DOCUMENTTYPEID = 0x200000;
    public final static int PT_PROPID_CARD_CONTENTLANGUAGE = 0x400000;
    /**
     * PARENTFOLDERID has the same value, 0x40000000, as PT_PROPID_CARD_LASTACCESS in this same
     * group. A card mask with that bit set selects both.
     */
    public final static int PT_PROPID_CARD_PARENTFOLDERID = 0x40000000;
    public final static int PT_PROPID_CARD_POPULARITY = 0x10000000;
    public final static int PT_PROPID_CARD_ACCESSCOUNT = 0x20000000;
    public final static int PT_PROPID_CARD_LASTACCESS = 0x40000000;
    /**
     * The sixteen folder flags are distinct and cover every bit from 0x10000 to 0x80000000. OR-ing
     * all of them gives exactly 0xFFFF0000, the whole type-specific range.
     */
    public final static int PT_PROPID_FOLDER_PATH = 0x10000;
    public final static int PT_PROPID_FOLDER_LEVEL = 0x20000;
    public final static int PT_PROPID_FOLDER_PRESENTATIONHINT = 0x40000;
    public final static int PT_PROPID_FOLDER_CLASSIFICATIONSETTINGS = 0x80000;
    public final static int PT_PROPID_FOLDER_PARENTFOLDERID = 0x100000;
    public final static int PT_PROPID_FOLDER_DEFAULTSUBFOLDERID = 0x200000;
    public final static int PT_PROPID_FOLDER_CLASSIFICATIONFILTERID = 0x400000;
    public final static int PT_PROPID_FOLDER_CARDAPPROVALSTATE = 0x800000;
    public final static int PT_PROPID_FOLDER_DEFAULTORDERBY = 0x1000000;
    public final static int PT_PROPID_FOLDER_HASFILTERS = 0x2000000;
    public final static int PT_PROPID_FOLDER_CARDRANK = 0x4000000;
    public final static int PT_PROPID_FOLDER_DEFAULTORDERBYASC = 0x8000000;
    public final static int PT_PROPID_FOLDER_JOBTYPE = 0x10000000;
    public final static int PT_PROPID_FOLDER_FOLDERTYPE = 0x20000000;
    public final static int PT_PROPID_FOLDER_EXISTRR = 0x40000000;
    public final static int PT_PROPID_FOLDER_DEFAULTSSEARCHORDERBY = 0x80000000;
    /**
     * IREG_IMAGEUUID (0x20000) is a separate bit from the shared PT_PROPID_IMAGEUUID (0x100), so
     * requesting one does not request the other.
     */
    public final static int PT_PROPID_IREG_IMAGE = 0x10000;
    public final static int PT_PROPID_IREG_IMAGEUUID = 0x20000;
    public final static int PT_PROPID_IREG_FORMAT = 0x40000;
    public final static int PT_PROPID_IREG_FILENAME = 0x80000;
    /**
     * AREG_NAME and AREG_DESCRIPTION use type-specific bits, 0x20000 and 0x40000, not the shared
     * PT_PROPID_NAME (0x10) and PT_PROPID_DESCRIPTION (0x20).
     */
    public final static int PT_PROPID_AREG_CLSID = 0x10000;
    public final static int PT_PROPID_AREG_NAME = 0x20000;
    public final static int PT_PROPID_AREG_DESCRIPTION = 0x40000;
    public final static int PT_PROPID_AREG_IMAGEUUID = 0x80000;
    public final static int PT_PROPID_AREG_PROPBAGFORMATID = 0x100000;
    /**
     * This group starts at 0x100000, the same value as PT_PROPID_AREG_PROPBAGFORMATID. The DMPREG,
     * GPREG, APREG and FPREG groups reuse the values 0x100000 to 0x800000 for their CLSID, NAME,
     * DESCRIPTION and IMAGEUUID flags in the same order.
     */
    public final static int PT_PROPID_PREG_CLSID = 0x100000;
    public final static int PT_PROPID_PREG_NAME = 0x200000;
    public final static int PT_PROPID_PREG_DESCRIPTION = 0x400000;
    public final static int PT_PROPID_PREG_IMAGEUUID = 0x800000;
    public final static int PT_PROPID_PREG_BROWSERCLSID = 0x1000000;
    public final static int PT_PROPID_PREG_CRAWLSUPPORT = 0x2000000;
    public final static int PT_PROPID_PREG_DISPLAYFILENAME = 0x4000000;
    public final static int PT_PROPID_PREG_CRAWLCAPABILITES = 0x8000000;
    /**
     * COMMONFIELD_NAME and COMMONFIELD_DESC equal PT_PROPID_GPREG_CAP_ALIGNMENT and
     * PT_PROPID_GPREG_CAP_PERSONALIZATION, at 0x10000000 and 0x20000000.
     */
    public final static int PT_PROPID_COMMONFIELD_NAME = 0x10000000;
    public final static int PT_PROPID_COMMONFIELD_DESC = 0x20000000;
    public final static int PT_PROPID_DMPREG_CLSID = 0x100000;
    public final static int PT_PROPID_DMPREG_NAME = 0x200000;
    public final static int PT_PROPID_DMPREG_DESCRIPTION = 0x400000;
    public final static int PT_PROPID_DMPREG_IMAGEUUID = 0x800000;
    public final static int PT_PROPID_DMPREG_BROWSERCLSID = 0x1000000;
    public final static int PT_PROPID_GPREG_CLSID = 0x100000;
    public final static int PT_PROPID_GPREG_NAME = 0x200000;
    public final static int PT_PROPID_GPREG_DESCRIPTION = 0x400000;
    public final static int PT_PROPID_GPREG_IMAGEUUID = 0x800000;
    public final static int PT_PROPID_GPREG_BROWSERCLSID = 0x1000000;
    public final static int PT_PROPID_GPREG_CAP_ALIGNMENT = 0x10000000;
    public final static int PT_PROPID_GPREG_CAP_PERSONALIZATION = 0x20000000;
    public final static int PT_PROPID_APREG_CLSID = 0x100000;
    public final static int PT_PROPID_APREG_NAME = 0x200000;
    public final static int PT_PROPID_APREG_DESCRIPTION = 0x400000;
    public final static int PT_PROPID_APREG_IMAGEUUID = 0x800000;
    public final static int PT_PROPID_FPREG_CLSID = 0x100000;
    public final static int PT_PROPID_FPREG_NAME = 0x200000;
    public final static int PT_PROPID_FPREG_DESCRIPTION = 0x400000;
    public final static int PT_PROPID_FPREG_IMAGEUUID = 0x800000;
    public final static int PT_PROPID_JOBSERVER_STATUS = 0x10000;
    public final static int PT_PROPID_JOBSERVER_LASTUPDATE = 0x20000;
    public final static int PT_PROPID_JOBSERVER_NETADDRESS = 0x40000;
    public final static int PT_PROPID_JOBSERVER_SERVERNAME = 0x80000;
    /**
     * The job-history flags run consecutively from 0x10000 to 0x400000, skip 0x800000, then resume
     * from 0x1000000 to 0x40000000.
     */
    public final static int PT_PROPID_JOBHISTORY_JOBID = 0x10000;
    public final static int PT_PROPID_JOBHISTORY_RUNTIME = 0x20000;
    public final static int PT_PROPID_JOBHISTORY_FINISHTIME = 0x40000;
    public final static int PT_PROPID_JOBHISTORY_JOBSTATUS = 0x80000;
    public final static int PT_PROPID_JOBHISTORY_JOBNAME = 0x100000;
    public final static int PT_PROPID_JOBHISTORY_INSTANCEID = 0x200000;
    public final static int PT_PROPID_JOBHISTORY_SERVERNAME = 0x400000;
    public final static int PT_PROPID_JOBHISTORY_OPERATIONCLASSID = 0x1000000;
    public final static int PT_PROPID_JOBHISTORY_OPERATIONOBJECTID = 0x2000000;
    public final static int PT_PROPID_JOBHISTORY_OPERATIONOBJECTNAME = 0x4000000;
    public final static int PT_PROPID_JOBHISTORY_OPERATIONRUNTIME = 0x8000000;
    public final static int PT_PROPID_JOBHISTORY_MESSAGE = 0x10000000;
    public final static int PT_PROPID_JOBHISTORY_RESULT = 0x20000000;
    public final static int PT_PROPID_JOBHISTORY_NEXTRUNTIME = 0x40000000;
    public final static int PT_PROPID_OBJLOCK_LOCKINGUSERID = 0x10000;
    public final static int PT_PROPID_OBJLOCK_FROMMACHINENAME = 0x20000;
    public final static int PT_PROPID_OBJLOCK_ACQUIREDAT = 0x40000;
    public final static int PT_PROPID_OBJLOCK_EXPIRESAT = 0x80000;
    public final static int PT_PROPID_MIGRATION_STATUS = 0x10000;
    public final static int PT_PROPID_MIGRATION_REQUESTOR = 0x20000;
    public final static int PT_PROPID_MIGRATION_COMMENT = 0x40000;
    public final static int PT_PROPID_MIGRATION_SOURCEPORTALUUID = 0x80000;
    public final static int PT_PROPID_MIGRATION_DATE = 0x100000;
    public final static int PT_PROPID_MIGRATION_UUID = 0x200000;
    public final static int PT_PROPID_MIGRATION_CATALOGFOLDER_ID = 0x400000;
    /**
     * ACLSYNC takes 0x10000 to 0x40000, and ACLSYNCUNMAPPED continues at 0x80000 and 0x100000, so
     * these five values never overlap each other.
     */
    public final static int PT_PROPID_ACLSYNC_FROMSTRING = 0x10000;
    public final static int PT_PROPID_ACLSYNC_TOSTRING = 0x20000;
    public final static int PT_PROPID_ACLSYNC_MAPPINGTYPE = 0x40000;
    public final static int PT_PROPID_ACLSYNCUNMAPPED_EXTERNALDOMAIN = 0x80000;
    public final static int PT_PROPID_ACLSYNCUNMAPPED_DATASOURCEID = 0x100000;
    public final static int PT_PROPID_INVITATION_EXPIRATIONDATE = 0x10000;
    public final static int PT_PROPID_INVITATION_INVITATIONCODE = 0x20000;
    public final static int PT_PROPID_INVITATION_NUMINVITES = 0x40000;
    public final static int PT_PROPID_CONTENTSERVER_URL = 0x10000;
    public final static int PT_PROPID_CONTENTSERVER_LOGIN = 0x20000;
    public final static int PT_PROPID_CONTENTSERVER_PASSWORD = 0x40000;
    public final static int PT_PROPID_CONTENTSERVER_PROVIDERCLSID = 0x80000;
    public final static int PT_PROPID_CONTENTSERVER_GLISTURL = 0x100000;
    public final static int PT_PROPID_AUDIT_SERVERNAME = 0x10000;
    public final static int PT_PROPID_AUDIT_MSGTYPE = 0x20000;
    public final static int PT_PROPID_AUDIT_MSGTIME = 0x40000;
    public final static int PT_PROPID_AUDIT_MSGCONTENT = 0x80000;
    public final static int PT_PROPID_AUDIT_USERID = 0x100000;
    public final static int PT_PROPID_AUDIT_USERNAME = 0x200000;
    public final static int PT_PROPID_AUDIT_OBJECTNAME = 0x400000;
    public final static int PT_PROPID_AUDIT_CLASSNAME = 0x800000;
    /**
     * The first four preference flags, 0x1000 to 0x8000, lie in the shared range. They equal
     * PT_PROPID_OBJECTCOUNT, PT_PROPID_ACCESSLEVEL, the 0x4000 trio and PT_PROPID_LASTMODIFIEDBY,
     * so a mask selecting those shared properties also selects these.
     */
    public final static int PT_PROPID_PREFS_GADGETID = 0x1000;
    public final static int PT_PROPID_PREFS_PREFNAME = 0x2000;
    public final static int PT_PROPID_PREFS_PREFVALUE = 0x4000;
    public final static int PT_PROPID_PREFS_PREFVALUETYPE = 0x8000;
    /**
     * PAGENUMBER, at 0x10000, is the only preference flag in the type-specific range.
     */
    public final static int PT_PROPID_PREFS_PAGENUMBER = 0x10000;
    public final static int PT_PROPID_USERINTERFACE_UNIQUEID = 0x10000;
    public final static int PT_PROPID_USERINTERFACE_URL = 0x20000;
    public final static int PT_PROPID_USERINTERFACE_DTDURL = 0x40000;
    public final static int PT_PROPID_ACTIVITY_URI = 0x10000;
    /**
     * The site-map flags are nine consecutive bits from 0x10000 to 0x1000000. Their OR is
     * 0x1FF0000.
     */
    public final static int PT_PROPID_SITEMAP_PARENTFOLDERID = 0x10000;
    public final static int PT_PROPID_SITEMAP_DEFAULTORDERBY = 0x20000;
    public final static int PT_PROPID_SITEMAP_GID = 0x40000;
    public final static int PT_PROPID_SITEMAP_LINKURL = 0x80000;
    public final static int PT_PROPID_SITEMAP_LINKCLASSID = 0x100000;
    public final static int PT_PROPID_SITEMAP_LINKOBJECTID = 0x200000;
    public final static int PT_PROPID_SITEMAP_LINKPAGEID = 0x400000;
    public final static int PT_PROPID_SITEMAP_USERORGROUPID = 0x800000;
    public final static int PT_PROPID_SITEMAP_LINKPAGENAME = 0x1000000;
    /**
     * These three flags take the first three type-specific bits, 0x10000, 0x20000 and 0x40000.
     * Their OR is 0x70000.
     */
    public final static int PT_PROPID_EXTOPERATION_COMMANDLINE = 0x10000;
    public final static int PT_PROPID_EXTOPERATION_RUNASUSER = 0x20000;
    public final static int PT_PROPID_EXTOPERATION_RUNASPASSWORD = 0x40000;
    public final static int PT_PROPID_WEBSERVICE_PROVIDERCLSID = 0x10000;
    public final static int PT_PROPID_WEBSERVICE_REMOTESERVERID = 0x20000;
    public final static int PT_PROPID_WEBSERVICE_PERSONALIZATION = 0x40000;
    public final static int PT_PROPID_WEBSERVICE_USERINTERFACES = 0x80000;
    public final static int PT_PROPID_WEBSERVICE_ENABLED = 0x100000;
    public final static int PT_PROPID_WEBSERVICE_DISABLEDMSG = 0x200000;
    public final static int PT_PROPID_WEBSERVICE_CARDSUBMITTYPE = 0x400000;
    public final static int PT_PROPID_PROFILEPAGE_POSITION = 0x10000;
    public final static int PT_PROPID_PROFILEPAGE_ISPRIVATE = 0x20000;
    public final static int PT_PROPID_PROFILESOURCE_PROVIDER = 0x10000;
    public final static int PT_PROPID_PROFILESOURCE_AUTHPARTNER = 0x20000;
    public final static int PT_PROPID_PROFILESOURCE_WEBSERVICEID = 0x40000;
    /**
     * The subportal flags run without a gap from 0x10000 to 0x4000000, eleven bits in all.
     */
    public final static int PT_PROPID_SUBPORTAL_HEADERID = 0x10000;
    public final static int PT_PROPID_SUBPORTAL_FOOTERID = 0x20000;
    public final static int PT_PROPID_SUBPORTAL_ACCESSTYPE = 0x40000;
    public final static int PT_PROPID_SUBPORTAL_DEFAULTFIRSTPAGETYPE = 0x80000;
    public final static int PT_PROPID_SUBPORTAL_FIRSTPAGEID = 0x100000;
    public final static int PT_PROPID_SUBPORTAL_NAVIGATIONSCHEME = 0x200000;
    public final static int PT_PROPID_SUBPORTAL_MANDATORYLINKSID = 0x400000;
    public final static int PT_PROPID_SUBPORTAL_RRACCESSTYPE = 0x800000;
    public final static int PT_PROPID_SUBPORTAL_STYLESHEET = 0x1000000;
    public final static int PT_PROPID_SUBPORTAL_LAYOUTMODE = 0x2000000;
    public final static int PT_PROPID_SUBPORTAL_LAYOUTOPTIONS = 0x4000000;
    public final static int PT_PROPID_GUESTLOGIN_GUESTUSERID = 0x10000;
    public final static int PT_PROPID_GUESTLOGIN_SSOVENDOR = 0x20000;
    public final static int PT_PROPID_GUESTLOGIN_REDIRECTTOLOGIN = 0x40000;
    public final static int PT_PROPID_GUESTLOGIN_REDIRECTONLOGOUT = 0x80000;
    public final static int PT_PROPID_GUESTLOGIN_SUBPORTALID = 0x100000;
    /**
     * The search-log report flags are five consecutive bits. Their OR is 0x1F0000.
     */
    public final static int PT_PROPID_SEARCHLOGREPORT_STARTDATE = 0x10000;
    public final static int PT_PROPID_SEARCHLOGREPORT_ENDDATE = 0x20000;
    public final static int PT_PROPID_SEARCHLOGREPORT_STATUS = 0x40000;
    public final static int PT_PROPID_SEARCHLOGREPORT_OBJECTID = 0x80000;
    public final static int PT_PROPID_SEARCHLOGREPORT_CREATED = 0x100000;
    public final static int PT_PROPID_EXPRESSION_CONDITIONTYPEID = 0x10000;
    public final static int PT_PROPID_EXPRESSION_CONDITIONVALUETYPE = 0x20000;
    public final static int PT_PROPID_EXPRESSION_CONDITIONVALUE = 0x40000;
    public final static int PT_PROPID_EXPRESSION_OPERATORID = 0x80000;
    public final static int PT_PROPID_EXPRESSION_ACTIONTYPE = 0x100000;
    public final static int PT_PROPID_EXPRESSION_ACTIONVALUE = 0x200000;
    /**
     * TOPICPOS closes the expression group. Its seven flags are consecutive from 0x10000 to
     * 0x400000, so OR-ing all of them gives 0x7F0000.
     */
    public final static int PT_PROPID_EXPRESSION_TOPICPOS = 0x400000;

}
