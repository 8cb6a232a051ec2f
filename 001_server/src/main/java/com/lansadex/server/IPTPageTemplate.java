/*
 * Declares a page template object with gadget membership and default page naming, covering the
 * name, its localized forms, the localized flag and the primary language, plus page type and job
 * type, mostly as getter and setter pairs.
 */
package com.lansadex.server;

/**
	Represents a page template object managed and used by the server.
*/
public interface IPTPageTemplate extends com.lansadex.server.IPTObject {

	/**
	 * The Ex forms take a source frame ID along with the gadget IDs, while RemoveGadget takes only
	 * the gadget ID.
	 */
	void AssignGadgetsEx (int[] gadgetIDArr, int srcFrameID);
	void AddGadgetEx (int gadgetID, int srcFrameID);
	void RemoveGadget (int gadgetID);
	com.lansadex.server.IPTQueryResult QueryGadgets ();
	
	IPTLocalizable GetDefaultPageLocalizable ();
	
	String GetDefaultPageName ();
	void SetDefaultPageName (String val);
	Object[][] GetLocalizedDefaultPageNames (); 
	void SetLocalizedDefaultPageNames (Object[][] val);
	String GetLocalizedDefaultPageName (); 
	boolean GetIsDefaultPageLocalized();
	void SetIsDefaultPageLocalized(boolean val);
	String GetDefaultPagePrimaryLang ();
	void SetDefaultPagePrimaryLang (String val);
	
	int GetPageType();
	void SetPageType(int val);
	
	int GetJobType(); 
	void SetJobType(int val);
}
