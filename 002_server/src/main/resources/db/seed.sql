-- Seed rows for a new portal database (run after schema.sql). IDs are the code's intrinsic
-- constants (PT_INTRINSICS, PT_CLASSIDS, PT_ACTIVITY_RIGHTS, PT_ADMIN_FOLDER_TYPES ...). The last
-- section is the code's own 6.0 seed data (PTUpgradeSeedRowInfo).
-- Sign-in: Administrator / admin; Guest and the other users in admin folder 3 (Default Profiles)
-- have no password check. NAMECRC_A/B and PASSWORD are what PTUser.GetUserNameCRC and
-- PTUser.EncryptPassword give with the XPCRC and XPCrypto stand-ins in stubs/ (the password is
-- RC2_40 ciphertext keyed by LOGINNAME); they must be recomputed if those stand-ins change.

-- Server settings (setting ID, name, cacheable, value type 3 int / 8 string, value): the code's
-- 4.5, 5.0 and 6.0 seed rows, one row per ID
-- (setting 50, the property bag files path, is read as given: relative to the folder the program
-- starts in, the project root in the README)

INSERT INTO PTSERVERCONFIG (SETTINGID, NAME, ISCACHEABLE, VALUETYPE, VALUE, LASTMODIFIED_T) VALUES
    (1, 'lansadex server install path', 1, 8, NULL, SYSDATE),
    (2, 'lansadex web server URL', 1, 8, NULL, SYSDATE),
    (3, 'display files directory URL', 1, 8, 'http://localhost/portal', SYSDATE),
    (4, 'open federated search page URL', 1, 8, NULL, SYSDATE),
    (8, 'image files path', 1, 8, NULL, SYSDATE),
    (9, 'issues path', 1, 8, NULL, SYSDATE),
    (10, 'allow new user creation to all', 1, 3, '1', SYSDATE),
    (11, 'time window for tracking bad logons', 1, 3, '10', SYSDATE),
    (12, 'number of failed logons to lock account', 1, 3, '20', SYSDATE),
    (13, 'minutes for an account to remain locked', 1, 3, '1', SYSDATE),
    (14, 'enable account locking', 1, 3, '1', SYSDATE),
    (15, 'days before job logs should be expired', 0, 3, '60', SYSDATE),
    (16, 'audit config', 1, 3, '0', SYSDATE),
    (17, 'audit archive path', 1, 8, NULL, SYSDATE),
    (18, 'days in database', 1, 3, '7', SYSDATE),
    (19, 'days in archive', 1, 3, '30', SYSDATE),
    (20, 'enable legacy MyPortal access', 1, 3, '1', SYSDATE),
    (79, 'query host name', 1, 8, '127.0.0.1', SYSDATE),
    (80, 'query port number', 1, 3, '15244', SYSDATE),
    (32, 'number of cards in a bulk import', 1, 3, '100', SYSDATE),
    (33, 'number of document summary tokens', 1, 3, '30', SYSDATE),
    (34, 'number of tokens in kwic window', 1, 3, '15', SYSDATE),
    (35, 'maximum number of kwics to display', 1, 3, '3', SYSDATE),
    (36, 'maximum number of document bytes in a bulk import', 1, 3, '1000000', SYSDATE),
    (37, 'maximum number of bytes in an encoded document', 1, 3, '1000000', SYSDATE),
    (38, 'maximum number of terms retrieved per document', 1, 3, '10000', SYSDATE),
    (39, 'default locale', 1, 8, 'en-US', SYSDATE),
    (40, 'default timezone', 1, 8, 'Europe/London', SYSDATE),
    (41, 'default charset', 1, 3, '1252', SYSDATE),
    (42, 'naming authority', 1, 8, NULL, SYSDATE),
    (43, 'numeric auth enabled', 0, 3, '0', SYSDATE),
    (44, 'numeric auth auto assign enabled', 0, 3, '0', SYSDATE),
    (53, 'number of cards in an update request', 1, 3, '20', SYSDATE),
    (30, 'default field alias', 1, 8, 'PT1[2.0],PT2[0.1],PT50[0.1]', SYSDATE),
    (31, 'allow thesaurus expansion', 1, 3, '0', SYSDATE),
    (45, 'schema version', 1, 8, '6.50.000', SYSDATE),
    (49, 'state files path', 1, 8, NULL, SYSDATE),
    (50, 'property bag files path', 1, 8, 'data/propertybags', SYSDATE),
    (55, 'folder description type', 1, 8, 'FN', SYSDATE),
    (56, 'number of subfolders displayed under folder', 1, 3, '5', SYSDATE),
    (57, 'number of folder columns', 1, 3, '3', SYSDATE),
    (58, 'number of documents per page', 1, 3, '20', SYSDATE),
    (59, 'document description type', 1, 8, 'DA', SYSDATE),
    (61, 'related resources placement', 1, 3, '1', SYSDATE),
    (62, 'portal uuid', 1, 8, '{C9C57BBC-9A8C-4593-910C-DE26B9D1CE96}', SYSDATE),
    (63, 'lansadex soap api URL', 1, 8, 'http://tempuri.org/', SYSDATE),
    (64, 'end user object cache timeout seconds', 1, 3, '900', SYSDATE),
    (65, 'login token root key', 0, 8, 'uninitialized login key', SYSDATE),
    (66, 'browsing source', 1, 3, '1', SYSDATE),
    (67, 'index community user membership', 1, 3, '1', SYSDATE),
    (68, 'browsing property columns', 1, 8, '3 4', SYSDATE),
    (69, 'lansadex collaboration server installed', 1, 3, '0', SYSDATE),
    (70, 'lansadex content server installed', 1, 3, '0', SYSDATE),
    (71, 'default card submit document type', 1, 3, '107', SYSDATE),
    (72, 'allow spellchecking', 1, 3, '1', SYSDATE),
    (73, 'synchronous admin object indexing', 1, 3, '1', SYSDATE),
    (74, 'Internal create user invite cipher key', 1, 8, 'portal invitation key', SYSDATE),
    (75, 'enable experience rules debug mode', 1, 3, '0', SYSDATE),
    (76, 'content snapshot portlet display mode', 1, 3, '1', SYSDATE),
    (77, 'snapshot query results factor', 1, 3, '3', SYSDATE),
    (78, 'enable portlet errors debug mode', 1, 3, '1', SYSDATE);

-- Classes (PTUpgradeManager.arrClasses): descriptions for the audit queries and ID counters;
-- every seeded ID is below 1000

INSERT INTO PTCLASSDESCRIPTION (CLASSID, DESCRIPTION, LASTMODIFIED_T) VALUES
    (7, 'Profile Sources', SYSDATE),
    (8, 'Experience Definition', SYSDATE),
    (20, 'Admin Folder', SYSDATE),
    (54, 'Community Template', SYSDATE),
    (55, 'Gadget Bundle', SYSDATE),
    (56, 'Page Template', SYSDATE),
    (47, 'Web Services', SYSDATE),
    (58, 'Extended Operations', SYSDATE),
    (59, 'Profile Page', SYSDATE),
    (60, 'Profile Section', SYSDATE),
    (61, 'Portlet Template', SYSDATE),
    (515, 'Site Map Folder', SYSDATE),
    (516, 'Site Map Link', SYSDATE),
    (19, 'Admin Catalog', SYSDATE),
    (517, 'Site Map Web Link', SYSDATE),
    (601, 'Job Log Instance', SYSDATE),
    (33, 'Snapshop', SYSDATE),
    (6, 'Activities', SYSDATE),
    (44, 'Invitations', SYSDATE),
    (1, 'Lansadex User', SYSDATE),
    (2, 'Lansadex User Group', SYSDATE),
    (3, 'Authentication Sources', SYSDATE),
    (16, 'Catalog', SYSDATE),
    (17, 'Catalog Folder', SYSDATE),
    (18, 'Catalog Card', SYSDATE),
    (32, 'Filter', SYSDATE),
    (35, 'Content Source', SYSDATE),
    (36, 'Property', SYSDATE),
    (37, 'Content Type', SYSDATE),
    (38, 'Content Crawler', SYSDATE),
    (39, 'Content Type Map', SYSDATE),
    (40, 'Property Map', SYSDATE),
    (42, 'Taxonomist', SYSDATE),
    (43, 'Portlets', SYSDATE),
    (45, 'ACL Sync Map', SYSDATE),
    (46, 'Federated Portals', SYSDATE),
    (48, 'Gadget Content Server', SYSDATE),
    (50, 'Audit Messages', SYSDATE),
    (53, 'User Interface', SYSDATE),
    (256, 'Job', SYSDATE),
    (257, 'Schedule', SYSDATE),
    (512, 'Communities', SYSDATE),
    (4096, 'Search Update Agent', SYSDATE),
    (4097, 'Weekly Housekeeping Agent', SYSDATE),
    (65536, 'Card Refresh Agent', SYSDATE),
    (514, 'Page', SYSDATE),
    (520, 'GuestLogin', SYSDATE),
    (519, 'Expression', SYSDATE),
    (518, 'My Pages Container', SYSDATE);
