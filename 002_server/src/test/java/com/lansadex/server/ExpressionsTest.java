/*
 * Exercises the rule engine end to end. Helpers store leaf conditions and composite rules, each
 * tagged with a per-run suffix, and a one-time setup registers two condition types that match a
 * value in the environment table. The tests then store rules, read them back, evaluate them,
 * reorder them, copy them and delete them. The engine instance from the factory is shared by every
 * test: condition types are loaded once before all tests. LoadExpressions is called after rules
 * are stored, and calling it again restores the stored order after ReorderExpressions has changed
 * it.
 */
package com.lansadex.server;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.server.condition.*;
import com.lansadex.server.marshalers.PTException;

/** Job 15: the expression engine and stored expressions (experience rules). */
class ExpressionsTest extends PortalFixture
{
	/**
	 * Base-36 nanosecond stamp added to names and to condition and environment values, so rules
	 * and conditions left from earlier runs never match this run's environments.
	 */
	private static final String U = Long.toString(System.nanoTime(), 36);
	/** The folder the engine reads rules from. */
	private static final int RULES = 2;

	/** A condition type as the portal registers them: the user's value under a key equals the condition's. */
	private static IConditionServerType type(int id, String key)
	{
		// Compare turns the condition's stored value into a string and tests it against the
		// environment entry under key. A missing entry yields null, so equals is false and the
		// condition fails.
		return new IConditionServerType() {
			public int GetTypeID() { return id; }
			public boolean Compare(XPHashtable env, IValue value, XPStringBuilder trace) {
				return String.valueOf(value.GetValue()).equals(env.GetElement(key));
			}
		};
	}

	@BeforeAll
	static void registerConditionTypes() throws Exception
	{
		// Start runs before the factory call. The table is keyed by boxed type ID matching each
		// type's GetTypeID, so 901 compares the group entry and 902 compares the domain entry.
		Start();
		XPHashtable types = new XPHashtable();
		types.PutElement(Integer.valueOf(901), type(901, "group"));
		types.PutElement(Integer.valueOf(902), type(902, "domain"));
		PortalObjectsFactory.GetExpressionEngineInstance().LoadConditionTypes(types);
	}

	/**
	 * Stores a leaf expression whose value carries the run suffix, the same suffix env() appends.
	 * It is unlocked after Store, and only its ID is returned.
	 */
	private static int condition(IPTObjectManager m, int typeID, String value)
	{
		IPTExpression e = (IPTExpression)m.Create(RULES);
		e.SetName("cond " + value + " " + U);
		e.SetConditionTypeID(typeID);
		e.SetConditionValue(ValueTypeEnum.STRING, value + U);
		e.Store();
		e.UnlockObject();
		return e.GetObjectID();
	}

	/**
	 * Builds a composite rule. An action of 0 gives the INVALID action type, and any other value
	 * points at a subportal. Store comes before AddSubExpressions, so the rule already exists when
	 * its children are attached.
	 */
	private static IPTExpression rule(IPTObjectManager m, String name, int op, int topicPos, int action, int... subs)
	{
		IPTExpression e = (IPTExpression)m.Create(RULES);
		e.SetName(name + " " + U);
		e.SetOperatorID(op);
		e.SetActionType(action == 0 ? ActionTypeEnum.INVALID : ActionTypeEnum.SUBPORTAL);
		e.SetActionValue(action);
		e.SetTopicPos(topicPos);
		e.Store();
		e.AddSubExpressions(subs);
		e.UnlockObject();
		return e;
	}

	private static XPHashtable env(String group, String domain)
	{
		XPHashtable env = new XPHashtable();
		env.PutElement("group", group + U);
		env.PutElement("domain", domain + U);
		return env;
	}

