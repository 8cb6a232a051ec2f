package com.lansadex.server.impl.directory.utils;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.server.IPTCard;

/**
 * picks out cards one at a time (or en masse if you like)
 *
 * @par Contract
 * 
 * <p>This class supports equality restriction, i.e. user can specify 
 * 'tristate options' to search for.
 */
public interface IPTCardChooser
{
    /**
     * marks the 'tristate options' picked up by the Chooser as 'tristate options' specified in parameter
     * 
     * @param pCard - Card to mark
     */
    void  mark(IPTCard pCard);

    /**
     * marks the 'tristate options' picked up by the Chooser as 'tristate options' specified in parameter
     * only if bval is 'true'. Removes the picked up bits otherwise
     * 
     * @param pCard - Card to mark
     * @param bval - boolean value
     */
    void  mark(IPTCard pCard, boolean bval);

    /**
     * marks the 'tristate options' picked up by the Chooser as 'tristate options' specified in parameter
     * 
     * @param pCard - Card to mark
     * @param value  - 'tristate options' to set
     */
    void  mark(IPTCard pCard, int value);

    /**
     * evaluates if the specified card satisfies the matching criteria
     * 
     * @param pCard - Card to match
     * @return true if specified card 'tristate options' satisfy matching criteria
     */
    
    boolean match(IPTCard pCard);

    /**
     * evaluates if the specified card satisfies the matching criteria
     * 
     * @param pCard - Card to match;
     * @param options - 'tristate options' to match
     * @return true if options satisfy matching criteria
     */
    boolean match(IPTCard pCard, int options);

    /**
     * counts the number of cards in the given array satisfying the matching criteria
     * 
     * @param pCardArray - Array of cards
     * @return number of cards that satisfy matching criteria
     */
    int count(IPTCard[] pCardArray);

    /**
     * counts the number of cards in the given array satisfying the matching criteria
     * 
     * @param pCardArray - Array of cards
     * @param options - 'tristate options' to match
     * @return number of cards that satisfy matching criteria
     */
    int count(IPTCard[] pCardArray, int options);

    /**
     * filters a set of input cards through the chooser, returning just the array
     * that satisifes the matching criteria.
     * 
     * @param pCardArray[] - Array of input cards
     * @return filtered set of input cards passed in
     */
    IPTCard[] filter(IPTCard[] pCardArray);

    /**
     * filters a set of input cards through the chooser, returning just the array
     * that satisifes the matching criteria.
     * 
     * @param pCardArray[] - Array of input cards
     * @param options - 'tristate options' to match
     * @return filtered set of input cards passed in
     */
    IPTCard[] filter(IPTCard[] pCardArray, int options);

    /**
     * enumerates through the cards in the set satisfying matching criteria and returns the enumerator
     * 
     * @param pCardArray - Array of cards
     * @return enumerator that enumerates cards satisfying matching criteria
     */
    IXPEnumerator enumerator(IPTCard[] pCardArray);

    /**
     * enumerates through the cards in the set satisfying matching criteria and returns the enumerator
     * 
     * @param pCardArray - Array of cards
     * @param options - 'tristate options' to match
     * @return enumerator that enumerates cards satisfying matching criteria
     */
    IXPEnumerator enumerator(IPTCard[] pCardArray, int options);

    /**
     * invert the criteria of this chooser
     * 
     * @return new Chooser whose matching criteria is inverted
     */
    IPTCardChooser invert();
}