-- Class 0: server-wide audit messages (audit settings, job servers) carry no object class.
INSERT INTO PTCLASSDESCRIPTION (CLASSID, DESCRIPTION, LASTMODIFIED_T) VALUES (0, 'Portal Server', SYSDATE);
INSERT INTO PTOBJECTCOUNTERS (CLASSID, NEXTOBJECTID, LASTMODIFIED_T) VALUES
    (7, 1000, SYSDATE),
    (8, 1000, SYSDATE),
    (20, 1000, SYSDATE),
    (54, 1000, SYSDATE),
    (55, 1000, SYSDATE),
    (56, 1000, SYSDATE),
    (47, 1000, SYSDATE),
    (58, 1000, SYSDATE),
    (59, 1000, SYSDATE),
    (60, 1000, SYSDATE),
    (61, 1000, SYSDATE),
    (515, 1000, SYSDATE),
    (516, 1000, SYSDATE),
    (19, 1000, SYSDATE),
    (517, 1000, SYSDATE),
    (601, 1000, SYSDATE),
    (33, 1000, SYSDATE),
    (6, 1000, SYSDATE),
    (44, 1000, SYSDATE),
    (1, 1000, SYSDATE),
    (2, 1000, SYSDATE),
    (3, 1000, SYSDATE),
    (16, 1000, SYSDATE),
    (17, 1000, SYSDATE),
    (18, 1000, SYSDATE),
    (32, 1000, SYSDATE),
    (35, 1000, SYSDATE),
    (36, 1000, SYSDATE),
    (37, 1000, SYSDATE),
    (38, 1000, SYSDATE),
    (39, 1000, SYSDATE),
    (40, 1000, SYSDATE),
    (42, 1000, SYSDATE),
    (43, 1000, SYSDATE),
    (45, 1000, SYSDATE),
    (46, 1000, SYSDATE),
    (48, 1000, SYSDATE),
    (50, 1000, SYSDATE),
    (53, 1000, SYSDATE),
    (256, 1000, SYSDATE),
    (257, 1000, SYSDATE),
    (512, 1000, SYSDATE),
    (4096, 1000, SYSDATE),
    (4097, 1000, SYSDATE),
    (65536, 1000, SYSDATE),
    (514, 1000, SYSDATE),
    (520, 1000, SYSDATE),
    (519, 1000, SYSDATE),
    (518, 1000, SYSDATE);

-- Admin folders (class 20): the root, the intrinsic folders the code and the 6.0 seed use, and
-- folders for the seeded users, groups and auth source. Folder ACLs: Administrators 15, Everyone 1

INSERT INTO PTADMINFOLDERS (FOLDERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, OWNERID, CREATED, LASTMODIFIED, LASTMODIFIEDBY, PARENTFOLDERID, DEFAULTORDERBY, DEFAULTORDERBYASC, JOBTYPE, FOLDERTYPE) VALUES
    (1, 'Admin Objects', 'Root of the administrative objects', 0, 'en', 1, SYSDATE, SYSDATE, 1, 0, 0, 1, 0, 0),
    (2, 'Unclassified Objects', 'Objects whose folder was deleted', 0, 'en', 1, SYSDATE, SYSDATE, 1, 1, 0, 1, 0, 0),
    (3, 'Default Profiles', 'Guest and default profile users', 0, 'en', 1, SYSDATE, SYSDATE, 1, 1, 0, 1, 0, 0),
    (4, 'Profile Layout', 'Profile pages and sections', 0, 'en', 1, SYSDATE, SYSDATE, 1, 1, 0, 1, 0, 0),
    (5, 'Experience Definitions', 'Experience definitions', 0, 'en', 1, SYSDATE, SYSDATE, 1, 1, 0, 1, 0, 0),
    (6, 'Intrinsic Operations', 'Intrinsic jobs and operations', 0, 'en', 1, SYSDATE, SYSDATE, 1, 1, 0, 1, 0, 0),
    (100, 'Users', 'Portal users', 0, 'en', 1, SYSDATE, SYSDATE, 1, 1, 0, 1, 0, 0),
    (101, 'Groups', 'Portal groups', 0, 'en', 1, SYSDATE, SYSDATE, 1, 1, 0, 1, 0, 0),
    (102, 'Authentication Sources', 'Authentication sources', 0, 'en', 1, SYSDATE, SYSDATE, 1, 1, 0, 1, 0, 0),
    (200, 'Portal Resources', 'Intrinsic pages and properties', 0, 'en', 1, SYSDATE, SYSDATE, 1, 1, 0, 1, 0, 0),
    (201, 'Portlet Resources', 'Intrinsic portlets, web services and remote servers', 0, 'en', 1, SYSDATE, SYSDATE, 1, 1, 0, 1, 0, 0);
INSERT INTO PTADMINFOLDERIDPATHS (FOLDERID, FOLDERLEVEL, NAMEATLEVEL1, IDATLEVEL1) VALUES
    (1, 1, '\Admin Objects', 1);
INSERT INTO PTADMINFOLDERIDPATHS (FOLDERID, FOLDERLEVEL, NAMEATLEVEL1, NAMEATLEVEL2, IDATLEVEL1, IDATLEVEL2) VALUES
    (2, 2, '\Admin Objects', '\Unclassified Objects', 1, 2),
    (3, 2, '\Admin Objects', '\Default Profiles', 1, 3),
    (4, 2, '\Admin Objects', '\Profile Layout', 1, 4),
    (5, 2, '\Admin Objects', '\Experience Definitions', 1, 5),
    (6, 2, '\Admin Objects', '\Intrinsic Operations', 1, 6),
    (100, 2, '\Admin Objects', '\Users', 1, 100),
    (101, 2, '\Admin Objects', '\Groups', 1, 101),
    (102, 2, '\Admin Objects', '\Authentication Sources', 1, 102),
    (200, 2, '\Admin Objects', '\Portal Resources', 1, 200),
    (201, 2, '\Admin Objects', '\Portlet Resources', 1, 201);
INSERT INTO PTADMINFOLDERSECURITY (FOLDERID, GROUPID, ACCESSLEVEL) VALUES
    (1, 1, 15),
    (1, 51, 1),
    (2, 1, 15),
    (2, 51, 1),
    (3, 1, 15),
    (3, 51, 1),
    (4, 1, 15),
    (4, 51, 1),
    (5, 1, 15),
    (5, 51, 1),
    (6, 1, 15),
    (6, 51, 1),
    (100, 1, 15),
    (100, 51, 1),
    (101, 1, 15),
    (101, 51, 1),
    (102, 1, 15),
    (102, 51, 1),
    (200, 1, 15),
    (200, 51, 1),
    (201, 1, 15),
    (201, 51, 1);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES
    (1, 20, '{FD258C25-0C1D-4C7A-B75A-BD98A3518BDE}'),
    (2, 20, '{CBE88F0C-80C8-46FE-8C66-DEF1F30A58C7}'),
    (3, 20, '{F44F9370-0594-454A-A980-F13F06011FFF}'),
    (4, 20, '{BA9F0823-A502-4C6F-B11E-641F2BA9C0BA}'),
    (5, 20, '{1057CB7D-C5D5-42CB-BDD2-7291378C8E33}'),
    (6, 20, '{186735D2-869B-419B-9B77-DC12B894E032}'),
    (100, 20, '{80DDD33D-3F56-4647-9175-531F7646AB3D}'),
    (101, 20, '{26D64003-1581-4870-95FD-177CF968A530}'),
    (102, 20, '{C00B4132-5941-43E1-AE29-32B5D95341C4}'),
    (200, 20, '{67200B63-34FD-4729-A25E-BE5FB1985BB9}'),
    (201, 20, '{A3054FEA-D08F-4525-96E4-536B79C41E9A}');
-- Admin folder 8 (PT_ADMIN_FOLDER_DEFAULTSUBPORTAL, folder type 100): where copied sub-rules go.
INSERT INTO PTADMINFOLDERS (FOLDERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, OWNERID, CREATED, LASTMODIFIED, LASTMODIFIEDBY, PARENTFOLDERID, DEFAULTORDERBY, DEFAULTORDERBYASC, JOBTYPE, FOLDERTYPE) VALUES
    (8, 'Default Experience Definition', 'Objects of the default experience definition', 0, 'en', 1, SYSDATE, SYSDATE, 1, 1, 0, 1, 0, 100);
INSERT INTO PTADMINFOLDERIDPATHS (FOLDERID, FOLDERLEVEL, NAMEATLEVEL1, NAMEATLEVEL2, IDATLEVEL1, IDATLEVEL2) VALUES
    (8, 2, '\Admin Objects', '\Default Experience Definition', 1, 8);
INSERT INTO PTADMINFOLDERSECURITY (FOLDERID, GROUPID, ACCESSLEVEL) VALUES (8, 1, 15), (8, 51, 1);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (8, 20, '{5E0D6A1C-2B7F-4C3E-9A41-8D2F60B7C118}');
INSERT INTO PTSEARCHSTATUS (CLASSID, OBJECTID, STATUS) VALUES
    (20, 1, 1),
    (20, 2, 1),
    (20, 3, 1),
    (20, 4, 1),
    (20, 5, 1),
    (20, 6, 1),
    (20, 100, 1),
    (20, 101, 1),
    (20, 102, 1),
    (20, 200, 1),
    (20, 201, 1);

