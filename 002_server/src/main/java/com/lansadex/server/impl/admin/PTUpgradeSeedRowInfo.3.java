package com.lansadex.server.impl.admin;

/**
 * Each instance describes one seed row: a table name, the number 6.0, and an array of
 * PTUpgradeSeedItemInfo entries, one per column. Get60SeedInfo is private and static, so rows for
 * this upgrade come only from it. Nothing in it reads state or takes arguments, so every call
 * returns the same data.
 */
public class PTUpgradeSeedRowInfo {
	
	// Seed rows for the 6.0 upgrade; each column value is given as an SQL literal.
	private static PTUpgradeSeedRowInfo[] Get60SeedInfo()
		{
			return new PTUpgradeSeedRowInfo[]{

				//Global Page
				new PTUpgradeSeedRowInfo("PTPAGES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"51",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"200",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Global Page'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'This page is used to get portlet content on all pages except my pages and community pages.'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("TOPICPOS",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("PAGETYPE",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("PAGETEMPLATEID",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("INHERITPAGETEMP",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("NOTDELETABLE",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("MARKEDFORDELETE",6.0,"0",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTSEARCHSTATUS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,true),
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"51",false,1,true),
						new PTUpgradeSeedItemInfo("STATUS",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)}
				),

				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"51",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"200",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTPAGESECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"51",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"1",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTPAGESECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"51",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"1",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"51",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{701195E9-DA1F-4103-B9B4-9C1083183C87}'",false,3,true)}
				),

				//Diagnostic Page
				new PTUpgradeSeedRowInfo("PTPAGES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"52",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"200",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Diagnostic Page'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'This page is used to check the status of the remote servers.'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("TOPICPOS",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("PAGETYPE",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("PAGETEMPLATEID",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("INHERITPAGETEMP",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("NOTDELETABLE",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("MARKEDFORDELETE",6.0,"0",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTSEARCHSTATUS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,true),
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"52",false,1,true),
						new PTUpgradeSeedItemInfo("STATUS",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)}
				),

				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"52",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"200",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTPAGESECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"52",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTPAGESECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"52",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"1",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"52",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{C51873AE-9ADB-4d27-AE86-AD2B2A8B9B76}'",false,3,true)}
				),

				//Bulk Subscriber external operation
				new PTUpgradeSeedRowInfo("PTEXTOPERATIONS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"102",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"6",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Bulk Subscriber'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'This is an external operation that subscribes users to communities and groups. It is run by the Bulk Subscribe Editor.'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("IMAGEUUID",6.0,"NULL",false,3,false),
						new PTUpgradeSeedItemInfo("COMMANDLINE1",6.0,"'\"BulkSubscriber.bat\" <security_token>'",false,0,false),
						new PTUpgradeSeedItemInfo("COMMANDLINE2",6.0,"NULL",false,0,false),
						new PTUpgradeSeedItemInfo("COMMANDLINE3",6.0,"NULL",false,0,false),
						new PTUpgradeSeedItemInfo("COMMANDLINE4",6.0,"NULL",false,0,false),
						new PTUpgradeSeedItemInfo("COMMANDLINE5",6.0,"NULL",false,0,false),
						new PTUpgradeSeedItemInfo("COMMANDLINE6",6.0,"NULL",false,0,false),
						new PTUpgradeSeedItemInfo("COMMANDLINE7",6.0,"NULL",false,0,false),
						new PTUpgradeSeedItemInfo("COMMANDLINE8",6.0,"NULL",false,0,false),
						new PTUpgradeSeedItemInfo("RUNASUSER",6.0,"'NOUSER'",false,0,false),
						new PTUpgradeSeedItemInfo("RUNASPASSWORD",6.0,"'NOPASSWORD'",false,0,false)}
				),

				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"102",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"58",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"6",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"102",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"58",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"' '",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
				),

				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"102",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"58",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"102",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"58",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{023D32EA-207E-4384-B7B3-2F48A1E44312}'",false,3,true)}
				),

				//Bulk Subscriptions job
				new PTUpgradeSeedRowInfo("PTJOBS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"8",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"6",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Bulk Subscriptions'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'This job subscribes users in bulk to the communities and portlets set in the Bulk Subscribe editor.'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTRUNTIME",6.0,"NULL",false,2,false),
						new PTUpgradeSeedItemInfo("NEXTRUNTIME",6.0,"",true,2,false)}
				),

				new PTUpgradeSeedRowInfo("PTSEARCHSTATUS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"8",false,1,true),
						new PTUpgradeSeedItemInfo("STATUS",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)}
				),

				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"8",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><I N=\"LOGLEVEL\">3</I><O N=\"SCHEDULE\"><I N=\"TYPE\">0</I><I N=\"RECURRENCE\">1</I><I N=\"BLOCKEDTIMES\">0</I></O></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"' '",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"8",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{75B705AC-1915-0399-C83A-288E79118000}'",false,3,true)}
				),

				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"8",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"6",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTJOBLISTS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("JOBID",6.0,"8",false,1,true),
						new PTUpgradeSeedItemInfo("OPCLASSID",6.0,"58",false,1,false),
						new PTUpgradeSeedItemInfo("OPOBJECTID",6.0,"102",false,1,false),
						new PTUpgradeSeedItemInfo("LISTINDEX",6.0,"0",false,1,true)}
				),

				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"8",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),

				//Dynamic Membership Update Agent job
				new PTUpgradeSeedRowInfo("PTJOBS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"6",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Dynamic Membership Update Agent'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'This job updates dynamic Exampleware group memberships'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTRUNTIME",6.0,"NULL",false,2,false),
						new PTUpgradeSeedItemInfo("NEXTRUNTIME",6.0,"",true,2,false)}
				),

				new PTUpgradeSeedRowInfo("PTSEARCHSTATUS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
						new PTUpgradeSeedItemInfo("STATUS",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)}
				),

				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><O N=\"SCHEDULE\"><D N=\"START\">1/1/1999 12:00:00</D><I N=\"TYPE\">3</I><I N=\"BLOCKEDTIMES\">0</I><D N=\"STOP\">1/1/2999 12:00:00</D><I N=\"CONTINUEONERRORS\">1</I><I N=\"RECURRENCE\">1</I></O></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"' '",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{4AECEB0E-3661-4067-B5FA-53704AE22F8E}'",false,3,true)}
				),

				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"6",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTJOBLISTS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("JOBID",6.0,"7",false,1,true),
						new PTUpgradeSeedItemInfo("OPCLASSID",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("OPOBJECTID",6.0,"105",false,1,false),
						new PTUpgradeSeedItemInfo("LISTINDEX",6.0,"0",false,1,true)}
				),

				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),

				//Experience Rules Manager activity
				new PTUpgradeSeedRowInfo("PTACTIVITIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"43",false,1,true),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Access Experience Rules Manager'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Allows users to access Experience Rules Manager'",false,0,false),
						new PTUpgradeSeedItemInfo("URI",6.0,"'uri://uri.lansadex.com/activity/access/subportalrulesmanager'",false,0,false)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"43",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"6",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{BA00F6A0-873C-427e-AD9B-17E7AF7AABE1}'",false,3,true)}
				),

				new PTUpgradeSeedRowInfo("PTACTIVITYSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("ACTIVITYID",6.0,"43",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true)}
				),

				new PTUpgradeSeedRowInfo("PTUSERTYPES",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("TYPE",6.0,"0",false,1,true),
					new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Regular'",false,0,false)}
				),

				new PTUpgradeSeedRowInfo("PTUSERTYPES",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("TYPE",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Guest'",false,0,false)}
				),

				//Credential Vault
				new PTUpgradeSeedRowInfo("PTPROFILEPAGES",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("POSITION",6.0,"0",false,1,false),
					new PTUpgradeSeedItemInfo("ISPRIVATE",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"4",false,1,false),
					new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("NAME",6.0,"'Credential Vault'",false,0,false),
					new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"NULL",false,0,false),
					new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"0",false,1,false),
					new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
					new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
					new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
					new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"59",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{EA168862-2F0C-4009-B732-B9CA56EE62A1}'",false,3,true)}
				),
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"59",false,1,true),
					new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><A N=\"PT_PROFILEPAGE_SECTIONS\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A></PTBAG>'",false,3,false),
					new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"' '",false,3,false),
					new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
				),
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"59",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"1",false,1,false)}
				),
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"59",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTUSERINFOMAP",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("PROPERTYID",6.0,"26",false,1,true),
						new PTUpgradeSeedItemInfo("ATTRIBUTE",6.0,"'IMUser'",false,0,true),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,3,false)}
				),

				//Community Links Portlet

				new PTUpgradeSeedRowInfo("PTGADGETS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Community Links Portlet'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Community Links Portlet'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("IMAGEUUID",6.0,"'{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}'",false,3,false),
						new PTUpgradeSeedItemInfo("PROVIDERCLSID",6.0,"'{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}'",false,3,false),
						new PTUpgradeSeedItemInfo("ALIGNMENT",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("GADGETTYPE",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("MANDATORYORDER",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("TEMPLATEID",6.0,"5",false,1,false),
						new PTUpgradeSeedItemInfo("WEBSERVICEID",6.0,"2",false,1,false)}
					),
					
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><O N=\"ADMINSETTINGS\"><I N=\"PTC_ADMINGADGETSETTINGS_NUMPREFS\">0</I><I N=\"PTC_PBAGFORMAT\">9000</I></O><O N=\"PROVIDERINFO\"/><S N=\"BROWSERCLSID\">{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}</'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"'S><S N=\"UUID\">{FF54A4FD-76F4-49f2-A152-93D78244BF94}</S></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
					),
				
				new PTUpgradeSeedRowInfo("PTSEARCHSTATUS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
						new PTUpgradeSeedItemInfo("STATUS",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)}
				),
					
				new PTUpgradeSeedRowInfo("PTGADGETSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),
				new PTUpgradeSeedRowInfo("PTGADGETSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"3",false,1,false)}
				),
				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{809D891A-B0D8-4fdc-B440-173CBEE14F43}'",false,3,true)}
				),
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"7",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false)}
				),

				//Imageserver Server

				new PTUpgradeSeedRowInfo("PTGCSERVERS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Imageserver Server'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Imageserver serving static tag files'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("PROVIDERCLSID",6.0,"'{61266621-F525-11D3-9BE3-0050DAC4C6FA}'",false,3,false)
						}
					),

				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),
				
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"1",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><I N=\"SENDUSERBASICAUTHENTICATION\">0</I><I N=\"CONTENTSRV\">0</I><S N=\"URL\">[imageserverbaseurl]</S></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"' '",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
					),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,false),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,false),
						new PTUpgradeSeedItemInfo("UUID",6.0,"'{29F0B64A-74B3-11D9-AAC8-91EC5E497716}'",false,3,true)}
				),
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false)}
				),

				// Navigation Header Web Service

				new PTUpgradeSeedRowInfo("PTWEBSERVICES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Navigation Header Web Service'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Web Service for the Header portlet using Navigation Tags file on the imageserver.'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("ENABLED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("DISABLEDMSG",6.0,"'This portlet has been temporarily disabled.'",false,0,false),
						new PTUpgradeSeedItemInfo("GADGETSERVERID",6.0,"30",false,1,false),
						new PTUpgradeSeedItemInfo("USERINTERFACES",6.0,"NULL",false,0,false),
						new PTUpgradeSeedItemInfo("CARDSUBMITTYPE",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("PROVIDERCLSID",6.0,"'{61266621-F525-11D3-9BE3-0050DAC4C6FA}'",false,3,false),
						new PTUpgradeSeedItemInfo("PERSONALIZATION",6.0,"0",false,1,false)}
				),
					
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><O N=\"PROVIDERINFO\"><A N=\"PTC_HTTPGADGET_USERINFOSETTINGS\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><I N=\"PTC_HTTPGADGET_SENDCOMMUNITYACL\">0</I><I N=\"PTC_HTTPGADGET_SENDPAGEID\">0</I><'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"'I N=\"PTC_HTTPGADGET_MINC\">0</I><I N=\"PTC_HTTPGADGET_SENDTIMEZONE\">0</I><I N=\"PTC_HTTPGADGET_TIMEOUT\">5000</I><I N=\"PTC_HTTP_SESSION\">0</I><S N=\"PTC_HTTPGADGET_URL\">lansadex/portal/private/tagnav/header.html</S><S N=\"PTC_HTTPGADGET_SUMMARYURL\"></S><S N=\"PT'",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
					),
			
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'C_HTTPGADGET_PREFSURL\"></S><S N=\"PTC_HTTPGADGET_ADMINPREFSURL\"></S><A N=\"PTC_HTTPGADGET_PROXYSPACE\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><I N=\"PTC_HTTPGADGET_SENDUSERBASICAUTHENTICATION\">0</I><I N=\"PTC_HTTPGADGET_HIDEERR\">1</I><I N=\"PTC_PBAGFORMAT\">6001'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"'</I><S N=\"PTC_HTTPGADGET_MIGRATIONURL\"></S><I N=\"PTC_HTTPCWS_SUPPORTSACLIMPORT\">0</I><S N=\"PTC_HTTPGADGET_HELPURL\"></S><I N=\"PTC_HTTPGADGET_LOGINTOKENVALID\">5</I><A N=\"PTC_HTTPGADGET_ACTIVITYRIGHTS\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><I N=\"PTC_HTTPCWS'",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"1",false,1,true)}
					),
			
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'_SUPPORTSMIRRORING\">0</I><A N=\"PTC_HTTPGADGET_COMMUNITYPREFS\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><A N=\"PTC_HTTPGADGET_USERPREFS\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><S N=\"PTC_HTTPGADGET_CONFIGURL_USER\"></S><I N=\"PTC_HTTPGADGET_SENDLOGINTOKEN\">0</I>'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"'<S N=\"PTC_HTTPGADGET_ADMINPREFSURL_TEMPLT\"></S><S N=\"PTC_HTTPGADGET_CONFIGURL_ADMIN\"></S><I N=\"PTC_HTTPGADGET_MAXC\">1728000</I><S N=\"PTC_HTTPGADGET_COMMUNITYPREFSURL\"></S><I N=\"PTC_HTTPGADGET_GATEWAYTIMEOUT\">20000</I></O></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"2",false,1,true)}
					),
			
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),
				
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"1",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,false),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,false),
						new PTUpgradeSeedItemInfo("UUID",6.0,"'{23E1AA8E-74B3-11D9-AAC8-91EC5E497716}'",false,3,true)}
				),
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false)}
				),

				//Navigation Tags Header Portlet
				new PTUpgradeSeedRowInfo("PTGADGETS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Navigation Tags Header Portlet'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Header portlet showing Navigation Tags'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("IMAGEUUID",6.0,"'{61266621-F525-11D3-9BE3-0050DAC4C6FA}'",false,3,false),
						new PTUpgradeSeedItemInfo("PROVIDERCLSID",6.0,"'{61266621-F525-11D3-9BE3-0050DAC4C6FA}'",false,3,false),
						new PTUpgradeSeedItemInfo("ALIGNMENT",6.0,"3",false,1,false),
						new PTUpgradeSeedItemInfo("GADGETTYPE",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("FLAGS",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("UUID",6.0,"NULL",false,3,false),
						new PTUpgradeSeedItemInfo("MANDATORYORDER",6.0,"4",false,1,false),
						new PTUpgradeSeedItemInfo("TEMPLATEID",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("WEBSERVICEID",6.0,"30",false,1,false)}
				),
					
				new PTUpgradeSeedRowInfo("PTGADGETSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),
				
				new PTUpgradeSeedRowInfo("PTGADGETSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"3",false,1,false)}
				),
				
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><S N=\"BROWSERCLSID\">{61266621-F525-11D3-9BE3-0050DAC4C6FA}</S><O N=\"ADMINSETTINGS\"><I N=\"PTC_PBAGFORMAT\">9000</I><I N=\"PTC_ADMINGADGETSETTINGS_NUMPREFS\">0</I></O><O N=\"PROVIDERINFO\"'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"'></O></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
					),
				
				new PTUpgradeSeedRowInfo("PTSEARCHSTATUS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
						new PTUpgradeSeedItemInfo("STATUS",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,false),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,false),
						new PTUpgradeSeedItemInfo("UUID",6.0,"'{E5301EE2-74B2-11D9-AAC8-91EC5E497716}'",false,3,true)}
				),
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"30",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false)}
				),

				//Tag Navigation Experience Definition
				new PTUpgradeSeedRowInfo("PTSUBPORTALS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"110",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"5",false,1,false),
					new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("NAME",6.0,"'Tag Navigation Experience Definition'",false,0,false),
					new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'This specifies the settings for the default Experience Definition.'",false,0,false),
					new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
					new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
					new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
					new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("HEADERID",6.0,"30",false,1,false),
					new PTUpgradeSeedItemInfo("FOOTERID",6.0,"0",false,1,false),
					new PTUpgradeSeedItemInfo("ACCESSTYPE",6.0,"7",false,1,false),
					new PTUpgradeSeedItemInfo("FIRSTPAGETYPE",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("FIRSTPAGEID",6.0,"NULL",false,1,false),
					new PTUpgradeSeedItemInfo("NAVIGATIONSCHEME",6.0,"-9",false,1,false),
					new PTUpgradeSeedItemInfo("MANDATORYLINKSID",6.0,"0",false,1,false),
					new PTUpgradeSeedItemInfo("RRACCESSTYPE",6.0,"31",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"110",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"8",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{226A33F1-B328-7171-D513-1D4A2DC43000}'",false,3,true)}
				),

				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"110",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"8",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"5",false,1,false)}
				),
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"110",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"8",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"110",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"8",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"1",false,1,false)}
				),

				//Imageserver Server 2

				new PTUpgradeSeedRowInfo("PTGCSERVERS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"31",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Imageserver Server 2'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Common Opener & Tag Login Portlet'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("PROVIDERCLSID",6.0,"'{61266621-F525-11D3-9BE3-0050DAC4C6FG}'",false,3,false)
						}
					),

				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"31",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),
				
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"31",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"1",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"31",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><I N=\"SENDUSERBASICAUTHENTICATION\">0</I><I N=\"CONTENTSRV\">0</I><S N=\"URL\">[imageserverbaseurl]</S></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"' '",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
					),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"31",false,1,false),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,false),
						new PTUpgradeSeedItemInfo("UUID",6.0,"'{29F0B64A-74B3-11D9-AAC8-91EC5E497717}'",false,3,true)}
				),
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"31",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"48",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false)}
				),

				//Tag Login Web Service
	
				new PTUpgradeSeedRowInfo("PTWEBSERVICES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Tag Login Web Service'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Tag Login Web Service'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("ENABLED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("DISABLEDMSG",6.0,"'This portlet has been temporarily disabled.'",false,0,false),
						new PTUpgradeSeedItemInfo("GADGETSERVERID",6.0,"31",false,1,false),
						new PTUpgradeSeedItemInfo("USERINTERFACES",6.0,"'<http://www.lansadex.com/uis/section508>'",false,0,false),
						new PTUpgradeSeedItemInfo("CARDSUBMITTYPE",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("PROVIDERCLSID",6.0,"'{61266621-F525-11D3-9BE3-0050DAC4C6FA}'",false,3,false),
						new PTUpgradeSeedItemInfo("PERSONALIZATION",6.0,"0",false,1,false)}
					),
					
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><O N=\"PROVIDERINFO\"><A N=\"PTC_HTTPGADGET_USERINFOSETTINGS\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><I N=\"PTC_HTTPGADGET_SENDCOMMUNITYACL\">0</I><I N=\"PTC_HTTPGADGET_SENDPAGEID\">0</I><'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"'I N=\"PTC_HTTPGADGET_MINC\">0</I><I N=\"PTC_HTTPGADGET_SENDTIMEZONE\">0</I><I N=\"PTC_HTTPGADGET_TIMEOUT\">5000</I><I N=\"PTC_HTTP_SESSION\">0</I><S N=\"PTC_HTTPGADGET_URL\">lansadex/portal/private/taglogin/loginportlet.html</S>'",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
					),
			
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<S N=\"PTC_HTTPGADGET_SUMMARYURL\"></S><S N=\"PT'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"'C_HTTPGADGET_PREFSURL\"></S><S N=\"PTC_HTTPGADGET_ADMINPREFSURL\"></S><A N=\"PTC_HTTPGADGET_PROXYSPACE\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><I N=\"PTC_HTTPGADGET_SENDUSERBASICAUTHENTICATION\">0</I><I N=\"PTC_HTTPGADGET_HIDEERR\">1</I><I N=\"PTC_PBAGFORMAT\">6001'",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"1",false,1,true)}
					),
			
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'</I><S N=\"PTC_HTTPGADGET_MIGRATIONURL\"></S><I N=\"PTC_HTTPCWS_SUPPORTSACLIMPORT\">0</I><S N=\"PTC_HTTPGADGET_HELPURL\"></S><I N=\"PTC_HTTPGADGET_LOGINTOKENVALID\">5</I><A N=\"PTC_HTTPGADGET_ACTIVITYRIGHTS\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><I N=\"PTC_HTTPCWS'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"'_SUPPORTSMIRRORING\">0</I><A N=\"PTC_HTTPGADGET_COMMUNITYPREFS\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><A N=\"PTC_HTTPGADGET_USERPREFS\"><I N=\"DIMS\">1</I><I N=\"MAX0\">-1</I></A><S N=\"PTC_HTTPGADGET_CONFIGURL_USER\"></S><I N=\"PTC_HTTPGADGET_SENDLOGINTOKEN\">0</I>'",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"2",false,1,true)}
					),
			
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<S N=\"PTC_HTTPGADGET_ADMINPREFSURL_TEMPLT\"></S><S N=\"PTC_HTTPGADGET_CONFIGURL_ADMIN\"></S><I N=\"PTC_HTTPGADGET_MAXC\">1728000</I><S N=\"PTC_HTTPGADGET_COMMUNITYPREFSURL\"></S><I N=\"PTC_HTTPGADGET_GATEWAYTIMEOUT\">20000</I></O></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"' '",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"3",false,1,true)}
					),
			
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),
				
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"1",false,1,false)}
				),

				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,false),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,false),
						new PTUpgradeSeedItemInfo("UUID",6.0,"'{09A889A4-D510-447f-9CD1-8B1D1A6A2A0F}'",false,3,true)}
				),
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"47",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false)}
				),

				//Tag Login Portlet
				new PTUpgradeSeedRowInfo("PTGADGETS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Tag Login Portlet'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Tag Login Portlet'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("IMAGEUUID",6.0,"'{61266621-F525-11D3-9BE3-0050DAC4C6FA}'",false,3,false),
						new PTUpgradeSeedItemInfo("PROVIDERCLSID",6.0,"'{61266621-F525-11D3-9BE3-0050DAC4C6FA}'",false,3,false),
						new PTUpgradeSeedItemInfo("ALIGNMENT",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("GADGETTYPE",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("FLAGS",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("UUID",6.0,"NULL",false,3,false),
						new PTUpgradeSeedItemInfo("MANDATORYORDER",6.0,"4",false,1,false),
						new PTUpgradeSeedItemInfo("TEMPLATEID",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("WEBSERVICEID",6.0,"32",false,1,false)}
				),
					
				new PTUpgradeSeedRowInfo("PTGADGETSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
					),
				
				new PTUpgradeSeedRowInfo("PTGADGETSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
					new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"3",false,1,false)}
					),
				
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
					new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><S N=\"BROWSERCLSID\">{61266621-F525-11D3-9BE3-0050DAC4C6FA}</S><O N=\"ADMINSETTINGS\"><I N=\"PTC_PBAGFORMAT\">9000</I><I N=\"PTC_ADMINGADGETSETTINGS_NUMPREFS\">0</I></O><O N=\"PROVIDERINFO\"'",false,3,false),
					new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"'></O></PTBAG>'",false,3,false),
					new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)}
					),
					
				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{6ED48701-72CA-47de-9746-ED988AB6A7CB}'",false,3,true)}
					),
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"32",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"201",false,1,false)}
					),

				//Snapshot Query Reference

				new PTUpgradeSeedRowInfo("PTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"80",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"200",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Snapshot Query Reference'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Snapshot Query being referenced a portlet'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("VALUETYPE",6.0,"72",false,1,false),
						new PTUpgradeSeedItemInfo("HREF",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("SEARCHABLE",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("READONLYVALUE",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("REFCLASS",6.0,"33",false,1,false),
						new PTUpgradeSeedItemInfo("MULTIVALUED",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("VISIBLE",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("MANDATORY",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("PICKTYPE",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("PICKTABLE",6.0,"NULL",false,0,false),
						new PTUpgradeSeedItemInfo("CARDPROP",6.0,"NULL",false,1,false)}
				),
					
				new PTUpgradeSeedRowInfo("PTSEARCHSTATUS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"36",false,1,true),
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"80",false,1,true),
						new PTUpgradeSeedItemInfo("STATUS",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)}
				),
					
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"80",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"36",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"51",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"3",false,1,false)}
				),
					
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"80",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"36",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),
				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"80",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"36",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{9FFE2F8D-FA7C-8DA2-FAF0-23B2CA344000}'",false,3,true)}
				),
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"80",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"36",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"200",false,1,false)
					}
					), 
					new PTUpgradeSeedRowInfo("PTPROPCLASSMAP",6.0,
							new PTUpgradeSeedItemInfo[]{
								new PTUpgradeSeedItemInfo("PROPERTYID",6.0,"80",false,1,true),
								new PTUpgradeSeedItemInfo("CLASSID",6.0,"43",false,1,true),
								new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)
							}
					),
				//Weekly Search Log Reporting job
				new PTUpgradeSeedRowInfo("PTJOBS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"9",false,1,true),
						new PTUpgradeSeedItemInfo("FOLDERID",6.0,"6",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Weekly Search Log Reporting'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'This job generates a summary report on searches run using the search server logs for the previous week'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTRUNTIME",6.0,"NULL",false,2,false),
						new PTUpgradeSeedItemInfo("NEXTRUNTIME",6.0,"NULL",false,2,false)
						}
					),	
					
				new PTUpgradeSeedRowInfo("PTSEARCHSTATUS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"9",false,1,true),
						new PTUpgradeSeedItemInfo("STATUS",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)}
				),
				
				new PTUpgradeSeedRowInfo("PTOBJECTPROPERTIES",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"9",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
						new PTUpgradeSeedItemInfo("PROPERTIES1",6.0,"'<?xml version=\"1.0\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><O N=\"SCHEDULE\"><D N=\"START\">1/1/1999 12:00:00</D><I N=\"TYPE\">5</I><I N=\"BLOCKEDTIMES\">0</I><D N=\"STOP\">1/1/2999 12:00:00</D><I N=\"CONTINUEONERRORS\">1</I><I N=\"RECURRENCE\">1</I></O></PTBAG>'",false,3,false),
						new PTUpgradeSeedItemInfo("PROPERTIES2",6.0,"' '",false,3,false),
						new PTUpgradeSeedItemInfo("PAGENUMBER",6.0,"0",false,1,true)
					}
				),					
			
				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"9",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{7108C7F4-ED5C-4d07-B04A-09400B1B5393}'",false,3,true)}
				),	
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"9",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"6",false,1,false)}
				),	
				new PTUpgradeSeedRowInfo("PTJOBLISTS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("JOBID",6.0,"9",false,1,true),
						new PTUpgradeSeedItemInfo("OPCLASSID",6.0,"58",false,1,false),
						new PTUpgradeSeedItemInfo("OPOBJECTID",6.0,"100",false,1,false),
						new PTUpgradeSeedItemInfo("LISTINDEX",6.0,"0",false,1,true)}
				),
			
				new PTUpgradeSeedRowInfo("PTOBJECTSECURITY",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"9",false,1,true),
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"256",false,1,true),
						new PTUpgradeSeedItemInfo("GROUPID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("ACCESSLEVEL",6.0,"15",false,1,false)}
				),	
										
				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"514",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{BD2263FF-4D85-4c69-A62A-FC1A0631A2AA}'",false,3,true)}
				),	
				
				//Nobody User
				new PTUpgradeSeedRowInfo("PTUSERS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"4",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"3",false,1,false),
					new PTUpgradeSeedItemInfo("OWNERID",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("NAME",6.0,"'Nobody'",false,0,false),
					new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'Least-privileged user that is not a member of the Everyone group.'",false,0,false),
					new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"0",false,1,false),
					new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
					new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
					new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
					new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("AUTHSOURCEID",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("PASSWORD",6.0,"'PASSWORD_HASH_PLACEHOLDER'",false,0,false),
					new PTUpgradeSeedItemInfo("NAMECRC_A",6.0,"966674980",false,1,false),
					new PTUpgradeSeedItemInfo("NAMECRC_B",6.0,"1492064295",false,1,false),
					new PTUpgradeSeedItemInfo("LOGINNAME",6.0,"'Nobody'",false,0,false),
					new PTUpgradeSeedItemInfo("AUTHUNIQUENAME",6.0,"'{6206935F-9115-6D93-69FD-458C190F0000}'",false,0,false),
					new PTUpgradeSeedItemInfo("USERTYPE",6.0,"1",false,1,false)}
				),
				
				new PTUpgradeSeedRowInfo("PTSEARCHSTATUS",6.0,
					new PTUpgradeSeedItemInfo[]{
						new PTUpgradeSeedItemInfo("CLASSID",6.0,"1",false,1,true),
						new PTUpgradeSeedItemInfo("OBJECTID",6.0,"4",false,1,true),
						new PTUpgradeSeedItemInfo("STATUS",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED_T",6.0,"",true,2,false)}
				),
			
				new PTUpgradeSeedRowInfo("PTMIGRATION",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"4",false,1,false),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"1",false,1,false),
					new PTUpgradeSeedItemInfo("UUID",6.0,"'{6206935F-9115-6D93-69FD-458C190F0000}'",false,3,true)}
				),			
				
				new PTUpgradeSeedRowInfo("PTADMINFOLDEROBJECTS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("OBJECTID",6.0,"4",false,1,true),
					new PTUpgradeSeedItemInfo("CLASSID",6.0,"1",false,1,true),
					new PTUpgradeSeedItemInfo("FOLDERID",6.0,"3",false,1,false)}
				),
					
				new PTUpgradeSeedRowInfo("PTUSERLINKS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("USERID",6.0,"4",false,1,true),
					new PTUpgradeSeedItemInfo("GROUPID",6.0,"-4",false,1,true),
					new PTUpgradeSeedItemInfo("ISDYNAMIC",6.0,"0",false,1,false),
					new PTUpgradeSeedItemInfo("ISSTATIC",6.0,"1",false,1,false)}
				),		

				new PTUpgradeSeedRowInfo("PTGROUPSINGROUPS",6.0,
					new PTUpgradeSeedItemInfo[]{
					new PTUpgradeSeedItemInfo("CHILDID",6.0,"-4",false,1,true),
					new PTUpgradeSeedItemInfo("PARENTID",6.0,"-4",false,1,true)}
				),				
				
				new PTUpgradeSeedRowInfo("PTPAGES",6.0,
					new PTUpgradeSeedItemInfo[]{
	 			 		new PTUpgradeSeedItemInfo("OBJECTID",6.0,"103",false,1,true),
	 			 		new PTUpgradeSeedItemInfo("FOLDERID",6.0,"-4",false,1,false),
						new PTUpgradeSeedItemInfo("OWNERID",6.0,"4",false,1,false),
						new PTUpgradeSeedItemInfo("NAME",6.0,"'Home Page'",false,0,false),
						new PTUpgradeSeedItemInfo("DESCRIPTION",6.0,"'The Home Page'",false,0,false),
						new PTUpgradeSeedItemInfo("ISLOCALIZED",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("LANG",6.0,"'en'",false,0,false),
						new PTUpgradeSeedItemInfo("CREATED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIED",6.0,"",true,2,false),
						new PTUpgradeSeedItemInfo("LASTMODIFIEDBY",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("UUID",6.0,"NULL",false,3,false),
						new PTUpgradeSeedItemInfo("TOPICPOS",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("PAGETYPE",6.0,"1",false,1,false),
						new PTUpgradeSeedItemInfo("PAGETEMPLATEID",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("INHERITPAGETEMP",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("NOTDELETABLE",6.0,"0",false,1,false),
						new PTUpgradeSeedItemInfo("MARKEDFORDELETE",6.0,"0",false,1,false)}
				)

			};														

		}
		
}
