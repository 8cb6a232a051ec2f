/*
 * Represents one activity right (name, description, URI and activity ID) so it can be migrated and
 * saved. Export writes a migration element made of a BASE block (UUID, name, description, class 6)
 * and a PTACTIVITYRIGHT block (URI). Import reads the same blocks in the same order. StoreObject
 * writes the fields through a list manager and, for a new right, registers its UUID. Every public
 * method except GetObjectClass synchronizes on the base lock, logs any failure with its arguments
 * and rethrows it as an XPException.
 */
package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTListManager;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.PTMigrationManager;

public class PTActivityRight extends PTBase implements IPTMigratable
{
	/**
	 * Besides the logger, this line also declares m_name.
	 */
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, PTActivityRight.class);	private String m_name;
	private String m_description;
	private String m_URI;
	private int m_activityID;
	private String m_objectUUID;
	private InternalSession m_InternalSession;
	/**
	 * Chooses between AddItem and SetItem in StoreObject, and decides whether the constructor
	 * looks up an existing UUID.
	 */
	private boolean m_newlyCreated;

	/**
	 * For an existing right, the UUID is read from the migration manager under class 6 and the
	 * activity ID. For a new right, the UUID starts empty and the activity ID is assigned later,
	 * by StoreObject.
	 */
	public PTActivityRight(InternalSession internalSession, String name, String description, String URI, int activityID, boolean newlyCreated) {
		m_InternalSession = internalSession;
		m_name = name;
		m_description = description;
		m_URI = URI;
		m_activityID = activityID;
		m_newlyCreated = newlyCreated;
		if (!newlyCreated) {
			m_objectUUID = PTMigrationManager.RetrieveObjectUUID(internalSession, 6, activityID);
			if (m_objectUUID == null)
			{
				ThrowException(Global.ReplaceTokens("PTActivityRight(): Could not obtain UUID for activity {0}", activityID), -2147205120);
			}
		}
		else {
			m_objectUUID = "";
		}
		
		return;
	}

	/**
	 * The begin and end calls must pair up by name. Import expects BASE before PTACTIVITYRIGHT, so
	 * the two blocks have to stay in this order.
	 */
	public IPTMigrationElement Export(IXPPropertyBag migrationConfigBag) {
		try {
			synchronized (GetSynchronizeLock()) {
				IPTMigrationElement migrationElement = MigrationHelpers.PTCreateEmptyMigrationElement(m_InternalSession);
				{ // BASE 
					migrationElement.BeginComplexElement("BASE", true);
					MigrationHelpers.PXSTRING_SAVE(migrationElement, "UUID", m_objectUUID);
					MigrationHelpers.PXSTRING_SAVE(migrationElement, "NAME", m_name);
					MigrationHelpers.PXSTRING_SAVE(migrationElement, "DESCRIPTION", m_description);
					// Tags the element with class 6, matching GetObjectClass and the UUID lookups.
					migrationElement.SetClassID(6);
					migrationElement.EndComplexElement("BASE");
				}
				{ // PTACTIVITYRIGHT 
					migrationElement.BeginComplexElement("PTACTIVITYRIGHT", true);
					MigrationHelpers.PXSTRING_SAVE(migrationElement, "URI", m_URI);
					migrationElement.EndComplexElement("PTACTIVITYRIGHT");
				}
				return migrationElement;
			}
		}
		catch (Exception exc) {
			String __e = Global.DescribeFuncForError(exc, new Object[]{"PTActivityRight.Export", "migrationConfigBag", migrationConfigBag});
			logger.Warn(exc, __e);
			throw XPException.GetInstance(__e, exc);
		}
	}

	public int GetObjectClass() {
		return 6;
	}

	public String GetObjectUUID() {
		try {
			synchronized (GetSynchronizeLock()) {
				return m_objectUUID;
			}
		}
		catch (Exception exc) {
			String __e = Global.DescribeFuncForError(exc, new Object[]{"PTActivityRight.GetObjectUUID"});
			logger.Warn(exc, __e);
			throw XPException.GetInstance(__e, exc);
		}
	}

	/**
	 * Each load receives the field's current value together with the key, and the loaded value
	 * overwrites the field. Nothing is written to storage until StoreObject is called.
	 */
	public void Import(IPTMigrationElement migrationElement, IXPPropertyBag migrationConfigBag) {
		try {
			synchronized (GetSynchronizeLock()) {
				{ // BASE 
					migrationElement.BeginComplexElement("BASE", false);
					m_objectUUID = MigrationHelpers.PXSTRING_LOAD(migrationElement, "UUID", m_objectUUID);
					m_name = MigrationHelpers.PXSTRING_LOAD(migrationElement, "NAME", m_name);
					m_description = MigrationHelpers.PXSTRING_LOAD(migrationElement, "DESCRIPTION", m_description);
					migrationElement.EndComplexElement("BASE");
				}
				{ // PTACTIVITYRIGHT 
					migrationElement.BeginComplexElement("PTACTIVITYRIGHT", false);
					m_URI = MigrationHelpers.PXSTRING_LOAD(migrationElement, "URI", m_URI);
					migrationElement.EndComplexElement("PTACTIVITYRIGHT");
				}
			}
		}
		catch (Exception exc) {
			String __e = Global.DescribeFuncForError(exc, new Object[]{"PTActivityRight.Import", "migrationElement", migrationElement, "migrationConfigBag", migrationConfigBag});
			logger.Warn(exc, __e);
			throw XPException.GetInstance(__e, exc);
		}
	}

	/**
	 * Always fails: the thrown exception is caught just below, logged, and rethrown as an
	 * XPException.
	 */
	public void SetObjectUUID(String strObjectUUID) {
		try {
			throw ThrowException("Not implemented", -2147467263);
		}
		catch (Exception exc) {
			String __e = Global.DescribeFuncForError(exc, new Object[]{"PTActivityRight.SetObjectUUID", "strObjectUUID", strObjectUUID});
			logger.Warn(exc, __e);
			throw XPException.GetInstance(__e, exc);
		}
	}

	public void StoreObject() {
		try {
			synchronized (GetSynchronizeLock()) {
				IPTListManager listManager = (IPTListManager)m_InternalSession.GetSession().OpenGlobalObject(55, false);
				// Row 0 holds the property identifiers and row 1 the matching values, with one
				// column for each of name, description and URI.
				Object[][] listItemProperties = new Object[2][3];
				listItemProperties[0][0] = Integer.valueOf(16);
				listItemProperties[1][0] = m_name;
				listItemProperties[0][1] = Integer.valueOf(32);
				listItemProperties[1][1] = m_description;
				listItemProperties[0][2] = Integer.valueOf(65536);
				listItemProperties[1][2] = m_URI;
				// For a new right, AddItem supplies the activity ID, and the UUID is registered
				// under that ID without any transaction. For an existing right, the stored item is
				// updated in place.
				if (m_newlyCreated) {
					m_activityID = listManager.AddItem(listItemProperties);
					IOKDBTransaction transContext = null;
					PTMigrationManager.AddObjectUUID(m_InternalSession, transContext, 6, m_activityID, m_objectUUID, false);
				}
				else {
					listManager.SetItem(m_activityID, listItemProperties);
				}
			}
		}
		catch (Exception exc) {
			String __e = Global.DescribeFuncForError(exc, new Object[]{"PTActivityRight.StoreObject"});
			logger.Warn(exc, __e);
			throw XPException.GetInstance(__e, exc);
		}
	}
}
