package com.lansadex.server.impl.admin;
import com.lansadex.server.IPTUpgradeManager;
import com.lansadex.server.impl.core.PTBase;

/**
 * Upgrade manager whose NewTables array is static, so all instances share it and it is built once,
 * when the class initializes. An exception thrown while building any NewTableInfo or NewColInfo
 * entry fails class initialization with ExceptionInInitializerError, so the class cannot be used
 * at all. In NewTables, every entry whose third NewTableInfo argument is 5 comes before every
 * entry whose argument is 6.
 */
public class PTUpgradeManager extends PTBase
  implements IPTUpgradeManager
{
  // Describes one column of a table that the upgrade creates.
  public static class NewColInfo
 {
     /**
      * Column name, stored exactly as passed. In NewTables every name is upper case, and no name
      * repeats within one table. Names such as LASTMODIFIED_T, OBJECTID and FOLDERID recur across
      * many tables, so a column is identified only by its table together with its name.
      */
     String pchColumnName;
     /**
      * Type code for the column. NewTables uses only the codes 0, 1, 2 and 4. Only columns with
      * code 0 carry a nonzero width. Code 4 appears once, on DATABLOB in PTOBJECTBLOBS.
      */
     int Datatype;
     /**
      * Width of the column. In NewTables it is nonzero only for type code 0, and there it runs
      * from 10 (every LANG column) to 2000 (GROUPLIST in PTSUBSCRIPTIONS). Other common values are
      * 38, 255, 1024 and 1333. Every column with code 1, 2 or 4 is given 0, so the width only
      * matters for code 0.
      */
     int lWidth;
     /**
      * True when the column may hold NULL. No key column in NewTables allows NULL. For example,
      * SOURCEPORTALUUID and SOURCEUUID in PTMIGRATIONPROFILES are both passed false here and true
      * for the key flag. A new key column should follow the same pattern.
      */
     boolean bAllowNULL;
     /**
      * True when the column belongs to its table's primary key. Several columns in one table may
      * carry it, which forms a composite key. PTPREFS has six: USERID, GADGETID, PREFCLASSID,
      * PREFOBJECTID, PREFNAME and PAGENUMBER. Key columns need not be first or adjacent. In
      * PTDBQUERIES, the key columns QUERYNAME and PAGENUM sit apart, and in PTADMINFOLDEROBJECTS
      * the first column, FOLDERID, is not part of the key. Four tables have no key column at all:
      * PTJOBLOGS, PTMIGRATION, PTPROCLOG and SAMPLEPICKTREE. These are exactly the four entries
      * passed false as the first boolean to NewTableInfo.
      */
     boolean bPartOfPrimaryKey;
     /**
      * The constructor is package-private, so only code in this package can create column
      * descriptions, even though the class itself is public. The fields are also package-private
      * and not final, so code in this package can change an entry after construction. Arguments
      * are taken positionally in the order name, type code, width, nullable, key. The last two are
      * both boolean, so swapping them still compiles and silently turns a nullable column into a
      * key column or the reverse.
      */
     NewColInfo(String sColNameArg, int iDatatypeArg, int iWidthArg, boolean bAllowNULLArg,
                boolean bPartOfPrimaryKeyArg)
     {
       // The name is kept as given. A null or empty name is accepted here without any check.
       pchColumnName=sColNameArg;
       // No check is made that the code is one of those used in NewTables. Any int is stored.
       Datatype=iDatatypeArg;
       // The width is stored for every type code. Nothing forces it to 0 for codes other than 0,
       // and a negative width is accepted as is.
       lWidth=iWidthArg;
       // This flag is stored independently of the key flag. Nothing here stops a key column from
       // being marked nullable.
       bAllowNULL=bAllowNULLArg;
       // Key membership is stored per column only. The resulting composite key depends on which
       // columns in the table's array carry this flag, not on their position.
       bPartOfPrimaryKey=bPartOfPrimaryKeyArg;
     }
 }
 
 

// Definitions of the tables that the upgrade creates, with their columns.
public static final NewTableInfo NewTables[] = 
  {
    new NewTableInfo("PTACTIVITIES", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("URI", 0, 255, false, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTACTIVITYSECURITY", true, true, 5, new NewColInfo[] { new NewColInfo("ACTIVITYID", 1, 0, false, true), 
    new NewColInfo("GROUPID", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTADMINFOLDERIDPATHS", true, false, 5, new NewColInfo[] { new NewColInfo("FOLDERID", 1, 0, false, true), 
    new NewColInfo("FOLDERLEVEL", 1, 0, false, false), new NewColInfo("NAMEATLEVEL1", 0, 256, false, false), 
    new NewColInfo("NAMEATLEVEL2", 0, 256, true, false), new NewColInfo("NAMEATLEVEL3", 0, 256, true, false), 
    new NewColInfo("NAMEATLEVEL4", 0, 256, true, false), new NewColInfo("NAMEATLEVEL5", 0, 256, true, false), 
    new NewColInfo("NAMEATLEVEL6", 0, 256, true, false), new NewColInfo("NAMEATLEVEL7", 0, 256, true, false), 
    new NewColInfo("NAMEATLEVEL8", 0, 256, true, false), new NewColInfo("NAMEATLEVEL9", 0, 256, true, false), 
    new NewColInfo("NAMEATLEVEL10", 0, 256, true, false), new NewColInfo("IDATLEVEL1", 1, 0, false, false), 
    new NewColInfo("IDATLEVEL2", 1, 0, true, false), new NewColInfo("IDATLEVEL3", 1, 0, true, false), 
    new NewColInfo("IDATLEVEL4", 1, 0, true, false), new NewColInfo("IDATLEVEL5", 1, 0, true, false), 
    new NewColInfo("IDATLEVEL6", 1, 0, true, false), new NewColInfo("IDATLEVEL7", 1, 0, true, false), 
    new NewColInfo("IDATLEVEL8", 1, 0, true, false), new NewColInfo("IDATLEVEL9", 1, 0, true, false), 
    new NewColInfo("IDATLEVEL10", 1, 0, true, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTADMINFOLDEROBJECTS", true, true, 5, new NewColInfo[] { new NewColInfo("FOLDERID", 1, 0, false, false), 
    new NewColInfo("CLASSID", 1, 0, false, true), new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTADMINFOLDERS", true, false, 5, new NewColInfo[] { new NewColInfo("FOLDERID", 1, 0, false, true), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("OWNERID", 1, 0, false, false), new NewColInfo("CREATED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIED", 2, 0, false, false), new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), 
    new NewColInfo("PARENTFOLDERID", 1, 0, false, false), new NewColInfo("DEFAULTORDERBY", 1, 0, false, false), 
    new NewColInfo("DEFAULTORDERBYASC", 1, 0, false, false), new NewColInfo("JOBTYPE", 1, 0, false, false), 
    new NewColInfo("FOLDERTYPE", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTADMINFOLDERSECURITY", true, true, 5, new NewColInfo[] { new NewColInfo("FOLDERID", 1, 0, false, true), 
    new NewColInfo("GROUPID", 1, 0, false, true), new NewColInfo("ACCESSLEVEL", 1, 0, false, false), 
    new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTADMINFOLDERSHORTCUTS", true, true, 5, new NewColInfo[] { new NewColInfo("USERID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTBESTBETS", true, false, 5, new NewColInfo[] { new NewColInfo("SEARCHSTRING", 0, 255, false, true), 
    new NewColInfo("ID1", 0, 32, true, false), new NewColInfo("TYPE1", 0, 32, true, false), 
    new NewColInfo("NAME1", 0, 255, true, false), new NewColInfo("ID2", 0, 32, true, false), 
    new NewColInfo("TYPE2", 0, 32, true, false), new NewColInfo("NAME2", 0, 255, true, false), 
    new NewColInfo("ID3", 0, 32, true, false), new NewColInfo("TYPE3", 0, 32, true, false), 
    new NewColInfo("NAME3", 0, 255, true, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTCOMMTEMPLATES", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("HEADERID", 1, 0, false, false), new NewColInfo("FOOTERID", 1, 0, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("UUID", 0, 255, true, false), 
    new NewColInfo("VERSION", 0, 255, true, false) }
    ), 

    new NewTableInfo("PTCOMTEMPPAGETEMPS", true, false, 5, new NewColInfo[] { new NewColInfo("PAGETEMPID", 1, 0, false, true), 
    new NewColInfo("COMMTEMPID", 1, 0, false, true), new NewColInfo("TOPICPOS", 1, 0, false, false), 
    new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTDBQUERIES", true, false, 5, new NewColInfo[] { new NewColInfo("QUERYNAME", 0, 255, false, true), 
    new NewColInfo("DESCRIPTION", 0, 255, true, false), new NewColInfo("QUERYSTRING", 0, 1024, false, false), 
    new NewColInfo("PAGENUM", 1, 0, false, true), new NewColInfo("CRC", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTEXTDBQUERIES", true, false, 5, new NewColInfo[] { new NewColInfo("QUERYNAME", 0, 255, false, true), 
    new NewColInfo("DBTYPE", 0, 10, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("PACKAGENAME", 0, 128, false, false), new NewColInfo("QUERYSTRING", 0, 1024, false, false), 
    new NewColInfo("PAGENUM", 1, 0, false, true), new NewColInfo("CRC", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTEXTOPERATIONS", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("NAME", 0, 255, false, false), 
    new NewColInfo("DESCRIPTION", 0, 255, true, false), new NewColInfo("ISLOCALIZED", 1, 0, false, false), 
    new NewColInfo("LANG", 0, 10, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("IMAGEUUID", 0, 255, true, false), 
    new NewColInfo("COMMANDLINE1", 0, 255, true, false), new NewColInfo("COMMANDLINE2", 0, 255, true, false), 
    new NewColInfo("COMMANDLINE3", 0, 255, true, false), new NewColInfo("COMMANDLINE4", 0, 255, true, false), 
    new NewColInfo("COMMANDLINE5", 0, 255, true, false), new NewColInfo("COMMANDLINE6", 0, 255, true, false), 
    new NewColInfo("COMMANDLINE7", 0, 255, true, false), new NewColInfo("COMMANDLINE8", 0, 255, true, false), 
    new NewColInfo("RUNASUSER", 0, 255, false, false), new NewColInfo("RUNASPASSWORD", 0, 50, true, false) }
    ), 

    new NewTableInfo("PTGADGBUNDLGADGETS", true, false, 5, new NewColInfo[] { new NewColInfo("GADGETID", 1, 0, false, true), 
    new NewColInfo("GADGETBUNDLEID", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTGADGETBUNDLES", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("UUID", 0, 255, true, false), 
    new NewColInfo("VERSION", 0, 255, true, false) }
    ), 

    new NewTableInfo("PTGROUPLINKS", true, true, 5, new NewColInfo[] { new NewColInfo("CHILDID", 1, 0, false, true), 
    new NewColInfo("PARENTID", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTGROUPSINGROUPS", true, true, 5, new NewColInfo[] { new NewColInfo("CHILDID", 1, 0, false, true), 
    new NewColInfo("PARENTID", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTJOBFOLDERS", true, false, 5, new NewColInfo[] { new NewColInfo("FOLDERID", 1, 0, false, true), 
    new NewColInfo("SERVERNAME", 0, 255, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTJOBLOGS", false, false, 5, new NewColInfo[] { new NewColInfo("INSTANCEID", 1, 0, false, false), 
    new NewColInfo("JOBID", 1, 0, false, false), new NewColInfo("OPCLASSID", 1, 0, false, false), 
    new NewColInfo("OPOBJECTID", 1, 0, false, false), new NewColInfo("SEQID", 1, 0, false, false), 
    new NewColInfo("LOGLINE", 0, 1330, false, false), new NewColInfo("APPENDED", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTLOCALIZATIONS", true, false, 5, new NewColInfo[] { new NewColInfo("CLASSID", 1, 0, false, true), 
    new NewColInfo("ITEMID", 1, 0, false, true), new NewColInfo("STRINGID", 1, 0, false, true), 
    new NewColInfo("LANG", 0, 10, false, true), new NewColInfo("LOCALSTRING", 0, 512, false, false), 
    new NewColInfo("LASTMODIFIED", 2, 0, false, false), new NewColInfo("DELETED", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTMANDGADGETS", true, false, 5, new NewColInfo[] { new NewColInfo("GADGETID", 1, 0, false, true), 
    new NewColInfo("GROUPID", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTMIGRATION", false, false, 5, new NewColInfo[] { new NewColInfo("UUID", 0, 38, false, false), 
    new NewColInfo("CLASSID", 1, 0, false, false), new NewColInfo("OBJECTID", 1, 0, false, false), 
    new NewColInfo("MIGRATIONSTATUS", 1, 0, true, false), new NewColInfo("MIGRATIONREQUESTOR", 1, 0, true, false), 
    new NewColInfo("MIGRATIONCOMMENT", 0, 255, true, false), new NewColInfo("MIGRATIONSTATUSDATE", 2, 0, true, 
    false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTMIGRATIONHISTORY", true, false, 5, new NewColInfo[] { new NewColInfo("CLASSID", 1, 0, false, true), 
    new NewColInfo("OBJECTID", 1, 0, false, true), new NewColInfo("SOURCEPORTALUUID", 0, 38, false, false), 
    new NewColInfo("MIGRATIONDATE", 2, 0, false, true), new NewColInfo("MIGRATIONCOMMENT", 0, 255, true, false) }
    ), 

    new NewTableInfo("PTMIGRATIONPROFILES", true, false, 5, new NewColInfo[] { new NewColInfo("SOURCEPORTALUUID", 0, 38, false, 
    true), new NewColInfo("SOURCEUUID", 0, 38, false, true), new NewColInfo("MAPPEDUUID", 0, 38, false, 
    false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTOBJECTBLOBS", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("CLASSID", 1, 0, false, true), new NewColInfo("DATANOTE", 0, 255, true, false), 
    new NewColInfo("DATABLOB", 4, 0, true, false) }
    ), 

    new NewTableInfo("PTPAGETEMPGADGETS", true, false, 5, new NewColInfo[] { new NewColInfo("GADGETID", 1, 0, false, true), 
    new NewColInfo("PAGETEMPID", 1, 0, false, true), new NewColInfo("COLUMNID", 1, 0, false, true), 
    new NewColInfo("TOPICPOS", 1, 0, false, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTPAGETEMPLATES", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("DEFAULTPAGENAME", 0, 255, true, false), 
    new NewColInfo("PAGETYPE", 1, 0, false, false), new NewColInfo("JOBTYPE", 1, 0, false, false), 
    new NewColInfo("UUID", 0, 255, true, false), new NewColInfo("VERSION", 0, 255, true, false) }
    ), 

    new NewTableInfo("PTPICKLISTDATA", true, false, 5, new NewColInfo[] { new NewColInfo("PROPERTYID", 1, 0, false, true), 
    new NewColInfo("PICKDATA", 0, 1333, false, false), new NewColInfo("SORTDATA", 1, 0, false, true), 
    new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTPROCLOG", false, false, 5, new NewColInfo[] { new NewColInfo("PTPID", 1, 0, false, false), 
    new NewColInfo("PTTID", 1, 0, false, false), new NewColInfo("PROCNAME", 0, 765, false, false), 
    new NewColInfo("RUNTIME", 2, 0, true, false), new NewColInfo("MESSAGE", 0, 1024, false, false) }
    ), 

    new NewTableInfo("PTPROFILEPAGES", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("POSITION", 1, 0, false, false), 
    new NewColInfo("ISPRIVATE", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTPROFILESECTIONS", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTPROFILESOURCES", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("PROVIDER", 0, 255, false, false), 
    new NewColInfo("AUTHPARTNER", 1, 0, false, false), new NewColInfo("WEBSERVICEID", 1, 0, true, false) }
    ), 

    new NewTableInfo("PTPROPCLASSMAP", true, false, 5, new NewColInfo[] { new NewColInfo("PROPERTYID", 1, 0, false, true), 
    new NewColInfo("CLASSID", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTPROPERTYDATA", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("CLASSID", 1, 0, false, true), new NewColInfo("PROPERTYID", 1, 0, false, true), 
    new NewColInfo("PAGEID", 1, 0, false, true), new NewColInfo("VALUE", 0, 1333, false, false), 
    new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTPROPERTYDATA_REF", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("CLASSID", 1, 0, false, true), new NewColInfo("PROPERTYID", 1, 0, false, true), 
    new NewColInfo("PAGEID", 1, 0, false, true), new NewColInfo("VALUE", 1, 0, false, false), 
    new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTSAVEDSEARCHES", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("FILTERID", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTSEARCHSTATUS", true, false, 5, new NewColInfo[] { new NewColInfo("CLASSID", 1, 0, false, true), 
    new NewColInfo("OBJECTID", 1, 0, false, true), new NewColInfo("STATUS", 1, 0, false, false), 
    new NewColInfo("INDEXLASTUPDATED", 2, 0, true, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTSITEMAPFOLDERS", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("GID", 0, 255, true, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("DEFAULTORDERBY", 1, 0, false, false), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("PARENTFOLDERID", 1, 0, false, false), 
    new NewColInfo("UUID", 0, 255, true, false), new NewColInfo("VERSION", 0, 255, true, false) }
    ), 

    new NewTableInfo("PTSITEMAPLINKS", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("NAME", 0, 63, true, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("LINKURL", 0, 255, true, false), new NewColInfo("PARENTFOLDERID", 1, 0, false, false), 
    new NewColInfo("GID", 0, 255, true, false), new NewColInfo("LINKCLASSID", 1, 0, false, false), 
    new NewColInfo("LINKOBJECTID", 1, 0, true, false), new NewColInfo("LINKPAGEID", 1, 0, true, false), 
    new NewColInfo("CREATED", 2, 0, true, false), new NewColInfo("LASTMODIFIED", 2, 0, true, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, true, false), new NewColInfo("DEFAULTORDERBY", 1, 0, true, false), 
    new NewColInfo("DEFAULTORDERBYASC", 1, 0, true, false) }
    ), 

    new NewTableInfo("PTSUACONFIG", true, false, 5, new NewColInfo[] { new NewColInfo("NAME", 0, 50, false, true), 
    new NewColInfo("VALUE_INT", 1, 0, true, false), new NewColInfo("VALUE_TIME", 2, 0, true, false), 
    new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTSUARANGELOCKS", true, false, 5, new NewColInfo[] { new NewColInfo("CLASSID", 1, 0, false, true), 
    new NewColInfo("STARTID", 1, 0, false, true), new NewColInfo("ENDID", 1, 0, false, true), 
    new NewColInfo("EXPIRESAT", 2, 0, true, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTSUBPORTALS", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("HEADERID", 1, 0, false, false), 
    new NewColInfo("FOOTERID", 1, 0, false, false), new NewColInfo("ACCESSTYPE", 1, 0, false, false), 
    new NewColInfo("FIRSTPAGETYPE", 1, 0, false, false), new NewColInfo("FIRSTPAGEID", 1, 0, true, false), 
    new NewColInfo("NAVIGATIONSCHEME", 1, 0, false, false), new NewColInfo("MANDATORYLINKSID", 1, 0, false, false), 
    new NewColInfo("RRACCESSTYPE", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTSYNCLINKS", true, false, 5, new NewColInfo[] { new NewColInfo("AUTHSOURCEID", 1, 0, false, true), 
    new NewColInfo("CHILDID", 1, 0, false, true), new NewColInfo("PARENTID", 1, 0, false, true), 
    new NewColInfo("STATUS", 1, 0, true, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTUSERINFOMAP", true, false, 5, new NewColInfo[] { new NewColInfo("PROPERTYID", 1, 0, false, true), 
    new NewColInfo("ATTRIBUTE", 0, 255, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTUSERLINKS", true, true, 5, new NewColInfo[] { new NewColInfo("USERID", 1, 0, false, true), 
    new NewColInfo("GROUPID", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTUSERSIGNATURES", true, false, 5, new NewColInfo[] { new NewColInfo("PROFILESOURCEID", 1, 0, false, true), 
    new NewColInfo("USERID", 1, 0, false, true), new NewColInfo("SIGNATURE", 0, 255, false, false), 
    new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTWEBSERVICES", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("ENABLED", 1, 0, true, false), 
    new NewColInfo("DISABLEDMSG", 0, 255, true, false), new NewColInfo("GADGETSERVERID", 1, 0, true, false), 
    new NewColInfo("USERINTERFACES", 0, 1020, true, false), new NewColInfo("CARDSUBMITTYPE", 1, 0, false, false), 
    new NewColInfo("PROVIDERCLSID", 0, 38, false, false), new NewColInfo("PERSONALIZATION", 1, 0, false, false) }
    ), 

    new NewTableInfo("SAMPLEPICKTREE", false, false, 5, new NewColInfo[] { new NewColInfo("PICKCOL1", 0, 255, false, false), 
    new NewColInfo("SORTCOL1", 1, 0, false, false), new NewColInfo("PICKCOL2", 0, 255, false, false), 
    new NewColInfo("SORTCOL2", 1, 0, false, false), new NewColInfo("PICKCOL3", 0, 255, false, false), 
    new NewColInfo("SORTCOL3", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTPAGEIDMAP", true, false, 6, new NewColInfo[] { new NewColInfo("NEWPAGEOBJECTID", 1, 0, false, true), 
    new NewColInfo("OLDPAGEID", 1, 0, false, false), new NewColInfo("INCOMMUNITY", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTPAGES", true, false, 6, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("TOPICPOS", 1, 0, false, false), 
    new NewColInfo("PAGETYPE", 1, 0, false, false), new NewColInfo("PAGETEMPLATEID", 1, 0, false, false), 
    new NewColInfo("INHERITPAGETEMP", 1, 0, false, false), new NewColInfo("NOTDELETABLE", 1, 0, false, false), 
    new NewColInfo("MARKEDFORDELETE", 1, 0, true, false), new NewColInfo("UUID", 0, 255, true, false) }
    ), 

    new NewTableInfo("PTPAGESECURITY", true, false, 6, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("CLASSID", 1, 0, false, true), new NewColInfo("GROUPID", 1, 0, false, true), 
    new NewColInfo("ACCESSLEVEL", 1, 0, false, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTPAGEGADGETS", true, false, 6, new NewColInfo[] { new NewColInfo("PAGEID", 1, 0, false, true), 
    new NewColInfo("GADGETID", 1, 0, false, true), new NewColInfo("COLUMNID", 1, 0, false, true), 
    new NewColInfo("TOPICPOS", 1, 0, false, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTPREFS", true, false, 6, new NewColInfo[] { new NewColInfo("USERID", 1, 0, false, true), 
    new NewColInfo("GADGETID", 1, 0, false, true), new NewColInfo("PREFCLASSID", 1, 0, false, true), 
    new NewColInfo("PREFOBJECTID", 1, 0, false, true), new NewColInfo("PREFNAME", 0, 255, false, true), 
    new NewColInfo("PREFVALUETYPE", 1, 0, false, false), new NewColInfo("PREFVALUE", 0, 255, true, false), 
    new NewColInfo("PAGENUMBER", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTSUBSCRIPTIONS", true, false, 6, new NewColInfo[] { new NewColInfo("CLASSID", 1, 0, false, true), 
    new NewColInfo("OBJECTID", 1, 0, false, true), new NewColInfo("GROUPLIST", 0, 2000, false, false), 
    new NewColInfo("PAGENUMBER", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTUSERGROUPPROPMAP", true, true, 6, new NewColInfo[] { new NewColInfo("PROPID", 1, 0, false, true), 
    new NewColInfo("GROUPID", 1, 0, false, true), new NewColInfo("ISDIRTY", 1, 0, false, false), 
    new NewColInfo("LASTMODIFIED", 2, 0, false, false) }
    ), 

    new NewTableInfo("PTDGROUPLINKSCRATCH", true, true, 6, new NewColInfo[] { new NewColInfo("USERID", 1, 0, false, true), 
    new NewColInfo("GROUPID", 1, 0, false, true) }
    ), 

    new NewTableInfo("PTGUESTLOGINS", true, false, 6, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("GUESTUSERID", 1, 0, false, false), 
    new NewColInfo("SSOVENDOR", 1, 0, false, false), new NewColInfo("GUESTREDIRECTTOLOGIN", 1, 0, false, false), 
    new NewColInfo("REDIRECTONLOGOUT", 1, 0, false, false), new NewColInfo("SUBPORTALID", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTEXPRESSIONS", true, false, 6, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("CONDITIONTYPEID", 1, 0, false, false), 
    new NewColInfo("CONDITIONVALUETYPE", 1, 0, false, false), new NewColInfo("CONDITIONVALUE", 0, 255, false, 
    false), new NewColInfo("OPERATORID", 1, 0, false, false), new NewColInfo("ACTIONTYPE", 1, 0, true, false), 
    new NewColInfo("ACTIONVALUE", 1, 0, false, false), new NewColInfo("TOPICPOS", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTEXPRESSIONSINEXPRESSIONS", true, true, 6, new NewColInfo[] { new NewColInfo("SUBEXPRESSIONID", 1, 0, false, 
    true), new NewColInfo("PARENTEXPRESSIONID", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, 
    false) }
    ), 

    new NewTableInfo("PTUSERTYPES", true, false, 6, new NewColInfo[] { new NewColInfo("TYPE", 1, 0, false, true), 
    new NewColInfo("DESCRIPTION", 0, 255, true, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTUSERGROUPSIGNATURES", true, false, 6, new NewColInfo[] { new NewColInfo("GROUPID", 1, 0, false, true), 
    new NewColInfo("SIGNATURE", 0, 255, false, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTBESTBETTARGETS", true, false, 6, new NewColInfo[] { new NewColInfo("SEARCHSTRING", 0, 255, false, true), 
    new NewColInfo("ID", 0, 32, false, true), new NewColInfo("TYPE", 0, 32, false, true), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("RANK", 1, 0, true, false), 
    new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ) };
  
}