-- Intrinsic authentication source 1 (provider LANSADEX = IntrinsicAuthProvider, auth type 1,
-- sync type 3 none, supports-sync 2 auth only, everyone group 51)

INSERT INTO PTAUTHSOURCES (OBJECTID, OWNERID, NAME, DESCRIPTION, CREATED, LASTMODIFIED, LASTMODIFIEDBY, FOLDERID, ISLOCALIZED, LANG, PROVIDER, AUTHTYPE, SYNCTYPE, EVERYONEGROUPID, AUTHPARTNER, SUPPORTSSYNC, WEBSERVICEID) VALUES
    (1, 1, 'Portal Users', 'Users and groups stored in the portal database', SYSDATE, SYSDATE, 1, 102, 0, 'en', 'LANSADEX', 1, 3, 51, 0, 2, 0);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES
    (1, 3, '{5925F7F0-6EA4-4107-AB80-E147C7FC6DFD}');
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES
    (1, 3, 1, 15),
    (1, 3, 51, 1);
INSERT INTO PTADMINFOLDEROBJECTS (FOLDERID, CLASSID, OBJECTID) VALUES
    (102, 3, 1);
INSERT INTO PTSEARCHSTATUS (CLASSID, OBJECTID, STATUS) VALUES
    (3, 1, 1);

-- Groups: 1 Administrators, 51 Everyone (class 2), each with its self row in the group closure

INSERT INTO PTUSERGROUPS (OBJECTID, OWNERID, NAME, DESCRIPTION, CREATED, LASTMODIFIED, LASTMODIFIEDBY, FOLDERID, ISLOCALIZED, LANG, AUTHSOURCEID, AUTHUNIQUENAME) VALUES
    (1, 1, 'Administrators', 'Portal administrators', SYSDATE, SYSDATE, 1, 101, 0, 'en', 1, '{C6A9A6AF-5339-4B6B-984E-63F0617D56D9}'),
    (51, 1, 'Everyone', 'All portal users', SYSDATE, SYSDATE, 1, 101, 0, 'en', 1, '{2BE443A4-97CD-43CB-85B6-21DDB8506FAD}');
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES
    (1, 2, '{C6A9A6AF-5339-4B6B-984E-63F0617D56D9}'),
    (51, 2, '{2BE443A4-97CD-43CB-85B6-21DDB8506FAD}');
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES
    (1, 2, 1, 15),
    (1, 2, 51, 1),
    (51, 2, 1, 15),
    (51, 2, 51, 1);
INSERT INTO PTADMINFOLDEROBJECTS (FOLDERID, CLASSID, OBJECTID) VALUES
    (101, 2, 1),
    (101, 2, 51);
INSERT INTO PTSEARCHSTATUS (CLASSID, OBJECTID, STATUS) VALUES
    (2, 1, 1),
    (2, 51, 1);
INSERT INTO PTGROUPSINGROUPS (CHILDID, PARENTID) VALUES
    (1, 1),
    (51, 51);

-- Users (class 1; security is the ACL of the user's admin folder): 1 Administrator (password
-- admin), 2 Guest, 3 Default Profile (type 1 = guest, folder 3). Each user is linked to its own
-- group -ID; Administrator also to Administrators, all three to Everyone

INSERT INTO PTUSERS (OBJECTID, OWNERID, NAME, DESCRIPTION, CREATED, LASTMODIFIED, LASTMODIFIEDBY, FOLDERID, ISLOCALIZED, LANG, AUTHSOURCEID, PASSWORD, NAMECRC_A, NAMECRC_B, LOGINNAME, MAPPINGAUTHNAME, AUTHUNIQUENAME, USERTYPE) VALUES
    (1, 1, 'Administrator', 'Portal administrator', SYSDATE, SYSDATE, 1, 100, 0, 'en', 1, 'RC2_40:I4rCyTQL5dnfKW6wBMmCAg==', 1491011153, -520682323, 'Administrator', 'Administrator', '{EE45CDD9-3BB4-457D-8C19-7BFF3281268C}', 0),
    (2, 1, 'Guest', 'Guest user', SYSDATE, SYSDATE, 1, 3, 0, 'en', 1, 'RC2_40:obts6Dl5zoNnw2jkT/t3Ug==', -1397253579, 2088292067, 'Guest', 'Guest', '{804ECC3A-01F7-4908-9BBD-D43892DED971}', 1),
    (3, 1, 'Default Profile', 'Profile copied to new users', SYSDATE, SYSDATE, 1, 3, 0, 'en', 1, 'RC2_40:yONvpGpWibc0WmIsJzS4oQ==', 111310966, -1112006404, 'Default Profile', 'Default Profile', '{4F43F4D0-2AD5-45CC-A40A-027D983EEC85}', 1);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES
    (1, 1, '{EE45CDD9-3BB4-457D-8C19-7BFF3281268C}'),
    (2, 1, '{804ECC3A-01F7-4908-9BBD-D43892DED971}'),
    (3, 1, '{4F43F4D0-2AD5-45CC-A40A-027D983EEC85}');
INSERT INTO PTADMINFOLDEROBJECTS (FOLDERID, CLASSID, OBJECTID) VALUES
    (100, 1, 1),
    (3, 1, 2),
    (3, 1, 3);
INSERT INTO PTSEARCHSTATUS (CLASSID, OBJECTID, STATUS) VALUES
    (1, 1, 1),
    (1, 2, 1),
    (1, 3, 1);
INSERT INTO PTUSERLINKS (USERID, GROUPID, ISDYNAMIC, ISSTATIC) VALUES
    (1, -1, 0, 1),
    (1, 1, 0, 1),
    (1, 51, 0, 1),
    (2, -2, 0, 1),
    (2, 51, 0, 1),
    (3, -3, 0, 1),
    (3, 51, 0, 1);
INSERT INTO PTGROUPSINGROUPS (CHILDID, PARENTID) VALUES
    (-1, -1),
    (-2, -2),
    (-3, -3);

-- Knowledge directory (class 17): 1 root folder, 2 unclassified documents (folders below ID 100
-- are at level 1 with parent 0). Folder ACLs: Administrators 15, Everyone 1

INSERT INTO PTFOLDERS (OBJECTID, OWNERID, NAME, DESCRIPTION, CREATED, LASTMODIFIED, LASTMODIFIEDBY, ISLOCALIZED, LANG, CLASSFNSETTINGS, PARENTFOLDERID, DEFAULTSUBFOLDERID, DEFAULTORDERBY, DEFAULTSEARCHORDERBY, EXISTRR) VALUES
    (1, 1, 'Knowledge Directory', 'Root of the knowledge directory', SYSDATE, SYSDATE, 1, 0, 'en', 0, 0, 0, 0, 1, 0),
    (2, 1, 'Unclassified Documents', 'Documents not yet filed in a folder', SYSDATE, SYSDATE, 1, 0, 'en', 0, 0, 0, 0, 1, 0);
INSERT INTO PTFOLDERPATHS (OBJECTID, FOLDERLEVEL, NAMEATLEVEL1) VALUES
    (1, 1, '\Knowledge Directory'),
    (2, 1, '\Unclassified Documents');
INSERT INTO PTFOLDERIDPATHS (OBJECTID, FOLDERLEVEL, IDATLEVEL1) VALUES
    (1, 1, 1),
    (2, 1, 2);
INSERT INTO PTFOLDERSECURITY (OBJECTID, GROUPID, ACCESSLEVEL) VALUES
    (1, 1, 15),
    (1, 51, 1),
    (2, 1, 15),
    (2, 51, 1);
INSERT INTO PTFOLDERSTATUS (OBJECTID, STATUS) VALUES
    (1, 1),
    (2, 1);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES
    (1, 17, '{DED24A93-3D5B-4D2C-BDE5-CADABCA9DFAE}'),
    (2, 17, '{F8E97458-B01B-4488-9458-18EE7808751A}');

-- Global objects (class 0, GlobalObjectManager): 1 document type map, 2 property map, 3 ACL sync
-- map (opened with an ACL check; each needs a non-empty bag: CLASSID, in the PTBAG format of the
-- code), 10/11/22/103/105 the scheduled agents

INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES
    (1, 0, '{85E99326-A67A-4EFD-B133-D530C73DE7FE}'),
    (2, 0, '{615D9EE7-EE22-49C0-BD6C-EA12805D700F}'),
    (3, 0, '{42854BEB-3AD4-4E95-A455-E8EB56B50095}'),
    (10, 0, '{35A76B3B-6AA5-44E6-A99F-F6287C57DC56}'),
    (11, 0, '{719A47B9-C83A-439E-B22B-39F18232AA57}'),
    (22, 0, '{A7363482-C544-4857-8AB0-F02BE115439F}'),
    (103, 0, '{8E522933-81CF-4C9A-B808-1753B248A5F8}'),
    (105, 0, '{70C587C8-58F3-4F67-9D43-A2656C4EA2F1}');
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES
    (1, 0, 1, 15),
    (1, 0, 51, 1),
    (2, 0, 1, 15),
    (2, 0, 51, 1),
    (3, 0, 1, 15),
    (10, 0, 1, 15),
    (11, 0, 1, 15),
    (22, 0, 1, 15),
    (103, 0, 1, 15),
    (105, 0, 1, 15);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PAGENUMBER, PROPERTIES1, PROPERTIES2) VALUES
    (1, 0, 0, '<?xml version="1.0" encoding="ucs-2"?><PTBAG V="1.1" xml:space="preserve"><I N="CLASSID">39</I></PTBAG>', ' '),
    (2, 0, 0, '<?xml version="1.0" encoding="ucs-2"?><PTBAG V="1.1" xml:space="preserve"><I N="CLASSID">40</I></PTBAG>', ' '),
    (3, 0, 0, '<?xml version="1.0" encoding="ucs-2"?><PTBAG V="1.1" xml:space="preserve"><I N="CLASSID">45</I></PTBAG>', ' ');

