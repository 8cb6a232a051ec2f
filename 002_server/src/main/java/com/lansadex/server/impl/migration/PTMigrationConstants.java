/*
 * Holds the shared string and number constants for migration: XML element and attribute names,
 * ready-made XML fragments with positional {n} slots, keys for a migration context, and the
 * method, parameter and column names for the remote migration SOAP calls. Begin and end tag
 * strings are built from the element-name constants, so each tag's text is written once.
 * PTRemoteMigrationContext reads the remote-call names and joins the namespace prefix to a method
 * name to form the SOAP action.
 */
package com.lansadex.server.impl.migration;

public class PTMigrationConstants {
   /**
    * Attribute name that carries a value's declared type, and the type names below are its values.
    * The xsi, xsd and PT prefixes in them resolve only inside an element that declares them, as
    * g_strMigrationPackageBegin does.
    */
   static public final String g_strType = "xsi:type";

   static public final String g_strArrayType = "PT:Array";
   static public final String g_strDateType = "xsd:date";
   static public final String g_strStringType = "xsd:string";
   static public final String g_strIntegerType = "xsd:int";
   static public final String g_strFloatType = "xsd:float";
   static public final String g_strDoubleType = "xsd:double";

   static public final String g_strArrayDims = "PT:ArrayDims";
   static public final String g_strPropertyBagType = "PT:PropertyBag";
   
   /**
    * Written with a capital T, so a case-sensitive String.equals against this constant does not
    * match "true".
    */
   static public final String g_strTrue = "True";

   static public final String g_strGlobalDependencyArrayElement = "GDEPENDENCYARRAY";
   static public final String g_strDependencyArrayElement = "DEPENDENCYARRAY";
   static public final String g_strDependencyTypeElement = "DEPTYPE";
   static public final String g_strDependencyUUIDElement = "UUID";
   static public final String g_strDependencyNameElement = "NAME";
   static public final String g_strDependencyClassIDElement = "CLASSID";
   static public final String g_strDependencyIndexElement = "INDEX";
   static public final String g_strPackageDependencyIndexElement = "GINDEX";
   static public final String g_strDependencyElement = "DEPENDENCY";
   static public final String g_strDependencyRefElement = "DEPENDENCYREF";
   /**
    * Same text as g_strDependencyClassIDElement, so either constant matches a CLASSID element.
    */
   static public final String g_strClassIDElement = "CLASSID";
   static public final String g_strFolderElement = "FOLDERID";
   static public final String g_strMigrationCommentElement = "MIGRATIONCOMMENT";
   static public final String g_strGlobalDependencyRefElement = "GDEPENDENCYREF";
   static public final String g_strAlternateIDElement = "ALTERNATEID";

   static public final String g_strMWSDataRemoteDataElement = "REMOTEDATA";

   static public final String g_strXMLDirective = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

   // general XML fragments for dependency
   static public final String g_strXMLDependency =
       "<DEPENDENCY><INDEX xsi:type=\"xsd:int\">{0}</INDEX><UUID xsi:type=\"xsd:string\">{1}</UUID><NAME xsi:type=\"xsd:string\">{2}</NAME><CLASSID xsi:type=\"xsd:int\">{3}</CLASSID>{4}</DEPENDENCY>";
   /**
    * Fragment for the alternate ID, with {0} as its value. In g_strXMLDependency the slots {0} to
    * {3} fill INDEX, UUID, NAME and CLASSID in order. The slot {4} sits bare before the closing
    * tag, so it takes a whole element such as this one.
    */
   static public final String g_strXMLAlternateID =
       "<ALTERNATEID xsi:type=\"xsd:string\">{0}</ALTERNATEID>";
   /**
    * A complete standalone document: the same XML declaration as g_strXMLDirective, followed by an
    * empty PTOBJECT root.
    */
   static public final String g_strXMLEmptyPTObject = "<?xml version=\"1.0\" encoding=\"utf-8\"?><PTOBJECT></PTOBJECT>";

   // paths in the context object
   static public final String g_strBasePath                   = "BASE";
   static public final String g_strRelativeUUIDPath           = "UUID";
   static public final String g_strRelativeNamePath           = "NAME";
   static public final String g_strRelativeDescPath           = "DESCRIPTION";
   static public final String g_strMCMirrorSourcePath         = "PTMIGRATION_MIRROR_SOURCE_PATH";
   static public final String g_strMCDefaultFolder            = "PTMIGRATION_DEFAULT_FOLDER";
   public static final String ExportParentFolders = "PTMIGRATION_EXPORT_PARENT_FOLDERS";

   /**
    * Root and section element names; the Begin and End strings further down wrap each of them in
    * angle brackets.
    */
   static public final String g_strMigrationPackageElement = "MIGRATIONPACKAGE";
   static public final String g_strPortalUUIDElement = "PORTALUUID";
   static public final String g_strPortalVersionElement = "PORTALVERSION";
   static public final String g_strObjectArrayElement = "OBJECTARRAY";
   static public final String g_strUserDataElement = "USERDATA";
   static public final String g_strMWSDataArrayElement = "MWSDATAARRAY";

   // XML Header parts
   static public final String g_strPortalUUIDDirective =
       "<PORTALUUID xsi:type=\"xsd:string\">{0}</PORTALUUID>";
   /**
    * Unlike the portal UUID fragment, this one has no {n} slot, because the version text is fixed
    * inside the string.
    */
   static public final String g_strPortalVersionDirective =
       "<PORTALVERSION xsi:type=\"xsd:string\">6.50.000</PORTALVERSION>";

