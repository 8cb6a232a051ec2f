package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

/**
 * Represents an IPTGenerateState in Java. For the generated state and feed generators
 * 
 * File:         IPTGenerateState.java
 */
public interface IPTGenerateState
{
/**
 * Generate the state document to be signed for the next generations call.
 * @param objectID id
 * @return IXPPropertyBag state for the next generation call
 */
 IXPPropertyBag GenerateState(Object objectID);
}
