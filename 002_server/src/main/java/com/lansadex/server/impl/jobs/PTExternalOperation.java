/*
 * Holds an external operation's command line and timeout as a managed object whose setters update
 * under the object's lock and mark it dirty. Export and Import write and read both values inside a
 * PTEXTERNALOPERATION element after the base object's data. Serialize also stores the run-as user
 * and password fields on save but reads back only the command line and timeout. The user and
 * password accessors always end in an exception, and the class reports ID 58.
 */
package com.lansadex.server.impl.jobs;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTExternalOperation;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;

public class PTExternalOperation extends PTBaseObject implements IPTExternalOperation {

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Job, PTExternalOperation.class);
	private String m_CommandLine = "";
	/**
	 * Both run-as fields keep their one-space initial values; nothing in this class assigns them,
	 * so Serialize stores those values.
	 */
	private String m_RunAsUser = " ";
	private String m_RunAsEncryptedPassword = " ";
	private int m_Timeout = 0;

	public PTExternalOperation(IInternalManagedObjectServerContext serverContext, InternalSession session)
	{
		super(serverContext, session);
	}

	/* IPTExternalOperation#GetCommandLine */
	public String GetCommandLine()
	{
		return m_CommandLine;
	}

	/* IPTExternalOperation#SetCommandLine */
	public void SetCommandLine(String commandLine)
	{
		// CheckReadOnly is called before the lock is taken and before the field changes;
		// SetTimeout follows the same order.
		CheckReadOnly();
		synchronized(GetSynchronizeLock())
		{
			m_CommandLine = commandLine;
			SetDirty(true);
		}
	}

	/* IPTExternalOperation#GetUser */
	public String GetUser()
	{
		// Each of the four user and password accessors throws the exception built by
		// ThrowException, all with the same error code.
		throw ThrowException("GetUser is deprecated", -2147205084);
	}

	/* IPTExternalOperation#SetUser */
	public void SetUser(String userID)
	{
		throw ThrowException("SetUser is deprecated", -2147205084);
	}

	/* IPTExternalOperation#GetEncryptedPassword */
	public String GetEncryptedPassword()
	{
		throw ThrowException("GetEncryptedPassword is deprecated", -2147205084);
	}

	/* IPTExternalOperation#SetPassword */
	public void SetPassword(String password)
	{
		throw ThrowException("SetPassword is deprecated", -2147205084);
	}

	/* IPTExternalOperation#GetTimeout */
	public int GetTimeout()
	{
		synchronized (GetSynchronizeLock())
		{
			return m_Timeout;
		}
	}

	/* IPTExternalOperation#SetTimeout */
	public void SetTimeout(int timeout)
	{
		CheckReadOnly();
		synchronized(GetSynchronizeLock())
		{
			m_Timeout = timeout;
			SetDirty(true);
		}
	}

	@Override
	public IPTMigrationElement Export(IXPPropertyBag spMigrationConfigBag)
	{
		IPTMigrationElement spME;
		synchronized(GetSynchronizeLock())
		{
			spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());

			boolean bStoring = true;
			// Base data is written before the PTEXTERNALOPERATION element, and Import reads in the
			// same order, so the two must change together.
			ExportBasic(spME, spMigrationConfigBag);

			spME.BeginComplexElement("PTEXTERNALOPERATION", bStoring);

			MigrationHelpers.PXSTRING_SAVE(spME, "COMMANDLINE", m_CommandLine);
			MigrationHelpers.PXINT_SAVE(spME, "TIMEOUT", m_Timeout);

			spME.EndComplexElement("PTEXTERNALOPERATION");
		}

		return spME;
	}

	@Override
	public void Import(IPTMigrationElement spME,
			IXPPropertyBag spMigrationConfigBag)
	{
		synchronized(GetSynchronizeLock())
		{
			boolean bStoring = false;
			ImportBasic(spME, spMigrationConfigBag);

			spME.BeginComplexElement("PTEXTERNALOPERATION", bStoring);

			// Keys and order mirror Export; the current field value is passed as the third
			// argument to each load helper.
			m_CommandLine = MigrationHelpers.PXSTRING_LOAD(spME, "COMMANDLINE", m_CommandLine);
			m_Timeout = MigrationHelpers.PXINT_LOAD(spME, "TIMEOUT", m_Timeout);

			spME.EndComplexElement("PTEXTERNALOPERATION");
		}
	}

	@Override
	public void Serialize(IXPPropertyBag bag, boolean storing)
	{
		// The base state is handled first in both directions, so the keys below follow it in the
		// bag.
		super.Serialize(bag, storing);

		if (storing)
		{
			PXSTRING_SAVE(bag, "COMMANDLINE", m_CommandLine);
			PXSTRING_SAVE(bag, "RUNASUSER", m_RunAsUser);
			PXSTRING_SAVE(bag, "RUNASPASSWORD", m_RunAsEncryptedPassword);
			PXINT_SAVE(bag, "TIMEOUT", m_Timeout);
		} 
		else
		{
			// Only the command line and timeout are read back; the run-as values saved above are
			// not loaded.
			m_CommandLine = PXSTRING_LOAD(bag, "COMMANDLINE", m_CommandLine);
			m_Timeout = PXINT_LOAD(bag, "TIMEOUT", m_Timeout);
		}
	}

	@Override
	public int GetClassID()
	{
		return 58;
	}
}
