/*
 * Represents one leaf condition of a property filter: an operand held as an integer object ID, an
 * operator limited to 1 through 19, and a value of any boxed type. The typed SetValue overloads
 * box their argument and all pass it to SetValue(Object), which stores it and marks the object
 * dirty. The GetValueAs methods read that same field and convert it through Global helpers. Export
 * and Import persist the fields through an IPTMigrationElement, and Serialize does so through a
 * property bag; PTPropertyFilterClauses calls these when it walks its children. Every public
 * method except Serialize logs a failure and rethrows it wrapped in an XPException.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTPropertyFilterItem;
import com.lansadex.server.IPTPropertyFilterStatement;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;

// ------
// Property Filter Statement
// ------
public class PTPropertyFilterStatement extends PTBasePersist implements
        IPTPropertyFilterStatement {
    /**
     * Shared by all instances; each catch block logs the described failure here before rethrowing
     * it.
     */
    private static final OpenLogger logger = OpenLogService.GetLogger(
            PortalLogComponents.Directory, PTPropertyFilterStatement.class);
	// IPTPropertyFilterItem members
	private int m_lOperand;
	private int m_lOperator;
	/**
	 * Stays null until a SetValue overload, Import or Serialize assigns it. The GetValueAs methods
	 * pass this raw object to the Global conversion helpers.
	 */
	private Object m_vValue;
	/**
	 * Set to 1 by the constructor and otherwise only overwritten from stored TYPE data.
	 * PTPropertyFilterClauses reads it to pick this class when exporting and serializing.
	 */
	private int m_lType;

	public PTPropertyFilterStatement() {
		m_lOperand = 0;
		m_lOperator = 1;
		// item type 1 = statement
		m_lType = 1;
	}

	// ----------------
	// IPTPropertyFilterStatement methods
	// ----------------
	public void SetOperand(int lOperand) {
		try {
			// The operand is stored without any range check. Export later writes it as the object
			// ID of a migration reference.
			m_lOperand = lOperand;
			SetDirty(true);
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterStatement.SetOperand",
					"lOperand", new Integer(lOperand) });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	}

	public int GetOperand() {
		try {
			return m_lOperand;
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterStatement.GetOperand" });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	}

	public void SetOperator(int lOperator) {
		try {
			// valid statement operators are 1 through 19
			if (lOperator >= 1
					&& lOperator <= 19) {
				m_lOperator = lOperator;
				SetDirty(true);
			} else {
				// Values such as 0 or 20 land here, and the stored operator and dirty flag keep
				// their old values.
				ThrowException("Invalid Filter Statement Operator.",
						-2147024809);
			}
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] {
					"PTPropertyFilterStatement.SetOperator", "lOperator",
					new Integer(lOperator) });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // SetOperator

	public int GetOperator() {
		try {
			return m_lOperator;
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterStatement.GetOperator" });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // GetOperator

	public void SetValue(int nValue) {
		try {
			// The int is boxed so it goes through the single Object-based store. GetValueAsInt
			// later hands the resulting Integer to Global.GetAPIMethodValueAsInt.
			Object oValue = new Integer(nValue);
			this.SetValue(oValue);
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterStatement.SetValue",
					"nValue", new Integer(nValue) });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // SetValue

	public void SetValue(String strValue) {
		try {
			// The cast to Object selects SetValue(Object). Without it, the call would resolve to
			// this same String overload and recurse.
			SetValue((Object) strValue);
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterStatement.SetValue",
					"strValue", strValue });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // SetValue

	public void SetValue(XPDateTime dateValue) {
		try {
			// The same cast sends the date to SetValue(Object) instead of back into this overload.
			SetValue((Object) dateValue);
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterStatement.SetValue",
					"dateValue", dateValue });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // SetValue

	public void SetValue(float fValue) {
		try {
			// The boxed Float has no overload of its own, so the call resolves to
			// SetValue(Object).
			this.SetValue(new Float(fValue));
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterStatement.SetValue",
					"fValue", new Float(fValue) });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // SetValue

	public void SetValue(double dValue) {
		try {
			Object oValue = new Double(dValue);
			this.SetValue(oValue);
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterStatement.SetValue",
					"dValue", new Double(dValue) });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // SetValue

	public void SetValue(Object vValue) {
		try {
			// Any object, including null, is stored as it is. No type check happens until a
			// GetValueAs method converts it.
			m_vValue = vValue;
			SetDirty(true);
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterStatement.SetValue",
					"vValue", vValue });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // SetValue

	public int GetValueAsInt() {
		try {
			// Global.GetAPIMethodValueAsInt converts the stored object. Any failure there is
			// logged and rethrown wrapped in an XPException.
			return Global.GetAPIMethodValueAsInt(this.GetValueAsObject());
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterStatement.GetValueAsInt" });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // GetValueAsInt

	public String GetValueAsString() {
		try {
			return Global.GetAPIMethodValueAsString(this.GetValueAsObject());
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterStatement.GetValueAsString" });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // GetValueAsString

	public XPDateTime GetValueAsXPDateTime() {
		try {
			return Global.GetAPIMethodValueAsXPDateTime(this.GetValueAsObject());
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterStatement.GetValueAsXPDateTime" });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // GetValueAsXPDateTime

	public float GetValueAsFloat() {
		try {
			return Global.GetAPIMethodValueAsFloat(this.GetValueAsObject());
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterStatement.GetValueAsFloat" });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // GetValueAsFloat

	public double GetValueAsDouble() {
		try {
			return Global.GetAPIMethodValueAsDouble(this.GetValueAsObject());
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterStatement.GetValueAsDouble" });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // GetValueAsDouble

	public Object GetValueAsObject() {
		try {
			return m_vValue;
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterStatement.GetValueAsObject" });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // GetValueAsObject

	// ----------------
	// IPTPropertyFilterItem methods
	// ----------------
	public int GetType() {
		try {
			return m_lType;
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterStatement.GetType" });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // GetType

	public IPTPropertyFilterItem Clone() {
		try {
			throw ThrowException("Not implemented",
					-2147467263);
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] { "PTPropertyFilterStatement.Clone" });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // Clone

	public void Export(IPTMigrationElement spME, String bstrSubElementName) {
		try {
			// Export and Import take this same lock, so the two do not interleave on one
			// statement.
			synchronized (GetSynchronizeLock()) {
				boolean bStoring = true;
				spME.BeginComplexElement(bstrSubElementName, bStoring);

				// save Operand as an object reference
				MigrationReference mRef = new MigrationReference();
				// The operand is written as a MigrationReference with a fixed dependency type and
				// class ID and with m_lOperand as the object ID. Serialize instead stores it as a
				// plain integer.
				mRef.SetDependencyType(1);
				mRef
						.SetClassID(36);
				mRef.SetObjectID(m_lOperand);
				MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "ID", mRef);

				// save the remaining vars
				MigrationHelpers.PXINT_SAVE(spME, "OP", m_lOperator);
				MigrationHelpers.PXINT_SAVE(spME, "TYPE", m_lType);

				// Save the value as a simple element
				spME.WriteSimpleElement("VAL", m_vValue);

				spME.EndComplexElement(bstrSubElementName);
			}
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] {
					"PTPropertyFilterStatement.Export", "spME", spME,
					"bstrSubElementName", bstrSubElementName });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // Export

	public void Import(IPTMigrationElement spME, String bstrSubElementName) {
		try {
			synchronized (GetSynchronizeLock()) {
				boolean bStoring = false;
				spME.BeginComplexElement(bstrSubElementName, bStoring);

				// Load Operand (Reference)
				MigrationReference mrefOperand = MigrationHelpers
						.PXOBJECTREFERENCE_LOAD(spME, "ID");
				// Only the object ID is kept from the loaded reference; its dependency type and
				// class ID are not copied into this object.
				m_lOperand = mrefOperand.GetObjectID();

				// load the remaining class variables
				m_lOperator = MigrationHelpers.PXINT_LOAD(spME, "OP",
						1);
				// A missing TYPE falls back to 1, this class's own type, whereas the group class
				// falls back to 2.
				m_lType = MigrationHelpers.PXINT_LOAD(spME, "TYPE",
						1);

				// Load the value as a simple element
				m_vValue = spME.ReadSimpleElementAsObject("VAL");

				spME.EndComplexElement(bstrSubElementName);
			}
		} catch (Exception ex) {
			String sError = Global.DescribeFuncForError(ex, new Object[] {
			        "PTPropertyFilterStatement.Import", "spME", spME,
					"bstrSubElementName", bstrSubElementName });
			logger.Warn(ex, sError);
			throw XPException.GetInstance(sError, ex);
		}
	} // Import

	// ----------------
	// PTBasePersist methods
	// ----------------
	@Override
	public void Serialize(IXPPropertyBag spBag, boolean bStoring) {
		// Storing writes the operand under ID as a plain integer next to OP and TYPE, and puts the
		// value straight into the bag under VAL.
		if (bStoring) {
			// save property bag
			this.PXINT_SAVE(spBag, "ID", m_lOperand);
			this.PXINT_SAVE(spBag, "OP", m_lOperator);
			this.PXINT_SAVE(spBag, "TYPE", m_lType);
			spBag.Write("VAL", m_vValue);
		} else {
			// Load property bag
			m_lOperand = this.PXINT_LOAD(spBag, "ID", 0);
			m_lOperator = this.PXINT_LOAD(spBag, "OP",
					1);
			m_lType = this.PXINT_LOAD(spBag, "TYPE",
					1);
			m_vValue = spBag.ReadAsObject("VAL");
		}
	}

}