-- Activity rights (class 6, PT_ACTIVITY_RIGHTS), all granted to Administrators; Everyone may
-- edit its own profile. Activity 43 comes with the 6.0 seed below

INSERT INTO PTACTIVITIES (OBJECTID, NAME, DESCRIPTION, URI, LASTMODIFIED_T) VALUES
    (1, 'Create Activities', 'Allows users to create activities', 'uri://uri.lansadex.com/activity/create/activities', SYSDATE),
    (2, 'Create Adminfolders', 'Allows users to create adminfolders', 'uri://uri.lansadex.com/activity/create/adminfolders', SYSDATE),
    (3, 'Create Authsources', 'Allows users to create authsources', 'uri://uri.lansadex.com/activity/create/authsources', SYSDATE),
    (4, 'Create Communities', 'Allows users to create communities', 'uri://uri.lansadex.com/activity/create/communities', SYSDATE),
    (5, 'Create Community Infrastructure', 'Allows users to create community infrastructure', 'uri://uri.lansadex.com/activity/create/communityinfrastructure', SYSDATE),
    (6, 'Create Crawlers', 'Allows users to create crawlers', 'uri://uri.lansadex.com/activity/create/crawlers', SYSDATE),
    (7, 'Create Datasources', 'Allows users to create datasources', 'uri://uri.lansadex.com/activity/create/datasources', SYSDATE),
    (8, 'Create Doctypes', 'Allows users to create doctypes', 'uri://uri.lansadex.com/activity/create/doctypes', SYSDATE),
    (9, 'Create Extoperations', 'Allows users to create extoperations', 'uri://uri.lansadex.com/activity/create/extoperations', SYSDATE),
    (10, 'Create Filters', 'Allows users to create filters', 'uri://uri.lansadex.com/activity/create/filters', SYSDATE),
    (11, 'Create Folders', 'Allows users to create folders', 'uri://uri.lansadex.com/activity/create/folders', SYSDATE),
    (12, 'Create Groups', 'Allows users to create groups', 'uri://uri.lansadex.com/activity/create/groups', SYSDATE),
    (13, 'Create Invitations', 'Allows users to create invitations', 'uri://uri.lansadex.com/activity/create/invitations', SYSDATE),
    (14, 'Create Jobs', 'Allows users to create jobs', 'uri://uri.lansadex.com/activity/create/jobs', SYSDATE),
    (15, 'Create Networksearches', 'Allows users to create networksearches', 'uri://uri.lansadex.com/activity/create/networksearches', SYSDATE),
    (16, 'Create Portlets', 'Allows users to create portlets', 'uri://uri.lansadex.com/activity/create/portlets', SYSDATE),
    (17, 'Create Webservice Infrastructure', 'Allows users to create webservice infrastructure', 'uri://uri.lansadex.com/activity/create/webserviceinfrastructure', SYSDATE),
    (18, 'Create Profilesources', 'Allows users to create profilesources', 'uri://uri.lansadex.com/activity/create/profilesources', SYSDATE),
    (19, 'Create Properties', 'Allows users to create properties', 'uri://uri.lansadex.com/activity/create/properties', SYSDATE),
    (20, 'Create Savedsearches', 'Allows users to create savedsearches', 'uri://uri.lansadex.com/activity/create/savedsearches', SYSDATE),
    (21, 'Create Subportals', 'Allows users to create subportals', 'uri://uri.lansadex.com/activity/create/subportals', SYSDATE),
    (22, 'Create Taxonomists', 'Allows users to create taxonomists', 'uri://uri.lansadex.com/activity/create/taxonomists', SYSDATE),
    (23, 'Create Users', 'Allows users to create users', 'uri://uri.lansadex.com/activity/create/users', SYSDATE),
    (30, 'Access Administration', 'Allows users to access administration', 'uri://uri.lansadex.com/activity/access/administration', SYSDATE),
    (31, 'Access Utilities', 'Allows users to access utilities', 'uri://uri.lansadex.com/activity/access/utilities', SYSDATE),
    (33, 'Edit Document Directory', 'Allows users to edit document directory', 'uri://uri.lansadex.com/activity/edit/documentdirectory', SYSDATE),
    (34, 'Delegate Rights', 'Allows users to delegate rights', 'uri://uri.lansadex.com/activity/delegate/rights', SYSDATE),
    (35, 'Selfselecting Experts', 'Allows users to selfselecting experts', 'uri://uri.lansadex.com/activity/selfselecting/experts', SYSDATE),
    (37, 'Use Advanceddocsubmission', 'Allows users to use advanceddocsubmission', 'uri://uri.lansadex.com/activity/use/advanceddocsubmission', SYSDATE),
    (38, 'Edit Userinfo Map', 'Allows users to edit userinfo map', 'uri://uri.lansadex.com/activity/edit/userinfomap', SYSDATE),
    (39, 'Edit Profile Layout', 'Allows users to edit profile layout', 'uri://uri.lansadex.com/activity/edit/profilelayout', SYSDATE),
    (40, 'Edit Own Profile', 'Allows users to edit own profile', 'uri://uri.lansadex.com/activity/edit/ownprofile', SYSDATE),
    (41, 'Access Unclassified Folder', 'Allows users to access unclassified folder', 'uri://uri.lansadex.com/activity/access/unclassifiedfolder', SYSDATE),
    (42, 'Access Search Server Tuning', 'Allows users to access search server tuning', 'uri://uri.lansadex.com/activity/access/searchservertuning', SYSDATE),
    (44, 'Propagate Security', 'Allows users to propagate security', 'uri://uri.lansadex.com/activity/propagate/security', SYSDATE);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES
    (1, 6, '{080D5104-5006-44CA-8D56-86AA731ADF0B}'),
    (2, 6, '{91017200-CCCA-4C35-BBBE-0EE1698A9C8B}'),
    (3, 6, '{2A3B51AA-72AD-4E79-8D59-DD1A6E06B3B4}'),
    (4, 6, '{A5778329-2986-43E2-95AB-A14559A74A1D}'),
    (5, 6, '{F5D7C89E-272A-4442-BD94-A18000F38BDD}'),
    (6, 6, '{D2EC88B8-CC8C-499F-BEE0-7FE7B8BA61E4}'),
    (7, 6, '{24907170-D02D-495C-BC79-FFFC4305963D}'),
    (8, 6, '{985C5F82-CFDA-44AB-834F-4AF887ECCFAE}'),
    (9, 6, '{828BD2E6-1418-4BB0-A0C4-26224B1F572E}'),
    (10, 6, '{B0A10D8C-B4F4-4650-9A83-E795B4128B03}'),
    (11, 6, '{291A3DC3-8AEC-4A3A-9078-80E5E6FB1888}'),
    (12, 6, '{D8BC5948-D4EE-4A46-BAB9-244169AA48A6}'),
    (13, 6, '{58EA7342-A29C-4F4F-A4AE-D30EA809B170}'),
    (14, 6, '{F35B31CD-A227-4763-83F6-5B064B012B04}'),
    (15, 6, '{A427BCF7-850A-4613-B8AE-CD1A4FF8D42F}'),
    (16, 6, '{282977A9-A2F9-431B-8B5B-A47B8CA6717A}'),
    (17, 6, '{49F1F78F-CE50-4A26-AAEB-FB7563B1153A}'),
    (18, 6, '{C2C4524B-AC17-4E5E-B4DF-C4EBE934D985}'),
    (19, 6, '{805C7541-FD9D-4239-BA3A-53E4E0751920}'),
    (20, 6, '{A98AE1C2-4C11-4189-96A2-9EFB9BF63A2D}'),
    (21, 6, '{E2718335-B013-49A0-B2EE-2709EA837612}'),
    (22, 6, '{36E21079-0204-4AA2-BED9-D5135C8CB1F7}'),
    (23, 6, '{AD4FF603-8CFE-479A-8EB7-5B1B1119AF99}'),
    (30, 6, '{8BB04AA4-9B68-45B5-A9F1-975E3C4717D3}'),
    (31, 6, '{90253A43-3013-4131-BBE8-83A14A6DEEE1}'),
    (33, 6, '{ED54AE8B-79A0-43CD-B7F5-905AEBDEF6AD}'),
    (34, 6, '{59D62833-E49B-477C-9FDB-6F83E5FB01D5}'),
    (35, 6, '{EB46247B-946A-4949-9B5B-F9FB22B34EC1}'),
    (37, 6, '{65AD844C-3BBE-44F0-9D22-9DEFCB35C1D5}'),
    (38, 6, '{632FE7CE-2B4E-485C-9F7C-5C81E095F525}'),
    (39, 6, '{091881D5-CF93-4366-87A4-7D6595633E39}'),
    (40, 6, '{33F4F0FD-C893-4333-A254-50ADBFD29323}'),
    (41, 6, '{4ACFD711-5D53-446B-A189-6E540B6DB5F7}'),
    (42, 6, '{61428FB0-8A77-4C9C-91A4-0220A53A3C3D}'),
    (44, 6, '{5382DEB1-2CAE-4E6A-9D91-97C2B0690A94}');
