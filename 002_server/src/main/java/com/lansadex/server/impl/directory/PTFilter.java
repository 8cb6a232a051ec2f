/*
 * Holds a directory filter's settings: a join operator, a flag for passing unindexed items, a text
 * search string and an optional property filter item (a single statement or a set of clauses).
 * Setters validate their input and mark the object dirty. Serialize saves and loads these fields
 * through a property bag, and Export/Import write and read them as a migration element. In both,
 * the base object's data comes first, and the property filter is nested and handled by the item
 * itself. m_bNullPropFilter records whether a property filter is held, and every path that
 * replaces the item updates it too.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTFilter;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTPropertyFilterItem;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;

public class PTFilter extends PTBaseObject implements IPTFilter
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTFilter.class);
	// Data Members
	private int m_lOperator;
	/**
	 * Exposed through setting 1 of GetSettings/SetSettings and stored as the integer 0 or 1.
	 */
	private boolean m_bPassUnIndexed;
	/**
	 * True whenever no property filter is held; readers test this flag rather than m_PropFilter,
	 * so any code assigning m_PropFilter must update it too.
	 */
	private boolean m_bNullPropFilter;
	private String m_bstrSearchString;
	private IPTPropertyFilterItem m_PropFilter;

	public PTFilter(IInternalManagedObjectServerContext serverContext, InternalSession session)
	{
		super(serverContext, session);
		// The default operator is 1; SetOperator accepts only 1 or 2.
		this.m_lOperator = 1;
		this.m_bPassUnIndexed = false;
		this.m_bNullPropFilter = true;
		this.m_PropFilter = null;
		this.m_bstrSearchString = "";
		SetName("New Filter");
		SetDescription("");
	}

	/**
	 * Matches the class id 32 that PTFilterManager's schema registers for the PTFILTERS table.
	 */
	public int GetClassID()
	{
		return 32;
	}

	public void ClearPropertyFilter()
	{
		try
		{
			this.m_PropFilter = null;
			this.m_bNullPropFilter = true;

			SetDirty(true);
		}
		catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[]
							{ "PTFilter.ClearPropertyFilter" });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
		return;
	}

	public int GetFilterType()
	{
		return 0;
	}

	/**
	 * Creates a detached, empty item of the requested kind; it has no effect on this filter until
	 * passed to SetPropertyFilter.
	 */
	public IPTPropertyFilterItem GetNewFilterItem(int lType)
	{
		try
		{
			IPTPropertyFilterItem spItem = null;

			switch (lType)
			{
			case 1:
				spItem = new PTPropertyFilterStatement();
				break;
			case 2:
				spItem = new PTPropertyFilterClauses();
				break;
			default:

				// Any type other than 1 or 2 throws here, and the catch below rethrows it with the
				// bad type added to the message.
				ThrowException("Invalid Filter Item Type.", -2147024809);
			}

			return spItem;
		}
		catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[]
							{ "PTFilter.GetNewFilterItem", "lType", new Integer(
											lType) });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public int GetOperator()
	{
		try
		{
			return this.m_lOperator;
		}
		catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[]
							{ "PTFilter.GetOperator" });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public IPTPropertyFilterItem GetPropertyFilter()
	{
		try
		{
			// With no property filter held, this returns null and leaves the dirty flag alone.
			if (this.m_bNullPropFilter)
				return null;

			// The caller receives the stored item itself and may change it in place, so even this
			// read marks the object dirty.
			SetDirty(true);
			return this.m_PropFilter;
		}
		catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[]
							{ "PTFilter.GetPropertyFilter" });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public String GetSearchString()
	{
		try
		{
			return this.m_bstrSearchString;
		}
		catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[]
							{ "PTFilter.GetSearchString" });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public int GetSettings(int Setting)
	{
		try
		{
			switch (Setting)
			{
			case 1:
				// Setting 1 reports the pass-unindexed flag as 1 or 0.
				return this.m_bPassUnIndexed ? 1 : 0;
			}

			// Every setting number other than 1 throws; the return below only completes the
			// method.
			ThrowException("Invalid Filter Setting.", -2147024809);

			return 0;
		}
		catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[]
							{ "PTFilter.GetSettings", "Setting", new Integer(
											Setting) });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public void SetOperator(int lOperator)
	{
		try
		{
			// Any other value throws before the field is touched, so the previous operator stays
			// in place.
			if ((1 != lOperator) && (2 != lOperator))
			{
				ThrowException("Invalid Filter Operator.", -2147024809);
			}
			else
			{
				this.m_lOperator = lOperator;
				SetDirty(true);
			}
		}
		catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[]
							{ "PTFilter.SetOperator", "lOperator", new Integer(
											lOperator) });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
		return;
	}

	public void SetPropertyFilter(IPTPropertyFilterItem spItem)
	{
		try
		{
			this.m_PropFilter = spItem;
			// Passing null has the same effect as ClearPropertyFilter.
			this.m_bNullPropFilter = (null == spItem);
			SetDirty(true);
		}
		catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[]
							{ "PTFilter.SetPropertyFilter", "spItem", spItem });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
		return;
	}

	public void SetSearchString(String bstrTextSearchString)
	{
		try
		{
			this.m_bstrSearchString = bstrTextSearchString;
			SetDirty(true);
		}
		catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[]
							{ "PTFilter.SetSearchString",
									"bstrTextSearchString",
									bstrTextSearchString });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
		return;
	}

	public void SetSettings(int Setting, Object vValue)
	{
		try
		{
			switch (Setting)
			{
			case 1:
				// The value is converted to an integer, and only exactly 1 turns the flag on; for
				// example 0 or 2 both leave it false.
				this.m_bPassUnIndexed = (1 == XPConvert.ToInteger(vValue));
				break;
			default:

				ThrowException("Invalid Filter Setting.", -2147024809);
			}

			// Reached only for a valid setting; an invalid one throws first, so the object is not
			// marked dirty.
			SetDirty(true);
		}
		catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[]
							{ "PTFilter.SetSettings", "Setting", new Integer(
											Setting), "vValue", vValue });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
		return;
	}

	/**
	 * Runs the named delete query with the filter id bound as parameter 0, inside the caller's
	 * transaction, so a rollback also undoes it; PTFilterManager.OnDelete calls it.
	 */
	public static void DeleteFilter(InternalSession spInternalSession,
			int lFilterID, IOKDBTransaction vTransContext)
	{
		String strSQL = DirPkgSQL.GetQuery("ONDELETE_DELETE_FOLDER_FILTERS");

		IOKDBCommand spCommand = spInternalSession.CreateCommand(strSQL);
		spCommand.SetInt(0, lFilterID);
		spCommand.Execute(vTransContext);
	}

	public void Serialize(IXPPropertyBag spBag, boolean bStoring)
	{
		// Base fields go first in both directions, so saving and loading read and write in the
		// same order.
		super.Serialize(spBag, bStoring);

		if (bStoring)
		{
			// FILTERTYPE is always written as 2; the load branch below does not read it back.
			PXINT_SAVE(spBag, "FILTERTYPE", 2);
			PXINT_SAVE(spBag, "OPERATOR", this.m_lOperator);
			PXINT_SAVE(spBag, "PASSUNINDEXED", this.m_bPassUnIndexed ? 1 : 0);

			spBag.Write("SEARCHSTRING", this.m_bstrSearchString);

			// PROPFILTERBAG is written only when a property filter is held; on load its absence is
			// what signals that no item is stored.
			if (!this.m_bNullPropFilter)
			{
				IXPPropertyBag spPropFilterBag = PortalObjectsFactory
								.CreatePropertyBag();

				// The item's own type decides which concrete class serializes it into the nested
				// bag.
				int nFilterType = this.m_PropFilter.GetType();

				if (1 == nFilterType)
				{
					((PTPropertyFilterStatement) this.m_PropFilter)
									.Serialize(spPropFilterBag, true);
					PXPROPERTYBAG_SAVE(spBag, "PROPFILTERBAG",
									spPropFilterBag);
				}
				else if (2 == nFilterType)
				{
					((PTPropertyFilterClauses) this.m_PropFilter).Serialize(
									spPropFilterBag, true);
					PXPROPERTYBAG_SAVE(spBag, "PROPFILTERBAG",
									spPropFilterBag);
				}
				else
				{
					// An item reporting neither type 1 nor 2 cannot be stored and aborts the save.
					ThrowException("Internal Error in storing Filter.",
									-2147467259);
				}
			}
		}
		else
		{
			// Missing entries fall back to operator 1 and pass-unindexed off.
			this.m_lOperator = PXINT_LOAD(spBag, "OPERATOR", 1);
			this.m_bPassUnIndexed = (1 == PXINT_LOAD(spBag, "PASSUNINDEXED", 0));
			this.m_bstrSearchString = spBag.ReadAsString("SEARCHSTRING");

			IXPPropertyBag spPropFilterBag = PXPROPERTYBAG_LOAD(spBag,
							"PROPFILTERBAG", null);

			if (null != spPropFilterBag)
			{
				// The TYPE entry in the nested bag picks the class to create, and that instance
				// then loads the rest of the nested bag.
				int lItemType = PXINT_LOAD(spPropFilterBag, "TYPE", 0);

				if (1 == lItemType)
				{
					this.m_PropFilter = new PTPropertyFilterStatement();
					((PTPropertyFilterStatement) this.m_PropFilter)
									.Serialize(spPropFilterBag, false);
				}
				else if (2 == lItemType)
				{
					this.m_PropFilter = new PTPropertyFilterClauses();
					((PTPropertyFilterClauses) this.m_PropFilter).Serialize(
									spPropFilterBag, false);
				}
				else
				{
					ThrowException("Internal Error in restoring Filter.",
									-2147467259);
				}

				// Set only after the item has loaded; a bad TYPE throws above and leaves the flag
				// untouched.
				this.m_bNullPropFilter = false;
			}
		}
	}

	public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag)
	{
		try
		{
			// Reads all fields under the object's lock, so a concurrent setter cannot interleave
			// with the export.
			synchronized (GetSynchronizeLock())
			{
				IPTMigrationElement spME = MigrationHelpers
								.PTCreateEmptyMigrationElement(GetInternalSession());

				boolean bStoring = true;

				// Basic object data is written before the PTFILTER element, and Import reads it
				// back in that same order.
				ExportBasic(spME, pMigrationConfigBag);

				spME.BeginComplexElement("PTFILTER", bStoring);

				MigrationHelpers.PXINT_SAVE(spME, "FILTERTYPE", 2);

				MigrationHelpers.PXINT_SAVE(spME, "OPERATOR", this.m_lOperator);
				MigrationHelpers.PXINT_SAVE(spME, "PASSUNINDEXED",
								this.m_bPassUnIndexed ? 1 : 0);

				spME.WriteSimpleElement("SEARCHSTRING", this.m_bstrSearchString);

				if (!this.m_bNullPropFilter)
				{
					// The item writes its own PROPFILTER child element; Import checks for that
					// element to decide whether a filter exists.
					this.m_PropFilter.Export(spME, "PROPFILTER");
				}

				spME.EndComplexElement("PTFILTER");

				return spME;
			}
		}
		catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[]
							{ "PTFilter.Export", "pMigrationConfigBag",
									pMigrationConfigBag });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public void Import(IPTMigrationElement spME,
			IXPPropertyBag pMigrationConfigBag)
	{
		try
		{
			synchronized (GetSynchronizeLock())
			{
				boolean bStoring = false;

				// Must run before PTFILTER is opened, mirroring the order used by Export.
				ImportBasic(spME, pMigrationConfigBag);

				spME.BeginComplexElement("PTFILTER", bStoring);

				this.m_lOperator = MigrationHelpers
								.PXINT_LOAD(spME, "OPERATOR", 1);
				this.m_bPassUnIndexed = (1 == MigrationHelpers.PXINT_LOAD(spME,
								"PASSUNINDEXED", 0));

				this.m_bstrSearchString = spME
								.ReadSimpleElementAsString("SEARCHSTRING");

				boolean bHasPropFilter = spME
								.ChildElementExists("PROPFILTER");

				if (bHasPropFilter)
				{
					// Opens PROPFILTER only to read TYPE, then closes it so the chosen item's
					// Import can open the same element itself.
					spME.BeginComplexElement("PROPFILTER", bStoring);

					int lItemType = MigrationHelpers.PXINT_LOAD(spME, "TYPE", 0);

					spME.EndComplexElement("PROPFILTER");

					IPTPropertyFilterItem spItem = null;

					if (1 == lItemType)
					{
						PTPropertyFilterStatement pStatement = new PTPropertyFilterStatement();

						spItem = pStatement;
					}
					else if (2 == lItemType)
					{
						PTPropertyFilterClauses pClauses = new PTPropertyFilterClauses();

						spItem = pClauses;
					}
					else
					{
						// An unknown item type throws while PTFILTER is still open; the catch
						// below wraps and rethrows.
						ThrowException("Internal Error in restoring Filter.",
										-2147467259);
					}

					this.m_PropFilter = spItem;
					this.m_PropFilter.Import(spME, "PROPFILTER");

					this.m_bNullPropFilter = false;
				}
				else
				{
					// Without a PROPFILTER element, any filter the object held before the import
					// is dropped.
					this.m_PropFilter = null;
					this.m_bNullPropFilter = true;
				}

				spME.EndComplexElement("PTFILTER");
			}
		}
		catch (Exception __exc)
		{
			String __e = Global.DescribeFuncForError(__exc, new Object[]
							{ "PTFilter.Import", "spME", spME,
									"pMigrationConfigBag", pMigrationConfigBag });
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}
}
