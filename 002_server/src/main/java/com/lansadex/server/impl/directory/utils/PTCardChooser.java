package com.lansadex.server.impl.directory.utils;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.server.IPTCard;
import com.lansadex.server.marshalers.PTException;

/**
 * picks out cards one at a time matching some criteria
 *
 * @par contract:
 *
 * <p>see IPTCardChooser
 * 
 */
public class PTCardChooser implements IPTCardChooser
{
    /**
     * constructor
     * 
     * @param mask - 'tristate option' for this chooser
     */
    public PTCardChooser(int mask)
    {
        // The mask selects which bits of card setting 199 this chooser reads and writes.
        m_mask = mask;
    }

    /**
     * evaluates if the specified card satisfies the matching criteria
     * 
     * @param pCard - Card to match
     * @return true, if specified card 'tristate options' satisfy matching criteria, false otherwise
     */
    public boolean match(IPTCard pCard) 
    {
        // Passing the mask as options requires every masked bit to be set.
        return match(pCard, m_mask);
    }

    /**
     * evaluates if the specified card satisfies the matching criteria
     * 
     * @param pCard - Card to match
     * @param options - 'tristate options' to match
     * @return true, if options satisfy matching criteria, false otherwise
     */
    public boolean match(IPTCard pCard, int options) 
    {
        // A null card never matches, even for an inverted chooser, because inversion is applied
        // only after this check.
        if (pCard == null)
        {
            return false;
        }

        int opt = pCard.GetCardSettingsAsInt(199); //	returns the bit options.

        // Masked bits must equal options exactly. With mask 0x03, card bits 0x05 and options 0x01,
        // 0x05 & 0x03 = 0x01 matches. Options with bits outside the mask never match before
        // inversion.
        boolean result = (opt & m_mask) == options;
        return m_invert ? !result : result;
    }

    /**
     * counts the number of cards in the given array satisfying the matching criteria
     * 
     * @param cardArray - Array of cards
     * @return number of cards that satisfy matching criteria
     */
    public int count(IPTCard[] cardArray) 
    {
        return count(cardArray, m_mask);
    }

    /**
     * counts the number of cards in the given array satisfying the matching criteria
     * 
     * @param cardArray - Array of cards
     * @param options - 'tristate options' to match
     * @return number of cards that satisfy matching criteria
     */
    public int count(IPTCard[] cardArray, int options) 
    {
        // A null array counts as 0 matches.
        if (cardArray == null)
        {
            return 0;
        }

        int result = 0;

        for (int i = 0; i < cardArray.length; ++i)
        {
            if (match(cardArray[i], options))
            {
                ++result;
            }
        }

        return result;
    }

    /**
     * filters a set of input cards through the chooser, returning just the array
     * that satisifes the matching criteria.
     * 
     * @param cardArray[] - Array of input cards
     * @return filtered set of input cards passed in
     */
    public IPTCard[] filter(IPTCard[] cardArray) 
    {
        return filter(cardArray, m_mask);
    }

    /**
     * filters a set of input cards through the chooser, returning just the array
     * that satisifes the matching criteria.
     * 
     * @param cardArray[] - Array of input cards
     * @param options - 'tristate options' to match
     * @return filtered set of input cards passed in
     */
    public IPTCard[] filter(IPTCard[] cardArray, int options) 
    {
        if (cardArray == null)
        {
            // A null input gives null, not an empty array.
            return null;
        }

        // The result is sized by a first counting pass, so the cards must not change between the
        // two passes.
        IPTCard[] result = new IPTCard[count(cardArray, options)];
        int j = 0;

        for (int i = 0; i < cardArray.length; ++i)
        {
            if (match(cardArray[i], options))
            {
                result[j++] = cardArray[i];
            }
        }

        return result;
    }

    /**
     * enumerates through the cards in the set satisfying matching criteria and returns the enumerator
     * 
     * @param cardArray - input cards
     * @return enumerator that enumerates cards satisfying matching criteria
     */
    public IXPEnumerator enumerator(IPTCard[] cardArray) 
    {
        return enumerator(cardArray, m_mask);
    }

    // enumerator over the cards matching a chooser
    private static class Enum implements IXPEnumerator
    {
        private IPTCardChooser m_predicate;
        private IPTCard[] m_cards;
        private int m_value;
        private int m_index;

        public Enum(IPTCardChooser predicate, IPTCard[] cardArray, int value)
        {
            m_predicate = predicate;
            m_cards = cardArray;
            m_value = value;
            // Position -1 means before the first MoveNext; GetCurrent throws there.
            m_index = -1;
        }

        public Object GetCurrent() 
        { 
            if (m_cards == null || m_index < 0)
            {
                throw new PTException("PTCardChooser enumeration error", -2147467259);
            }

            return m_cards[m_index]; 
        }

        public boolean MoveNext() 
        {
            if (m_cards == null)
            {
                return false;
            }

            while (++m_index < m_cards.length)
            {
                // Goes through the chooser's match, so an inverted chooser enumerates the inverted
                // set.
                if (m_predicate.match(m_cards[m_index], m_value))
                {
                    return true;
                }
            }

            // After the end, GetCurrent throws, and a further MoveNext starts again from the first
            // card.
            m_index = -1;
            return false;
        }
 
    }

    /**
     * enumerates and returns through the cards in the set satisfying matching criteria and options.
     * 
     * @param cardArray - Array of cards
     * @param options - options to match
     * @return enumerator that enumerates cards satisfying matching criteria
     */
    public IXPEnumerator enumerator(IPTCard[] cardArray, int options) 
    {
        // The enumerator keeps a reference to the caller's array, so later changes to it are seen.
        return new Enum(this, cardArray, options);
    }

    /**
     * mark the card with this Chooser's mask (from the ctor)
     * 
     * @param pCard - Card to mark
     */
    public void mark(IPTCard pCard)
    {
        mark(pCard, true);
    }

    /**
     * mark the card with this Chooser's mask (from the ctor), setting or unsetting
     * the masked bits as indicated by the caller.
     * 
     * @param pCard - Card to mark with 'tristate options'
     * @param bval - boolean value to mark with
     */
    public void mark(IPTCard pCard, boolean bval) 
    {
        // false clears every masked bit.
        mark(pCard, bval ? m_mask : 0);
    }

    /**
     * mark the card with this Chooser's mask (from the ctor) and the options passed by the
     * caller. This is actually the method that sets and unsets options for the previous two higher
     * level methods.
     * 
     * @param pCard - Card to mark
     * @param options - options to mark with
     */
    public void mark(IPTCard pCard, int options)
    {
        // Marking ignores m_invert; only the mask decides which bits change.
        if (pCard != null)
        {
            int opt = pCard.GetCardSettingsAsInt(199);
            opt &= ~m_mask;
            // Bits outside the mask are kept and option bits outside it are dropped. With setting
            // 0x0C, mask 0x03 and options 0x05, the result is 0x0D.
            opt |= (options & m_mask);

	        pCard.SetCardSettings(199, opt);
        }
    }

    /**
     * invert the criteria and return a different chooser
     * 
     * @return new chooser that matches all of the cards that were not matched by this one
     */
    public IPTCardChooser invert()
    {
        // The new chooser takes the opposite of this one's m_invert.
        PTCardChooser cc = new PTCardChooser(m_mask);
        cc.m_invert = !m_invert;
        return cc;
    }

    // members
    private int m_mask;
    private boolean m_invert = false;
}
