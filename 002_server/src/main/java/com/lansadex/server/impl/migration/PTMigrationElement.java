/*
 * Holds one migrated portal object as an XML DOM subtree and gives callers a cursor-style API for
 * reading and writing typed child elements beneath it. Scalars become child elements with an
 * xsi:type attribute and encoded text. Property bags become nested elements. Arrays become
 * elements marked PT:Array, with a PT:ArrayDims attribute and one child per row. Tag names that
 * are not valid XML names are escaped with _PTENC sequences. References to other portal objects
 * are stored as INDEX positions into m_arDependencies, a per-element list of PTMigrationDependency
 * records: rebuilt from the package-wide list on load, resolved back to local object IDs on
 * import. CreateEmptyDocument or a load method must run before any read or write, and Initialize
 * must supply the session before anything that resolves objects.
 */
package com.lansadex.server.impl.migration;

import com.lansadex.openfoundation.internationalization.XPLocale;
import com.lansadex.openfoundation.internationalization.XPTimeZone;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateFormat;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPUnsupportedEncodingException;
import com.lansadex.openfoundation.web.XPHttpUtility;
import com.lansadex.openfoundation.xml.dom.XPBuilder;
import com.lansadex.openfoundation.xml.dom.XPDocument;
import com.lansadex.openfoundation.xml.dom.XPElement;
import com.lansadex.openfoundation.xml.dom.XPNode;
import com.lansadex.openfoundation.xml.dom.XPNodeList;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAdminCatalog;
import com.lansadex.server.IPTAdminFolder;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTFolder;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.PTQueryFilter;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

/**
 * Every public interface method uses the same wrapper: any exception is logged with the method
 * name and its arguments, then rethrown through XPException.GetInstance, so callers see one
 * exception type whatever failed inside.
 */
public class PTMigrationElement extends PTBase implements IPTMigrationElement {
	/**
	 * Prefix for method names in log and error messages.
	 */
	private static final String OUR_NAME = "PTMigrationElement.";
	
	/**
	 * Document owning the root element; set by CreateEmptyDocument or by the load methods from the
	 * package element's owner.
	 */
	private XPDocument	m_xDOMDocument;
	/**
	 * Root of this object's subtree. CLASSID, FOLDERID, MIGRATIONCOMMENT, BASE and DEPENDENCYARRAY
	 * are read and written directly under it, whatever the active element is.
	 */
	private XPElement		m_xDERootElement;
	/**
	 * Cursor used by the public read, write and remove methods; Begin/EndComplexElement move it
	 * down and up, and SetRootAsActiveElement resets it.
	 */
	private XPElement		m_xDEActiveElement;
	/**
	 * The DEPENDENCYARRAY child of the root; when it is null, PopulateDependencyMap treats the
	 * element as having no dependencies.
	 */
	private XPElement		m_xDEDependencyArray;
	
	/**
	 * Ordered PTMigrationDependency records. A record's position is the INDEX value written into
	 * DEPENDENCYREF elements, so entries may be appended or replaced in place but not removed or
	 * reordered without breaking those references.
	 */
	private XPArrayList m_arDependencies;
	
	/**
	 * Class of the migrated object, -1 until SetClassID or LoadFromPackage assigns it;
	 * ExportMappedFolderID reads it to choose the folder class.
	 */
	private int		m_nClassID;
	/**
	 * Makes the class ID write-once: SetClassID throws once this is true, and LoadFromPackage sets
	 * it as well.
	 */
	private boolean	m_bClassIDSet;
	/**
	 * Cached folder ID. GetFolderID returns any nonzero value as is, including the constructor's
	 * -1, and performs a lookup only when the cache holds 0.
	 */
	private int		m_nFolderID;
	/**
	 * Session used for UUID lookups, object queries and folder resolution; null until Initialize
	 * is called.
	 */
	private InternalSession		m_InternalSession;
    
    /**
     * When false, ExportMappedFolderID adds the 0x40 bit to the folder reference's dependency
     * type; only SetMigrationConfigBagSettings changes it.
     */
    private boolean exportParentFolders = false;
    
    private static final OpenLogger logger = OpenLogService.GetLogger( PortalLogComponents.Migration, PTMigrationElement.class);
		
	//
	//
	// Public Methods
	//
	//
	
	public PTMigrationElement() {
		// The DOM fields stay null until CreateEmptyDocument or a load method runs, so every
		// element read or write before that point fails.
		m_arDependencies = new XPArrayList();
		m_xDOMDocument = null;
		m_xDERootElement = null;
		m_xDEActiveElement = null;
		m_xDEDependencyArray = null;
		m_nClassID = -1;
		m_nFolderID = -1;
		m_bClassIDSet = false;
		m_InternalSession = null;
	}
    
    /**
     * Must be called before SetFolderID for the setting to take effect, because the flag is read
     * when the folder reference is written. A null bag leaves the current setting untouched.
     */
    public void SetMigrationConfigBagSettings(IXPPropertyBag migrationConfigBag){
        if (migrationConfigBag == null){
            logger.Debug(Global.ReplaceTokens("{0}.LoadMigrationConfigBagSettings ignored null property bag.", OUR_NAME));
            return;
        }
        try{
            // The setting is read with a default of 0. Only the exact value 1 enables
            // parent-folder export; 0, 2 or any other number leaves it off.
            int exportParentFoldersAsInt = PTBasePersist.PXINT_LOAD(migrationConfigBag, "PTMIGRATION_EXPORT_PARENT_FOLDERS", 0);
            this.exportParentFolders = exportParentFoldersAsInt == 1;
            if (exportParentFolders){
                logger.Debug(Global.ReplaceTokens("{0}.LoadMigrationConfigBagSettings enabled export parent folders when exporting dependencies.", OUR_NAME));
            }
        }
        catch(Exception anyException){
            logger.Warn(anyException, Global.ReplaceTokens("{0}.LoadMigrationConfigBagSettings failed to load migration settings from property bag. Export parent folders option may be lost.", OUR_NAME));
        }
    }
	
