package com.lansadex.server.impl.core.common;

/**
 * A state machine node: each state maps an input char straight to its next state through two
 * lookup tables, one case-sensitive and one case-insensitive.
 */
public class FSMState
{
	// tokens
	private static final char[] tokenSeparators = new char[]{'=', '>', '<', '(', ')', '{', '}', '!', ',', '+', '*', '/', '%', '?', ':', '&', '|', '^', ';', '#', '.' };

	// lookup tables for next state of every char
	private FSMState[] destinationStates;
	private FSMState[] destinationStatesCaseInsensitive;
	
	// default state if transition is not defined
	private FSMState defaultState;

	// variable holding state of checking of this state
	private boolean m_bValid = false;

	// fingerprint value for quick state comparision
	private int fingerprint = 0;
	
	// used when assigning fingerprint value to states
	private static int fingerprintCounterMax = 1;
	
	// stores transitions' characters followed by the fingerprint
	private String fingerprintStr = "";
	
	// id value for the state
	private int ID = -1;
	
	// constructor
	public FSMState() { }
	
	// alternate constructor
	public FSMState(int identifier)
	{
		// Negative identifiers are ignored, so the ID stays -1.
		if (identifier >= 0)
			this.ID = identifier;
	}
	
	// Set the FSM transitions to a state
	public void Set(FSMTransition[] transitions, FSMState defState)
	{
		// create the lookup
		this.defaultState = defState;
		// The default state must be assigned first, because the lookup tables are filled from it
		// before the explicit transitions are written.
		this.initTransitionLookup(transitions, defState);
	}
	
	// Check for Sanity
	public boolean CheckState()
	{
		// A state whose Set was never called has no tables and fails here.
		if (null == this.defaultState)
			return false;
		if (null == this.destinationStates)
			return false;
		if (null == this.destinationStatesCaseInsensitive)
			return false;

		// recursively check states only if not already valid
		if(!this.m_bValid)
		{
			// assume we are valid, then find out if we are, logically,
			// this helps avoid endless loops when cyclic structures occur
			m_bValid = true;		
			// Setting m_bValid before recursing lets cycles end: a state that is reached again
			// returns true instead of recursing forever.
			for (int i = 0; i < this.destinationStates.length; i++) 
			{
				if (null == this.destinationStates[i])
				{
					m_bValid = false;
					return false;
				}			
				if (!this.destinationStates[i].CheckState()) 
				{
					m_bValid = false;
					return false;
				}
			}
			for (int i = 0; i < this.destinationStatesCaseInsensitive.length; i++) 
			{
				if (null == this.destinationStatesCaseInsensitive[i])
				{
					m_bValid = false;
					return false;
				}
				if (!this.destinationStatesCaseInsensitive[i].CheckState()) 
				{
					m_bValid = false;
					return false;
				}
			}
		}

		// was valid, still valid
		return true;
	}

	private void initTransitionLookup(FSMTransition[] transitions, FSMState defState)
	{
		// determine what the largest int value for transition characters is
		// we need this value because we will construct lookup tables that are
		// (MaxInt + 1) elements wide so we can lookup each transition (by its
		// char value) directly
		char chMax = (char)0;
		
		char chMaxCaseInsensitive = (char)0;
		
		for (int i = 0; i < transitions.length; i++) 
		{
			// this char specifies a next state, add to fingerprintStr
			char myChRule = transitions[i].m_chRule;

			// Calling Set again keeps appending to fingerprintStr and takes a new fingerprint.
			fingerprintStr = fingerprintStr + myChRule;
			if(myChRule > chMax)
				chMax = myChRule;
			char myChRuleCaseIns = this.getLower(myChRule);
			if(myChRuleCaseIns > chMaxCaseInsensitive)
				chMaxCaseInsensitive = myChRuleCaseIns;
			
			// The special rule chars still count toward chMax above, so ' ' (32) always makes the
			// table wide enough for all whitespace chars.
			if (transitions[i].m_chRule == FSMTransition.WhiteSpace)
			{
				; // ignore, just a place holder
			}
			else if (transitions[i].m_chRule == FSMTransition.TokenSeparator)
			{
				// token separator means any char in tokenSeparators is a transition, find the largest of them
				char large = this.getLargestToken();
				// TokenSeparator makes the tables cover every separator; the largest is '}' (125),
				// so both tables get at least 126 entries.
				if (large > chMax)
					chMax = large;
					
				if (large > chMaxCaseInsensitive)
					chMaxCaseInsensitive = large;					
			}
		}		
		// assign the fingerprint and append it to the string
		this.setFingerprint();
		fingerprintStr = fingerprintStr + this.fingerprint;
		
		this.destinationStates = new FSMState[chMax + 1];
		// Lowercasing never lowers a char, so this table is never shorter than destinationStates
		// and also holds the uppercase indexes.
		this.destinationStatesCaseInsensitive = new FSMState[chMaxCaseInsensitive + 1];
		
		// initialize all lookup characters to default transition
		this.initLookupToDefault(this.destinationStates);
		this.initLookupToDefault(this.destinationStatesCaseInsensitive);
		
		// now save all the valid lookup transitions in reverse order (this ensures 
		// that the lesser rules take precedence over higher ones)
		this.initLookupNormalTransitions(transitions);		
	}


