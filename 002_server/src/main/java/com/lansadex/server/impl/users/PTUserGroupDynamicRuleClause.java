/*
 * Builds the WHERE text that filters user rows, aliased ptu, for one dynamic group rule, and keeps
 * the positional bind values in the same order as the '?' placeholders they fill. AppendClause
 * turns a numeric operator code into a SQL operator and a negation flag, and rewrites wildcards in
 * text values. AppendCriteria then picks a template by clause type, value type and database, puts
 * the operator into its {0} slot and appends it. Merge joins two clause objects with a connector
 * and concatenates their bind lists, and GetWhereClause adds one more pair of parentheses. Each
 * appended criterion increments the parser's shared m_nOrdering counter.
 */
package com.lansadex.server.impl.users;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Callers add criteria with AppendClause, combine clause objects with Merge, and read the results
 * through GetWhereClause and GetVarBindings.
 */
class PTUserGroupDynamicRuleClause {
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.User, PTUserGroupDynamicRuleClause.class);
	
	/**
	 * SQL text built so far; AppendCriteria appends templates back to back, and only Merge inserts
	 * a connector between pieces.
	 */
	XPStringBuilder m_sbWhereValueClause = new XPStringBuilder(100);
	/**
	 * One Integer per appended criterion, holding its clause type; Merge appends the other
	 * clause's entries after these.
	 */
	XPArrayList m_alClauseTypes = new XPArrayList(5);
	/**
	 * Bind values in the order their placeholders appear in m_sbWhereValueClause: the group id for
	 * a group criterion, or the property id and then the value for a property criterion.
	 */
	XPArrayList m_alVarBinds = new XPArrayList(10);
	int m_nJoinStartNumber;
	PTUserGroupDynamicRuleParser m_Parser;
	boolean m_bIsOracle;

	// Constructor
	PTUserGroupDynamicRuleClause(PTUserGroupDynamicRuleParser parser, boolean bIsOracle) {
		
		m_Parser = parser;
		// Snapshot of the parser's counter before this clause adds anything; AppendCriteria
		// increments the parser's field, not this copy.
		m_nJoinStartNumber = m_Parser.m_nOrdering;
		m_bIsOracle = bIsOracle;
		
		return;
	}

	void AppendClause(int nClauseType,
		int nValueType, /* Int32.Type */
		int nPropID, /* Int32.Type*/
		int nOp, /* Int32.Type */
		Object oValue) {

		// An unknown operator code throws here, before any value is rewritten or any state is
		// changed.
		String sOperator = ProcessOperator(nOp);

		// 8 = text-valued property
		if (nValueType == 8) {
			// Only text values get wildcard handling; for example, operator 7 with "smith" becomes
			// "%smith%".
			oValue = ProcessValue(nOp, oValue);
		}

		// Negation picks a NOT template later; the SQL operator itself stays positive, so
		// operators 1 and 2 both use " = ".
		boolean bIsNegative = (ProcessOperatorIsNegative(nOp));

		AppendCriteria(nClauseType, nValueType, nPropID, nOp, sOperator, oValue, bIsNegative);
		
		return;
	}

	void Merge(String sConnector, PTUserGroupDynamicRuleClause clauseToMerge) {
		
		if (clauseToMerge == null)
			return;
		
		logger.Debug("PTUserGroupDynamicRuleClause.Merge(): currently contain WHERE value '{0}'", m_sbWhereValueClause);
		logger.Debug("PTUserGropuDynamicRuleClause.Merge(): merging WHERE value clause '{0}'", clauseToMerge.m_sbWhereValueClause);
		
		// With existing text A, connector OR and incoming text B, the result is " ( A ) OR ( B )
		// ". When this side is empty, B is copied in unwrapped and the connector is not used.
		if (m_sbWhereValueClause.GetLength() > 0) {
			XPStringBuilder sbWhereValueClause =
				new XPStringBuilder(m_sbWhereValueClause.GetLength() + clauseToMerge.m_sbWhereValueClause.GetLength() + 10);
			sbWhereValueClause.Append(" ( ");
			sbWhereValueClause.Append(m_sbWhereValueClause);
			sbWhereValueClause.Append(" ) ");
			sbWhereValueClause.Append(sConnector);
			sbWhereValueClause.Append(" ( ");
			sbWhereValueClause.Append(clauseToMerge.m_sbWhereValueClause);
			sbWhereValueClause.Append(" ) ");
			
			m_sbWhereValueClause = sbWhereValueClause;
		} else {
			m_sbWhereValueClause.Append(clauseToMerge.m_sbWhereValueClause);
		}
		
		logger.Debug("PTUserGropuDynamicRuleClause.Merge(): merge of WHERE value clauses created '{0}'", m_sbWhereValueClause);

		// Lists are appended this-side first, which matches the text order above, so each
		// placeholder still lines up with its bind value.
		m_alClauseTypes.AddRange(clauseToMerge.m_alClauseTypes);
		m_alVarBinds.AddRange(clauseToMerge.m_alVarBinds);
		
		return;
	}

	/**
	 * An empty clause yields " (  ) "; the capacity argument only sets the starting size.
	 */
	XPStringBuilder GetWhereClause() {
		XPStringBuilder sbWhereClause = new XPStringBuilder(m_sbWhereValueClause.GetLength());

		sbWhereClause.Append(" ( ");
		sbWhereClause.Append(m_sbWhereValueClause);
		sbWhereClause.Append(" ) ");
		
		return sbWhereClause;
	}

	XPArrayList GetVarBindings() {
		// Returns the field itself, so whatever the caller does to the list affects this clause's
		// bindings.
		return m_alVarBinds;
	}

	// LOCALS
	static final int GROUP_CLAUSE_TYPE 		= 0;
	static final int PROPERTY_CLAUSE_TYPE 	= 1;

	/**
	 * Templates take {0} as the SQL operator; the first '?' is the property id and the second is
	 * the value.
	 */
	static final String sWherePropertyValueClause =
		"( ptu.OBJECTID IN \t" +
		"(SELECT pd.OBJECTID \t" +
		" FROM PTPROPERTYDATA pd \t" +
		" WHERE pd.propertyID = ? \t" +
		"\tAND pd.classid = 1 \t" +
		"\tAND pd.value {0} ? \t" +
		") )";

	/**
	 * Correlated NOT EXISTS: a user matches when no row for that property satisfies the
	 * comparison, which includes users with no value at all.
	 */
	static final String sWherePropertyNotValueClause =
		" ( NOT EXISTS \t" +
		"(SELECT pd.OBJECTID \t" +
		" FROM PTPROPERTYDATA pd \t" +
		" WHERE pd.propertyID = ? \t" +
		"\tAND pd.classid = 1 \t" +
		"\tAND pd.value {0} ? \t" +
		"\tAND pd.OBJECTID = ptu.OBJECTID \t" +
		") )";

	/**
	 * Oracle-only date form: dtvalue is parsed with to_date before it is compared to the bound
	 * value.
	 */
	static final String sWhereDatePropertyValueClauseOracle =
		"( ptu.OBJECTID IN \t" +
		"(SELECT pdd.OBJECTID \t" +
		" FROM PTVPROPERTYDATA_DATE pdd \t" +
		" WHERE pdd.propertyID = ? \t" +
		"\tAND pdd.classid = 1 \t" +
		"\tAND to_date(pdd.dtvalue, 'MM/DD/YYYY HH:MI:SS AM') {0} ? \t" +
		") )";

	static final String sWhereDatePropertyNotValueClauseOracle =
		" ( NOT EXISTS \t" +
		"(SELECT pdd.OBJECTID \t" +
		" FROM PTVPROPERTYDATA_DATE pdd \t" +
		" WHERE pdd.propertyID = ? \t" +
		"\tAND pdd.classid = 1 \t" +
		"\tAND to_date(pdd.dtvalue, 'MM/DD/YYYY HH:MI:SS AM') {0} ? \t" +
		"\tAND pdd.OBJECTID = ptu.OBJECTID" +
		"\t) )";

	/**
	 * UPPER on both sides makes the text comparison case-insensitive.
	 */
	static final String sWhereTextPropertyValueClause =
		"( ptu.OBJECTID IN \t" +
		"(SELECT pd.OBJECTID \t" +
		" FROM PTPROPERTYDATA pd \t" +
		" WHERE pd.propertyID = ? \t" +
		"\tAND pd.classid = 1 \t" +
		"\tAND UPPER(pd.value) {0} UPPER(?) \t" +
		") )";

	/**
	 * Same as the text template above, except that the bound value is cast before UPPER is
	 * applied.
	 */
	static final String sWhereTextPropertyValueClauseDB2 =
		"( ptu.OBJECTID IN \t" +
		"(SELECT pd.OBJECTID \t" +
		" FROM PTPROPERTYDATA pd \t" +
		" WHERE pd.propertyID = ? \t" +
		"\tAND pd.classid = 1 \t" +
		"\tAND UPPER(pd.value) {0} UPPER(CAST (? AS VARGRAPHIC(1333))) \t" +
		") )";

	static final String sWhereTextPropertyNotValueClause =
		" NOT ( ptu.OBJECTID IN \t" +
		"(SELECT pd.OBJECTID \t" +
		" FROM PTPROPERTYDATA pd \t" +
		" WHERE pd.propertyID = ? \t" +
		"\tAND pd.classid = 1 \t" +
		"\tAND UPPER(pd.value) {0} UPPER(?) \t" +
		") )";
	static final String sWhereTextPropertyNotValueClauseDB2 =
		" NOT ( ptu.OBJECTID IN \t" +
		"(SELECT pd.OBJECTID \t" +
		" FROM PTPROPERTYDATA pd \t" +
		" WHERE pd.propertyID = ? \t" +
		"\tAND pd.classid = 1 \t" +
		"\tAND UPPER(pd.value) {0} UPPER(CAST (? AS VARGRAPHIC(1333))) \t" +
		") )";
	static final int nWherePropertyValueClauseCount = 1;

	/**
	 * Presence tests have no {0} and no value placeholder; the property id is their only bind.
	 */
	static final String sWhereTextPropertyExistsValueClause =
		"( ptu.OBJECTID IN \t" +
		"(SELECT pd.OBJECTID \t" +
		" FROM PTPROPERTYDATA pd \t" +
		" WHERE pd.propertyID = ? \t" +
		"\tAND pd.classid = 1 \t" +
		") )";
	static final String sWhereTextPropertyNotExistsValueClause =
		" NOT ( ptu.OBJECTID IN \t" +
		"(SELECT pd.OBJECTID \t" +
		" FROM PTPROPERTYDATA pd \t" +
		" WHERE pd.propertyID = ? \t" +
		"\tAND pd.classid = 1 \t" +
		") )";
	static final int nWherePropertyValueExistsClauseCount = 0;

	/**
	 * One placeholder, bound to the group id passed as oValue.
	 */
	static final String sWhereGroupMemberOfClause =
		"( ptu.OBJECTID IN \t" +
		"(SELECT USERID \t" +
		" FROM PTVGROUPMEMBERSHIP \t" +
		" WHERE GROUPID = ?) )";

	static final String sWhereGroupMemberIsNotOfClause =
		" NOT ( ptu.OBJECTID IN \t" +
		"(SELECT USERID \t" +
		" FROM PTVGROUPMEMBERSHIP \t" +
		" WHERE GROUPID = ?) )";

	static final int nWhereGroupMemberOfClauseCount = 2;

	//	LOCALS - Operators
	static final String AND_CLAUSE		= " AND ";
	static final String OR_CLAUSE		= " OR ";

	private void AppendCriteria(int nClauseType, /* Int32.Type */
		int nValueType, /* Int32.Type */
		int nPropID, /* Int32.Type*/
		int nOp, /* Int32.Type */
		String sOperator,
		Object oValue, boolean bIsNegative) {
		
		String sCriteria;
		
		// The type is recorded before it is validated below.
		m_alClauseTypes.Add(new Integer(nClauseType));

		// Process the Criteria Clause
		if (nClauseType == GROUP_CLAUSE_TYPE) {
			// Group Membership
			String sGroupMembershipClause;
			if (bIsNegative) {
				sGroupMembershipClause = sWhereGroupMemberIsNotOfClause;
			} else {
				sGroupMembershipClause = sWhereGroupMemberOfClause;
			}
			
			m_sbWhereValueClause.Append(sGroupMembershipClause);
			m_alVarBinds.Add(oValue);
		} else if (nClauseType == PROPERTY_CLAUSE_TYPE) {
			// Property Value

			Object []tmpObjectArray = new Object[1];
			// Operators 9 and 10 give a null here, but their templates have no {0}, so the token
			// is never used.
			tmpObjectArray[0] = sOperator;
			// Add the Property Criteria, WhereValue Props
			if (nValueType == 8) {
				// operators 9 and 10 only test whether the property is present
				if (nOp == 9
					|| nOp == 10) {
					if (bIsNegative) {
						sCriteria = sWhereTextPropertyNotExistsValueClause;
					} else {
						sCriteria = sWhereTextPropertyExistsValueClause;
					}
				} else {
					int dbType = InternalSession.GetDatabaseService().GetDatabaseType();
					// database type 3 needs an explicit cast of the bound value
					if (bIsNegative) {
						if (dbType == 3) {
							sCriteria = Global.ReplaceTokens(sWhereTextPropertyNotValueClauseDB2, tmpObjectArray);
						} else {
							sCriteria = Global.ReplaceTokens(sWhereTextPropertyNotValueClause, tmpObjectArray);
						}
					} else {
						if (dbType == 3) {
							sCriteria = Global.ReplaceTokens(sWhereTextPropertyValueClauseDB2, tmpObjectArray);
						} else {
							sCriteria = Global.ReplaceTokens(sWhereTextPropertyValueClause, tmpObjectArray);
						}
					}
				}
			} else if (nValueType == 7 && m_bIsOracle) {
				if (bIsNegative) {
					sCriteria = Global.ReplaceTokens(sWhereDatePropertyNotValueClauseOracle, tmpObjectArray);
				} else {
					sCriteria = Global.ReplaceTokens(sWhereDatePropertyValueClauseOracle, tmpObjectArray);
				}
			} else {
				if (bIsNegative) {
					sCriteria = Global.ReplaceTokens(sWherePropertyNotValueClause, tmpObjectArray);
				} else {
					sCriteria = Global.ReplaceTokens(sWherePropertyValueClause, tmpObjectArray);
				}
			}
			m_sbWhereValueClause.Append(sCriteria);
			// The property id always fills the first placeholder of a property template.
			m_alVarBinds.Add(new Integer(nPropID));
			// Presence templates have no value placeholder, so adding oValue would shift every
			// later binding by one.
			if (!(nOp == 9
				|| nOp == 10)) {
				m_alVarBinds.Add(oValue);
			}
		} else {
			PTBaseObject.ThrowExceptionStatic(
				"Unable to generate SQL Search from given Search Filter due to invalid comparison types.",
				-2147205114);
		}
		// Counts every criterion on the parser, so the count carries across all clause objects
		// that share it.
		m_Parser.m_nOrdering++;
		
		return;
	}

	/**
	 * Maps operator codes to SQL: 1, 2, 14 and 15 give equality; 3 to 6 give the ordering
	 * comparisons; 7 and 8 give LIKE; 9 and 10 are presence tests with no operator.
	 */
	private String ProcessOperator(int nOp) {
		
		String sOperator;
		
		switch (nOp) {
			case 1 :
			case 2 :
			case 14 :
			case 15 : {
				sOperator = " = ";
				break;
			}
			case 3 : {
				sOperator = " < ";
				break;
			}
			case 4 : {
				sOperator = " > ";
				break;
			}
			case 5 : {
				sOperator = " <= ";
				break;
			}
			case 6 : {
				sOperator = " >= ";
				break;
			}
			case 7 :
			case 8 : {
				sOperator = " LIKE ";
				break;
			}
			case 9 :
			case 10 : {
				sOperator = null;
				break;
			}
			default : {
				throw PTBase.ThrowExceptionStatic(
					"Invalid operator specified in Search filter when constructing SQL Search query",
					-2147205114);
			}
		}
		
		return sOperator;
	}

	/**
	 * Codes 2, 8, 9 and 15 are the negated forms; for example, 9 selects the not-exists template
	 * and 10 the exists one.
	 */
	private boolean ProcessOperatorIsNegative(int nOp) {
		
		boolean bIsNegative;
		
		switch (nOp) {
			case 1 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 7 :
			case 10 :
			case 14 : {
				bIsNegative = false;
				break;
			}
			case 2 :
			case 8 :
			case 9 :
			case 15 : {
				bIsNegative = true;
				break;
			}
			default : {
				throw PTBase.ThrowExceptionStatic(
					"Invalid operator specified in Search filter when constructing SQL Search query",
					-2147205114);
			}
		}
		
		return bIsNegative;
	}

	/**
	 * Converts '*' wildcards into SQL '%'. For LIKE (7 or 8), "ab" becomes "*ab*" and then "%ab%",
	 * while "*ab" gains only a trailing star. For codes 1 and 2, "a*b" becomes "a%b" with no added
	 * stars.
	 */
	private Object ProcessValue(int nOp, Object oValue) {
		
		String sValue = null;
		
		switch (nOp) {
			case 7 :
			case 8 : {
				// Add asterisks if there is not already one at the ends of the string
				String sTmpValue = XPConvert.ToString(oValue);
				// A null or empty value has length 0, so no asterisks are added to it.
				int nStrLen = sTmpValue != null ? sTmpValue.length() : 0;
				if (nStrLen > 0 && XPStringUtility.CharAt(sTmpValue, 0) != '*') {
					sTmpValue = "*" + sTmpValue;
					// The length is kept in step with the new string, so the next check reads its
					// real last character.
					nStrLen++;
				}
				if (nStrLen > 0 && XPStringUtility.CharAt(sTmpValue, nStrLen - 1) != '*') {
					sTmpValue = sTmpValue + "*";
				}
				oValue = sTmpValue;
				break;
			}
			case 1 :
			case 2 : {
				// Replace the asterisk wildcard with the SQL '%' wildcard
				sValue = XPConvert.ToString(oValue);
				sValue = Global.Replace(sValue, '*', '%');
				return sValue;
			}
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 9 :
			case 10 :
			case 14 :
			case 15 : {
				// Comparison and presence codes pass the value through unchanged.
				return oValue;
			}
			default : {
				throw PTBase.ThrowExceptionStatic(
					"Invalid operator specified in Search filter when constructing SQL Search query",
					-2147205114);
			}
		}
		
		// Reached only from the LIKE branch, after asterisks have been added at both ends.
		sValue = XPConvert.ToString(oValue);
		
		// Replace the asterisk wildcard with the SQL '%' wildcard
		sValue = Global.Replace(sValue, '*', '%');
		
		return sValue;
	}
}
