package com.lansadex.server.impl.directory.accessors;

import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.io.XPFileNotFoundException;
import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDynamicDiscovery;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPNotImplementedException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.xml.dom.XPBuilder;
import com.lansadex.openfoundation.xml.dom.XPDocument;
import com.lansadex.openfoundation.xml.dom.XPElement;
import com.lansadex.openfoundation.xml.dom.XPNodeList;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessor;
import com.lansadex.server.IPTAccessorRegistry;
import com.lansadex.server.IPTCustomFileAccessor;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.xpshared.config.ConfigPathResolver;

public class PTAccessorRegistry implements IPTAccessorRegistry
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTAccessorRegistry.class);

	private static Object _externalAccessorLock = new Object();
	private static IXPDictionary _externalAccessors = null;
	private static IXPDictionary _badAccessors = null;
	private static final String EXTERNAL_ACCESSOR_INTERFACE_NAME = "com.lansadex.server.IPTCustomFileAccessor";
	private static final String INTERFACE_JARFILE_NAME = "plumtreeserver";

	public static final String CLSID_ACCESSOR_MSOFFICE = "{4A013C03-6394-11D2-88C2-006008168DE5}";
	public static final String CLSID_ACCESSOR_PDF = "{64FED895-D031-11D2-8909-006008168DE5}";
	public static final String CLSID_ACCESSOR_NOTES = "{CB604E64-80A6-11D2-88D2-006008168DE5}";
	public static final String CLSID_ACCESSOR_HTML = "{D2E2D5E0-84C9-11D2-A0C5-0060979C42D8}";
	public static final String CLSID_ACCESSOR_FILE = "{F8F6B82F-53C6-11D2-88B7-006008168DE5}";
	public static final String CLSID_ACCESSOR_EXCHANGE = "{66CEEB68-78C5-11D2-84EC-00609778ECE5}";

	// ensures that the read-only _externalAccessors member contains a hashtable 
	// of all known external accessors.  Loads external accessors if necessary.
	private static void LoadExternalAccessors()
	{
		// Callers such as CreateAccessor and ReloadExternalAccessorsForTest already hold this lock
		// when they call in. Java monitors are reentrant, so entering it again here does not
		// block.
		synchronized(_externalAccessorLock)
		{
			// if any other thread has already loaded the accessors, we are all set.
			if(null != _externalAccessors)
				return;

			// Both tables are assigned before any early return, so once this runs, later calls see
			// a non-null _externalAccessors and return at once. A missing config path or a missing
			// accessors.xml leaves both tables empty until ReloadExternalAccessorsForTest clears
			// them.
			_externalAccessors = new XPHashtable();
			_badAccessors = new XPHashtable();
			
			String portalHome = ConfigPathResolver.GetOpenConfigPath();
			if(null == portalHome || 0 == portalHome.length())
			{
				logger.Warn("Could not retrieve product home directory from OpenKernel; not loading external accessors.");
				return;
			}
			String sPathSeparater = XPFile.GetPathSeparator();
			String configDir = portalHome + sPathSeparater + "portal";
			XPStringBuilder xmlConfigFile = new XPStringBuilder(configDir);
			xmlConfigFile.Append(XPFile.GetPathSeparator());
			xmlConfigFile.Append("accessors.xml");

			// We don't really care if accessors.xml isn't found; it will be the case on the typical machine
			// one way or another
			XPDocument document = null;
			try
			{
				// create a new Document by loading the XML file
				document = XPBuilder.LoadDocument(xmlConfigFile.ToString());
			}

			catch(XPFileNotFoundException e)
			{
				// A missing file is not an error. Other load failures are not caught here and
				// leave the method.
				document = null;
			}

			if(null == document)
				return;

			// Each <accessorlib> element names one library file (name) and the directory holding
			// it (path).
			XPNodeList libFiles = document.GetElementsByTagName("accessorlib");
			if (null != libFiles)
			{
				for ( int j=0; j<libFiles.GetLength(); j++ )
				{
					XPElement libElement = (XPElement)libFiles.Item(j);
					String libFileName = null == libElement.GetAttributeNode("name") ? null : libElement.GetAttributeNode("name").GetNodeValue();
					String libPath = null == libElement.GetAttributeNode("path") ? null : libElement.GetAttributeNode("path").GetNodeValue();
					if(null == libFileName || 0 == libFileName.length() || null == libPath || 0 == libPath.length())
					{
						// We could throw an XPException, but it's not really worth it if accessors.xml is just not right
						logger.Error("Invalid entry accessors.xml.  Each <accessorlib> tag must contain a name " +
										"and path attribute.  Skipping this entry.");
						continue;
					}
					
					// The library can be specified (relative to product home) by either a relative or an absolute
					// path.  We require them to do it correctly (e.g. use forward slashes on Unix and backslashes on
					// windows)
					if(!XPStringUtility.StartsWith(libPath, XPFile.GetPathSeparator()) && (libPath.length() <= 2 ||
						':' != XPStringUtility.CharAt(libPath, 1)))
					{
						if(XPStringUtility.EndsWith(portalHome, XPFile.GetPathSeparator()))
						{
							libPath = portalHome + libPath;
						}
						else
						{
							libPath = portalHome + XPFile.GetPathSeparator() + libPath;
						}
					}
					// A trailing separator is added because libPath and libFileName are joined
					// directly, both in the log and by the discovery call.
					if(!XPStringUtility.EndsWith(libPath, XPFile.GetPathSeparator()))
						libPath += XPFile.GetPathSeparator();

					// Now we can load all good accessors inside this library
					logger.Info("Loading external accessors from library " + libPath + libFileName + ".");
					Object[] accessorInstances = null;
					try {
						// Any failure to load a library aborts the whole pass with an XPException.
						// Libraries listed after it are not read, and accessors already stored
						// from earlier entries stay in the tables.
						accessorInstances = XPDynamicDiscovery.GetInstancesFromLib(
							libPath, INTERFACE_JARFILE_NAME, libFileName, EXTERNAL_ACCESSOR_INTERFACE_NAME);
					} catch (Exception e) {
						// Bail out in any case.  Something is badly wrong with the configuration.
						throw new XPException("Unable to load external accessors in library " + libFileName +
							".  Check that this JAR or DLL is installed in " + libPath + ".  Underlying error: " +
							XPException.ExceptionToString(e));
					}

					// An empty result only logs a warning. A null result also skips the loop
					// below.
					if(null == accessorInstances || 0 == accessorInstances.length)
					{
						logger.Warn("Found no external accessors in library " + libPath + libFileName + ", which is listed in accessors.xml.  " +
							"Check that this is the correct library.");
					}

					if(null != accessorInstances)
					{
						for(int k = 0; k < accessorInstances.length; ++k)
						{
							if(null == accessorInstances[k])
							{
								logger.Error("PTAccessorRegistry.LoadExternalAccessors: Got a null accessor returned by Dynamic Discovery.  This is an internal error; " +
									"please report it to Lansadex.  However, the portal will still function.");
							}
							else if(!(accessorInstances[k] instanceof IPTCustomFileAccessor))
							{
								logger.Error("PTAccessorRegistry.LoadExternalAccessors: Got an object of the wrong type returned by Dynamic Discovery.  This is an internal error; " +
									"please report it to Lansadex.  However, the portal will still function.");
							}
							else
							{
								IPTCustomFileAccessor accessor = (IPTCustomFileAccessor)accessorInstances[k];

								// For debugging messages, place the accessor's GUID and name in local variables.  
								String guid = null;
								String name = null;

								// We need the GUID to continue.  This is especially easy to do because there is a static method in the wrapper to do Checking.
								try
								{
									// The GUID must be read and validated before anything is
									// recorded. An accessor that fails here is dropped without a
									// _badAccessors entry, because it has no usable key.
									guid = accessor.GetAccessorGUID();
									PTCustomFileAccessorWrapper.CheckGUID(guid);
								}
								catch(XPException e)
								{
									logger.Error("PTAccessorRegistry.LoadExternalAccessors: Ignoring an external accessor that had this error: " + XPException.ExceptionToString(e));
									continue;
								}
								// make all interactions with GUIDs lowercase
								String lowerCaseGuid = XPStringUtility.ToLowerCase(guid);

								// maintain a dictionary of GUIDs we've found.  If we got a duplicate, we will continue to
								// load the other accessors anyway, but will just ignore ANY with that GUID.
								if(null != _externalAccessors.GetElement(lowerCaseGuid))
								{
									logger.Error("PTAccessorRegistry.LoadExternalAccessors: Found more than one accessor with GUID " + lowerCaseGuid + ".  Ignoring ALL accessors with this GUID!");
									_externalAccessors.RemoveElement(lowerCaseGuid);
									_badAccessors.PutElement(lowerCaseGuid, "Found more than one accessor with this GUID.");
								}
								else if(null != _badAccessors.GetElement(lowerCaseGuid))
								{
									logger.Error("PTAccessorRegistry.LoadExternalAccessors: Found more than one accessor with GUID " + lowerCaseGuid + ".  Ignoring ALL accessors with this GUID!");
								}
								else
								{
									// Now, use PTCustomFileAccessorWrapper.CheckCustomAccessor (static) to test the validity of this accessor.
									try
									{
										PTCustomFileAccessorWrapper.CheckCustomAccessor(accessor);

										// at this point, we KNOW that the accessor works.  Let's pull out the name for debug statements.
										name = accessor.GetAccessorName();
									}
									catch(XPException e)
									{
										// remember the GUID so that CreateAccessor refuses to create this accessor.
										String excText = XPException.ExceptionToString(e);
										logger.Error("PTAccessorRegistry.LoadExternalAccessors: Ignoring an external accessor with GUID " + lowerCaseGuid + " because of this error: " + excText);
										// A bad entry makes CreateAccessor throw with this text,
										// instead of reporting an unknown CLSID.
										_badAccessors.PutElement(lowerCaseGuid, excText);
										continue;
									}
									// Only accessors with a unique, valid GUID that pass
									// CheckCustomAccessor reach the good table. The stored
									// instance is used as a template for Create() and for info
									// queries; it is never handed out.
									_externalAccessors.PutElement(lowerCaseGuid, accessor);
									logger.Info("Loaded an external accessor with GUID " + lowerCaseGuid + " and name " + name);
								}
							}
						}
					}
				}
			}
			

		}
	}

	// Only for testing: forces the external accessors to be loaded again.
	public static void ReloadExternalAccessorsForTest()
	{
		// just force LoadExternalAccessors to rerun
		synchronized(_externalAccessorLock)
		{
			// Both tables are cleared and reloaded under one lock hold, so readers that also take
			// the lock never see them null.
			_externalAccessors = null;
			_badAccessors = null;
			LoadExternalAccessors();
		}
	}

	public PTAccessorRegistry(InternalSession internalSession)
	{
		// Every instance forces the one-time load, so the instance methods below can read the
		// tables without loading them.
		LoadExternalAccessors();
	}

	public void Register(IPTAccessor pAccessor)
	{
		// The registry holds only the built-in CLSIDs and what accessors.xml supplied; both calls
		// always throw.
		throw new XPNotImplementedException("PTAccessorRegistry is read-only, new accessors cannot be registered.");
	}

	public void UnRegister(String sAccessorCLSID)
	{
		throw new XPNotImplementedException("PTAccessorRegistry is read-only, new accessors cannot be unregistered.");
	}

	// This factory method helps us to pretend that we are some kind of registry.
	// IMPORTANT: Any changes made to this method must also be made to GetAccessorInfo!!
	public static IPTAccessor CreateAccessor(String strCLSID)
	{
		// Built-in CLSIDs match case-insensitively; a null argument is rejected up front.
		if( null == strCLSID )
			throw new XPException( "in PTAccessorRegistry.CreateAccessor, " + "strCLSID is null" );

		// initialize variable before conditionals
		IPTAccessor accessor = null;

		// Check native accessors.
		if(strCLSID.equalsIgnoreCase(CLSID_ACCESSOR_MSOFFICE))
		{
			logger.Debug("Creating a Office accessor");

			accessor = new PTOfficeAccessor();

		} else if(strCLSID.equalsIgnoreCase(CLSID_ACCESSOR_PDF))
		{
			logger.Debug("Creating a PDF accessor");

			accessor = new PTPDFAccessor();

		} else if(strCLSID.equalsIgnoreCase(CLSID_ACCESSOR_NOTES))
		{
			// The Notes accessor is no longer available as its own accessor.
			String msg = "Tried to create a Notes accessor, but this is no longer implemented as its own accessor.  Contact Lansadex for resolution of this problem.";
			// Notes is still listed by GetAccessorInfo and GetCommonFields, but creating it always
			// throws.
			throw new XPException(msg);

		} else if(strCLSID.equalsIgnoreCase(CLSID_ACCESSOR_HTML))
		{
			logger.Debug("Creating an HTML accessor");

			accessor = new PTHTMLAccessor();

		} else if(strCLSID.equalsIgnoreCase(CLSID_ACCESSOR_FILE))
		{
			logger.Debug("Creating a File accessor");

			accessor = new PTFileAccessor();

		} else if(strCLSID.equalsIgnoreCase(CLSID_ACCESSOR_EXCHANGE))
		{
			// The Exchange accessor is no longer available as its own accessor.
			String msg = "Tried to create a Exchange accessor, but this is no longer implemented as its own accessor.  Contact Lansadex for resolution of this problem.";
			// Exchange is still listed by GetAccessorInfo, but creating it always throws.
			throw new XPException(msg);

		} else	// did not succeed in creating a native accessor, so we'll look externally.
		{
			String lowerCaseGuid = XPStringUtility.ToLowerCase(strCLSID);
			Object badAccessor = null;
			Object goodAccessor = null;
			// Both lookups happen under the lock, so a concurrent reload cannot swap the tables
			// between them. Creation then runs outside the lock on the copied reference.
			synchronized(_externalAccessorLock)
			{
				LoadExternalAccessors();
				if(null != _externalAccessors)
				{
					logger.Debug("Looking for an external accessor with GUID " + strCLSID);
					// here, we test that this accessor is not BAD
					badAccessor = _badAccessors.GetElement(lowerCaseGuid);
					// and copy the GOOD accessor (even if we don't know there is one)
					goodAccessor = _externalAccessors.GetElement(lowerCaseGuid);
				}
			}

			// first, refuse to create a bad accessor
			if(null != badAccessor)
			{
				String msg = "PTAccessorRegistry.CreateAccessor refusing to create accessor with GUID " + strCLSID +
					".  This accessor failed to load with the following error: " + XPConvert.ToString(badAccessor);
				logger.Warn("Throwing exception: " + msg);
				throw new XPException(msg);
			}

			// Only now can we try to create a good accessor, if we know that there is one to create.
			if(null != goodAccessor)
			{
				IPTCustomFileAccessor readOnlyExternalAccessor = (IPTCustomFileAccessor) goodAccessor;
				IPTCustomFileAccessor externalAccessor = null;
				String name = null;
				try
				{
					// Each call gets a fresh instance from the stored template. Any exception from
					// Create or GetAccessorName is wrapped in an XPException.
					externalAccessor = readOnlyExternalAccessor.Create();
					name = externalAccessor.GetAccessorName();
				}
				catch(Exception e)
				{
					throw new XPException("Unable to create external accessor with GUID " + strCLSID, e);
				}

				accessor = new PTCustomFileAccessorWrapper(externalAccessor);
				logger.Debug("Created an external accessor called: " + name);
			}
		}

		// This is reached only when the CLSID matched no built-in, no bad GUID and no loaded
		// external accessor.
		if(null == accessor)
		{
			String msg = "PTAccessorRegistry.CreateAccessor was passed an unknown CLSID: " + strCLSID + ".  This means that the accessor for this file type is not known.  " +
				"If it is a custom accessor, check for errors when its library was loaded (the first time a document was imported after the portal was started).";
			logger.Warn("Throwing exception: " + msg);
			throw new XPException(msg);
		}
		return accessor;
	}

	public IPTQueryResult GetCommonFields(String sAccessorCLSID)
	{
		// Each ID pairs with one row of the result: the first with property names, the second with
		// descriptions. The two rows must stay the same length and in the same order.
		int[] arPropIDs =
		{
			0x10000000,
			0x20000000
		};

		Object[][] saCommonFields = (Object[][])null; // default value
		// sAccessorCLSID must not be null, since equalsIgnoreCase is called on it.
		if( sAccessorCLSID.equalsIgnoreCase ( CLSID_ACCESSOR_MSOFFICE ) )
		{
			saCommonFields = new Object[][]
		{
			// property names
			{
				"Application Name",
				"Author",
				"Bytes",
				"Category",
				"Characters",
				"Characters with spaces",
				"Comments",
				"Company",
				"Created Datetime",
				"Document Security",
				"Edit Time",
				"Heading Pairs",
				"Hidden Slides",
				"Last Author",
				"Last Printed",
				"Last Saved",
				"Lines",
				"Links Up To Datetime",
				"Manager",
				"MMClips",
				"Notes",
				"Pages",
				"Paragraphs",
				"Presentation Target",
				"Revision Number",
				"Scale Crop",
				"Slides",
				"Subject",
				"Template",
				"Thumbnail",
				"Title",
				"Titles of Parts",
				"Words"
			},
			// property descriptions
			{
				"The name of the application used to create the document, e.g. 'Microsoft Word 8.0.'",
				"The author of the document.  This is often set automatically by Office.",
				"The number of bytes occupied by the file.",
				"The category of the document, as defined by the author.",
				"The number of characters in the document, excluding spaces.",
				"The number of characters in the document including spaces.",
				"All comments that have been added to the document.",
				"The company for which the author of the document works.",
				"The Datetime and time at which the document was created.",
				"The security attributes of the document.",
				"The total time that users have spent editing the document, expressed in minutes.",
				"A delimited list of heading types and counts for this document, e.g. 'Fonts Used  5  Design Template  1  Embedded OLE Servers  1  Slide Titles  7.'",
				"The number of hidden slides  in the document.",
				"The name of the last person who modified the document.",
				"The Datetime and time at which the document was last printed.",
				"The Datetime and time at which the document was last saved to disk.",
				"The number of lines in the document.",
				"A true/false value indicating if the links in this document are up to Datetime.",
				"The manager of the author of the document.",
				"The number of multimedia clips in the document.",
				"The number of notes in the document.",
				"The number of pages in the document",
				"The number of paragraphs in the document",
				"The presentation target of the document, e.g. On screen Show.",
				"The revision number of the document",
				"A true/false value indicating if scale crop is in effect for this document.",
				"The number of slides in the document",
				"The subject of the document",
				"The name of the template on which the document is based",
				"Indicates if a thumbnail image of the document is available",
				"The title of the document. This is often based on the first few lines of the document.",
				"A delimited list of the names of the items listed in Heading Pairs, e.g. Times New Roman, DINEngschrift Alternate, MrsEavesRoman, DINEngschrift Arial",
				"The number of words in the document"
			}
		};
		} else if( sAccessorCLSID.equalsIgnoreCase ( CLSID_ACCESSOR_PDF ) )
		{
			saCommonFields = new Object[][]
		{
			// property names
			{
				"Author",
				"Creator",
				"Datetime",
				"Encrypted",
				"Keywords",
				"Modified Datetime",
				"Optimized",
				"PDF File Size",
				"Lansadex document Format",
				"Producer",
				"Subject",
				"Title",
				"User",
				"Version"
			},
			// property descriptions
			{
				"The author of the document.",
				"The name of the software used to create the document, e.g. PageMaker 6.0.",
				"The Datetime on which the document was created.",
				"Is this file encrypted?",
				"The keywords stored with the document.",
				"The Datetime on which the document was last modified.",
				"Is the storage optimized?",
				"The size of the file, as reported by the PDF file itself.",
				"The Lansadex Document Format represents the format of the source document (e.g. Microsoft Word or Lotus Notes).",
				"The name of the software used to produce the file, e.g. Acrobat Distiller 3.0 for Macintosh.",
				"The subject of the document.",
				"The title of the document.",
				"Is this a ''user'' file?",
				"The version of PDF in which this document is encoded."
			}
		};
		} else if( sAccessorCLSID.equalsIgnoreCase ( CLSID_ACCESSOR_NOTES ) )
		{
			saCommonFields = new Object[][]
		{
			// property names
			{
				"Created Datetime",
				"Is Response",
				"Last Accessed Datetime",
				"Last Modified Datetime",
				"Lansadex Document Format"
			},
			// property descriptions
			{
				"The Datetime and time at which the Note was created.",
				"Is this Lotus Note a response to another Lotus Note?",
				"The Datetime and time at which the Note was last accessed.",
				"The Datetime and time at which the Note was last modified.",
				"The Lansadex Document Format represents the format of the source document (e.g. Microsoft Word or Lotus Notes)."
			}
		};
		} else if( sAccessorCLSID.equalsIgnoreCase ( CLSID_ACCESSOR_HTML ) )
		{
			saCommonFields = new Object[][]
		{
			// property names
			{
				"Anchor Section",
				"Author",
				"<B>(1)",
				"Copyright",
				"Description",
				"<H1>(1)",
				"<H1>(2)",
				"<H2>(1)",
				"<H3>(1)",
				"Keywords",
				"Parent URL",
				"Subject",
				"Summary",
				"Title"
			},
			// property descriptions
			{
				"If the URL contains an anchor, this property will contain text from that section of the document.",
				"The name of the author of the document.",
				"The contents of the first bold tag in the document.",
				"Indicates the copyright holder and Datetime.",
				"A brief description supplied by the author of the document.",
				"The contents of the first heading level one tag in the document.",
				"The contents of the second heading level one tag in the document.",
				"The contents of the first heading level two tag in the document.",
				"The contents of the first heading level three tag in the document.",
				"Keywords supplied by the author of the document.",
				"The URL of the web page on which the crawler found a link to this document.",
				"The subject of the document.",
				"A summary of the document generated by the accessor.",
				"The title of the document."
			}
		};
		}
		// The File and Exchange CLSIDs, external GUIDs and unknown values get two empty rows
		// rather than null.
		if( null == saCommonFields )
	        saCommonFields = new Object[2][0];

		return new PTQueryResult( arPropIDs, saCommonFields );
	}

	// IMPORTANT: Any changes made to this method must also be made to CreateAccessor!
	private IPTQueryResult InternalGetAccessorInfo(String sAccessorCLSID)
	{
		// This must equal the number of built-in blocks below. The column count for the null case
		// and the copy loop both depend on it.
		final int NUM_BUILTIN_ACCESSORS = 6;
		// These are single bits, 1<<16 through 1<<20. Each pairs with one row of saAccessors:
		// GUID, name, description, icon GUID and the integer value.
		int[] arPropIDs =
		{
			65536,
			131072,
			262144,
			524288,
			1048576
		};

		Object[][] saAccessors = (Object[][])null; // default value

		// With a CLSID, at most one block below can match, so one column is enough. With null, all
		// six built-ins fill columns 0 to 5.
		if( null == sAccessorCLSID )
	        saAccessors = new Object[5][NUM_BUILTIN_ACCESSORS];	// assume NUM_BUILTIN_ACCESSORS accessors
	    else
	        saAccessors = new Object[5][1];							// only assume one accessor

	    // set j to be the spot in the array right _after_ where we last wrote an accessor
	    int j = 0;
	    if( null == sAccessorCLSID || sAccessorCLSID.equalsIgnoreCase ( CLSID_ACCESSOR_MSOFFICE ) )
	    {
			saAccessors[0][j] = CLSID_ACCESSOR_MSOFFICE;
			saAccessors[1][j] = "Microsoft Office Accessor";
			saAccessors[2][j] = "The Microsoft Office Accessor is used to retrieve information from files created using the Microsoft Office productivity suite.  It enables the portal to access properties (such as Author and Title) from Word, Excel, and PowerPoint files.";
			saAccessors[3][j] = CLSID_ACCESSOR_MSOFFICE;
			saAccessors[4][j] = new Integer( 4000 );
			++j;
	    }

    	if( null == sAccessorCLSID || sAccessorCLSID.equalsIgnoreCase ( CLSID_ACCESSOR_PDF ) )
    	{
	    	saAccessors[0][j] = CLSID_ACCESSOR_PDF;
			saAccessors[1][j] = "Adobe PDF Accessor";
			saAccessors[2][j] = "The Adobe PDF Accessor enables the portal to incorporate information stored in files stored in the PDF format.";
			saAccessors[3][j] = CLSID_ACCESSOR_PDF;
			saAccessors[4][j] = new Integer( 4000 );
	    	++j;
    	}

    	if( null == sAccessorCLSID || sAccessorCLSID.equalsIgnoreCase ( CLSID_ACCESSOR_NOTES ) )
    	{
    	    saAccessors[0][j] = CLSID_ACCESSOR_NOTES;
    		saAccessors[1][j] = "Lotus Notes Accessor";
    		saAccessors[2][j] = "The Lotus Notes Accessor is used to retrieve information from Notes stored in Lotus Notes databases.";
    		saAccessors[3][j] = CLSID_ACCESSOR_NOTES;
    		saAccessors[4][j] = new Integer( 4001 );
    		++j;
    	}

		if( null == sAccessorCLSID || sAccessorCLSID.equalsIgnoreCase ( CLSID_ACCESSOR_HTML ) )
		{
	    	saAccessors[0][j] = CLSID_ACCESSOR_HTML;
			saAccessors[1][j] = "HTML Accessor";
			saAccessors[2][j] = "The HTML accessor is used to extract metadata from HTML files on the local file system.";
			saAccessors[3][j] = CLSID_ACCESSOR_HTML;
			saAccessors[4][j] = new Integer( 4000 );
	    	++j;
		}

    	if( null == sAccessorCLSID || sAccessorCLSID.equalsIgnoreCase ( CLSID_ACCESSOR_FILE ) )
    	{
			saAccessors[0][j] = CLSID_ACCESSOR_FILE;
			saAccessors[1][j] = "File Accessor";
			saAccessors[2][j] = "The File Accessor is used to generically access all files.  It enables the portal to access file system properties (such as File Name), but does not attempt to extract metadata from the file.";
			saAccessors[3][j] = CLSID_ACCESSOR_FILE;
			saAccessors[4][j] = new Integer( 4000 );
	    	++j;
    	}

    	if( null == sAccessorCLSID || sAccessorCLSID.equalsIgnoreCase ( CLSID_ACCESSOR_EXCHANGE ) )
    	{
			saAccessors[0][j] = CLSID_ACCESSOR_EXCHANGE;
			saAccessors[1][j] = "Microsoft Exchange Accessor";
			saAccessors[2][j] = "The Microsoft Exchange Accessor is used to retrieve properties from Exchange message store documents. These objects include email messages, contacts, calendar events and more.";
			saAccessors[3][j] = CLSID_ACCESSOR_EXCHANGE;
			saAccessors[4][j] = new Integer( 4002 );
			++j;
    	}
    	// A built-in match returns without looking at external accessors.
    	if( null != sAccessorCLSID && j > 0 )  // a built-in accessor matched the requested CLSID, so we're done
    		return new PTQueryResult( arPropIDs, saAccessors );

    	// Look (specifically) for external accessors
		synchronized(_externalAccessorLock)
		{

	    	// This should always be true, unless the LoadExternalAccessors method finds no accessors to load.  Then, there is no need
	    	// to go through the trouble of retrieving every bad accessor and copying to a new array of the correct size.
			if(null != _externalAccessors && _externalAccessors.GetSize() > 0)
			{
				if(null == sAccessorCLSID)
				{
					// we have no idea how big saAccessors should ultimately be, since we have no idea how many external accessors
					// are compatible.  So here, we create a new array the correct size, and copy from the old one into the new one.
					Object[][] internalAccessors = saAccessors;
					// The array is widened to hold the built-ins followed by one column per
					// external accessor. For example, two external accessors give 8 columns, and
					// the externals fill columns 6 and 7.
					saAccessors = new Object[5][NUM_BUILTIN_ACCESSORS + _externalAccessors.GetSize()];
					for(int q = 0; q < NUM_BUILTIN_ACCESSORS; ++q)
					{
						saAccessors[0][q] = internalAccessors[0][q];
						saAccessors[1][q] = internalAccessors[1][q];
						saAccessors[2][q] = internalAccessors[2][q];
						saAccessors[3][q] = internalAccessors[3][q];
						saAccessors[4][q] = internalAccessors[4][q];
					}
					// The count is verified only when external accessors exist. With none, the
					// six-column array from above is returned unchecked.
					if(j != NUM_BUILTIN_ACCESSORS)
					{
						// this is an internal error, and it must be fixed by changing code here.  j looked like it 
						// should have been 6, but instead it was something else.  If this exception is raised, then the 
						// code in this method was probably changed without updating the NUM_BUILTIN_ACCESSORS constant.  
						throw new XPException("Internal error in PTAccessorRegistry: added incorrect number of built-in accessors to return array");
					}		

				// now, we can go ahead and iterate through the hashtable and add them
					IXPEnumerator enumerator = _externalAccessors.GetElements();
					// The enumerator yields the stored template instances, one per GUID in the
					// good table.
					while(enumerator.MoveNext())
					{
						IPTCustomFileAccessor externalAccessor = (IPTCustomFileAccessor)enumerator.GetCurrent();
						try
						{
							// Note: we are confident that this accessor is well-behaved, since we tested it when loading them
							saAccessors[0][j] = externalAccessor.GetAccessorGUID();
							saAccessors[1][j] = externalAccessor.GetAccessorName();
							saAccessors[2][j] = externalAccessor.GetAccessorDescription();
							saAccessors[3][j] = externalAccessor.GetAccessorIconGUID();
							saAccessors[4][j] = new Integer(4000);
						}
						catch(Exception e)
						{
							throw new XPException("PTAccessorRegistry.GetAccessorInfo: Error retrieving info from external accessor", e);
						}
						++j;
					}
				}
				else
				{
					// This lookup uses the lowercase key, matching how LoadExternalAccessors
					// stored it.
					String lowerCaseGuid = XPStringUtility.ToLowerCase(sAccessorCLSID);
					Object o = _externalAccessors.GetElement(lowerCaseGuid);
					if(null != o)
					{
						IPTCustomFileAccessor externalAccessor = (IPTCustomFileAccessor) o;
						try
						{
							// Note: we are confident that this accessor is well-behaved, since we tested it when loading them
							saAccessors[0][j] = externalAccessor.GetAccessorGUID();
							saAccessors[1][j] = externalAccessor.GetAccessorName();
							saAccessors[2][j] = externalAccessor.GetAccessorDescription();
							saAccessors[3][j] = externalAccessor.GetAccessorIconGUID();
							saAccessors[4][j] = new Integer(4000);
						}
						catch(Exception e)
						{
							throw new XPException("PTAccessorRegistry.GetAccessorInfo: Error retrieving info from external accessor", e);
						}
						++j;
					}
					// otherwise, this is an invalid GUID and j should still be 0.  (End of this branch.)
				}
			}
		}
		// If there were no (valid) accessors, we will actually end here
	    if( 0 == j )	// if no accessors at all meet the criteria, just return empty arrays.
		    saAccessors = new Object[5][0];
		return new PTQueryResult( arPropIDs, saAccessors );
	}

	// IMPORTANT: Any changes made to this method must also be made to CreateAccessor!
	public IPTQueryResult GetAccessorInfo(String sAccessorCLSID)
	{
		return InternalGetAccessorInfo(sAccessorCLSID);
	}
		
	public IPTQueryResult GetRegisteredAccessors()
	{
		// A null CLSID selects the listing of all built-in and external accessors.
		return InternalGetAccessorInfo(null);
	}
   
}