INSERT INTO PTACTIVITYSECURITY (ACTIVITYID, GROUPID, LASTMODIFIED_T) VALUES
    (1, 1, SYSDATE),
    (2, 1, SYSDATE),
    (3, 1, SYSDATE),
    (4, 1, SYSDATE),
    (5, 1, SYSDATE),
    (6, 1, SYSDATE),
    (7, 1, SYSDATE),
    (8, 1, SYSDATE),
    (9, 1, SYSDATE),
    (10, 1, SYSDATE),
    (11, 1, SYSDATE),
    (12, 1, SYSDATE),
    (13, 1, SYSDATE),
    (14, 1, SYSDATE),
    (15, 1, SYSDATE),
    (16, 1, SYSDATE),
    (17, 1, SYSDATE),
    (18, 1, SYSDATE),
    (19, 1, SYSDATE),
    (20, 1, SYSDATE),
    (21, 1, SYSDATE),
    (22, 1, SYSDATE),
    (23, 1, SYSDATE),
    (30, 1, SYSDATE),
    (31, 1, SYSDATE),
    (33, 1, SYSDATE),
    (34, 1, SYSDATE),
    (35, 1, SYSDATE),
    (37, 1, SYSDATE),
    (38, 1, SYSDATE),
    (39, 1, SYSDATE),
    (40, 1, SYSDATE),
    (41, 1, SYSDATE),
    (42, 1, SYSDATE),
    (44, 1, SYSDATE),
    (40, 51, SYSDATE);

-- Default experience definition 100 (class 8), used for users whose folder names none

INSERT INTO PTSUBPORTALS (OBJECTID, OWNERID, NAME, DESCRIPTION, CREATED, LASTMODIFIED, LASTMODIFIEDBY, FOLDERID, ISLOCALIZED, LANG, HEADERID, FOOTERID, ACCESSTYPE, FIRSTPAGETYPE, FIRSTPAGEID, NAVIGATIONSCHEME, MANDATORYLINKSID, RRACCESSTYPE, LAYOUTMODE) VALUES
    (100, 1, 'Default Experience Definition', 'Settings for users whose folder has no experience definition', SYSDATE, SYSDATE, 1, 5, 0, 'en', 0, 0, 0, 1, 0, 0, 0, 0, 0);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES
    (100, 8, '{2BEBECD2-16C5-4D2F-A2FF-BD423AC10E4F}');
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES
    (100, 8, 1, 15),
    (100, 8, 51, 1);
INSERT INTO PTADMINFOLDEROBJECTS (FOLDERID, CLASSID, OBJECTID) VALUES
    (5, 8, 100);

-- Search update agent settings (PTSearchMaintenance reads exactly one row per name; IDs 0, 1, 5 are
-- integers, 2, 3, 4 dates)

INSERT INTO PTSUACONFIG (NAME, VALUE_INT, VALUE_TIME, LASTMODIFIED_T) VALUES
    ('next classid', 0, NULL, SYSDATE),
    ('next objectid', 0, NULL, SYSDATE),
    ('search update begin time', NULL, SYSDATE, SYSDATE),
    ('next repair time', NULL, SYSDATE, SYSDATE),
    ('last repair time', NULL, SYSDATE, SYSDATE),
    ('number of days between repair', 7, NULL, SYSDATE);

-- The code's 6.0 seed rows (PTUpgradeSeedRowInfo.Get60SeedInfo), as given there, except the Nobody
-- user's NAMECRC_A/B and PASSWORD, computed like the users above

