/*
 * Builds a synthetic, in-memory directory of users and groups and serves it through the auth and
 * sync provider interfaces. Initialize reads six sizing numbers from the configuration bag and
 * then fills three shared structures: m_users, m_groups, and m_members, which maps each group name
 * to its list of member names. maketree and makecirc create groups through addgroup, and addmember
 * links a group under another that already exists. The Get methods wrap these structures in
 * MemberList, so Initialize must run before they return data; authentication always fails and
 * password changes do nothing.
 */
package com.lansadex.server.impl.users.providers;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTUserInfo;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PortalLogComponents;

public class TestProvider implements IAuthProvider, ISyncProvider
{
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.AuthProvider, TestProvider.class);

	public TestProvider()
	{
	}

	public boolean Authenticate(IOKDBRow authUserRow, String bstrPassword, Object obj, IPTUserInfo ptUserInfo, InternalSession session)
	{
		return false;
	}

	public void ChangePassword(int lUserID, String bstrOldPassword, String bstrNewPassword, InternalSession session)
	{
	}

	public boolean SupportsChangePassword()
	{
		return false;
	}

	public IMemberList GetGroups()
	{
		return new MemberList(m_groups);
	}

	public IMemberList GetUsers()
	{
		return new MemberList(m_users);
	}

	public IMemberList GetMembers(String bstrUniqueGroupname)
	{
		// Strips the suffix that MemberList.GetUniqueName appends, so "TOP-UNIQUE" becomes "TOP";
		// a name with no suffix, or one that starts with it, is used whole.
		int i = XPStringUtility.IndexOf(bstrUniqueGroupname, "-UNIQUE");
		String s = null;
		if(i > 0)
			s = XPStringUtility.Substring(bstrUniqueGroupname, 0, i);
		else
			s = bstrUniqueGroupname;
		return new MemberList((XPArrayList)m_members.GetElement(s));
	}

	public void Initialize(IXPPropertyBag ptConfigurationInfo, IPTWebService ptWebService)
	{
		try
		{
			// Each read may throw; fields read before a failure keep their new values and the rest
			// keep the defaults declared below.
			m_tbranch = ptConfigurationInfo.ReadAsInt("tbranch");
			m_tdepth = ptConfigurationInfo.ReadAsInt("tdepth");
			m_csize = ptConfigurationInfo.ReadAsInt("csize");
			m_cbranch = ptConfigurationInfo.ReadAsInt("cbranch");
			m_cdepth = ptConfigurationInfo.ReadAsInt("cdepth");
			m_nusers = ptConfigurationInfo.ReadAsInt("nusers");
		}
		catch(Exception e)
		{
            logger.Error(e, "TestProvider: unable to load settings from the property bag. Using default settings.");
		}
        // Logs the sizes actually in effect, whether read from the bag or left at their defaults.
        logger.Info("TestProvider settings: m_tbranch=" + m_tbranch + "; m_tdepth=" + m_tdepth + "; m_csize=" + m_csize + "; m_cbranch=" + m_cbranch + "; m_cdepth=" + m_cdepth + "; m_nusers=" + m_nusers);
		m_users = new XPArrayList();
		m_groups = new XPArrayList();
		m_members = new XPHashtable();
		// With the defaults (branch 2, depth 2) this builds TOP holding SUB0 and SUB1, each
		// holding two more groups such as SUB0_0, seven groups in all.
		String top = maketree(null, m_tbranch, m_tdepth);
		String circ = makecirc();
		// makecirc returns null when m_csize is below 1, and then no ring is attached to TOP.
		if(circ != null)
			addmember(top, circ);
	}

	public void Shutdown()
	{
	}

	private int m_tbranch = 2;
	private int m_tdepth = 2;
	private int m_csize = 3;
	private int m_cbranch = 1;
	private int m_cdepth = 1;
	private int m_nusers = 5;
	private XPArrayList m_users;
	private XPArrayList m_groups;
	private XPHashtable m_members;

	private String makecirc()
	{
		if(m_csize < 1)
			return null;
		String circ[] = new String[m_csize];
		for(int i = 0; i < m_csize; i++)
		{
			// Each ring node is its own small tree named CIRCLE0, CIRCLE1 and so on, and each node
			// after the first contains the one before it.
			circ[i] = maketree("CIRCLE" + i, m_cbranch, m_cdepth);
			if(i > 0)
				addmember(circ[i], circ[i - 1]);
		}

		// Closes the cycle: with m_csize 3, CIRCLE1 holds CIRCLE0, CIRCLE2 holds CIRCLE1 and
		// CIRCLE0 holds CIRCLE2; with size 1 the single group contains itself.
		addmember(circ[0], circ[m_csize - 1]);
		return circ[0];
	}

	private void addmember(String sParent, String sChild)
	{
        // The parent must already have been registered by addgroup.
        XPArrayList members = (XPArrayList)m_members.GetElement(sParent);
		members.Add(sChild);
	}

	private String maketree(String s, int branch, int level)
	{
        XPArrayList members = new XPArrayList();
		String sub;
		if(s == null)
		{
			s = "TOP";
			sub = "SUB";
		} else
		{
			// Child names extend the parent name with an underscore, while the children of TOP use
			// the SUB prefix instead.
			sub = s + "_";
		}
		if(level > 0)
		{
			for(int i = 0; i < branch; i++)
				members.Add(maketree(sub + i, branch, level - 1));

		}
		// Subgroups are built first, so their names come before this group's own users in its
		// member list.
		return addgroup(s, members);
	}

	private String addgroup(String sName, XPArrayList members)
	{
		for(int i = 0; i < m_nusers; i++)
		{
			// User names start with U, which MemberList.IsGroup relies on; the group names made
			// here (TOP, SUB..., CIRCLE...) never do.
			String sUserName = "U" + i + "_" + sName;
			members.Add(sUserName);
			m_users.Add(sUserName);
		}

		m_members.PutElement(sName, members);
		m_groups.Add(sName);
		return sName;
	}

	private static class MemberList implements IMemberList
	{

		private XPArrayList m_list;

		public int GetCount()
		{
			return m_list.GetSize();
		}

		public boolean IsGroup(int i)
		{
			String s = (String)m_list.GetElement(i);
			// Any entry not starting with U is reported as a group.
			return !XPStringUtility.StartsWith(s, "U");
		}

		public String GetUniqueName(int i)
		{
			String s = (String)m_list.GetElement(i);
			return s + "-UNIQUE";
		}

		public String GetAuthName(int i)
		{
			String s = (String)m_list.GetElement(i);
			return s + "-AUTH";
		}

		public String GetLoginName(int i)
		{
            String s = (String)m_list.GetElement(i);
            return s;
		}

		public boolean HasMore()
		{
			return false;
		}

		public MemberList(XPArrayList list)
		{
			m_list = list;
			// A null list becomes an empty one; otherwise the given list is stored by reference,
			// so it reflects later changes to the provider's lists.
			if(list == null)
				m_list = new XPArrayList();
		}
	}
}
