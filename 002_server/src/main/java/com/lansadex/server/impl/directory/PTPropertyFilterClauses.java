/*
 * Holds a group of property filter items joined by one clause operator. The group forms a tree
 * whose leaves are PTPropertyFilterStatement objects and whose inner nodes are further
 * PTPropertyFilterClauses. Callers build it with SetOperator, AddItem, RemoveItem and Clear, and
 * each of these marks the object dirty. Export and Import walk the tree recursively through an
 * IPTMigrationElement, and Serialize does the same through nested property bags. In each of these,
 * every child is written under an index-suffixed name, and the child's TYPE value picks which
 * concrete class is cast to or created.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTPropertyFilterClauses;
import com.lansadex.server.IPTPropertyFilterItem;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;

// ------
// Property Filter Clauses
// ------

public class PTPropertyFilterClauses extends PTBasePersist implements
		IPTPropertyFilterClauses {
	/**
	 * Shared by all instances; each catch block logs the described failure here before rethrowing
	 * it.
	 */
	private static final OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.Directory, PTPropertyFilterClauses.class);

	// IPTPropertyFilterItem members
	private int m_lOperator;
	/**
	 * Only the constructor, Import and Serialize assign this, the latter two from stored TYPE
	 * data. Export and Serialize write it so that a reader can tell a group apart from a
	 * statement.
	 */
	private int m_lType;

	// Specific to group items
	private XPArrayList m_arItems;

	/**
	 * A new group has operator 1, type 2 and no children, so exporting it at once writes only OP
	 * and TYPE inside an otherwise empty element.
	 */
	public PTPropertyFilterClauses() {
		m_lOperator = 1;
		// item type 2 = clauses
		m_lType = 2;
		m_arItems = new XPArrayList();
	}

	// ----------------
	// IPTPropertyFilterClauses methods
	// ----------------
	public void SetOperator(int lOperator) {
		// Any other value reaches ThrowException, and both the stored operator and the dirty flag
		// keep their old values.
		try {
			// only the two clause operators (1 and 2) are valid
			if (1 != lOperator
					&& 2 != lOperator) {
				ThrowException("Invalid Filter Clauses Operator.",
						-2147024809);
			} else {
				m_lOperator = lOperator;
				SetDirty(true);
			}
		} catch (Exception ex) {
			// The method name, argument name and boxed argument go to DescribeFuncForError, so the
			// logged and rethrown message shows which call failed and with what value.
			String sError = Global.DescribeFuncForError(ex, new Object[] {
					"PTPropertyFilterClauses.SetOperator", "lOperator",
					new Integer(lOperator) });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	}

	public int GetOperator() {
		try {
			return m_lOperator;
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterClauses.GetOperator" });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // GetOperator

	public IPTPropertyFilterItem GetItem(int nIndex) {
		try {
			// The index is passed to GetElement as given. A failure there is caught below, logged
			// and rethrown as an XPException.
			return (IPTPropertyFilterItem) m_arItems.GetElement(nIndex);
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] {
					"PTPropertyFilterClauses.GetItem", "nIndex",
					new Integer(nIndex) });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // GetItem

	public void AddItem(IPTPropertyFilterItem spItem, int nIndex) {
		try {
			// A null item is rejected before the list is touched, because Export and Serialize
			// later call GetType on every child.
			OpenCode.Assert((null != spItem));
			if (null == spItem)
				ThrowException(
						"PTPropertyFilterClauses.AddItem: Item being added is null",
						-2147024809);
			// An index of -1 appends. Any other index inserts at that position and shifts later
			// children up, so AddItem(x, 0) on [a, b] gives [x, a, b].
			if (-1 == nIndex) {
				m_arItems.Add(spItem);
			} else {
				m_arItems.Insert(nIndex, spItem);
			}
			SetDirty(true);
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterClauses.AddItem",
					"spItem", spItem, "nIndex", new Integer(nIndex) });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // AddItem

	public void RemoveItem(int nIndex) {
		try {
			// Later children shift down, so their index-based names change in the next Export or
			// Serialize. For example, removing 0 from [a, b] makes b the "_0" child.
			m_arItems.RemoveAt(nIndex);
			SetDirty(true);
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] {
					"PTPropertyFilterClauses.RemoveItem", "nIndex",
					new Integer(nIndex) });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // RemoveItem

	public int GetCount() {
		try {
			return m_arItems.GetSize();
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterClauses.GetCount" });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // GetCount

	public void Clear() {
		try {
			// Only the children are dropped; the operator and type stay as they were.
			m_arItems.Clear();
			SetDirty(true);
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterClauses.Clear" });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	}

	// ----------------
	// IPTPropertyFilterItem methods
	// ----------------

	public int GetType() {
		try {
			return m_lType;
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterClauses.GetType" });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // GetType

	public IPTPropertyFilterItem Clone() {
		try {
			throw ThrowException("Not implemented",
					-2147467263);
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterClauses.Clone" });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // Clone

	public void Export(IPTMigrationElement pMigrationElement,
			String bstrSubElementName) {
		try {
			// Export and Import take this same lock, so the two do not interleave on one object.
			synchronized (GetSynchronizeLock()) {
				IPTMigrationElement spME = pMigrationElement;
				boolean bStoring = true;
				// Every child below is written inside this element, and EndComplexElement closes
				// it under the same name.
				spME.BeginComplexElement(bstrSubElementName, bStoring);

				// Save operator and type
				MigrationHelpers.PXINT_SAVE(spME, "OP", m_lOperator);
				MigrationHelpers.PXINT_SAVE(spME, "TYPE", m_lType);

				// Save Each Item
				int iNumItems = m_arItems.GetSize();
				for (int i = 0; i < iNumItems; i++) {
					// setup the subitem name
					XPStringBuilder sbSubItemName = new XPStringBuilder(
							bstrSubElementName);
					// Child names extend the parent's name. Under sub element "F" the children are
					// "F_0", "F_1", and a nested group at "F_1" names its own children "F_1_0" and
					// so on; Import rebuilds the same names to find them.
					sbSubItemName.Append("_").Append(i);

					IPTPropertyFilterItem spItem = (IPTPropertyFilterItem) m_arItems
							.GetElement(i);
					int lType = spItem.GetType();
					// The child's reported type decides the cast, so an item reporting 1 must be a
					// PTPropertyFilterStatement and one reporting 2 a PTPropertyFilterClauses. Any
					// other type goes to ThrowException.
					if (1 == lType) {
						((PTPropertyFilterStatement) spItem).Export(spME,
								sbSubItemName.ToString());
					} else if (2 == lType) {
						((PTPropertyFilterClauses) spItem).Export(spME,
								sbSubItemName.ToString());
					} else {
						ThrowException(
								"Internal Error in exporting Filter.",
								-2147467259);
					}
				}
				spME.EndComplexElement(bstrSubElementName);
			}
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] {
					"PTPropertyFilterClauses.Export", "pMigrationElement",
					pMigrationElement, "bstrSubElementName",
					bstrSubElementName });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // Export

	public void Import(IPTMigrationElement spME, String bstrSubElementName) {
		try {
			synchronized (GetSynchronizeLock()) {
				boolean bStoring = false;
				spME.BeginComplexElement(bstrSubElementName, bStoring);

				// Load operator and type
				m_lOperator = MigrationHelpers.PXINT_LOAD(spME, "OP",
						1);
				// A missing TYPE falls back to 2, the group type, and a missing OP falls back to
				// 1.
				m_lType = MigrationHelpers.PXINT_LOAD(spME, "TYPE",
						2);

				// Loop importing items until we get one that doesn't exist
				boolean bContinue = true;
				int i = 0;
				// Children are probed by index from 0 upward, and loading stops at the first name
				// that is not present. With F_0, F_1 and F_3 stored, only the first two are read.
				while (bContinue) {
					XPStringBuilder sbSubItemName = new XPStringBuilder(
							bstrSubElementName);
					sbSubItemName.Append("_").Append(i);
					bContinue = spME.ChildElementExists(sbSubItemName
							.ToString());
					// The child's TYPE is read by opening and closing its element once, because
					// the concrete object must exist before its own Import can reopen that
					// element. A missing TYPE reads as 0, which neither branch accepts.
					if (bContinue) {
						// read the item's type from its own sub element
						spME.BeginComplexElement(sbSubItemName.ToString(),
								bStoring);
						int lType = MigrationHelpers.PXINT_LOAD(spME, "TYPE", 0);
						spME.EndComplexElement(sbSubItemName.ToString());

						IPTPropertyFilterItem spItem = null;
						if (1 == lType) {
							PTPropertyFilterStatement pStatement = new PTPropertyFilterStatement();
							spItem = (IPTPropertyFilterItem) (pStatement);
						} else if (2 == lType) {
							PTPropertyFilterClauses pClauses = new PTPropertyFilterClauses();
							spItem = (IPTPropertyFilterItem) (pClauses);
						} else {
							ThrowException(
									"Internal Error in restoring Filter.",
									-2147467259);
						}
						// The new item loads its own contents, recursing for nested groups, and is
						// then added at the end of the list.
						spItem.Import(spME, sbSubItemName.ToString());
						m_arItems.Add(spItem);
					}
					++i;
				}
				spME.EndComplexElement(bstrSubElementName);
			}
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] {
					"PTPropertyFilterClauses.Import", "spME", spME,
					"bstrSubElementName", bstrSubElementName });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // Import

	@Override
	public Object GetInterfaces(String interfaceName) {
		try {
			throw ThrowException("Not implemented",
					-2147467263);
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterClauses.GetInterfaces",
					"arg0", interfaceName });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	}

	// ----------------
	// PTBasePersist methods
	// ----------------
	@Override
	public void Serialize(IXPPropertyBag spBag, boolean bStoring) {
		// Storing writes OP, TYPE and one nested property bag per child. Loading reads back the
		// same layout.
		if (bStoring) {
			// Save property bag
			PXINT_SAVE(spBag, "OP", m_lOperator);
			PXINT_SAVE(spBag, "TYPE", m_lType);

			// Save Each Item
			int iNumItems = m_arItems.GetSize();
			for (int i = 0; i < iNumItems; i++) {
				// Each child gets a fresh bag from PortalObjectsFactory. Because bags nest, every
				// level names its children just "_0", "_1" and so on inside its own bag, instead
				// of Export's growing prefixed names.
				IXPPropertyBag spSubBag = PortalObjectsFactory
						.CreatePropertyBag();
				int nFilterType = ((IPTPropertyFilterItem) m_arItems
						.GetElement(i)).GetType();
				if (1 == nFilterType) {
					((PTPropertyFilterStatement) m_arItems.GetElement(i))
							.Serialize(spSubBag, true);
				} else if (2 == nFilterType) {
					((PTPropertyFilterClauses) m_arItems.GetElement(i))
							.Serialize(spSubBag, true);
				} else {
					ThrowException(
							"Internal Error in restoring Filter.",
							-2147467259);
				}
				String sSubItemName = "_" + i;
				PXPROPERTYBAG_SAVE(spBag, sSubItemName, spSubBag);
			}
		} else {
			// Load Property bag
			m_lOperator = PXINT_LOAD(spBag, "OP",
					1);
			m_lType = PXINT_LOAD(spBag, "TYPE",
					2);

			// Loop importing items until we get one that doesn't exist
			m_arItems.Clear();
			boolean bContinue = true;
			int i = 0;
			while (bContinue) {
				String sSubItemName = "_" + i;
				// The default passed here is null, and a null result ends the loop, so the first
				// missing index stops loading.
				IXPPropertyBag spSubBag = PXPROPERTYBAG_LOAD(spBag,
						sSubItemName, null);
				if (null == spSubBag)
					bContinue = false;
				if (bContinue) {
					// A missing TYPE reads as 0 and, like any value other than 1 or 2, reaches
					// ThrowException.
					int lType = PXINT_LOAD(spSubBag, "TYPE", 0);

					if (1 == lType) {
						IPTPropertyFilterItem spItem = (IPTPropertyFilterItem) (new PTPropertyFilterStatement());
						((PTPropertyFilterStatement) spItem).Serialize(
								spSubBag, false);
						m_arItems.Add(spItem);
					} else if (2 == lType) {
						IPTPropertyFilterItem spItem = (IPTPropertyFilterItem) (new PTPropertyFilterClauses());
						((PTPropertyFilterClauses) spItem).Serialize(spSubBag,
								false);
						m_arItems.Add(spItem);
					} else {
						ThrowException(
								"Internal Error in restoring Filter.",
								-2147467259);
					}
				}
				++i;
			}
		}
	}

}