INSERT INTO PTPAGES (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, TOPICPOS, PAGETYPE, PAGETEMPLATEID, INHERITPAGETEMP, NOTDELETABLE, MARKEDFORDELETE) VALUES (51, 200, 1, 'Global Page', 'This page is used to get portlet content on all pages except my pages and community pages.', 0, 'en', SYSDATE, SYSDATE, 1, 0, 1, 0, 0, 1, 0);
INSERT INTO PTSEARCHSTATUS (CLASSID, OBJECTID, STATUS, LASTMODIFIED_T) VALUES (514, 51, 1, SYSDATE);
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (51, 514, 200);
INSERT INTO PTPAGESECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (51, 514, 1, 1);
INSERT INTO PTPAGESECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (51, 514, 51, 1);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (51, 514, '{701195E9-DA1F-4103-B9B4-9C1083183C87}');
INSERT INTO PTPAGES (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, TOPICPOS, PAGETYPE, PAGETEMPLATEID, INHERITPAGETEMP, NOTDELETABLE, MARKEDFORDELETE) VALUES (52, 200, 1, 'Diagnostic Page', 'This page is used to check the status of the remote servers.', 0, 'en', SYSDATE, SYSDATE, 1, 0, 1, 0, 0, 1, 0);
INSERT INTO PTSEARCHSTATUS (CLASSID, OBJECTID, STATUS, LASTMODIFIED_T) VALUES (514, 52, 1, SYSDATE);
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (52, 514, 200);
INSERT INTO PTPAGESECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (52, 514, 1, 15);
INSERT INTO PTPAGESECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (52, 514, 51, 1);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (52, 514, '{C51873AE-9ADB-4d27-AE86-AD2B2A8B9B76}');
INSERT INTO PTEXTOPERATIONS (OBJECTID, FOLDERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, OWNERID, CREATED, LASTMODIFIED, LASTMODIFIEDBY, IMAGEUUID, COMMANDLINE1, COMMANDLINE2, COMMANDLINE3, COMMANDLINE4, COMMANDLINE5, COMMANDLINE6, COMMANDLINE7, COMMANDLINE8, RUNASUSER, RUNASPASSWORD) VALUES (102, 6, 'Bulk Subscriber', 'This is an external operation that subscribes users to communities and groups. It is run by the Bulk Subscribe Editor.', 1, 'en', 1, SYSDATE, SYSDATE, 1, NULL, '"BulkSubscriber.bat" <security_token>', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'NOUSER', 'NOPASSWORD');
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (102, 58, 6);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES (102, 58, '<?xml version="1.0"?><PTBAG V="1.1" xml:space="preserve"></PTBAG>', ' ', 0);
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (102, 58, 1, 15);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (102, 58, '{023D32EA-207E-4384-B7B3-2F48A1E44312}');
INSERT INTO PTJOBS (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, LASTRUNTIME, NEXTRUNTIME) VALUES (8, 6, 1, 'Bulk Subscriptions', 'This job subscribes users in bulk to the communities and portlets set in the Bulk Subscribe editor.', 1, 'en', SYSDATE, SYSDATE, 1, NULL, SYSDATE);
INSERT INTO PTSEARCHSTATUS (CLASSID, OBJECTID, STATUS, LASTMODIFIED_T) VALUES (256, 8, 1, SYSDATE);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES (8, 256, '<?xml version="1.0" encoding="ucs-2"?><PTBAG V="1.1" xml:space="preserve"><I N="LOGLEVEL">3</I><O N="SCHEDULE"><I N="TYPE">0</I><I N="RECURRENCE">1</I><I N="BLOCKEDTIMES">0</I></O></PTBAG>', ' ', 0);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (8, 256, '{75B705AC-1915-0399-C83A-288E79118000}');
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (8, 256, 6);
INSERT INTO PTJOBLISTS (JOBID, OPCLASSID, OPOBJECTID, LISTINDEX) VALUES (8, 58, 102, 0);
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (8, 256, 1, 15);
INSERT INTO PTJOBS (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, LASTRUNTIME, NEXTRUNTIME) VALUES (7, 6, 1, 'Dynamic Membership Update Agent', 'This job updates dynamic Exampleware group memberships', 1, 'en', SYSDATE, SYSDATE, 1, NULL, SYSDATE);
INSERT INTO PTSEARCHSTATUS (CLASSID, OBJECTID, STATUS, LASTMODIFIED_T) VALUES (256, 7, 1, SYSDATE);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES (7, 256, '<?xml version="1.0"?><PTBAG V="1.1" xml:space="preserve"><O N="SCHEDULE"><D N="START">1/1/1999 12:00:00</D><I N="TYPE">3</I><I N="BLOCKEDTIMES">0</I><D N="STOP">1/1/2999 12:00:00</D><I N="CONTINUEONERRORS">1</I><I N="RECURRENCE">1</I></O></PTBAG>', ' ', 0);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (7, 256, '{4AECEB0E-3661-4067-B5FA-53704AE22F8E}');
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (7, 256, 6);
INSERT INTO PTJOBLISTS (JOBID, OPCLASSID, OPOBJECTID, LISTINDEX) VALUES (7, 0, 105, 0);
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (7, 256, 1, 15);
INSERT INTO PTACTIVITIES (OBJECTID, NAME, DESCRIPTION, URI) VALUES (43, 'Access Experience Rules Manager', 'Allows users to access Experience Rules Manager', 'uri://uri.lansadex.com/activity/access/subportalrulesmanager');
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (43, 6, '{BA00F6A0-873C-427e-AD9B-17E7AF7AABE1}');
INSERT INTO PTACTIVITYSECURITY (ACTIVITYID, GROUPID) VALUES (43, 1);
INSERT INTO PTUSERTYPES (TYPE, DESCRIPTION) VALUES (0, 'Regular');
INSERT INTO PTUSERTYPES (TYPE, DESCRIPTION) VALUES (1, 'Guest');
INSERT INTO PTPROFILEPAGES (OBJECTID, POSITION, ISPRIVATE, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY) VALUES (1, 0, 1, 4, 1, 'Credential Vault', NULL, 0, 'en', SYSDATE, SYSDATE, 1);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (1, 59, '{EA168862-2F0C-4009-B732-B9CA56EE62A1}');
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES (1, 59, '<?xml version="1.0" encoding="ucs-2"?><PTBAG V="1.1" xml:space="preserve"><A N="PT_PROFILEPAGE_SECTIONS"><I N="DIMS">1</I><I N="MAX0">-1</I></A></PTBAG>', ' ', 0);
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (1, 59, 51, 1);
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (1, 59, 1, 15);
INSERT INTO PTUSERINFOMAP (PROPERTYID, ATTRIBUTE, LASTMODIFIED_T) VALUES (26, 'IMUser', SYSDATE);
INSERT INTO PTGADGETS (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, IMAGEUUID, PROVIDERCLSID, ALIGNMENT, GADGETTYPE, MANDATORYORDER, TEMPLATEID, WEBSERVICEID) VALUES (7, 201, 1, 'Community Links Portlet', 'Community Links Portlet', 1, 'en', SYSDATE, SYSDATE, 1, '{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}', '{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}', 1, 1, 0, 5, 2);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES (7, 43, '<?xml version="1.0" encoding="ucs-2"?><PTBAG V="1.1" xml:space="preserve"><O N="ADMINSETTINGS"><I N="PTC_ADMINGADGETSETTINGS_NUMPREFS">0</I><I N="PTC_PBAGFORMAT">9000</I></O><O N="PROVIDERINFO"/><S N="BROWSERCLSID">{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}</', 'S><S N="UUID">{FF54A4FD-76F4-49f2-A152-93D78244BF94}</S></PTBAG>', 0);
INSERT INTO PTSEARCHSTATUS (CLASSID, OBJECTID, STATUS, LASTMODIFIED_T) VALUES (43, 7, 1, SYSDATE);
INSERT INTO PTGADGETSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (7, 43, 1, 15);
INSERT INTO PTGADGETSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (7, 43, 51, 3);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (7, 43, '{809D891A-B0D8-4fdc-B440-173CBEE14F43}');
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (7, 43, 201);
INSERT INTO PTGCSERVERS (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, PROVIDERCLSID) VALUES (30, 201, 1, 'Imageserver Server', 'Imageserver serving static tag files', 1, 'en', SYSDATE, SYSDATE, 1, '{61266621-F525-11D3-9BE3-0050DAC4C6FA}');
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (30, 48, 1, 15);
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (30, 48, 51, 1);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES (30, 48, '<?xml version="1.0" encoding="ucs-2"?><PTBAG V="1.1" xml:space="preserve"><I N="SENDUSERBASICAUTHENTICATION">0</I><I N="CONTENTSRV">0</I><S N="URL">[imageserverbaseurl]</S></PTBAG>', ' ', 0);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (30, 48, '{29F0B64A-74B3-11D9-AAC8-91EC5E497716}');
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (30, 48, 201);
INSERT INTO PTWEBSERVICES (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, ENABLED, DISABLEDMSG, GADGETSERVERID, USERINTERFACES, CARDSUBMITTYPE, PROVIDERCLSID, PERSONALIZATION) VALUES (30, 201, 1, 'Navigation Header Web Service', 'Web Service for the Header portlet using Navigation Tags file on the imageserver.', 1, 'en', SYSDATE, SYSDATE, 1, 1, 'This portlet has been temporarily disabled.', 30, NULL, 0, '{61266621-F525-11D3-9BE3-0050DAC4C6FA}', 0);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES (30, 47, '<?xml version="1.0" encoding="ucs-2"?><PTBAG V="1.1" xml:space="preserve"><O N="PROVIDERINFO"><A N="PTC_HTTPGADGET_USERINFOSETTINGS"><I N="DIMS">1</I><I N="MAX0">-1</I></A><I N="PTC_HTTPGADGET_SENDCOMMUNITYACL">0</I><I N="PTC_HTTPGADGET_SENDPAGEID">0</I><', 'I N="PTC_HTTPGADGET_MINC">0</I><I N="PTC_HTTPGADGET_SENDTIMEZONE">0</I><I N="PTC_HTTPGADGET_TIMEOUT">5000</I><I N="PTC_HTTP_SESSION">0</I><S N="PTC_HTTPGADGET_URL">lansadex/portal/private/tagnav/header.html</S><S N="PTC_HTTPGADGET_SUMMARYURL"></S><S N="PT', 0);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES (30, 47, 'C_HTTPGADGET_PREFSURL"></S><S N="PTC_HTTPGADGET_ADMINPREFSURL"></S><A N="PTC_HTTPGADGET_PROXYSPACE"><I N="DIMS">1</I><I N="MAX0">-1</I></A><I N="PTC_HTTPGADGET_SENDUSERBASICAUTHENTICATION">0</I><I N="PTC_HTTPGADGET_HIDEERR">1</I><I N="PTC_PBAGFORMAT">6001', '</I><S N="PTC_HTTPGADGET_MIGRATIONURL"></S><I N="PTC_HTTPCWS_SUPPORTSACLIMPORT">0</I><S N="PTC_HTTPGADGET_HELPURL"></S><I N="PTC_HTTPGADGET_LOGINTOKENVALID">5</I><A N="PTC_HTTPGADGET_ACTIVITYRIGHTS"><I N="DIMS">1</I><I N="MAX0">-1</I></A><I N="PTC_HTTPCWS', 1);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES (30, 47, '_SUPPORTSMIRRORING">0</I><A N="PTC_HTTPGADGET_COMMUNITYPREFS"><I N="DIMS">1</I><I N="MAX0">-1</I></A><A N="PTC_HTTPGADGET_USERPREFS"><I N="DIMS">1</I><I N="MAX0">-1</I></A><S N="PTC_HTTPGADGET_CONFIGURL_USER"></S><I N="PTC_HTTPGADGET_SENDLOGINTOKEN">0</I>', '<S N="PTC_HTTPGADGET_ADMINPREFSURL_TEMPLT"></S><S N="PTC_HTTPGADGET_CONFIGURL_ADMIN"></S><I N="PTC_HTTPGADGET_MAXC">1728000</I><S N="PTC_HTTPGADGET_COMMUNITYPREFSURL"></S><I N="PTC_HTTPGADGET_GATEWAYTIMEOUT">20000</I></O></PTBAG>', 2);
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (30, 47, 1, 15);
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (30, 47, 51, 1);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (30, 47, '{23E1AA8E-74B3-11D9-AAC8-91EC5E497716}');
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (30, 47, 201);
INSERT INTO PTGADGETS (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, IMAGEUUID, PROVIDERCLSID, ALIGNMENT, GADGETTYPE, FLAGS, UUID, MANDATORYORDER, TEMPLATEID, WEBSERVICEID) VALUES (30, 201, 1, 'Navigation Tags Header Portlet', 'Header portlet showing Navigation Tags', 1, 'en', SYSDATE, SYSDATE, 1, '{61266621-F525-11D3-9BE3-0050DAC4C6FA}', '{61266621-F525-11D3-9BE3-0050DAC4C6FA}', 3, 0, 0, NULL, 4, 0, 30);
INSERT INTO PTGADGETSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (30, 43, 1, 15);
INSERT INTO PTGADGETSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (30, 43, 51, 3);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES (30, 43, '<?xml version="1.0" encoding="ucs-2"?><PTBAG V="1.1" xml:space="preserve"><S N="BROWSERCLSID">{61266621-F525-11D3-9BE3-0050DAC4C6FA}</S><O N="ADMINSETTINGS"><I N="PTC_PBAGFORMAT">9000</I><I N="PTC_ADMINGADGETSETTINGS_NUMPREFS">0</I></O><O N="PROVIDERINFO"', '></O></PTBAG>', 0);
INSERT INTO PTSEARCHSTATUS (CLASSID, OBJECTID, STATUS, LASTMODIFIED_T) VALUES (43, 30, 1, SYSDATE);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (30, 43, '{E5301EE2-74B2-11D9-AAC8-91EC5E497716}');
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (30, 43, 201);
INSERT INTO PTSUBPORTALS (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, HEADERID, FOOTERID, ACCESSTYPE, FIRSTPAGETYPE, FIRSTPAGEID, NAVIGATIONSCHEME, MANDATORYLINKSID, RRACCESSTYPE) VALUES (110, 5, 1, 'Tag Navigation Experience Definition', 'This specifies the settings for the default Experience Definition.', 1, 'en', SYSDATE, SYSDATE, 1, 30, 0, 7, 1, NULL, -9, 0, 31);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (110, 8, '{226A33F1-B328-7171-D513-1D4A2DC43000}');
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (110, 8, 5);
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (110, 8, 1, 15);
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (110, 8, 51, 1);
INSERT INTO PTGCSERVERS (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, PROVIDERCLSID) VALUES (31, 201, 1, 'Imageserver Server 2', 'Common Opener & Tag Login Portlet', 1, 'en', SYSDATE, SYSDATE, 1, '{61266621-F525-11D3-9BE3-0050DAC4C6FG}');
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (31, 48, 1, 15);
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (31, 48, 51, 1);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES (31, 48, '<?xml version="1.0" encoding="ucs-2"?><PTBAG V="1.1" xml:space="preserve"><I N="SENDUSERBASICAUTHENTICATION">0</I><I N="CONTENTSRV">0</I><S N="URL">[imageserverbaseurl]</S></PTBAG>', ' ', 0);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (31, 48, '{29F0B64A-74B3-11D9-AAC8-91EC5E497717}');
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (31, 48, 201);
INSERT INTO PTWEBSERVICES (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, ENABLED, DISABLEDMSG, GADGETSERVERID, USERINTERFACES, CARDSUBMITTYPE, PROVIDERCLSID, PERSONALIZATION) VALUES (32, 201, 1, 'Tag Login Web Service', 'Tag Login Web Service', 1, 'en', SYSDATE, SYSDATE, 1, 1, 'This portlet has been temporarily disabled.', 31, '<http://www.lansadex.com/uis/section508>', 0, '{61266621-F525-11D3-9BE3-0050DAC4C6FA}', 0);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES (32, 47, '<?xml version="1.0" encoding="ucs-2"?><PTBAG V="1.1" xml:space="preserve"><O N="PROVIDERINFO"><A N="PTC_HTTPGADGET_USERINFOSETTINGS"><I N="DIMS">1</I><I N="MAX0">-1</I></A><I N="PTC_HTTPGADGET_SENDCOMMUNITYACL">0</I><I N="PTC_HTTPGADGET_SENDPAGEID">0</I><', 'I N="PTC_HTTPGADGET_MINC">0</I><I N="PTC_HTTPGADGET_SENDTIMEZONE">0</I><I N="PTC_HTTPGADGET_TIMEOUT">5000</I><I N="PTC_HTTP_SESSION">0</I><S N="PTC_HTTPGADGET_URL">lansadex/portal/private/taglogin/loginportlet.html</S>', 0);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES (32, 47, '<S N="PTC_HTTPGADGET_SUMMARYURL"></S><S N="PT', 'C_HTTPGADGET_PREFSURL"></S><S N="PTC_HTTPGADGET_ADMINPREFSURL"></S><A N="PTC_HTTPGADGET_PROXYSPACE"><I N="DIMS">1</I><I N="MAX0">-1</I></A><I N="PTC_HTTPGADGET_SENDUSERBASICAUTHENTICATION">0</I><I N="PTC_HTTPGADGET_HIDEERR">1</I><I N="PTC_PBAGFORMAT">6001', 1);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES (32, 47, '</I><S N="PTC_HTTPGADGET_MIGRATIONURL"></S><I N="PTC_HTTPCWS_SUPPORTSACLIMPORT">0</I><S N="PTC_HTTPGADGET_HELPURL"></S><I N="PTC_HTTPGADGET_LOGINTOKENVALID">5</I><A N="PTC_HTTPGADGET_ACTIVITYRIGHTS"><I N="DIMS">1</I><I N="MAX0">-1</I></A><I N="PTC_HTTPCWS', '_SUPPORTSMIRRORING">0</I><A N="PTC_HTTPGADGET_COMMUNITYPREFS"><I N="DIMS">1</I><I N="MAX0">-1</I></A><A N="PTC_HTTPGADGET_USERPREFS"><I N="DIMS">1</I><I N="MAX0">-1</I></A><S N="PTC_HTTPGADGET_CONFIGURL_USER"></S><I N="PTC_HTTPGADGET_SENDLOGINTOKEN">0</I>', 2);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES (32, 47, '<S N="PTC_HTTPGADGET_ADMINPREFSURL_TEMPLT"></S><S N="PTC_HTTPGADGET_CONFIGURL_ADMIN"></S><I N="PTC_HTTPGADGET_MAXC">1728000</I><S N="PTC_HTTPGADGET_COMMUNITYPREFSURL"></S><I N="PTC_HTTPGADGET_GATEWAYTIMEOUT">20000</I></O></PTBAG>', ' ', 3);
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (32, 47, 1, 15);
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (32, 47, 51, 1);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (32, 47, '{09A889A4-D510-447f-9CD1-8B1D1A6A2A0F}');
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (32, 47, 201);
INSERT INTO PTGADGETS (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, IMAGEUUID, PROVIDERCLSID, ALIGNMENT, GADGETTYPE, FLAGS, UUID, MANDATORYORDER, TEMPLATEID, WEBSERVICEID) VALUES (32, 201, 1, 'Tag Login Portlet', 'Tag Login Portlet', 1, 'en', SYSDATE, SYSDATE, 1, '{61266621-F525-11D3-9BE3-0050DAC4C6FA}', '{61266621-F525-11D3-9BE3-0050DAC4C6FA}', 1, 0, 0, NULL, 4, 0, 32);
INSERT INTO PTGADGETSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (32, 43, 1, 15);
INSERT INTO PTGADGETSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (32, 43, 51, 3);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES (32, 43, '<?xml version="1.0" encoding="ucs-2"?><PTBAG V="1.1" xml:space="preserve"><S N="BROWSERCLSID">{61266621-F525-11D3-9BE3-0050DAC4C6FA}</S><O N="ADMINSETTINGS"><I N="PTC_PBAGFORMAT">9000</I><I N="PTC_ADMINGADGETSETTINGS_NUMPREFS">0</I></O><O N="PROVIDERINFO"', '></O></PTBAG>', 0);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (32, 43, '{6ED48701-72CA-47de-9746-ED988AB6A7CB}');
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (32, 43, 201);
INSERT INTO PTPROPERTIES (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, VALUETYPE, HREF, SEARCHABLE, READONLYVALUE, REFCLASS, MULTIVALUED, VISIBLE, MANDATORY, PICKTYPE, PICKTABLE, CARDPROP) VALUES (80, 200, 1, 'Snapshot Query Reference', 'Snapshot Query being referenced a portlet', 1, 'en', SYSDATE, SYSDATE, 1, 72, 0, 0, 0, 33, 0, 0, 0, 0, NULL, NULL);
INSERT INTO PTSEARCHSTATUS (CLASSID, OBJECTID, STATUS, LASTMODIFIED_T) VALUES (36, 80, 1, SYSDATE);
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (80, 36, 51, 3);
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (80, 36, 1, 15);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (80, 36, '{9FFE2F8D-FA7C-8DA2-FAF0-23B2CA344000}');
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (80, 36, 200);
INSERT INTO PTPROPCLASSMAP (PROPERTYID, CLASSID, LASTMODIFIED_T) VALUES (80, 43, SYSDATE);
INSERT INTO PTJOBS (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, LASTRUNTIME, NEXTRUNTIME) VALUES (9, 6, 1, 'Weekly Search Log Reporting', 'This job generates a summary report on searches run using the search server logs for the previous week', 1, 'en', SYSDATE, SYSDATE, 1, NULL, NULL);
INSERT INTO PTSEARCHSTATUS (CLASSID, OBJECTID, STATUS, LASTMODIFIED_T) VALUES (256, 9, 1, SYSDATE);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES (9, 256, '<?xml version="1.0"?><PTBAG V="1.1" xml:space="preserve"><O N="SCHEDULE"><D N="START">1/1/1999 12:00:00</D><I N="TYPE">5</I><I N="BLOCKEDTIMES">0</I><D N="STOP">1/1/2999 12:00:00</D><I N="CONTINUEONERRORS">1</I><I N="RECURRENCE">1</I></O></PTBAG>', ' ', 0);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (9, 256, '{7108C7F4-ED5C-4d07-B04A-09400B1B5393}');
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (9, 256, 6);
INSERT INTO PTJOBLISTS (JOBID, OPCLASSID, OPOBJECTID, LISTINDEX) VALUES (9, 58, 100, 0);
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (9, 256, 1, 15);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (1, 514, '{BD2263FF-4D85-4c69-A62A-FC1A0631A2AA}');
INSERT INTO PTUSERS (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, AUTHSOURCEID, PASSWORD, NAMECRC_A, NAMECRC_B, LOGINNAME, AUTHUNIQUENAME, USERTYPE) VALUES (4, 3, 1, 'Nobody', 'Least-privileged user that is not a member of the Everyone group.', 0, 'en', SYSDATE, SYSDATE, 1, 1, 'RC2_40:5txi0mg+OjZGS6/WCeuFSA==', 1655897019, -1859850485, 'Nobody', '{6206935F-9115-6D93-69FD-458C190F0000}', 1);
INSERT INTO PTSEARCHSTATUS (CLASSID, OBJECTID, STATUS, LASTMODIFIED_T) VALUES (1, 4, 1, SYSDATE);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (4, 1, '{6206935F-9115-6D93-69FD-458C190F0000}');
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (4, 1, 3);
INSERT INTO PTUSERLINKS (USERID, GROUPID, ISDYNAMIC, ISSTATIC) VALUES (4, -4, 0, 1);
INSERT INTO PTGROUPSINGROUPS (CHILDID, PARENTID) VALUES (-4, -4);
INSERT INTO PTPAGES (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, UUID, TOPICPOS, PAGETYPE, PAGETEMPLATEID, INHERITPAGETEMP, NOTDELETABLE, MARKEDFORDELETE) VALUES (103, -4, 4, 'Home Page', 'The Home Page', 1, 'en', SYSDATE, SYSDATE, 1, NULL, 0, 1, 0, 0, 0, 0);