	/**
	 * Later writes overwrite earlier ones, so for a char matched by several rules the first
	 * matching transition in the array wins.
	 */
	private void initLookupNormalTransitions(FSMTransition[] transitions)
	{
		// Because we process the transitions in reverse order, rules that
		// come earlier in the table are set last, thereby having precedence.

		// process the transitions from last to first
		for (int i = transitions.length - 1; 0 <= i; i--) 
		{
			FSMTransition myTransition = transitions[i];
			// add the transition to the lookup table if not white space or token
			if (myTransition.m_chRule != FSMTransition.TokenSeparator && myTransition.m_chRule != FSMTransition.WhiteSpace)
			{
				this.destinationStates[(int)myTransition.m_chRule] = myTransition.m_stateNext;
				this.destinationStatesCaseInsensitive[(int)myTransition.m_chRule] = myTransition.m_stateNext;
				// Both the original char and its lowercase form lead to the next state, so 'A' and
				// 'a' match alike.
				this.destinationStatesCaseInsensitive[this.getLower(myTransition.m_chRule)] = myTransition.m_stateNext;
			}
			// if token (non char transition) found
			if (myTransition.m_chRule == FSMTransition.TokenSeparator)
			{
				for (int j = 0; j < tokenSeparators.length; j++)
				{
					// set the token in lookup
					char myToken = tokenSeparators[j];
					
					this.destinationStates[(int)myToken] = myTransition.m_stateNext;
					this.destinationStatesCaseInsensitive[(int)myToken] = myTransition.m_stateNext;
				}
			}
				
			// if white space or token found, whitespace chars also lead to the new state
			if (myTransition.m_chRule == FSMTransition.WhiteSpace || myTransition.m_chRule == FSMTransition.TokenSeparator)
			{
				// set all transition chars matching whitespace to the new state
				for (int j = 0; j < this.destinationStates.length; j++)
				{
					// Only whitespace chars below the table length are set; larger indexes fall
					// back to the default state on lookup.
					if (this.IsWhiteSpace((char)j))
					{
						this.destinationStates[j] = myTransition.m_stateNext;
						this.destinationStatesCaseInsensitive[j] = myTransition.m_stateNext;
					}
				}
			}
		}
	}


	// subsidiary method : initLookupToDefault
	private void initLookupToDefault(FSMState[] states)
	{
		for (int i = 0; i < states.length; i++) 
		{
			states[i] = this.defaultState;
		}
	}


	private char getLargestToken()
	{
		// search for largest char value
		char result = 0;
		for (int i = 0; i < tokenSeparators.length; i++) 
		{
			if (tokenSeparators[i] > result)
				result = tokenSeparators[i];
		}
		return result;
	}

	private char getLower(char inCh)
	{
		char ch = 'a' - 'A';
		// Only ASCII A-Z is folded; all other chars are returned unchanged.
		if(inCh >= 'A' && inCh <= 'Z')
			return (char)(inCh + ch);
		else
			return inCh;
	}

	// return true if the given char is whitespace for state processing purposes
	private boolean IsWhiteSpace(char chInput)
	{
		// Tab, line feed, vertical tab, form feed, carriage return (9 to 13) and space.
		return ((((char)9 <= chInput) && ((char)13 >= chInput)) || (char)' ' == chInput);
	}


	// return the next state given a character/value
	public FSMState NextStateCaseInsensitive(char chInput)
	{
		chInput = this.getLower(chInput);
		// Chars beyond the table never had a transition, so they take the default state.
		if (chInput >= this.destinationStatesCaseInsensitive.length)
			return this.defaultState;

		return this.destinationStatesCaseInsensitive[chInput];
	}
	
	public FSMState NextStateCaseSensitive(char chInput)
	{
		if (chInput >= this.destinationStates.length)
			return this.defaultState;

		return this.destinationStates[chInput];
	}

	public boolean equals(FSMState inState)
	{
		// Fingerprints start at 1, so a state that has not been through Set still has 0.
		return (this.fingerprint == inState.getFingerprint());
	}
		
	
	// sets the fingerprint of this instance to a unique value of the global counter
	private void setFingerprint()
	{
		// synchronize on the class, as the counter is static
		synchronized(getClass())
		{
		// Each call takes the next counter value, so every configured state gets a distinct
		// fingerprint.
		this.fingerprint = fingerprintCounterMax++;
		}
	}
	
	// returns the fingerprint (of this instance)
	public int getFingerprint()
	{
		return this.fingerprint;
	}
	
	// returns the ID (of this instance)
	public int getID()
	{
		return this.ID;
	}
		
}
