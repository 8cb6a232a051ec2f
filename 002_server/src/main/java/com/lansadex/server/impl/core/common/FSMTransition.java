package com.lansadex.server.impl.core.common;

import com.lansadex.openfoundation.util.XPConvert;

/**
 * One rule: input char m_chRule leads to m_stateNext. The WhiteSpace and TokenSeparator values
 * stand for whole groups of chars.
 */
public class FSMTransition
{
	// special rule chars: WhiteSpace matches any whitespace char,
	// TokenSeparator (char code 1) matches any of the token separator chars
	// and whitespace. All chars not specifically set as transitions
	// take the default transition.
	public static final char WhiteSpace = ' ';
	public static final char TokenSeparator = XPConvert.ToChar(1);
	
	public char m_chRule;
	public FSMState m_stateNext;
	
	public FSMTransition(char chRule, FSMState stateNext)
	{
		this.m_chRule = chRule;
		this.m_stateNext = stateNext;
	}
}