-- Crawl and card indexing (job 10): the document type map sections that the providers declare
-- (SOAPProviderCommon.FileDocTypeMapSections; the web provider's MIME section is 1001) and
-- property 109 (PT_INTRINSICS.PT_OWNER_ID), which PTCrawlUtils adds to cards without a crawler
-- before indexing them
INSERT INTO PTDTMSECTIONS (SECTIONID, SECTIONNAME, SECTIONDESC, ACCESSORFORMATID, FIXEDDOCIDENTLIST, LASTMODIFIED_T) VALUES
    (1000, 'File', 'The File section is used to map documents by File Extension or Name.', 4000, 0, SYSDATE),
    (1001, 'MIME', 'The MIME section is used to map documents by Multipart Internet Mail Extension type.', 4000, 0, SYSDATE),
    (1002, 'Lotus Notes', 'The Lotus Notes section is used to map documents to Lotus Notes Document Types.', 4001, 1, SYSDATE),
    (1003, 'Exchange', 'This Exchange section is used to map documents by IPM type.', 4002, 0, SYSDATE),
    (1004, 'Documentum', 'The Documentum section is used to map documents by a_content_type property in Documentum.', 4000, 0, SYSDATE),
    (1005, 'Other', 'The Other section is used to map documents by Uniform Resource Identifiers.', 4000, 0, SYSDATE);
INSERT INTO PTPROPERTIES (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, VALUETYPE, HREF, SEARCHABLE, READONLYVALUE, REFCLASS, MULTIVALUED, VISIBLE, MANDATORY, PICKTYPE, PICKTABLE, CARDPROP) VALUES (109, 200, 1, 'Owner ID', 'ID of the user who owns the object', 0, 'en', SYSDATE, SYSDATE, 1, 8, 0, 1, 1, 0, 0, 0, 0, 0, NULL, 1);
INSERT INTO PTSEARCHSTATUS (CLASSID, OBJECTID, STATUS, LASTMODIFIED_T) VALUES (36, 109, 1, SYSDATE);
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (109, 36, 1, 15), (109, 36, 51, 1);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (109, 36, '{3C1F7E52-8A4D-4B6E-9F21-6D0B5A7C9E13}');
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (109, 36, 200);
-- Document type 107 (class 37), the default card submit document type of setting 71: HTML
-- accessor (PTAccessorRegistry.CLSID_ACCESSOR_HTML, accessor format 4000), full-text indexed
INSERT INTO PTDOCUMENTTYPES (OBJECTID, OWNERID, NAME, DESCRIPTION, CREATED, LASTMODIFIED, LASTMODIFIEDBY, FOLDERID, ISLOCALIZED, LANG, IMAGEUUID, ACCESSORCLSID, ACCESSORFORMATID) VALUES (107, 1, 'HTML Document', 'Web pages and other HTML documents', SYSDATE, SYSDATE, 1, 200, 0, 'en', '{D2E2D5E0-84C9-11D2-A0C5-0060979C42D8}', '{D2E2D5E0-84C9-11D2-A0C5-0060979C42D8}', 4000);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PAGENUMBER, PROPERTIES1, PROPERTIES2) VALUES (107, 37, 0, '<?xml version="1.0" encoding="ucs-2"?><PTBAG V="1.1" xml:space="preserve"><I N="PT_APPROVAL_SETTINGS">0</I><O N="PT_DOCTYPE_DSPROPERTYMAP"><I N="CLASSID">0</I></O><A N="PT_DOCTYPE_OVERRIDES"><I N="DIMS">2</I><I N="MAX0">1</I><I N="MAX1">-1</I></A><A ', 'N="PT_DOCTYPE_DEFAULTS"><I N="DIMS">2</I><I N="MAX0">1</I><I N="MAX1">-1</I></A><A N="PT_DOCTYPE_REQUIRED"><I N="DIMS">2</I><I N="MAX0">0</I><I N="MAX1">-1</I></A><I N="PT_INDEX">1</I></PTBAG>');
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (107, 37, 1, 15), (107, 37, 51, 1);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (107, 37, '{8B0E4F2A-61C7-4D59-A3E8-2F94C1D07B65}');
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (107, 37, 200);
INSERT INTO PTSEARCHSTATUS (CLASSID, OBJECTID, STATUS, LASTMODIFIED_T) VALUES (37, 107, 1, SYSDATE);

