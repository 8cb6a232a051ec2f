/*
 * Declares how an object's state is saved to and loaded from a property bag or an XML string, with
 * a dirty flag.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

public interface IPTPersist {
	
void SetDirty(boolean bDirty);
	 boolean GetDirty();
	 
	 void Save(IXPPropertyBag storageBag); 
	 void Load(IXPPropertyBag storageBag); 
	 
	 String SaveToXML(int iFlag); 
	 void LoadFromXML(String xmlData); 
	 
	 }