	@Test
	void rulesPickTheExperienceDefinition() throws Exception
	{
		IPTObjectManager m = ConnectAsAdministrator().GetExpressions();
		int sales = condition(m, 901, "sales"), hr = condition(m, 901, "hr");
		int example = condition(m, 902, "example.com"), other = condition(m, 902, "other.org");
		// By the outcomes asserted below, operator 3 negates its single child, 2 needs all
		// children and 1 needs any. topicPos 1 and 2 set the order in which the action rules are
		// tried; notOther has no action and only serves as a child.
		int notOther = rule(m, "not other", 3, 0, 0, other).GetObjectID();
		IPTExpression first = rule(m, "sales at example", 2, 1, 110, sales, example);
		IPTExpression second = rule(m, "hr or not other", 1, 2, 4242, hr, notOther);

		IPTExpression stored = (IPTExpression)m.Open(first.GetObjectID(), false);
		assertFalse(stored.IsCondition());
		assertEquals(2, stored.GetOperatorID());
		// IDs are sorted before comparing, and the expected array assumes sales has the smaller ID
		// because it was created first.
		assertArrayEquals(new int[] {sales, example}, java.util.Arrays.stream(stored.QuerySubExpressionIDs()).sorted().toArray());
		assertEquals(110, stored.GetActionValue());
		IPTExpression cond = (IPTExpression)m.Open(sales, false);
		assertTrue(cond.IsCondition());
		assertEquals("sales" + U, cond.GetConditionValue().GetValue());

		IExpressionEngine engine = PortalObjectsFactory.GetExpressionEngineInstance();
		// Called after the rules above are stored, so Execute sees them.
		engine.LoadExpressions();
		XPStringBuilder trace = new XPStringBuilder();
		// For sales and example.com, the and-rule at topicPos 1 matches and returns 110, and the
		// trace collects that rule's name.
		assertEquals(110, engine.Execute(ActionTypeEnum.SUBPORTAL, env("sales", "example.com"), trace));
		assertTrue(trace.ToString().contains("sales at example " + U), trace.ToString());
		assertEquals(4242, engine.Execute(ActionTypeEnum.SUBPORTAL, env("hr", "other.org"), null));
		// For it and example.org, hr fails but other also fails, so notOther is true and the
		// or-rule returns 4242.
		assertEquals(4242, engine.Execute(ActionTypeEnum.SUBPORTAL, env("it", "example.org"), null));
		// For sales and other.org, the and-rule fails on domain and the or-rule sees hr false and
		// notOther false, so nothing matches and -1 comes back.
		assertEquals(-1, engine.Execute(ActionTypeEnum.SUBPORTAL, env("sales", "other.org"), null));

		// the rules manager reorders: the second rule now comes first
		XPArrayList order = new XPArrayList();
		order.Add(new int[] {second.GetObjectID(), 4242});
		order.Add(new int[] {first.GetObjectID(), 110});
		// Each entry pairs a rule ID with its action value, and list order becomes evaluation
		// order. The or-rule now matches first because notOther is true for example.com.
		engine.ReorderExpressions(ActionTypeEnum.SUBPORTAL, order);
		assertEquals(4242, engine.Execute(ActionTypeEnum.SUBPORTAL, env("sales", "example.com"), null));
		// Reloading from storage brings back the topicPos order, so the and-rule wins again.
		engine.LoadExpressions();
		assertEquals(110, engine.Execute(ActionTypeEnum.SUBPORTAL, env("sales", "example.com"), null));
	}

	@Test
	void storedRulesCopyDeleteAndRefresh() throws Exception
	{
		IPTSession s = ConnectAsAdministrator();
		IPTExpressionManager m = (IPTExpressionManager)s.GetExpressions();
		int a = condition(m, 901, "copy"), b = condition(m, 902, "copy");
		IPTExpression parent = rule(m, "to copy", 2, 0, 0, a, b);
		int parentID = parent.GetObjectID();

		// a copied rule gets copies of its conditions, in the default experience definition folder
		int copyID = m.Clone(parentID, "copied " + U);
		int[] copies = ((IPTExpression)m.Open(copyID, false)).QuerySubExpressionIDs();
		assertEquals(2, copies.length);
		// Only copies[0] is checked against the original condition IDs.
		assertFalse(java.util.Arrays.asList(a, b).contains(copies[0]));
		// Folder 8 is both the copied condition's admin folder and the value in row 0, column 1 of
		// the subportal-typed folder query.
		assertEquals(8, ((IPTExpression)m.Open(copies[0], false)).GetAdminFolderID());
		assertEquals(8, m.QuerySubportalTypedFolders().ItemAsInt(0, 1));

		// the cached rule info follows a stored change
		assertEquals(2, m.CachedOpenExpressionInfo(parentID).GetOperatorID());
		// Opened with the lock flag, changed, stored and unlocked; the cached info is then read
		// again and shows the new operator.
		parent = (IPTExpression)m.Open(parentID, true);
		parent.SetOperatorID(1);
		parent.Store();
		parent.UnlockObject();
		assertEquals(1, m.CachedOpenExpressionInfo(parentID).GetOperatorID());
		assertEquals("Tag Navigation Experience Definition", m.GetActionValueName(ActionTypeEnum.SUBPORTAL, 110));
		// An action type other than SUBPORTAL gives null for the same value 110.
		assertNull(m.GetActionValueName(7, 110));

		// deleting a rule deletes its conditions
		m.Delete(parentID);
		assertThrows(PTException.class, () -> m.Open(a, false));
		assertThrows(PTException.class, () -> m.Open(b, false));

		IPTExpression fresh = (IPTExpression)m.Create(RULES);
		// A new expression with neither an operator nor a condition type throws when asked whether
		// it is a condition.
		assertThrows(PTException.class, fresh::IsCondition);
		assertEquals(-2147205114, assertThrows(PTException.class, () -> fresh.SetTopicPos(-1)).GetErrorCode());
		fresh.SetOperatorID(2);
		// Even with an operator set, attaching copies[0] to this unstored rule fails with this
		// error code.
		assertEquals(-2147024891, assertThrows(PTException.class, () -> fresh.AddSubExpressions(new int[] {copies[0]})).GetErrorCode());
	}
}