-- Web service 2 (class 47): the intrinsic portlet web service, provider PT_INTRINSICPORTLET_PROVIDER
-- (ProvidersFactory: IntrinsicPortletProviderObject), no remote server. Portlet templates (class 61,
-- GADGETTYPE 3, kept in PTGADGETS) on it: 5 (PT_GADGET_COMMUNITYLINKS), which portlet 7 was made of,
-- and 1 (PT_GADGET_SAVEDSEARCHES), which PTSnapshotQuery.StoreResultPortlet clones
INSERT INTO PTWEBSERVICES (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, ENABLED, DISABLEDMSG, GADGETSERVERID, USERINTERFACES, CARDSUBMITTYPE, PROVIDERCLSID, PERSONALIZATION) VALUES (2, 201, 1, 'Intrinsic Portlet Web Service', 'Web service of the portlets the portal draws itself', 0, 'en', SYSDATE, SYSDATE, 1, 1, 'This portlet has been temporarily disabled.', 0, NULL, 0, '{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}', 0);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES (2, 47, '<?xml version="1.0" encoding="ucs-2"?><PTBAG V="1.1" xml:space="preserve"><O N="PROVIDERINFO"></O></PTBAG>', ' ', 0);
INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (2, 47, 1, 15), (2, 47, 51, 1);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (2, 47, '{B5D822CD-3126-48F4-91A5-CD1372103F77}');
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (2, 47, 201);
INSERT INTO PTSEARCHSTATUS (CLASSID, OBJECTID, STATUS, LASTMODIFIED_T) VALUES (47, 2, 1, SYSDATE);
INSERT INTO PTGADGETS (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, IMAGEUUID, PROVIDERCLSID, ALIGNMENT, GADGETTYPE, FLAGS, MANDATORYORDER, TEMPLATEID, WEBSERVICEID) VALUES
    (5, 201, 1, 'Community Links', 'Template of the community links portlets', 0, 'en', SYSDATE, SYSDATE, 1, '{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}', '{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}', 1, 3, 0, 0, 0, 2),
    (1, 201, 1, 'Snapshot Query Results', 'Template of the portlets showing a saved search''s results', 0, 'en', SYSDATE, SYSDATE, 1, '{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}', '{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}', 1, 3, 0, 0, 0, 2);
INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER) VALUES
    (5, 61, '<?xml version="1.0" encoding="ucs-2"?><PTBAG V="1.1" xml:space="preserve"><S N="BROWSERCLSID">{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}</S><O N="PROVIDERINFO"></O>', '<O N="ADMINSETTINGS"><I N="PTC_PBAGFORMAT">9000</I><I N="PTC_ADMINGADGETSETTINGS_NUMPREFS">0</I></O></PTBAG>', 0),
    (1, 61, '<?xml version="1.0" encoding="ucs-2"?><PTBAG V="1.1" xml:space="preserve"><S N="BROWSERCLSID">{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}</S><O N="PROVIDERINFO"></O>', '<O N="ADMINSETTINGS"><I N="PTC_PBAGFORMAT">9000</I><I N="PTC_ADMINGADGETSETTINGS_NUMPREFS">0</I></O></PTBAG>', 0);
INSERT INTO PTGADGETSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES (5, 61, 1, 15), (5, 61, 51, 3), (1, 61, 1, 15), (1, 61, 51, 3);
INSERT INTO PTMIGRATION (OBJECTID, CLASSID, UUID) VALUES (5, 61, '{D0CE815D-2476-408D-A578-01A3BA83D4B4}'), (1, 61, '{29AC4BD3-A5F2-4494-A1C0-051E71F10386}');
INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID, CLASSID, FOLDERID) VALUES (5, 61, 201), (1, 61, 201);
INSERT INTO PTSEARCHSTATUS (CLASSID, OBJECTID, STATUS, LASTMODIFIED_T) VALUES (61, 5, 1, SYSDATE), (61, 1, 1, SYSDATE);