   /**
    * Built by concatenation, so renaming g_strGlobalDependencyArrayElement changes the opening and
    * closing tags together; for example, the opening tag comes out as "<GDEPENDENCYARRAY>".
    */
   static public final String g_strGlobalDependencyArrayBegin = "<" + g_strGlobalDependencyArrayElement + ">";
   static public final String g_strGlobalDependencyArrayEnd = "</" + g_strGlobalDependencyArrayElement + ">";

   static public final String g_strUserDataBegin = "<" + g_strUserDataElement + ">";
   static public final String g_strUserDataEnd = "</" + g_strUserDataElement + ">";

   static public final String g_strObjectArrayBegin = "<" + g_strObjectArrayElement + ">";
   static public final String g_strObjectArrayEnd = "</" + g_strObjectArrayElement + ">";

   static public final String g_strDependencyBegin = "<" + g_strDependencyElement + ">";
   static public final String g_strDependencyEnd = "</" + g_strDependencyElement + ">";

   /**
    * Opens the root element and binds the xsi, xsd and PT prefixes that the type constants above
    * use, so typed fragments must be written between this and g_strMigrationPackageEnd.
    */
   static public final String g_strMigrationPackageBegin =
       "<" + g_strMigrationPackageElement + " " +
       "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
       "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
       "xmlns:PT=\"http://www.vendor.example/schemas/5.0/migration\">";
   static public final String g_strMigrationPackageEnd =
       "</" + g_strMigrationPackageElement + ">";

   static public final String g_strMWSDataArrayBegin =
       "<" + g_strMWSDataArrayElement + ">";
   static public final String g_strMWSDataArrayEnd =
       "</" + g_strMWSDataArrayElement + ">";

   // remote objects dependency snap
   static public final String g_strMWSDataBegin = "<MWSDATA>";

   /**
    * MWSDATA is written out literally rather than built from an element-name constant, so its
    * begin and end strings must be kept in step by hand.
    */
   static public final String g_strMWSDataEnd = "</MWSDATA>";

   static public final String g_strEncodingTag = "_PTENC";
   /**
    * Concatenates to "_PTENC0_": the tag with a 0 and an underscore appended.
    */
   static public final String g_strEncodedEncodingTag = g_strEncodingTag + "0_";

   /* The flag to be set for migrating ACLs when import is done. */
   static public final String IMPORT_ACLS_FLAG = "PT_MIGRATEFLAG_IMPORT_ACLS";

   /**
    * 60 * 1000 = 60000 milliseconds, which is one minute.
    */
   static public final int DEFAULT_REMOTE_MIGRATION_TIMEOUT_MS = 60 * 1000;
   static public final int DEFAULT_REMOTE_MIGRATION_RETRYCOUNT = 1;
   /**
    * The trailing dot is needed because SetActionAndMethod appends the method name directly,
    * giving "com.lansadex.remote.services.migration.OnBeginMigrationAtSource".
    */
   static public final String DEFAULT_REMOTE_MIGRATION_NAMESPACE = "com.lansadex.remote.services.migration.";
   /**
    * Bare method names, which SetActionAndMethod in PTRemoteMigrationContext prefixes with the
    * namespace to form the SOAP action. Each response element name further down is a method name
    * with "Response" appended.
    */
   static public final String METHODNAME_BEGIN_MIGRATION_AT_SOURCE = "OnBeginMigrationAtSource";
   static public final String METHODNAME_END_MIGRATION_AT_DESTINATION = "OnEndMigrationAtDestination";
   static public final String PARAMNAME_PORTALUUID = "PortalUUID";
   static public final String PARAMNAME_PORTLETUUID = "PortletUUID";
   static public final String PARAMNAME_ADMINPREFS = "AdminPrefs";
   static public final String PARAMNAME_PREF = "Pref";
   static public final String PARAMNAME_PREFNAMESPACE = "PTPref";
   /**
    * Column names passed to WriteArrayOfStruct to label the two columns of each preference row.
    */
   static public final String PARAMCOLUMN_NAME = "name";
   static public final String PARAMCOLUMN_VALUE = "value";
   static public final String PARAMNAME_PORTLETDATA = "PortletData";
   static public final String PARAMNAME_COMMUNITYUUID = "CommunityUUID";
   static public final String PARAMNAME_COMMUNITYPREFS = "CommunityPrefs";
   static public final String PARAMNAME_BEGIN_MIGRATION_AT_SOURCE_RESPONSE = "OnBeginMigrationAtSourceResponse";
   static public final String PARAMNAME_END_MIGRATION_AT_DESTINATION_RESPONSE = "OnEndMigrationAtDestinationResponse";

   // Intrinsic UUID for Auth
   static public final String SSO_INTRINSIC_UUID = "{SSO-INTRINSIC-UUID}";

   /* WebServices Enumeration for Multiple WebServices*/
   static public final String MWS_REMOTEDATA_COLLABORATION = "COLLABORATION";
   static public final String MWS_REMOTEDATA_PUBLISHER = "PUBLISHER";
   static public final String MWS_REMOTEDATA_UNKNOWN = "UNKNOWN";

}