	/**
	 * Makes two passes over the list: the first counts entries with a non-empty UUID, the second
	 * copies them into an array sized exactly for that count. For example, with three dependencies
	 * whose middle UUID is "", the result has two columns holding entries 0 and 2.
	 */
	@Override
	public Object[][] GetDependencies() {
		try {
			int nSize = m_arDependencies.GetSize();
			int nNonEmptySize = 0;
			
			for ( int i = 0 ; i < nSize ; i++ ) {
				PTMigrationDependency ptmd = (PTMigrationDependency)m_arDependencies.GetElement( i );
				String strUUID = ptmd.GetUUID();
				if ( !strUUID.equals( "" ) )
					nNonEmptySize++;
			}
			
			// Returns null rather than an empty array when no dependency has a UUID.
			if ( 0 == nNonEmptySize )
				return (Object[][])null;
			
			// The first index selects the field (type, UUID, name, class ID, alternate ID) and the
			// second selects the dependency; CheckDependencies returns the same layout.
			Object saDependencyArray[][] = new Object[5][nNonEmptySize];
			
			int nArrayIndex = 0;
			for ( int i = 0 ; i < nSize ; i++ ) {
				PTMigrationDependency ptmd = (PTMigrationDependency)m_arDependencies.GetElement( i );
				String strUUID = ptmd.GetUUID();
				if ( !strUUID.equals( "" ) ) {
					saDependencyArray[0][nArrayIndex] = new Integer(ptmd.GetDependencyType());
					saDependencyArray[1][nArrayIndex] = strUUID;
					saDependencyArray[2][nArrayIndex] = ptmd.GetName();
					saDependencyArray[3][nArrayIndex] = new Integer(ptmd.GetClassID());
					saDependencyArray[4][nArrayIndex] = ptmd.GetAlternateID();
					nArrayIndex++;
				}
			}
			
			return saDependencyArray;
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "GetDependencies"});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	/**
	 * Requires an initialized session. Each dependency is resolved without the ACL warning, and
	 * the positions of those that resolve to object ID 0 are collected. Returns null when every
	 * dependency resolves or has an empty UUID.
	 */
	@Override
	public Object[][] CheckDependencies() {
		try {
			CheckSession();
			
			int nSize = m_arDependencies.GetSize();
			// Sized for the worst case, where every dependency is missing; only the first
			// nMissingDependencies slots are filled.
			int arMissingDependencies[] = new int[nSize];
			
			int nMissingDependencies = 0;
			for ( int i = 0 ; i < nSize ; i++ ) {
				PTMigrationDependency ptmd = (PTMigrationDependency)m_arDependencies.GetElement( i );
				int nObjectID = 0;
				boolean bObjectExists = false;
				
				// Don't validate empty UUIDs (which are dependencies dropped by the administrator on import)
				String strUUID = ptmd.GetUUID();
				if ( strUUID.equals( "" ) )
					bObjectExists = true;
				else {
					nObjectID = DependencyToObjectID( ptmd, false );
					if ( 0 != nObjectID )
						bObjectExists = true;
				}
				
				if ( !bObjectExists ) {
					arMissingDependencies[nMissingDependencies] = i;
					nMissingDependencies++;
				}
			}
			
			if ( 0 == nMissingDependencies )
				return (Object[][])null;
			
			Object saMissingObjects[][] = new Object[5][nMissingDependencies];
			for ( int nArrayIndex = 0 ; nArrayIndex < nMissingDependencies ; nArrayIndex++ ) {
				PTMigrationDependency ptmd = (PTMigrationDependency)m_arDependencies.GetElement( arMissingDependencies[nArrayIndex] );
				saMissingObjects[0][nArrayIndex] = new Integer(ptmd.GetDependencyType());
				saMissingObjects[1][nArrayIndex] = ptmd.GetUUID();
				saMissingObjects[2][nArrayIndex] = ptmd.GetName();
				saMissingObjects[3][nArrayIndex] = new Integer(ptmd.GetClassID());
				saMissingObjects[4][nArrayIndex] = ptmd.GetAlternateID();
			}
			
			return saMissingObjects;
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "CheckDependencies"});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	/**
	 * Replaces every dependency whose UUID equals strSourceUUID with strMappedUUID, taking the
	 * name from the mapped object on this server. An XPException raised while resolving that UUID
	 * or its name is logged, and that entry keeps its old values; the loop then moves on to the
	 * next match.
	 */
	@Override
	public void ApplyDependencyMapping( String strSourceUUID, String strMappedUUID ) {
		try {
			int nSize = m_arDependencies.GetSize();
			
			for ( int i = 0 ; i < nSize ; i++ ) {
				PTMigrationDependency ptmd = (PTMigrationDependency)m_arDependencies.GetElement( i );
				String strDependencyUUID = ptmd.GetUUID();
				if ( strSourceUUID.equals( strDependencyUUID ) ) {
					int[] iaObject = null;
					
					try {
						// The helper's result holds the class ID at position 0 and the object ID
						// at position 1.
						iaObject = PTMigrationManager.UUIDToObjectIDHelper(m_InternalSession, strMappedUUID);
						if ( null == iaObject ) {
							ThrowException( Global.ReplaceTokens( "PTMigrationElement.ApplyDependencyMapping(): Could not find object with UUID {0}", strMappedUUID ), -2147024809);
						}
					
						int nClassID = iaObject[0];
						int nObjectID = iaObject[1];
						String strName = GetNameFromObjectID(nClassID, nObjectID);
					
						ptmd.SetName( strName );
						ptmd.SetUUID( strMappedUUID );
						int nDependencyType = ptmd.GetDependencyType();
						// Bit 2 of the dependency type marks a folder reference.
						// ExportMappedFolderID writes type 3, or 0x43, and both have it set: 3 & 2
						// = 2. The cached folder ID is therefore updated directly to the mapped
						// object.
						if ( 0 !=  ( nDependencyType & 2 ) ) {
							m_nFolderID = nObjectID;
							logger.Debug( "Applied mapping for folder with UUID {0}: source uuid {1} mapped to target UUID {2}.",GetUUID(),strSourceUUID,strMappedUUID);
						}			
						else
							logger.Debug( "Applied mapping for object with UUID {0}: source uuid {1} mapped to target UUID {2}.", GetUUID(),strSourceUUID,strMappedUUID);							
					}
					catch (XPException xpe) {
						logger.Warn(xpe, "PTMigrationElement.ApplyDependencyMapping(): Unknown error!");
					}
				}
			}
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "ApplyDependencyMapping", "strSourceUUID", strSourceUUID, "strMappedUUID", strMappedUUID});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}
	/**
	 * Returns -1 until a class ID has been set or loaded.
	 */
	@Override
	public int GetClassID() {
		try {
			return m_nClassID;
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "GetClassID"});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}
	/**
	 * Writes CLASSID under the root rather than the active element, and succeeds at most once. A
	 * document must already exist, and the class must be set before SetFolderID, because that call
	 * picks the folder class from it.
	 */
	@Override
	public void SetClassID( int nClassID ) {
		try {
			if ( m_bClassIDSet )
				ThrowException( OUR_NAME + "SetClassID(): ClassID has already been set and cannot be modified.", -2147467259); 
			
			// The element is written before the fields change, so a failed write leaves the class
			// unset and the call can be retried.
			WriteSimpleElementInternal(m_xDERootElement, "CLASSID", new Integer(nClassID) );
			
			m_nClassID = nClassID;
			m_bClassIDSet = true;
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "SetClassID", "nClassID", new Integer(nClassID)});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	/**
	 * Resolution order: the nonzero cache first; then the UUID of the dependency named by
	 * FOLDERID/DEPENDENCYREF; then, for class 20 or class 17 dependencies, the path kept as the
	 * dependency's name. Returns 0 when none of these finds the folder. The result is not stored
	 * back into the cache.
	 */
	@Override
	public int GetFolderID() {
		try {
			int nFolderID = 0;
			
			if (0 != m_nFolderID)
				nFolderID = m_nFolderID;
			else {
				// Throws when no folder reference has been written or loaded.
				XPElement xDEFolderDependency = (XPElement)PTDomHelper.GetChildNodeXPath(m_xDERootElement, "FOLDERID/DEPENDENCYREF");
				if (null == xDEFolderDependency)
					ThrowException(OUR_NAME + "GetFolderID(): Folder not yet set.", -2147205120);
				
				int nDependencyIndex = XPConvert.ToInteger(ReadSimpleElementInternal(xDEFolderDependency, "INDEX"));
				PTMigrationDependency ptmd = (PTMigrationDependency)m_arDependencies.GetElement(nDependencyIndex);
				
				int[] iaFolder=null; 
				
				iaFolder = PTMigrationManager.UUIDToObjectIDHelper(m_InternalSession, ptmd.GetUUID());
				
				// A null result means the UUID is unknown on this server, so the path fallback
				// below is tried.
				if ( null == iaFolder )
					nFolderID = 0;
				else
					nFolderID = iaFolder[1];
				
				if ( 0 == nFolderID ) {
					String strFolderPath = ptmd.GetName();
					int nClassID = ptmd.GetClassID();
						
					// For folder dependencies the name holds the folder path, because
					// GetNameFromObjectID stores GetPath for classes 17 and 20.
					if ( 20 == nClassID )
						nFolderID = OpenAdminFolderByPath( strFolderPath, m_InternalSession );
					else if ( 17 == nClassID ) {
							IPTCatalog spCatalog = m_InternalSession.GetSession().GetCatalog();
							// Errors from the catalog lookup are swallowed, and the folder ID
							// stays 0.
							try {
								IPTFolder spFolder = spCatalog.OpenFolderByPath(ptmd.GetName(), false);
								if (null != spFolder) {
									IPTServerContext spSC = (IPTServerContext)spFolder;
									nFolderID = spSC.GetObjectID();
								}
							}
							catch( XPException er )
							{
								
							}
					}
				}
			}
			
			return nFolderID;
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "GetFolderID"});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	/**
	 * Does nothing when the ID equals the cached value. Otherwise the old FOLDERID element is
	 * removed and a new reference is written. The new dependency is appended and also copied into
	 * the old slot. For example, with four entries and the old folder at INDEX 1, the new folder
	 * goes to slot 4, is written as INDEX 4, and is then copied into slot 1.
	 */
	@Override
	public void SetFolderID( int nFolderID ) {
		try {
			if ( m_nFolderID != nFolderID ) {
				int nOldIndex = -1;
				XPElement xDEOldRef = (XPElement)PTDomHelper.GetChildNodeXPath( m_xDERootElement, "FOLDERID/DEPENDENCYREF" );
				if ( null != xDEOldRef ) {
					// Read before the element is removed, because the old INDEX is needed to find
					// the slot to overwrite.
					nOldIndex = XPConvert.ToInteger(ReadSimpleElementInternal( xDEOldRef, "INDEX" ));
					RemoveElementInternal( m_xDERootElement, "FOLDERID" );
				}
				int nNumDependencies = m_arDependencies.GetSize();
				// If the folder ID is 0 or -1, or no UUID exists for it, nothing is appended and
				// the written INDEX is the negated folder class. The size check below then skips
				// the copy.
				ExportMappedFolderID( nFolderID );
				// Positions in m_arDependencies are written as INDEX, so the old folder's entry
				// is replaced by the new one rather than removed.
				if ( nOldIndex >= 0 && m_arDependencies.GetSize() > nNumDependencies )
					m_arDependencies.SetElement( nOldIndex, m_arDependencies.GetElement( nNumDependencies ) );
				// The cache is updated even when no dependency could be recorded for the folder.
				m_nFolderID = nFolderID;
			}
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "SetFolderID", "nFolderID", new Integer(nFolderID)});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	/**
	 * Read from the root, not the active element; throws when no comment has been written or
	 * loaded.
	 */
	@Override
	public String GetMigrationComment() {
		try {
			String strMigrationComment = XPConvert.ToString(ReadSimpleElementInternal(m_xDERootElement, "MIGRATIONCOMMENT" ));
			return strMigrationComment;
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "GetMigrationComment"});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}
	
	/**
	 * Removes any existing comment before writing, so the root keeps at most one MIGRATIONCOMMENT
	 * child. A null value is rejected by the write step.
	 */
	@Override
	public void SetMigrationComment( String strMigrationComment ) {
		try {
			XPNode xDNChild = PTDomHelper.GetChildNodeXPath(m_xDERootElement, "MIGRATIONCOMMENT" );
			if ( null != xDNChild )
				RemoveElementInternal( m_xDERootElement, "MIGRATIONCOMMENT" );
			
			WriteSimpleElementInternal(m_xDERootElement, "MIGRATIONCOMMENT", strMigrationComment);
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "SetMigrationComment", "strMigrationComment", strMigrationComment});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	/**
	 * Resets the cursor for code that starts reading or writing at the top of the object, for
	 * example after a load.
	 */
	@Override
	public void SetRootAsActiveElement() {
		try {
			m_xDEActiveElement = m_xDERootElement;
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "SetRootAsActiveElement"});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	/**
	 * When writing, a new child is always appended, even if one with the same name already exists.
	 * When reading, an existing child is looked up and a missing one throws. Either way the cursor
	 * moves into that child, and a matching EndComplexElement must follow.
	 */
	@Override
	public void BeginComplexElement(String strElementName, boolean bWriting) {
		try {
			m_xDEActiveElement = BeginComplexElementInternal(m_xDEActiveElement, strElementName, bWriting);
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "BeginComplexElement", "strElementName", strElementName, "bWriting", new Boolean(bWriting)});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	/**
	 * The name must equal the current element's tag after encoding; on success the cursor returns
	 * to the parent.
	 */
	@Override
	public void EndComplexElement(String strElementName) {
		try {
			m_xDEActiveElement = EndComplexElementInternal( m_xDEActiveElement, strElementName );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "EndComplexElement", "strElementName", strElementName});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}		
	}

	/**
	 * The returned object's type follows the element's xsi:type attribute; a PT:PropertyBag
	 * element is returned as a rebuilt property bag.
	 */
	@Override
	public Object ReadSimpleElementAsObject(String strElementName) {
		try {
			return ReadSimpleElementInternal( m_xDEActiveElement, strElementName );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "ReadSimpleElementAsObject", "strElementName", strElementName});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	/**
	 * This and the following typed readers fetch the stored object the same way and convert it
	 * with the matching Global.GetAPIMethodValueAs helper.
	 */
	@Override
	public int ReadSimpleElementAsInt(String strElementName) {
		try {
			return Global.GetAPIMethodValueAsInt( ReadSimpleElementInternal( m_xDEActiveElement, strElementName ) );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "ReadSimpleElementAsInt", "strElementName", strElementName});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	@Override
	public String ReadSimpleElementAsString(String strElementName) {
		try {
			return Global.GetAPIMethodValueAsString( ReadSimpleElementInternal( m_xDEActiveElement, strElementName ) );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "ReadSimpleElementAsString", "strElementName", strElementName});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	@Override
	public XPDateTime ReadSimpleElementAsXPDateTime(String strElementName) {
		try {
			return Global.GetAPIMethodValueAsXPDateTime( ReadSimpleElementInternal( m_xDEActiveElement, strElementName ) );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "ReadSimpleElementAsXPDateTime", "strElementName", strElementName});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	@Override
	public float ReadSimpleElementAsFloat(String strElementName) {
		try {
			return Global.GetAPIMethodValueAsFloat( ReadSimpleElementInternal( m_xDEActiveElement, strElementName ) );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "ReadSimpleElementAsFloat", "strElementName", strElementName});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	@Override
	public double ReadSimpleElementAsDouble(String strElementName) {
		try {
			return Global.GetAPIMethodValueAsDouble( ReadSimpleElementInternal( m_xDEActiveElement, strElementName ) );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "ReadSimpleElementAsDouble", "strElementName", strElementName});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}
	
	/**
	 * A cast rather than a conversion: an element not stored as a property bag fails here, and the
	 * failure is wrapped like any other.
	 */
	@Override
	public IXPPropertyBag ReadSimpleElementAsIXPPropertyBag(String strElementName) {
		try {
			return (IXPPropertyBag)ReadSimpleElementInternal( m_xDEActiveElement, strElementName );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "ReadSimpleElementAsIXPPropertyBag", "strElementName", strElementName});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	/**
	 * Appends to the active element. Writing the same name twice leaves two children, so replacing
	 * a value needs OverwriteSimpleElement. A null value is rejected.
	 */
	@Override
	public void WriteSimpleElement(String strElementName, Object oValue) {
		try {
			WriteSimpleElementInternal( m_xDEActiveElement, strElementName, oValue );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "WriteSimpleElement", "strElementName", strElementName, "oValue", oValue});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	/**
	 * The primitive overloads box the value, so the xsi:type is chosen by the boxed class: Integer
	 * becomes xsd:int, Float xsd:float and Double xsd:double.
	 */
	@Override
	public void WriteSimpleElement(String strElementName, int nValue) {
		try {
			Object oValue = new Integer(nValue);
			WriteSimpleElementInternal( m_xDEActiveElement, strElementName, oValue );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "WriteSimpleElement", "strElementName", strElementName, "nValue", new Integer(nValue)});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	@Override
	public void WriteSimpleElement(String strElementName, String strValue) {
		try {
			
			WriteSimpleElementInternal( m_xDEActiveElement, strElementName, strValue );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "WriteSimpleElement", "strElementName", strElementName, "strValue", strValue});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}
	@Override
	public void WriteSimpleElement(String strElementName, XPDateTime xpdtValue) {
		try {
			
			WriteSimpleElementInternal( m_xDEActiveElement, strElementName, xpdtValue );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "WriteSimpleElement", "strElementName", strElementName, "xpdtValue", xpdtValue});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	@Override
	public void WriteSimpleElement(String strElementName, float fValue) {
		try {
			Object oValue = new Float(fValue);
			WriteSimpleElementInternal( m_xDEActiveElement, strElementName, oValue );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "WriteSimpleElement", "strElementName", strElementName, "fValue", new Float(fValue)});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	@Override
	public void WriteSimpleElement(String strElementName, double dValue) {
		try {
			Object oValue = new Double(dValue);
			WriteSimpleElementInternal( m_xDEActiveElement, strElementName, oValue );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "WriteSimpleElement", "strElementName", strElementName, "dValue", new Double(dValue)});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	@Override
	public void WriteSimpleElement(String strElementName, IXPPropertyBag pbagValue) {
		try {
			WriteSimpleElementInternal( m_xDEActiveElement, strElementName, pbagValue );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "WriteSimpleElement", "strElementName", strElementName, "pbagValue", pbagValue});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	/**
	 * Removal comes first and throws when the element does not exist yet, so Overwrite can replace
	 * a value but cannot create the first one. The int, float and double overloads box the value
	 * and write through the Object overload.
	 */
	@Override
	public void OverwriteSimpleElement(String strElementName, int nNewValue) {
		try {
			Object oNewValue = new Integer(nNewValue);
			
			RemoveElement( strElementName );
			WriteSimpleElement( strElementName, oNewValue );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "OverwriteSimpleElement", "strElementName", strElementName, "nNewValue", new Integer(nNewValue)});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	@Override
	public void OverwriteSimpleElement(String strElementName, String strNewValue) {
		try {
			RemoveElement( strElementName );
			WriteSimpleElement( strElementName, strNewValue );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "OverwriteSimpleElement", "strElementName", strElementName, "strNewValue", strNewValue});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}
	
	@Override
	public void OverwriteSimpleElement(String strElementName, XPDateTime xpdtNewValue) {
		try {
			RemoveElement( strElementName );
			WriteSimpleElement( strElementName, xpdtNewValue );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "OverwriteSimpleElement", "strElementName", strElementName, "xpdtNewValue", xpdtNewValue});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	@Override
	public void OverwriteSimpleElement(String strElementName, float fNewValue) {
		try {
			Object oNewValue = new Float(fNewValue);
			
			RemoveElement( strElementName );
			WriteSimpleElement( strElementName, oNewValue );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "OverwriteSimpleElement", "strElementName", strElementName, "fNewValue", new Float(fNewValue)});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	@Override
	public void OverwriteSimpleElement(String strElementName, double dNewValue) {
		try {
			Object oNewValue = new Double(dNewValue);
			
			RemoveElement( strElementName );
			WriteSimpleElement( strElementName, oNewValue );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "OverwriteSimpleElement", "strElementName", strElementName, "dNewValue", new Double(dNewValue)});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	@Override
	public void OverwriteSimpleElement(String strElementName, IXPPropertyBag pbagNewValue) {
		try {
			RemoveElement( strElementName );
			WriteSimpleElement( strElementName, pbagNewValue );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "OverwriteSimpleElement", "strElementName", strElementName, "pbagNewValue", pbagNewValue});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}		
	}

	/**
	 * Removes one child of that name from the active element and throws when none exists.
	 */
	@Override
	public void RemoveElement(String strElementName) {
		try {
			RemoveElementInternal( m_xDEActiveElement, strElementName );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "RemoveElement", "strElementName", strElementName});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	/**
	 * Requires a session, because each referenced dependency is resolved to an object ID on this
	 * server. The result has rows for dependency type, class ID and object ID, with one column per
	 * reference.
	 */
	@Override
	public int[][] ReadArrayOfObjectReferences(String strElementName) {
		try {
			CheckSession();
			return ReadArrayOfObjectReferencesInternal( m_xDEActiveElement, strElementName );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "ReadArrayOfObjectReferences", "strElementName", strElementName});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	/**
	 * Requires a session. iaObjects must hold three equal-length rows: dependency type, class ID
	 * and object ID. Each resolvable reference appends a new dependency to m_arDependencies.
	 */
	@Override
	public void WriteArrayOfObjectReferences(String strElementName,	int[][] iaObjects) {
		try {
			CheckSession();
			WriteArrayOfObjectReferencesInternal( m_xDEActiveElement, strElementName, iaObjects );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "WriteArrayOfObjectReferences", "strElementName", strElementName, "iaObjects", iaObjects});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	/**
	 * Accepts a plain 1-D array, or a 2-D array whose outer array has length 1, meaning it was
	 * written with a single column name; in the second case that one column is returned.
	 */
	@Override
	public Object[] ReadArrayAsObject1DArray( String strArrayName, String[] asColumnNames) {
		try {
			Object o = ReadArrayInternal( m_xDEActiveElement, strArrayName, asColumnNames );
			Object[] oaResult = null;
			
			// Object[][] is itself an Object[], so this check lets both shapes through; the next
			// test separates them.
			if ( null == o || !( o instanceof Object[] ) ) 
				ThrowException( Global.ReplaceTokens( "PTMigrationElement.ReadArrayAsObject1DArray(): element '{0}' is not a 1-D array.", strArrayName ), -2147205116);
			
			if (o instanceof Object[][] ) {
				oaResult = Read2DArrayWith1RowAsObject1DArray( (Object[][])o );
			}
			else
				oaResult = (Object[])o;
			
			return oaResult;
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "ReadArrayAsObject1DArray", "strArrayName", strArrayName, "asColumnNames", asColumnNames});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}


	/**
	 * Unwraps the single inner array of an array-of-arrays whose outer length is exactly 1,
	 * throwing for any other shape.
	 */
	private Object[] Read2DArrayWith1RowAsObject1DArray(Object[][] ao2D) {
		if ( null == ao2D || 1 != ao2D.length )
			ThrowException( Global.ReplaceTokens( "PTMigrationElement.Read2DArrayWith1RowAsObject1DArray(): element '{0}' is not a 2-D array with 1 row.", ao2D ), -2147205116);
		
		Object o = ao2D[0];
		if ( null == o || !( o instanceof Object[] ) || ( o instanceof Object[][] ) )
			ThrowException( Global.ReplaceTokens( "PTMigrationElement.Read2DArrayWith1RowAsObject1DArray(): element '{0}' is not a 2-D array with 1 column.", ao2D ), -2147205116);		
		
		Object[] oaResult = (Object[])o;
		return oaResult;
	}


	/**
	 * Rejects 1-D arrays. The result is indexed [column][row], as ReadArrayInternal builds it.
	 */
	@Override
	public Object[][] ReadArrayAsObject2DArray( String strArrayName, String[] asColumnNames) {
		try {
			Object o = ReadArrayInternal( m_xDEActiveElement, strArrayName, asColumnNames );
			
			if ( null == o || !( o instanceof Object[][] ) ) 
				ThrowException( Global.ReplaceTokens( "PTMigrationElement.ReadArrayAsObject2DArray(): element '{0}' is not a 2-D array.", strArrayName ), -2147205116);
													
			Object[][] oaResult = (Object[][])o;
			
			return oaResult;
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "ReadArrayAsObject2DArray", "strArrayName", strArrayName, "asColumnNames", asColumnNames});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	/**
	 * strElementName names each row element, and asColumnNames names the value inside each row.
	 * For a 1-D array exactly one column name is required.
	 */
	@Override
	public void WriteArray(String strArrayName, String strElementName, String[] asColumnNames, Object[] oaValues) {
		try {
			WriteArrayInternal( m_xDEActiveElement, strArrayName, strElementName, asColumnNames, oaValues );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "WriteArray", "strArrayName", strArrayName, "strElementName", strElementName, "asColumnNames", asColumnNames, "oaValues", oaValues});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	@Override
	public void WriteArray(String strArrayName, String strElementName, String[] asColumnNames, Object[][] oaValues) {
		try {
			WriteArrayInternal( m_xDEActiveElement, strArrayName, strElementName, asColumnNames, oaValues );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "WriteArray", "strArrayName", strArrayName, "strElementName", strElementName, "asColumnNames", asColumnNames, "oaValues", oaValues});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}
	
	/**
	 * Always throws; a document can only be built through CreateEmptyDocument or the load methods.
	 */
	@Override
	public void RestoreFromXML(String strXML) {
		try {
			ThrowException( "IPTMigrationElement.RestoreFromXML() is deprecated and is no longer implemented.", -2147205084);
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "RestoreFromXML", "strXML", strXML});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}		
	}

	/**
	 * Serializes the whole root subtree, whatever element the cursor is on.
	 */
	@Override
	public String SerializeToXML() {
		try {
			return PTDomHelper.ConvertDOMToString( m_xDERootElement ).ToString();
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "SerializeToXML"});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	/**
	 * Looks below the active element. The name is passed to the XPath lookup as given, without
	 * EncodeXMLTag.
	 */
	@Override
	public boolean ChildElementExists(String strElementName) {
		try {
			XPNode xDNChild = PTDomHelper.GetChildNodeXPath( m_xDEActiveElement, strElementName );
			if ( null != xDNChild )
				return true;
			
			return false;
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "ChildElementExists", "strElementName", strElementName});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}
	
	/**
	 * Reads BASE/UUID under the root; throws when BASE has not been written yet.
	 */
	@Override
	public String GetUUID() {
		try {
			XPElement xDEBase = (XPElement)PTDomHelper.GetChildNodeXPath( m_xDERootElement, "BASE" );
			if ( null == xDEBase )
				ThrowException( Global.ReplaceTokens( "PTMigrationElement.GetUUID(): Element {0} not found.", "BASE" ), -2147467259);
			
			return XPConvert.ToString(ReadSimpleElementInternal( xDEBase, "UUID" ));
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "GetUUID"});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}
	
	/**
	 * Replaces any existing UUID under BASE. BASE must already exist, because this method does not
	 * create it.
	 */
	@Override
	public void SetUUID(String strUUID) {
		try {
			XPElement xDEBase = (XPElement)PTDomHelper.GetChildNodeXPath( m_xDERootElement, "BASE" );
			if ( null == xDEBase )
				ThrowException( OUR_NAME + "SetUUID(): element must be populated first!", -2147467259);
			
			XPNode xDNChild = PTDomHelper.GetChildNodeXPath( xDEBase, "UUID" );
			if ( null != xDNChild )
				RemoveElementInternal( xDEBase, "UUID" );
			
			WriteSimpleElementInternal( xDEBase, "UUID", strUUID );
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "SetUUID", "strUUID", strUUID});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}
	}

	/**
	 * Reads BASE/NAME under the root and fails like GetUUID when BASE is absent.
	 */
	@Override
	public String GetName() {
		try {
			XPElement xDEBase = (XPElement)PTDomHelper.GetChildNodeXPath( m_xDERootElement, "BASE" );
			if ( null == xDEBase )
				ThrowException( Global.ReplaceTokens( "PTMigrationElement.GetName(): Element '{0}' not found.", "BASE" ), -2147467259);
			
			return XPConvert.ToString(ReadSimpleElementInternal( xDEBase, "NAME" ));
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "GetName"});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}		
	}
	
	
	/**
	 * Reads BASE/DESCRIPTION under the root.
	 */
	@Override
	public String GetDescription() {
		try {
			XPElement xDEBase = (XPElement)PTDomHelper.GetChildNodeXPath( m_xDERootElement, "BASE" );
			if ( null == xDEBase )
				ThrowException( Global.ReplaceTokens( "PTMigrationElement.GetDescription(): Element '{0}' not found.", "BASE" ), -2147467259);
			
			return XPConvert.ToString(ReadSimpleElementInternal( xDEBase, "DESCRIPTION" ));
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "GetDescription"});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}		
	}

	/**
	 * Returns the folder dependency's stored name, which is its path, without any server lookup,
	 * so it needs no session.
	 */
	@Override
	public String GetFolderPath() {
		try {
			XPElement xDEFolderDependency = (XPElement)PTDomHelper.GetChildNodeXPath(m_xDERootElement, "FOLDERID/DEPENDENCYREF");
			if (null == xDEFolderDependency)
				ThrowException(OUR_NAME + "GetFolderPath(): folder not yet set.", -2147205120);
			
			int nDependencyIndex = XPConvert.ToInteger(ReadSimpleElementInternal(xDEFolderDependency, "INDEX"));
			PTMigrationDependency ptmd = (PTMigrationDependency)m_arDependencies.GetElement(nDependencyIndex);
			return ptmd.GetName();
		}
		catch( Exception exception ) {
			String message = Global.DescribeFuncForError(exception, new Object[]{OUR_NAME + "GetFolderPath"});
			logger.Warn( exception, message);
			throw XPException.GetInstance( message, exception);
		}	
	}

	/**
	 * The order matters. The root and dependency element must be known first. The cursor is reset
	 * because PopulateDependencyMap reads through the active element. The map must be built before
	 * ImportMappedFolderID, which resolves the FOLDERID INDEX through it. Initialize should
	 * already have supplied the session.
	 */
	public void LoadFromPackage(XPElement xDE, XPArrayList arPackageDependencyArray) {
		m_xDOMDocument = xDE.GetOwnerDocument();
		m_xDERootElement = xDE;
    	m_xDEDependencyArray = (XPElement)PTDomHelper.GetChildNodeXPath( m_xDERootElement, "DEPENDENCYARRAY" );
    	SetRootAsActiveElement();
    	
		PopulateDependencyMap( arPackageDependencyArray );
		// Holds 0 when the FOLDERID reference is missing or cannot be resolved.
		m_nFolderID = ImportMappedFolderID();
		
		// CLASSID must be present; after loading, the class is locked against SetClassID.
		int nClassID = XPConvert.ToInteger(ReadSimpleElementInternal(m_xDERootElement, "CLASSID")); 
		m_nClassID = nClassID;
		m_bClassIDSet = true;
	}
	
	/**
	 * Same as LoadFromPackage, but with no folder import and no CLASSID read, so the class stays
	 * unset and can still be assigned.
	 */
	public void LoadMWSDataFromPackage(XPElement xDE, XPArrayList arPackageDependencyArray) {
		m_xDOMDocument = xDE.GetOwnerDocument();
		m_xDERootElement = xDE;
    	m_xDEDependencyArray = (XPElement)PTDomHelper.GetChildNodeXPath( m_xDERootElement, "DEPENDENCYARRAY" );
    	SetRootAsActiveElement();
    	
		PopulateDependencyMap( arPackageDependencyArray );
		
	}

	/**
	 * Supplies the session used by CheckSession and by every object lookup.
	 */
	public void Initialize(InternalSession spIS) {
		m_InternalSession = spIS;
	}
	
	/**
	 * Starts a new PTOBJECT document for export and points the cursor at its root.
	 * m_arDependencies is left as it is.
	 */
	public void CreateEmptyDocument() {
		m_xDOMDocument = XPBuilder.LoadDocumentFromString("<?xml version=\"1.0\" encoding=\"utf-8\"?><PTOBJECT></PTOBJECT>");
		
		m_xDERootElement = m_xDOMDocument.GetDocumentElement();
		SetRootAsActiveElement();
		
		m_xDEDependencyArray = PTDomHelper.AddChildElement(m_xDERootElement, "DEPENDENCYARRAY");
	}
	
	//
	//
	// Static Methods
	//
	//
		
	private static String GetTypeString(Object oValue) {
		// Maps a value's Java type to the xsi:type string stored with it. For arrays the first
		// element decides, [0][0] for 2-D, so all elements are taken to share one type. For
		// example, Integer 5 gives xsd:int, and a 2-D array starting with a String gives
		// xsd:string.
		if ( null == oValue )
			ThrowExceptionStatic( OUR_NAME + "GetTypeString(): cannot pass null value.", -2147024809);
		
		if ( oValue instanceof Object[][] )
			oValue = ((Object[][])oValue)[0][0];
		else if ( oValue instanceof Object[] )
			oValue = ((Object[])oValue)[0];
		
		if ( oValue instanceof String )
			return "xsd:string";
		
		if ( oValue instanceof Integer )
			return "xsd:int";
		
		// Checked before the date and numeric types; a value that is none of the listed types
		// throws.
		if ( oValue instanceof IXPPropertyBag )
			return "PT:PropertyBag";
		
		if ( oValue instanceof XPDateTime )
			return "xsd:date";
		
		if ( oValue instanceof Double )
			return "xsd:double";
		
		if ( oValue instanceof Float )
			return "xsd:float";
		
		ThrowExceptionStatic( OUR_NAME + "GetTypeString(): Invalid object type.", -2147024809);
		
		return "";
	}

	/**
	 * Inverse of GetTypeString plus the string formatting in WriteSimpleElementInternal: rebuilds
	 * a typed object from decoded element text and its xsi:type.
	 */
	private static Object GetObjectOfType(String strValue, String strType) {
		if ( null == strValue )
			throw ThrowExceptionStatic( OUR_NAME + "GetObjectOfType(): cannot pass null value.", -2147024809);
		
		if ( strType.equals("xsd:string") )
			return XPConvert.ToString(strValue);
		
		if ( strType.equals("xsd:int") )
			return new Integer(XPConvert.ToInteger(strValue));
		
		// Dates are parsed with up to three formats in turn: date with time, then date only, then
		// time only. Each failure is logged, and only the last one throws.
		if ( strType.equals("xsd:date") ) {
				XPDateFormat xpdf;
				//Try this format first.
				try {
				xpdf = XPDateFormat.GetDateTimeInstance(	
															3,
															2,
															new XPLocale("en"),
															new XPTimeZone());
				
				return xpdf.Parse( strValue );
				
				}
				catch (XPException err) {
						//Try format of datetype SHORT with no time, i.e. only the date.
						logger.Warn("Could not parse datetime string {0} with XPDateFormat.SHORT datetype and XPDateFormat.MEDIUM timetype.  Trying again, will treat this as a date only string (no time).", strValue);
						try {
							xpdf = XPDateFormat.GetDateInstance( 
																3,
																new XPLocale("en"),
																new XPTimeZone());
								return xpdf.Parse( strValue );
						}
						catch (XPException et2) {
							//Try format of timetype MEDIUM with no date, i.e. only the time.
							logger.Warn("Could not parse date string {0} with XPDateFormat.SHORT datetype.  Trying again, will treat this as a time-only string (no date).", strValue);
							try {
								xpdf = XPDateFormat.GetTimeInstance(	
																	2,
																	new XPLocale("en"),
																	new XPTimeZone());
								return xpdf.Parse( strValue );
							}
							catch ( XPException et3 ) {
								logger.Warn("Could not parse time string {0} with XPDateFormat.MEDIUM timetype.", strValue);
								throw ThrowExceptionStatic( Global.ReplaceTokens( "PTMigrationElement.GetObjectOfType(): Could not parse date string {0}: unknown format.", strValue), -2147024809);
							}
						}
					}
		}

		if ( strType.equals("xsd:double") )
			return new Double(XPConvert.ToDouble(strValue));
		
		if ( strType.equals("xsd:float") )
			return new Float(XPConvert.ToFloat(strValue));
		
		// An xsi:type not listed above, including PT:PropertyBag, which has its own reader, is
		// rejected.
		throw ThrowExceptionStatic( Global.ReplaceTokens( "PTMigrationElement.GetObjectOfType(): Invalid object type string '{0}'.", strType), -2147024809);
	}
	
	/**
	 * Parses a PT:ArrayDims value. "[4]" yields one dimension with 4 rows and 0 columns. "[2, 5]"
	 * yields two dimensions with 2 columns and 5 rows, and whitespace is trimmed.
	 */
	private static PTArrayDims GetArrayDims( String strDims )
	{
		int nNumDims = 0;
		int nRows = 0;
        int nColumns = 0;
		
		// parse the array dims string: [3,2] is a 2D array with 3 columns and 2 rows,
		// [2] is a 1D array with 2 elements
		int nOpenBracePos = strDims.indexOf('[');
		if ( -1 == nOpenBracePos ) {	// "[", "]" required
			throw ThrowExceptionStatic( Global.ReplaceTokens( "Warning in PTMigrationElement.GetArrayDims: couldn't find dimensions in '{0}', ignoring.", strDims), -2147467259);
		}
		// first find comma, position must be less than "]"
		int nCommaPos = strDims.indexOf(',', nOpenBracePos);
		int nCloseBracePos = strDims.indexOf(']', nOpenBracePos);
		// A comma found after the closing bracket does not count, so such a string is treated as
		// 1-D.
		if ( -1 != nCommaPos && nCommaPos <= nCloseBracePos ) //nColumns and rows are comma delimited
		{
			nNumDims = 2;
			
			// get columns then get rows if 2d
			String strElement1 = strDims.substring(nOpenBracePos+1,nCommaPos);
			strElement1 = strElement1.trim();
			nColumns = XPConvert.ToInteger(strElement1);
			
			String strElement2 = strDims.substring(nCommaPos+1, nCloseBracePos).trim();
			nRows = XPConvert.ToInteger(strElement2);
		}
		else // 1D array
		{
			nNumDims = 1;
			String strElement1 = strDims.substring(nOpenBracePos+1,nCloseBracePos);
			strElement1 = strElement1.trim();
			nRows = XPConvert.ToInteger(strElement1);
            nColumns = 0;
		}
		
		// For 1-D arrays the column count is 0, so callers that need column names substitute a
		// single column themselves.
		return new PTArrayDims(nNumDims,nRows,nColumns);
	}
	
	
	/**
	 * Encodes the name, finds the child, and requires an xsi:type. A property bag is rebuilt
	 * recursively; any other type is parsed from the element text. A missing child throws with the
	 * same error code that ReadArrayInternal catches to read an absent cell as null.
	 */
	public static Object ReadSimpleElementInternal(XPElement xDEActiveElement, String strElementName) {
		strElementName = EncodeXMLTag(strElementName);
		
		XPElement xDEChild = (XPElement)PTDomHelper.GetChildNodeXPath( xDEActiveElement, strElementName );
		if ( null == xDEChild ) 
			ThrowExceptionStatic( Global.ReplaceTokens( "PTMigrationElement.ReadSimpleElementInternal(): Element \"{0}\" has no child named \"{1}\"", xDEActiveElement.GetTagName(), strElementName ), -2147205120);
		
		String strType = PTDomHelper.GetChildValueXPath( xDEChild, "@xsi:type" );
		if ( null == strType || strType.equals("") )
			ThrowExceptionStatic( Global.ReplaceTokens( "PTMigrationElement.ReadSimpleElement(): no type specified for element \"{0}\"", strElementName), -2147205120);
		
		Object oValue = null;
		
		if ( strType.equals( "PT:PropertyBag" ) )
			oValue = ReadPropertyBagFromDOM( xDEChild );
		else {
			String nodeValue = PTDomHelper.GetNodeValue( xDEChild );
			String strValue = null;
			try {	
				// The text was XML-encoded when written, so it is decoded before being parsed into
				// the typed value.
				strValue = XPHttpUtility.HtmlDecode( nodeValue );
				oValue = GetObjectOfType(strValue, strType);
			} catch (XPUnsupportedEncodingException encodingException) {
				String errorMessage = Global.ReplaceTokens( "PTMigrationElement.ReadSimpleElement(): " +
						"invalid encoding detected in \"{0}\" with value \"{1}\". The object will not be imported. " +
						"This prevents import of the entire package. Cause: ", strElementName, nodeValue
				) + encodingException.toString();
				logger.Error(errorMessage);
				throw XPException.GetInstance(errorMessage, encodingException);
			}

		}
		
		return oValue;
	}
	/**
	 * Always appends a new child, even when one with that name exists. Property bags go to
	 * WritePropertyBagToDOM. Other values are written as text plus an xsi:type attribute, which
	 * GetObjectOfType uses on the read side.
	 */
	private static void WriteSimpleElementInternal(XPElement xDEActiveElement, String strElementName, Object oValue) {
		if ( null == oValue )
			ThrowExceptionStatic( OUR_NAME + "WriteSimpleElementInternal(): cannot pass null value.", -2147024809);
		strElementName = EncodeXMLTag(strElementName);
		
		String strType = GetTypeString(oValue);
		
		if ( oValue instanceof IXPPropertyBag ) {
			IXPPropertyBag spBag = (IXPPropertyBag)oValue;
			WritePropertyBagToDOM( xDEActiveElement, spBag, strElementName );
		}
		else {
			String strValue; 
		
			// Datetimes are written in a fixed "en" short date / medium time format so GetObjectOfType can parse them back
			if (oValue instanceof XPDateTime) {
				XPDateFormat xpdf = XPDateFormat.GetDateTimeInstance(	
						3,
						2,
						new XPLocale("en"),
						new XPTimeZone());
				strValue = xpdf.Format((XPDateTime)oValue);
			}
			else {
				// Strings, integers, floats and doubles become text through XPConvert.ToString;
				// GetObjectOfType parses them back by type.
				strValue = XPConvert.ToString(oValue);	
			}
				
			XPElement xDENew = xDEActiveElement.GetOwnerDocument().CreateElement( strElementName );
			// Encoding keeps markup characters in the value from breaking the document;
			// ReadSimpleElementInternal reverses it with HtmlDecode.
			strValue = Global.XMLEncode(strValue, false);
			PTDomHelper.SetTEXTSection( xDENew, strValue );
			PTDomHelper.SetAttribute( xDENew, "xsi:type", strType);
			xDEActiveElement.AppendChild( xDENew );
		}
	}
	/**
	 * Removes one matching child of the given element and throws when there is none.
	 */
	private static void RemoveElementInternal(XPElement xDEActiveElement, String strElementName) {
		strElementName = EncodeXMLTag(strElementName);
		
		XPElement xDEChild = (XPElement)PTDomHelper.GetChildNodeXPath( xDEActiveElement, strElementName );
		if ( null == xDEChild ) 
			ThrowExceptionStatic( Global.ReplaceTokens( "PTMigrationElement.RemoveElementInternal(): element \"{0}\" has no child named \"{1}\"", xDEActiveElement.GetTagName(), strElementName ), -2147205120);

		xDEActiveElement.RemoveChild( xDEChild );
	}
	/**
	 * Returns the element that becomes the new cursor: a fresh child when writing, or an existing
	 * child when reading.
	 */
	private static XPElement BeginComplexElementInternal(XPElement xDEActiveElement, String strElementName, boolean bWriting) {
		XPNode xDNChild = null;
		
		strElementName = EncodeXMLTag(strElementName);
		if ( bWriting )
			xDNChild = PTDomHelper.AddChildElement(xDEActiveElement, strElementName);
		else {
			xDNChild = PTDomHelper.GetChildNodeXPath(xDEActiveElement, strElementName);
			if (null == xDNChild)
				ThrowExceptionStatic(Global.ReplaceTokens("PTMigrationElement.BeginComplexElement(): element \"{0}\" has no child named \"{1}\"", xDEActiveElement.GetTagName(), strElementName), -2147205120);   
		}
	
		return (XPElement)xDNChild;
	}
	/**
	 * Checks that a parent exists, then that the current tag matches the encoded name, and returns
	 * the parent as the new cursor.
	 */
	private static XPElement EndComplexElementInternal(XPElement xDEActiveElement, String strElementName) {
		strElementName = EncodeXMLTag(strElementName);

		XPElement xDEParent = (XPElement)xDEActiveElement.GetParentNode();
		if ( null == xDEParent )
			ThrowExceptionStatic( "MigrationElement.EndComplexElement(): Unmatched Begin/End statements.", -2147467259);
		
		if ( !xDEActiveElement.GetTagName().equals(strElementName) )
			ThrowExceptionStatic( Global.ReplaceTokens( "PTMigrationElement.EndComplexElement(): Unmatched End statement, element was begun as \"{0}\"", xDEParent.GetTagName() ), -2147467259);
		
		return xDEParent;
	}
	/**
	 * Each element child becomes one bag entry, keyed by its decoded tag name, and text or
	 * whitespace nodes are skipped. The read helpers re-encode that key, so they find the same
	 * child again.
	 */
	private static IXPPropertyBag ReadPropertyBagFromDOM(XPElement xDEPropertyBag) {
		IXPPropertyBag spBag = PortalObjectsFactory.CreatePropertyBag();
		
		XPNodeList xDNL = xDEPropertyBag.GetChildNodes();
		int nNumItems = xDNL.GetLength();
		for ( int i = 0  ; i < nNumItems ; i++ ) {
			XPNode xDN = xDNL.Item(i);
			if ( xDN instanceof XPElement ) {
				XPElement xDEItem = (XPElement)xDN;
				String strName = xDEItem.GetTagName();
				Object oItem = null;
							
				strName = DecodeXMLTag(strName);
				
				// Array entries are recognized by the PT:Array attribute that WriteArrayInternal
				// sets.
				XPNode xDNIsArray = PTDomHelper.GetChildNodeXPath( xDEItem, "@PT:Array" );
				if ( null != xDNIsArray ) {
					String strArrayDims = PTDomHelper.GetChildValueXPath( xDEItem, "@PT:ArrayDims" );

					int nColumns;
					PTArrayDims arrayDims=GetArrayDims(strArrayDims);
					// Column names are rebuilt in the COLUMNn form WritePropertyBagToDOM writes.
					// For example, "[2,5]" gives COLUMN0 and COLUMN1 and reads back as a 2 by 5
					// array indexed [column][row].
					if(1==arrayDims.GetDims()){
						nColumns = 1;
					}else{
						nColumns = arrayDims.GetNumColumns();
					}
					
					String[] asColumnNames = new String[nColumns];
					for ( int j = 0, jsize = nColumns ; j < jsize ; j++ )
						asColumnNames[j] = "COLUMN" + j;
					
					oItem = ReadArrayInternal(xDEPropertyBag, strName, asColumnNames );
				}
				else
					oItem = ReadSimpleElementInternal(xDEPropertyBag, strName);
				
				spBag.Write(strName, oItem);
			}
		}
		
		return spBag;
	}
	/**
	 * Serializes every bag entry under a new element. Scalars are written as simple elements and
	 * arrays through WriteArrayInternal. Null values, empty 1-D arrays and 2-D arrays with no
	 * columns are omitted, so those keys are absent when the bag is read back.
	 */
	private static void WritePropertyBagToDOM(XPElement xDEActiveElement, IXPPropertyBag spBag, String strElementName) {
		strElementName = EncodeXMLTag(strElementName);
		
		XPElement xDEPropertyBag = xDEActiveElement.GetOwnerDocument().CreateElement( strElementName );
		
		logger.Debug("PTMigrationElement::WritePropertyBagToDOM serializing property bag '{0}'", strElementName);
		
		IXPEnumerator spEnumerator = spBag.GetEnumerator();
		while ( spEnumerator.MoveNext() )
		{
			Object oName = spEnumerator.GetCurrent();
			String strName = (String)oName;
			Object oValue = spBag.ReadAsObject(strName);
			
			logger.Debug("WritePropertyBagToDOM writing propertybag element '{0}'",strName);
			
			// A value that is non-null and not an array is written as a simple element; everything
			// else falls through to the array handling below.
			if (null == oValue ||
                    !((oValue instanceof Object[]) ||
                            (oValue instanceof Object[][]))) {
				if(null!=oValue){
                    logger.Debug("WritePropertyBagToDOM: writing item '{0}'",strName);
					WriteSimpleElementInternal(xDEPropertyBag, strName, oValue);
                }else{
                    logger.Debug("WritePropertyBagToDOM: item '{0}' was passed as null.",strName);
                }
				continue;
			}
			
			String strArrayElementName = "ARRAYELEMENT";  // row element name; rows are read back regardless of their name
			
			// Its an Array
			int nDims=1;
			if (oValue instanceof Object[][]) nDims=2;
            
            logger.Debug("WritePropertyBagToDOM found array '{0}' (dim={1})",strName,new Integer(nDims));
			
			int columnCount=0;
			// A 1-D array is written as one column of many rows, so its length only decides
			// whether it is written. For example, {"a","b","c"} gives column COLUMN0, three rows
			// and dimensions "[3]".
			if(1 == nDims)
			{
				columnCount=((Object[]) oValue).length;
                logger.Debug("WritePropertyBagToDOM found 1-D array '{0}' with {1} columns",strName,new Integer(columnCount));
                if(columnCount>0){
                    columnCount=1;
                }else{
                    logger.Debug("WritePropertyBagToDOM will not serialize empty 1-D array '{0}' (has {1} columns).",strName,new Integer(columnCount));
                }
            }
            else
			{
				// For 2-D values the outer array holds the columns, matching the [column][row]
				// layout of WriteArrayInternal.
				columnCount=((Object[][]) oValue).length;
                logger.Debug("WritePropertyBagToDOM found 2-D array '{0}' with {1} columns",strName,new Integer(columnCount));
            }
			
			if (columnCount>0) {
                String[] asColumnNames = new String[columnCount];
                for ( int i = 0 ; i < asColumnNames.length ; i++ )
                    asColumnNames[i] = "COLUMN" + i;
                
                logger.Debug("WritePropertyBagToDOM writing array '{0}'.",strName);
                WriteArrayInternal(xDEPropertyBag, strName, strArrayElementName, asColumnNames, oValue);
            }else{
                logger.Debug("WritePropertyBagToDOM: array '{0}' has {1} columns.",strName,new Integer(columnCount));
            }
		}
		
		// Appended only after all entries are written, so a failure part-way leaves nothing
		// half-built in the parent.
		xDEActiveElement.AppendChild(xDEPropertyBag);
		PTDomHelper.SetAttribute(xDEPropertyBag,"xsi:type","PT:PropertyBag");
	}
	
	/**
	 * Returns Object[rows] for a 1-D array or Object[columns][rows] for a 2-D one. Every element
	 * child counts as a row, and each column name is read as a simple element inside that row. A
	 * column missing from a row reads as null, matching WriteArrayInternal, which omits null
	 * cells.
	 */
	private static Object ReadArrayInternal(
			XPElement xDEActiveElement, 
			String strArrayName, 
			String[] asColumnNames) {
		strArrayName = EncodeXMLTag(strArrayName);
		XPElement xDEArray = (XPElement)PTDomHelper.GetChildNodeXPath(xDEActiveElement, strArrayName);
		
		if ( null == xDEArray )
			ThrowExceptionStatic(Global.ReplaceTokens("PTMigrationElement.ReadArrayInternal(): active element \"{0}\" has no child named \"{1}\"", xDEActiveElement.GetTagName(), strArrayName), -2147205120);
		
		// An element without PT:Array is rejected, which keeps scalars and DEPENDENCYREF lists
		// from being read as arrays.
		String strIsArray = PTDomHelper.GetChildValueXPath(xDEArray, "@PT:Array");

        //... all valid arrays should have PT:Array attribute on their node
		if ( null == strIsArray )
			ThrowExceptionStatic( Global.ReplaceTokens( "PTMigrationElement.ReadArrayInternal(): element \"{0}\" is not an array.", strArrayName ), -2147024809);
		
		String strArrayDims = PTDomHelper.GetChildValueXPath(xDEArray, "@PT:ArrayDims");
		
		if (null == strArrayDims)
			ThrowExceptionStatic(Global.ReplaceTokens("PTMigrationElement.ReadArrayInternal(): array element \"{0}\" has no array dimensions specified", strArrayName), -2147467259);
		
		PTArrayDims arrayDims=GetArrayDims(strArrayDims);
		
		Object oArray;
		if (1 == arrayDims.GetDims())		// 1-D case just a Object[]
		{
			oArray = new Object[arrayDims.GetNumRows()];
			// A 1-D array has one value per row, so exactly one column name is required.
			if ( 1 != asColumnNames.length )
				ThrowExceptionStatic( OUR_NAME + "ReadArrayInternal(): Array of column names must be of size 1 for a 1-D array.", -2147024809);
		}
		else		// 2D case column array of arrays
		{
			Object[][] tempArray = new Object[arrayDims.GetNumColumns()][];
			for(int j = 0; j<arrayDims.GetNumColumns(); j++){
				tempArray[j] = new Object[arrayDims.GetNumRows()];
			}
            oArray = tempArray;
        }
		
		// need to track the number of elements so keep a count
		int nRow=0;
		
		for ( XPNode xDNChild = xDEArray.GetFirstChild() ; null != xDNChild ; xDNChild = xDNChild.GetNextSibling() )
		{
			if ( xDNChild instanceof XPElement ) {
				// Rows beyond the stated row count throw instead of overflowing the arrays
				// allocated from the dimensions.
				if (0 < nRow && nRow >= arrayDims.GetNumRows())
					ThrowExceptionStatic(Global.ReplaceTokens("PTMigrationElement.ReadArrayInternal(): number of elements of '{0}' exceeded stated dimensions.", strArrayName), -2147467259);
				
                //... for every child element in an array it should have subelements for each of the array columns
				for(int nCol=0;nCol<asColumnNames.length;nCol++){
					String strColName=asColumnNames[nCol];
					
					Object oArrayElement;
					try {
						oArrayElement = ReadSimpleElementInternal((XPElement)xDNChild, strColName);
					}catch(PTException err){
						// a missing column value is read as null
						if ( -2147205120 == err.GetErrorCode() ) {
							// Only the missing-element code becomes null; any other read failure
							// aborts the whole array with its original code.
							oArrayElement=null;
						} else {
							throw ThrowExceptionStatic(err, "Error in PTMigrationElement.ReadArrayInternal()", err.GetErrorCode());
						}
					}
					
					if(1 == arrayDims.GetDims()) {
						// 1-D
						((Object[]) oArray)[nRow]=oArrayElement;
					}	
					else
					{
						// 2-D
						((Object[][]) oArray)[nCol][nRow]=oArrayElement;
					}
				}
				
				nRow++;
			}
		}
				
		return oArray;
	}
	
	private static void WriteArrayInternal(XPElement xDEActiveElement, String strArrayName, String strElementName,
			String[] asColumnNames, Object oaValues) {
		
		// Only 1-D or 2-D Object arrays are accepted.
		if ( ( null != oaValues ) && !( oaValues instanceof Object[][] ) && !( oaValues instanceof Object[] ) )
			ThrowExceptionStatic( OUR_NAME + "WriteArray(): data values must be passed as a 1-D or 2-D array.", -2147024809);
		
		// Get the dimensions of the value array
		int nDim;
		int nRowCount;
		int nColumnCount;
		
		if ( oaValues instanceof Object[][] ) {
			nDim = 2;
			// The row count is taken from column 0, so every other column must have at least that
			// many entries.
			nRowCount = ((Object[])((Object[][])oaValues)[0]).length;
			nColumnCount = ((Object[][])oaValues).length;
		}
		else {
			nDim = 1;
			nRowCount = ((Object[])oaValues).length;
			nColumnCount = 1;
			}
		
		// The number of column names must match the data: one for a 1-D array, and the outer
		// length for a 2-D array.
		if ( asColumnNames.length != nColumnCount )
			ThrowExceptionStatic( OUR_NAME + "WriteArray(): column names and value array have different numbers of columns.", -2147467259);
		
		strArrayName = EncodeXMLTag(strArrayName);
		strElementName = EncodeXMLTag(strElementName);
	
		XPElement xDENewArray = xDEActiveElement.GetOwnerDocument().CreateElement( strArrayName );
		PTDomHelper.SetAttribute(xDENewArray,"PT:Array", "True");
				
		for ( int nRow = 0 ; nRow < nRowCount ; nRow++ ) {
			XPElement xDECurrent = PTDomHelper.AddChildElement(xDENewArray, strElementName);

			for ( int nCol = 0 ; nCol < asColumnNames.length ; nCol++ ) {
				Object oValue;
				if ( 1 == nDim )
					oValue = ((Object[])oaValues)[nRow];
				else
					oValue = ((Object[][])oaValues)[nCol][nRow];
				
				// Null cells are left out of the row, and ReadArrayInternal reads them back as
				// null.
				if ( null != oValue )
					WriteSimpleElementInternal( xDECurrent, asColumnNames[nCol], oValue);
			}
		}
		
		// For example, a 1-D array of 3 gives "[3]", and 2 columns of 4 rows give "[2,4]", which
		// GetArrayDims parses as columns first, then rows.
		String strArrayDims;
		if ( 1 == nDim )
			strArrayDims = "[" + nRowCount + "]";
		else
			strArrayDims = "[" + asColumnNames.length + "," + nRowCount + "]";
		
		PTDomHelper.SetAttribute(xDENewArray,"PT:ArrayDims", strArrayDims);
		
		xDEActiveElement.AppendChild(xDENewArray);
	}
	
	/**
	 * Each element child is one reference whose INDEX selects a local dependency, and that
	 * dependency is resolved to an object ID here with the ACL warning on. The written DEPTYPE is
	 * not read back; the type comes from the dependency. A negative INDEX marks a dropped
	 * reference.
	 */
	private int[][] ReadArrayOfObjectReferencesInternal(XPElement xDEActiveElement, String strElementName) {
		strElementName = EncodeXMLTag(strElementName);

		XPElement xDEArray = (XPElement)PTDomHelper.GetChildNodeXPath( xDEActiveElement, strElementName );
						  
		String strArrayDims = PTDomHelper.GetChildValueXPath( xDEArray, "@PT:ArrayDims" );
		if ( null == strArrayDims )
			ThrowExceptionStatic( Global.ReplaceTokens( "PTMigrationElement.ReadArrayOfObjectReferencesInternal(): array element \"{0}\" has no array dimensions specified", strElementName), -2147467259);
		
		PTMigrationDependency ptmd;
		PTArrayDims arrayDims=GetArrayDims(strArrayDims);
		
		// AddDependencyArray always declares 3 columns, matching the three output rows: type,
		// class and object ID.
		int[][] sa = new int[arrayDims.GetNumColumns()][arrayDims.GetNumRows()];
		
		// need to track the number of elements so keep a count
		int nRow=0;
		
		for ( XPNode xDNChild = xDEArray.GetFirstChild() ; null != xDNChild ; xDNChild = xDNChild.GetNextSibling() )
		{
			if ( xDNChild instanceof XPElement ) {
				XPElement xDEChild = (XPElement)xDNChild;
				
				if ( 0 < nRow &&  nRow >= arrayDims.GetNumRows())
					ThrowExceptionStatic( Global.ReplaceTokens( "PTMigrationElement.ReadArrayOfObjectReferencesInternal(): number of elements of '{0}' exceeded stated dimensions.", strElementName), -2147467259);
				
				int nDependencyIndex = XPConvert.ToInteger(ReadSimpleElementInternal(xDEChild, "INDEX"));
				int nObjectID = 0;
				if ( nDependencyIndex >= 0 )
				{
					ptmd = (PTMigrationDependency)m_arDependencies.GetElement( nDependencyIndex );
					nObjectID = DependencyToObjectID( ptmd, true );
					// When UUID lookup fails for the SSO placeholder dependency written by
					// CreateSSOMigrationDependency, the object ID is forced to 3, mirroring the
					// special case in AddDependencyArray.
					if ( 0 == nObjectID && null != ptmd.GetUUID() && ptmd.GetUUID().equals("{SSO-INTRINSIC-UUID}"))  // SSO intrinsic auth source
					{
						logger.Debug(Global.ReplaceTokens("{0} ReadArrayOfObjectReferencesInternal: Detected SSO Auth Source dependency by UUID: {1}. Forcing object ID: {2}", OUR_NAME, "{SSO-INTRINSIC-UUID}", 3));
						nObjectID = 3;
					}
							
					// An unresolved reference stays in the result with object ID 0 rather than
					// being skipped.
					if ( 0 == nObjectID )
						logger.Warn(Global.ReplaceTokens( "PTMigrationElement.ReadArrayOfObjectReferencesInternal: object \"{0}\" with UUID {1} not found.", ptmd.GetName(), ptmd.GetUUID() ));
				}
				else {
					// Dependency was dropped; a negative index holds the negated class id
					int nEmptyDependencyType = 1;
					// The negated INDEX recovers the class ID written by AddDependencyArray. For
					// example, INDEX -20 gives class 20, type 1 and object 0.
					PTMigrationDependency ptmdNull = new PTMigrationDependency( nEmptyDependencyType, "", "", 0-nDependencyIndex, "");
					ptmd = ptmdNull;
					nObjectID = 0;
				}
								
				sa[0][nRow] = ptmd.GetDependencyType();
				sa[1][nRow] = ptmd.GetClassID();
				sa[2][nRow] = nObjectID;
				
				nRow++;
			}			
		}
		
		return sa;
	}
	
	/**
	 * The list element gets PT:ArrayDims but no PT:Array attribute, so it can only be read back
	 * through ReadArrayOfObjectReferencesInternal, not ReadArrayInternal.
	 */
	private void WriteArrayOfObjectReferencesInternal(XPElement xDEActiveElement, String strElementName, int[][] iaObjects) {
		if ( null == iaObjects )
			ThrowExceptionStatic( OUR_NAME + "WriteArrayOfObjectReferencesInternal(): Cannot pass null object array", -2147024809);

		strElementName = EncodeXMLTag(strElementName);
		
		XPElement xDENewDependencyArray = xDEActiveElement.GetOwnerDocument().CreateElement( strElementName );
		AddDependencyArray( xDENewDependencyArray, iaObjects );
		
		xDEActiveElement.AppendChild(xDENewDependencyArray);
	}
	
	/**
	 * Builds a placeholder dependency with class 3 and a fixed UUID and name, for the object that
	 * AddDependencyArray cannot give a UUID.
	 */
	private PTMigrationDependency CreateSSOMigrationDependency(int dependencyType) {
		PTMigrationDependency ptmd = new PTMigrationDependency( 
				dependencyType, 
				"{SSO-INTRINSIC-UUID}", //uuid
				"SSO Auth Source Intrinsic", //name
                3, //classID
				"" //alternate ID
				);
		logger.Debug(Global.ReplaceTokens("{0}.CreateSSOMigrationDependency: Creating SSO Auth Source dependency with UUID: {1}", OUR_NAME, ptmd.GetUUID()));
		return ptmd;
	}
	
	/**
	 * Writes one DEPENDENCYREF per column of iaObjects. Each resolvable object appends a new
	 * dependency, and the reference stores its list position as INDEX, so an object referenced
	 * twice gets two entries. For example, appending to a list of two writes INDEX 2.
	 */
	private void AddDependencyArray(XPElement xDEObjectReferenceArray, int[][] iaObjects) {
		// The row count comes from the type row; the class and object rows must be at least as
		// long.
		int nRows = ((int[])iaObjects[0]).length;
		String strArrayDims = "[3," + nRows + "]";
		PTDomHelper.SetAttribute(xDEObjectReferenceArray,"PT:ArrayDims", strArrayDims);
		
		for ( int nRow = 0 ; nRow < nRows ; nRow++ ) {
			int nDependencyType = ((int[])iaObjects[0])[nRow];
			int nClassID = iaObjects[1][nRow];
			int nObjectID = iaObjects[2][nRow];
			PTMigrationDependency ptmd = null;
			
			XPElement xDENewObjectReference = xDEObjectReferenceArray.GetOwnerDocument().CreateElement( "DEPENDENCYREF" );

			// Object IDs 0 and -1 mean no object, so no dependency lookup is attempted for them.
			if ( 0 != nObjectID && -1 != nObjectID)
			{
				ptmd = ObjectIDToDependency(nDependencyType, nClassID, nObjectID);
                // Only the object with class 3 and ID 3 falls back to the placeholder when no UUID
                // is found.
                if(ptmd==null && nClassID==3 && nObjectID==3){
					// SSO intrinsic auth source without a UUID; build its dependency by hand.
					ptmd=CreateSSOMigrationDependency(nDependencyType);
				}
				
                if ( null == ptmd ) {
					logger.Warn(Global.ReplaceTokens( "PTMigrationElement.AddDependencyArray(): Dependency with classid {0}, objectid {1} missing on export", new Integer(nClassID), new Integer(nObjectID)) );
					// Forcing 0 sends this reference to the dropped branch below, so the class is
					// still recorded.
					nObjectID = 0;
				}
			}
			
			if ( 0 != nObjectID && -1 != nObjectID) {
				m_arDependencies.Add( ptmd );
								
				logger.Info(Global.ReplaceTokens( "PTMigrationElement.AddDependencyArray(): adding dependency to UUID {0}", ptmd.GetUUID()));
				// The INDEX is the position just added, size minus one, which
				// PopulateDependencyMap and the readers use to find it again.
				WriteSimpleElementInternal( xDENewObjectReference, "INDEX", new Integer(m_arDependencies.GetSize() - 1) );
				WriteSimpleElementInternal( xDENewObjectReference, "DEPTYPE", new Integer(nDependencyType) );	
				
			} else {
				// We need to preserve the dependency type, even when objectid=0
				WriteSimpleElementInternal( xDENewObjectReference, "INDEX", new Integer(0-nClassID) );
				WriteSimpleElementInternal( xDENewObjectReference, "DEPTYPE", new Integer(nDependencyType) );
			}
						
			xDEObjectReferenceArray.AppendChild(xDENewObjectReference);
		}
	}
	
	/**
	 * Rebuilds the local list from DEPENDENCYARRAY. Each row gives GINDEX, a position in the
	 * package-wide list; INDEX, the local position; and DEPTYPE. A row such as GINDEX 7 with INDEX
	 * 1 places a clone of package entry 7 in local slot 1.
	 */
	private void PopulateDependencyMap( XPArrayList arPackageDependencyArray ) {
		if (null == m_xDEDependencyArray) {
			// If we don't have any dependencies there is nothing for us to do.
			m_arDependencies.Clear();
			return;
		}

		// Read the dependency array
		String[] asColumnNames = new String[3];
		asColumnNames[0] = "GINDEX";
		asColumnNames[1] = "INDEX";
		asColumnNames[2] = "DEPTYPE";
		// Reads through the active element, so it relies on the cursor being at the root, which
		// the load methods ensure just before calling this.
		Object oaDependencies[][] = ReadArrayAsObject2DArray( "DEPENDENCYARRAY", asColumnNames );
		
		int nNumDependencies = oaDependencies[0].length;
		Object[] arDependencies = new Object[nNumDependencies];
				
		// Populate the local dependency list from the package's global list
		for ( int i = 0 ; i < nNumDependencies ; i++ ) {
			int nGlobalIndex = XPConvert.ToInteger(oaDependencies[0][i]);
			int nLocalDependencyIndex = XPConvert.ToInteger(oaDependencies[1][i]);
			int nDependencyType = XPConvert.ToInteger(oaDependencies[2][i]);
			
			// The package entry is cloned so that setting this element's dependency type does not
			// change the shared record seen by other elements.
			PTMigrationDependency ptmd = ((PTMigrationDependency)arPackageDependencyArray.GetElement( nGlobalIndex )).Clone();
			// Use this element's own dependency type rather than the global one.
			ptmd.SetDependencyType(nDependencyType);
			
			// INDEX values must cover 0 to n-1 exactly once; a gap leaves a null slot, and a
			// repeated value overwrites an earlier one.
			arDependencies[nLocalDependencyIndex] = ptmd;	
		}
		
		// The list is replaced, not extended, so dependencies from any earlier load are discarded.
		m_arDependencies = new XPArrayList(nNumDependencies);
		for (int i=0; i<nNumDependencies; i++) {
			m_arDependencies.Add(arDependencies[i]);
		}
	}
	
	/**
	 * Resolves the FOLDERID reference and takes the object ID from row 2 of its single column. An
	 * XPException is logged, and the result is 0.
	 */
	private int ImportMappedFolderID() {
		int nFolderID = 0;
		
		try {
			int[][] arFolderReference = ReadArrayOfObjectReferencesInternal( m_xDERootElement, "FOLDERID" );
			
			if ( null != arFolderReference )
				nFolderID = arFolderReference[2][0];
		}
		catch( XPException er ) {
			logger.Info( er, "PTMigrationElement.ImportMappedFolderID(): could not set folder id for this object.");
		}
		
		return nFolderID;
	}
	
	/**
	 * Writes FOLDERID as a one-reference list. For example, with class ID 18 and parent-folder
	 * export off, the type is 3 | 0x40 = 67 and the folder class is 17. SetClassID must come
	 * first.
	 */
	private void ExportMappedFolderID( int nFolderID ) {
		int nDependencyType = 3;
        if(!exportParentFolders){
            //by default dont export folder structure.
            nDependencyType |= 0x40;
        }
		int nFolderClassID;
		
		// Classes 17 and 18 use a catalog folder, all others an admin folder.
		if ( ( 17 == m_nClassID ) || ( 18 == m_nClassID ) )
			nFolderClassID = 17;
		else
			nFolderClassID = 20;
		
		int[][] arFolderReference = new int[3][1];
		arFolderReference[0][0] = nDependencyType;
		arFolderReference[1][0] = nFolderClassID;
		arFolderReference[2][0] = nFolderID;
		
		WriteArrayOfObjectReferencesInternal( m_xDERootElement, "FOLDERID", arFolderReference);
	}
	
	
	/**
	 * Tries the dependency's UUID first. Otherwise, by class: users and groups (classes 1 and 2)
	 * are matched through the alternate ID, and class 17 and 20 folders through their stored path.
	 * Any other class, or a failed match, returns 0.
	 */
	private int DependencyToObjectID(PTMigrationDependency ptmd, boolean warnOnMissingACL) {
		
		int nClassID = ptmd.GetClassID();
		int nObjectID = 0;
		boolean bObjectFound = false;
		
		//try to translate by UUID
		int[] iaObject = PTMigrationManager.UUIDToObjectIDHelper(m_InternalSession, ptmd.GetUUID()); 
		
		if ( null != iaObject ) {
			nObjectID = iaObject[1];
			bObjectFound = true;
		}
		if(bObjectFound) return nObjectID;
		
		//if not resolved by UUID, try some other techniques, by classID
		switch (nClassID){ 
			case 1 :
			case 2 :
								
				IPTObjectManager spObjMan; 
				
				if ( 2 == nClassID )
					spObjMan = m_InternalSession.GetSession().GetUserGroups();
				else
					spObjMan = m_InternalSession.GetSession().GetUsers();
				
				//try to find dependency user or group based on alternate id i.e. (authsourceuuid/authuniquename
				String strAlternateID = ptmd.GetAlternateID(); 	
				
				// The alternate ID has the form "{uuid}/uniquename", as built by
				// ObjectIDToDependency. For example, "{X}/name1" splits into the auth source UUID
				// "{X}" and the unique name "name1".
				try{
					// locate authsource 
					int nEndCurlyBracePos = strAlternateID.indexOf( '}' );				
					if ( -1 != nEndCurlyBracePos ) {		
						String strAuthSourceUUID = strAlternateID.substring(0,nEndCurlyBracePos + 1);
						
						// Without a '/' straight after the closing brace, no match is attempted
						// and the object stays unresolved.
						if ( '/' == strAlternateID.charAt( nEndCurlyBracePos + 1 ) ) {							
								// Convert authsourceuuid to authsourceid 	
								int nStartAuthUniqueName=nEndCurlyBracePos+2;
								String strAuthUniqueName=strAlternateID.substring(nStartAuthUniqueName);
																	
								int[] iaAuthSource; 
										iaAuthSource=PTMigrationManager.UUIDToObjectIDHelper(m_InternalSession,strAuthSourceUUID);
									
								// The auth source must itself resolve by UUID on this server, and
								// auth source 1 is excluded from matching.
								if(null!=iaAuthSource){
									int nAuthSourceID = iaAuthSource[1];						
										
									// skip auth source 1
									if ( nAuthSourceID != 1 ) {
											int nAuthSourcePropID;
											int nAuthUniqueNamePropID;
												
										//find users/groups with matching authsource id & authuniquename
										if ( 2 == nClassID ) {
											nAuthSourcePropID = 131072;
											nAuthUniqueNamePropID = 1048576;
										}
										else // User
										{
											nAuthSourcePropID = 65536;
											nAuthUniqueNamePropID = 1048576;
										}
										
                                        PTQueryFilter saQueryFilter;
										
										saQueryFilter = new PTQueryFilter(2);
										saQueryFilter.SetOperand(0, nAuthSourcePropID);
										saQueryFilter.SetOperator(0, 1);
										saQueryFilter.SetValue(0, new Integer(nAuthSourceID));
										saQueryFilter.SetOperand(1, nAuthUniqueNamePropID);
										saQueryFilter.SetOperator(1, 1);
										saQueryFilter.SetValue(1, strAuthUniqueName);
										
										IPTQueryResult spQR = spObjMan.Query( 1, -1, 16, 0, -1, saQueryFilter.ToArray() );
																												
										// Exactly one match is required; none or several leaves
										// the user or group unresolved.
										if(1==spQR.RowCount()){
											nObjectID = spQR.ItemAsInt( 0, 1 );			
											bObjectFound = true;
										}
									}
								}
							}
						}
				}
				catch( XPException er ){
					logger.Debug(Global.ReplaceTokens( "PTMigrationElement.DependencyToObjectID(): When attempting to resolve Remote User or Group, no match found for {0}", strAlternateID));
				}
				
				// Only ReadArrayOfObjectReferencesInternal passes true; CheckDependencies resolves
				// silently.
				if(!bObjectFound && warnOnMissingACL){
					String userOrGroupName = ptmd.GetName();
					String userOrGroupUUID = ptmd.GetUUID();
					logger.Warn(Global.ReplaceTokens("{0}DependencyToObjectID: Dropped ACL due to missing User or Group dependency: {1}  ({2})", OUR_NAME, userOrGroupName, userOrGroupUUID));
				}
				break;
			// The dependency name holds the catalog folder path; lookup errors are logged at debug
			// level and leave the ID 0.
			case 17 :
						IPTCatalog spCatalog = m_InternalSession.GetSession().GetCatalog();
						
						try {
							IPTFolder spFolder = spCatalog.OpenFolderByPath(ptmd.GetName(), false);
							if (null != spFolder) {
								IPTServerContext spSC = (IPTServerContext)spFolder;
								nObjectID = spSC.GetObjectID();
								bObjectFound = true;
							}
						}
						catch( XPException er )
						{
							logger.Debug(Global.ReplaceTokens( "PTMigrationElement.DependencyToObjectID(): No match found by catalog folder for {0}", ptmd.GetName()));
						}
					break;
			// Resolved by walking the admin folder path held in the dependency name.
			case 20 :
						try {
							String strPath = ptmd.GetName();
							nObjectID = OpenAdminFolderByPath( strPath, m_InternalSession );
							if ( 0 != nObjectID )
								bObjectFound = true;
						}
						catch( XPException er )
						{
							logger.Debug(Global.ReplaceTokens( "PTMigrationElement.DependencyToObjectID(): No match found by admin folder for {0}", ptmd.GetName()));
						}
						break;
		}
				
		if ( bObjectFound )
			return nObjectID;
		else
			return 0;
		
	}
	
	/**
	 * Returns null when the object has no UUID, which AddDependencyArray treats as a missing
	 * dependency. For users and groups it also builds the alternate ID "authsourceuuid/uniquename"
	 * that DependencyToObjectID parses on import.
	 */
	private PTMigrationDependency ObjectIDToDependency( int nDependencyType, int nClassID, int nObjectID)
	{
		String strUUID = PTMigrationManager.RetrieveObjectUUID( m_InternalSession , nClassID, nObjectID);
		
		if(null==strUUID){
			// no UUID could be found for this object
			return null;
		}
		
		 String strName = GetNameFromObjectID( nClassID, nObjectID );
		String strAltID = "";

		if ( 1 == nClassID )			
		{
				IPTObjectManager spObjMan = m_InternalSession.GetSession().GetUsers();
				IPTQueryResult spQR = spObjMan.QuerySingleObject( nObjectID );
				
				int nAuthSourceID = spQR.ItemAsInt( 0, 65536 );
				String strAuthUniqueName = spQR.ItemAsString( 0, 1048576 );

				String strAuthSourceUUID = PTMigrationManager.RetrieveObjectUUID( m_InternalSession, 3, nAuthSourceID);
				
				// If the auth source has no UUID, the alternate ID stays empty, so on import the
				// user can only be matched by its own UUID.
				if ( null == strAuthSourceUUID )
					logger.Info(Global.ReplaceTokens( "PTMigrationElement.ObjectIDToDependency(): Could not resolve authsourceid/authuniquename for user '{0}'", strName));
				else
					strAltID = strAuthSourceUUID + "/" + strAuthUniqueName;
		}
		else if ( 2 == nClassID )
		{
			IPTObjectManager spObjMan = m_InternalSession.GetSession().GetUserGroups();
			IPTQueryResult spQR = spObjMan.QuerySingleObject( nObjectID );
			
			int nAuthSourceID = spQR.ItemAsInt( 0, 131072 );
			String strAuthUniqueName = spQR.ItemAsString( 0, 1048576 );

			String strAuthSourceUUID = PTMigrationManager.RetrieveObjectUUID( m_InternalSession, 3, nAuthSourceID);
			
			if ( null == strAuthSourceUUID )
				logger.Info(Global.ReplaceTokens( "PTMigrationElement.ObjectIDToDependency(): Could not resolve authsourceid/authuniquename for group '{0}'", strName));
			else
				strAltID = strAuthSourceUUID + "/" + strAuthUniqueName;
		}		
		
		PTMigrationDependency ptmd = new PTMigrationDependency( nDependencyType, strUUID, strName, nClassID, strAltID);
		
		return ptmd;
	}
	
	/**
	 * For class 20 and class 17 folders the name is the full path, which the path-based lookups
	 * rely on later. For other classes except 6 and 18, it is the name property of a single-object
	 * query.
	 */
	private String GetNameFromObjectID( int nClassID, int nObjectID )
	{
		String strName = "";
		
		if ( 20 == nClassID ) {
			IPTAdminCatalog spAdminCatalog = m_InternalSession.GetSession().GetAdminCatalog();
			IPTAdminFolder spAdminFolder = spAdminCatalog.OpenAdminFolder(nObjectID, false);
			strName = spAdminFolder.GetPath();
		}
		else if ( 17 == nClassID ) {			
			IPTCatalog spCatalog = m_InternalSession.GetSession().GetCatalog();
			IPTFolder spFolder = spCatalog.OpenFolder(nObjectID, false);
			strName = spFolder.GetPath();
		}
		else if (6==nClassID || 18 == nClassID) {
			// classes 6 and 18 have no name to look up
		}
		else {		
			IPTObjectManager spOM = m_InternalSession.GetSession().GetObjectManagers(nClassID);			
			IPTQueryResult spQR = spOM.QuerySingleObject( nObjectID );		
			strName = spQR.ItemAsString( 0, 16 );
		}
		
		return strName;
	}
	
	/**
	 * The path must start with a backslash, and its first segment, the root's name, is skipped.
	 * For example, "\Root\A\B" walks A, then B, from the root admin folder by exact name. Returns
	 * 0 for a bad prefix or a missing segment, and throws when two subfolders share a name.
	 */
	public static int OpenAdminFolderByPath(String strPath, InternalSession spIS) {
		IPTAdminCatalog spAdminCatalog = spIS.GetSession().GetAdminCatalog();
		IPTAdminFolder spAdminFolder = spAdminCatalog.GetRootAdminFolder();

		int nFolderID = 0;
	 	int nBeginPos = strPath.indexOf( "\\" );
	 	
	 	if ( 0 != nBeginPos )
	 		logger.Info(Global.ReplaceTokens( "PTMigrationElement.OpenAdminFolderByPath(): invalid Path string {0}", strPath));
	 	else {
	 		// Skips past the root segment; everything after the second backslash is walked.
	 		nBeginPos = strPath.indexOf("\\",nBeginPos + 1);
	 		strPath = strPath.substring( nBeginPos+1 );
	 		String strFolderName;
	 		
	 		boolean bPathElementMissing = false;
	 		
	 		while ( ( strPath.length() > 0 ) && ( !bPathElementMissing ) ) {
	 			// Parse out the next foldername	 			
	 			String[] arParsedFolderPath = PTMigrationManager.ParseFolderPath( strPath );
	 			strFolderName = arParsedFolderPath[0];
	 			strPath = arParsedFolderPath[1];
	 			
	 			// Search for the folder
	 			PTQueryFilter saQueryFilter = new PTQueryFilter(1);
				saQueryFilter.SetOperand(0, 16);
				saQueryFilter.SetOperator(0, 1);
				saQueryFilter.SetValue(0, strFolderName);
				
				// Each step looks only at the direct subfolders of the folder reached so far,
				// filtered by name.
				IPTQueryResult spQR = spAdminFolder.QuerySubfolders( 17, 0, null, 
																0x00, -1, saQueryFilter.ToArray() );				
				int nCount = spQR.RowCount();
				
				if ( nCount > 1 )
					ThrowExceptionStatic( "PTMigrationManager.CreateFolderAtPath(): two folders with same name!", -2147467259); 
				else if ( 1 == nCount ) {
					int nChildFolderID = spQR.ItemAsInt( 0, 1 );					
					spAdminFolder = spAdminCatalog.OpenAdminFolder( nChildFolderID, false);					
				}
				else
					bPathElementMissing = true;
	 		}
	 		
			// Only a walk that matched every segment yields an ID.
			if(!bPathElementMissing){
				IPTServerContext spSC = (IPTServerContext)spAdminFolder;
				nFolderID = spSC.GetObjectID();
			}
	 	}
			 	
	 	return nFolderID;
	}
	
	/**
	 * Validates a name without encoding it: the first character must be an ASCII letter or
	 * underscore, and the rest may also be digits or colons. Any other character throws.
	 */
	public static void CheckForInvalidXMLCharacters( String strName ) {
		char ch = strName.charAt( 0 );
		if ( !IsValidTagStartChar( ch ) )
			ThrowExceptionStatic( Global.ReplaceTokens( "PTMigrationElement.CheckForInvalidXMLCharacters(): Invalid first character in tag name \'{0}\'.  Tag names must start with either a letter or underscore.", strName ), -2147024809);

		for ( int i = 1 ; i < strName.length() ;  i++ ) {
			ch = strName.charAt( i );
			if ( !IsValidTagMiddleChar( ch ) )
				ThrowExceptionStatic( Global.ReplaceTokens( "PTMigrationElement.CheckForInvalidXMLCharacters(): Invalid character in tag name \'{0}\'.  Must use only alphanumeric characters, underscore or colon.", strName ), -2147024809);
		}
	}
	
	/**
	 * ASCII only, so accented and other non-ASCII letters count as invalid and get encoded.
	 */
	private static boolean IsValidTagStartChar( char ch ) {
		if ( ( ( ch >= 'A' ) && ( ch <= 'Z' ) ) || ( ( ch >= 'a' ) && ( ch <= 'z' ) ) || ( '_' == ch ) )
			return true;
		else
			return false;
	}
	
	/**
	 * Adds digits and the colon to the start-character set.
	 */
	private static boolean IsValidTagMiddleChar( char ch ) {
		if ( ( ( ch >= 'A' ) && ( ch <= 'Z' ) ) || ( ( ch >= 'a' ) && ( ch <= 'z' ) ) || ( ( ch >= '0' ) && ( ch <= '9' ) ) || ( '_' == ch ) || ( ':' == ch ) )
			return true;
		else
			return false;
	}
		
	/**
	 * Escapes a name so it is a valid tag. Existing "_PTENC" text becomes "_PTENC0_", so decoding
	 * restores it literally. Then each invalid character becomes "_PTENC", its decimal code and
	 * "_". For example, "my tag" becomes "my_PTENC32_tag", and "1abc" becomes "_PTENC49_abc".
	 */
	private static String EncodeXMLTag(String strTagName) {
		boolean bDidEncodeTag = false;
		
		int nEncodingTagPos = strTagName.indexOf( "_PTENC" );
		// The initial capacity is only a sizing hint; the builder grows as needed.
		XPStringBuilder sbEncodedTagName = new XPStringBuilder(strTagName.length() * 2);
		
		if ( nEncodingTagPos > 0 )
		{
			int nOldEncodingTagEndPos = 0;
			XPStringBuilder sbTemp = new XPStringBuilder(strTagName.length() * 2);
			
			while ( nEncodingTagPos > 0 ) {
				sbTemp.Append(strTagName.substring(nOldEncodingTagEndPos, nEncodingTagPos));
				sbTemp.Append("_PTENC0_");
				nOldEncodingTagEndPos = nEncodingTagPos + "_PTENC".length();
				nEncodingTagPos = strTagName.indexOf( "_PTENC", nOldEncodingTagEndPos );
			}
			
			sbTemp.Append( strTagName.substring( nOldEncodingTagEndPos ) );
			strTagName = sbTemp.ToString();
		}
	
		char ch = strTagName.charAt( 0 );
						
		if ( !IsValidTagStartChar( ch ) ) {
			sbEncodedTagName
				.Append("_PTENC")
				.Append( (int)ch )
				.Append( "_" );
			bDidEncodeTag = true;
		}
		else
			sbEncodedTagName.Append(ch);
		
		for ( int i = 1 ; i < strTagName.length() ; i++ ) {
			ch = strTagName.charAt( i );
			
			if ( !IsValidTagMiddleChar( ch ) ) {
				sbEncodedTagName
					.Append("_PTENC")
					.Append( (int)ch )
					.Append( "_" );					
				bDidEncodeTag = true;
			}				
			else
				sbEncodedTagName.Append(ch);
		}
		
		// Logging only happens when a character was escaped. The result still includes any
		// "_PTENC0_" substitution made above.
		if ( bDidEncodeTag ) {
			String strEncodedTagName = sbEncodedTagName.ToString();
			logger.Info(Global.ReplaceTokens( "PTMigrationElement.EncodeXMLTag(): Encoded Tag '{0}' to '{1}'", strTagName, strEncodedTagName));
			return strEncodedTagName;
		}
		else
			return strTagName;		
	}
	
	/**
	 * Reverses EncodeXMLTag: each "_PTENC", number, "_" sequence becomes the character with that
	 * code, and code 0 becomes the literal "_PTENC". For example, "my_PTENC32_tag" becomes "my
	 * tag". A sequence without a closing underscore throws.
	 */
	private static String DecodeXMLTag( String strEncodedTagName ) {
		int nEncodingTagBeginPos = strEncodedTagName.indexOf( "_PTENC" );
		if ( nEncodingTagBeginPos < 0 )
			return strEncodedTagName;
		
		XPStringBuilder sbDecodedTagName = new XPStringBuilder(strEncodedTagName.length()); 
		
		while ( nEncodingTagBeginPos >= 0 )
		{
			if ( nEncodingTagBeginPos > 0 )
				sbDecodedTagName.Append(strEncodedTagName.substring(0, nEncodingTagBeginPos));
				
			// The closing underscore is searched for after the marker, so the digits between them
			// give the character code.
			int nEncodingTagEndPos = strEncodedTagName.indexOf( '_', nEncodingTagBeginPos + "_PTENC".length() );
			if ( nEncodingTagEndPos < 0 )
				ThrowExceptionStatic( Global.ReplaceTokens( "PTMigrationElement.DecodeXMLTag(): could not decode invalid XML tag name '{0}'", strEncodedTagName ), -2147024809);
	
			String strDecodedChar = strEncodedTagName.substring( nEncodingTagBeginPos + "_PTENC".length(), nEncodingTagEndPos );
			int ich = XPConvert.ToInteger(strDecodedChar);
			char ch = XPConvert.ToChar(ich);	
			if ( (char)0 == ch )
				sbDecodedTagName.Append("_PTENC");
			else
				sbDecodedTagName.Append(ch); 
	
			// The processed part is cut off, so each pass searches the remainder from its start.
			strEncodedTagName = strEncodedTagName.substring(nEncodingTagEndPos + 1);	
			nEncodingTagBeginPos = strEncodedTagName.indexOf( "_PTENC" );
			
			if (nEncodingTagBeginPos < 0)
				sbDecodedTagName.Append(strEncodedTagName);
		}
		
		String strDecodedTagName = sbDecodedTagName.ToString(); 
		logger.Info(Global.ReplaceTokens( "PTMigrationElement.DecodeXMLTag(): Decoded tag name '{0}' to actual name '{1}'", strEncodedTagName, strDecodedTagName) );
		return strDecodedTagName;
	}
	
	/**
	 * Guards the methods that need a session; fails unless Initialize was called first.
	 */
	private void CheckSession() {
		if ( null == m_InternalSession )
			ThrowException( "MigrationElement has not been initialized properly.", -2147205117);
	}
}
