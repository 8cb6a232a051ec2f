/*
 * Rewrites portlet HTML or script text into a list of MarkupFragment chunks, and separately scans
 * fetched HTML bytes for outgoing links or for summary properties. All three scanners read the
 * text one character at a time through the same static finite-state tables. One machine, rooted at
 * s0, follows tags, attribute names and values, comments and CDATA. A second, rooted at s30 (or
 * s26 inside an attribute value), follows script to find tracked member assignments and
 * window-style calls. The tables are filled once by the private constructor through m_parser, each
 * scan keeps its current states in locals, and MarkupTagIdentifier supplies the integer codes that
 * choose the action taken at each value or tag boundary.
 */
package com.lansadex.server.impl.portlet.transformers;

import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPCharacterUtility;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPEncoding;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPFormat;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.util.XPUnsupportedEncodingException;
import com.lansadex.openkernel.http.IOKRedirectSpace;
import com.lansadex.openkernel.http.IOKUrl;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.common.CharsetConverter;
import com.lansadex.server.impl.core.common.FSMState;
import com.lansadex.server.impl.core.common.FSMTransition;
import com.lansadex.server.impl.core.common.URIComparator;
import com.lansadex.server.impl.core.common.WCharBuffer;
import com.lansadex.server.impl.portlet.providers.CSPResponse;

/**
 * Holds no mutable fields; the only state kept between calls is the transition tables built once
 * in the constructor.
 */
public class TurboParser implements ITransformer
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Transformers, TurboParser.class);

	//IDs of the states that Transform reacts to
	private static final int S_1 = 1;
	private static final int S_2 = 2;
	private static final int S_3 = 3;
	private static final int S_4 = 4;
	private static final int S_5 = 5;
	private static final int S_6 = 6;
	private static final int S_7 = 7;
	private static final int S_8 = 8;
	private static final int S_12 = 12;
	private static final int S_21 = 21;
	private static final int S_22 = 22;
	private static final int S_23 = 23;
	private static final int S_24 = 24;
	private static final int S_25 = 25;
	private static final int S_49 = 49;
	private static final int S_124 = 124;

	/**
	 * Each FSMState is one node of a transition table. States built with an ID are the ones
	 * Transform switches on through getID; unnumbered states only steer the walk, or are compared
	 * by identity where a scanner needs them. s0 to s25, s49 to s52, s59 to s63 and s104 make up
	 * the markup machine, and most of the others make up the script machine.
	 */
	private static final FSMState s0 = new FSMState();
	private static final FSMState s1 = new FSMState(S_1);
	private static final FSMState s2 = new FSMState(S_2);
	private static final FSMState s3 = new FSMState(S_3);
	private static final FSMState s4 = new FSMState(S_4);
	private static final FSMState s5 = new FSMState(S_5);
	private static final FSMState s6 = new FSMState(S_6);
	private static final FSMState s7 = new FSMState(S_7);
	private static final FSMState s8 = new FSMState(S_8);
	private static final FSMState s9 = new FSMState();
	private static final FSMState s10 = new FSMState();
	private static final FSMState s11 = new FSMState();
	private static final FSMState s12 = new FSMState(S_12);
	private static final FSMState s13 = new FSMState();
	private static final FSMState s14 = new FSMState();
	private static final FSMState s15 = new FSMState();
	private static final FSMState s16 = new FSMState();
	private static final FSMState s17 = new FSMState();
	private static final FSMState s18 = new FSMState();
	private static final FSMState s19 = new FSMState();
	private static final FSMState s20 = new FSMState();
	private static final FSMState s21 = new FSMState(S_21);
	private static final FSMState s22 = new FSMState(S_22);
	private static final FSMState s23 = new FSMState(S_23);
	private static final FSMState s24 = new FSMState(S_24);
	private static final FSMState s25 = new FSMState(S_25);
	private static final FSMState s26 = new FSMState();
	private static final FSMState s27 = new FSMState();
	private static final FSMState s28 = new FSMState();
	private static final FSMState s29 = new FSMState();
	private static final FSMState s30 = new FSMState();
	private static final FSMState s31 = new FSMState();
	private static final FSMState s32 = new FSMState();
	private static final FSMState s33 = new FSMState();
	private static final FSMState s34 = new FSMState();
	private static final FSMState s35 = new FSMState();
	private static final FSMState s36 = new FSMState();
	private static final FSMState s37 = new FSMState();
	private static final FSMState s38 = new FSMState();
	private static final FSMState s39 = new FSMState();
	private static final FSMState s40 = new FSMState();
	private static final FSMState s41 = new FSMState();
	private static final FSMState s42 = new FSMState();
	private static final FSMState s43 = new FSMState();
	private static final FSMState s44 = new FSMState();
	private static final FSMState s47 = new FSMState();
	private static final FSMState s48 = new FSMState();
	private static final FSMState s49 = new FSMState(S_49);
	private static final FSMState s50 = new FSMState();
	private static final FSMState s51 = new FSMState();
	private static final FSMState s52 = new FSMState();
	private static final FSMState s53 = new FSMState();
	private static final FSMState s54 = new FSMState();
	private static final FSMState s55 = new FSMState();
	private static final FSMState s56 = new FSMState();
	private static final FSMState s57 = new FSMState();
	private static final FSMState s58 = new FSMState();
	private static final FSMState s59 = new FSMState();
	private static final FSMState s60 = new FSMState();
	private static final FSMState s61 = new FSMState();
	private static final FSMState s62 = new FSMState();
	private static final FSMState s63 = new FSMState();
	private static final FSMState s64 = new FSMState();
	private static final FSMState s65 = new FSMState();
	private static final FSMState s66 = new FSMState();
	private static final FSMState s67 = new FSMState();
	private static final FSMState s68 = new FSMState();
	private static final FSMState s69 = new FSMState();
	private static final FSMState s70 = new FSMState();
	private static final FSMState s71 = new FSMState();
	private static final FSMState s72 = new FSMState();
	private static final FSMState s73 = new FSMState();
	private static final FSMState s74 = new FSMState();
	private static final FSMState s75 = new FSMState();
	private static final FSMState s76 = new FSMState();
	private static final FSMState s77 = new FSMState();
	private static final FSMState s80 = new FSMState();
	private static final FSMState s81 = new FSMState();
	private static final FSMState s91 = new FSMState();
	private static final FSMState s92 = new FSMState();
	private static final FSMState s93 = new FSMState();
	private static final FSMState s94 = new FSMState();
	private static final FSMState s95 = new FSMState();
	private static final FSMState s98 = new FSMState();
	private static final FSMState s99 = new FSMState();
	private static final FSMState s100 = new FSMState();
	private static final FSMState s104 = new FSMState();
	private static final FSMState s108 = new FSMState();
	private static final FSMState s109 = new FSMState();
	private static final FSMState s110 = new FSMState();
	private static final FSMState s111 = new FSMState();
	private static final FSMState s112 = new FSMState();
	private static final FSMState s113 = new FSMState();
	private static final FSMState s114 = new FSMState();
	private static final FSMState s115 = new FSMState();
	private static final FSMState s116 = new FSMState();
	private static final FSMState s117 = new FSMState();
	private static final FSMState s118 = new FSMState();
	private static final FSMState s119 = new FSMState();
	private static final FSMState s120 = new FSMState();
	private static final FSMState s121 = new FSMState();
	private static final FSMState s122 = new FSMState();
	private static final FSMState s123 = new FSMState();
	private static final FSMState s124 = new FSMState(S_124);
	private static final FSMState s136 = new FSMState();
	private static final FSMState s137 = new FSMState();
	private static final FSMState s138 = new FSMState();
	private static final FSMState s139 = new FSMState();
	private static final FSMState s140 = new FSMState();
	private static final FSMState s141 = new FSMState();
	private static final FSMState s142 = new FSMState();
	private static final FSMState s143 = new FSMState();
	private static final FSMState s144 = new FSMState();
	private static final FSMState s145 = new FSMState();
	private static final FSMState s146 = new FSMState();
	private static final FSMState s147 = new FSMState();
	private static final FSMState s148 = new FSMState();
	private static final FSMState s149 = new FSMState();
	private static final FSMState s150 = new FSMState();
	private static final FSMState s151 = new FSMState();
	private static final FSMState s152 = new FSMState();
	private static final FSMState s153 = new FSMState();
	private static final FSMState s154 = new FSMState();
	private static final FSMState s155 = new FSMState();
	private static final FSMState s156 = new FSMState();
	private static final FSMState s157 = new FSMState();
	private static final FSMState s158 = new FSMState();
	private static final FSMState s159 = new FSMState();
	private static final FSMState s160 = new FSMState();
	private static final FSMState s161 = new FSMState();
	private static final FSMState s162 = new FSMState();
	private static final FSMState s163 = new FSMState();
	private static final FSMState s164 = new FSMState();
	private static final FSMState s165 = new FSMState();
	private static final FSMState s166 = new FSMState();
	private static final FSMState s167 = new FSMState();
	private static final FSMState s168 = new FSMState();
	private static final FSMState s169 = new FSMState();
	private static final FSMState s170 = new FSMState();
	private static final FSMState s171 = new FSMState();
	private static final FSMState s172 = new FSMState();
	private static final FSMState s173 = new FSMState();
	private static final FSMState s174 = new FSMState();
	private static final FSMState s175 = new FSMState();
	private static final FSMState s176 = new FSMState();
	private static final FSMState s177 = new FSMState();
	private static final FSMState s178 = new FSMState();
	private static final FSMState s179 = new FSMState();
	private static final FSMState s180 = new FSMState();
	private static final FSMState s181 = new FSMState();
	private static final FSMState s182 = new FSMState();
	private static final FSMState s183 = new FSMState();
	private static final FSMState s184 = new FSMState();
	private static final FSMState s185 = new FSMState();
	private static final FSMState s186 = new FSMState();
	private static final FSMState s187 = new FSMState();
	private static final FSMState s188 = new FSMState();
	private static final FSMState s189 = new FSMState();
	private static final FSMState s190 = new FSMState();
	private static final FSMState s191 = new FSMState();
	private static final FSMState s192 = new FSMState();
	private static final FSMState s193 = new FSMState();
	private static final FSMState s194 = new FSMState();
	private static final FSMState s195 = new FSMState();
	private static final FSMState s196 = new FSMState();
	private static final FSMState s197 = new FSMState();
	private static final FSMState s198 = new FSMState();
	private static final FSMState s199 = new FSMState();
	private static final FSMState s200 = new FSMState();
	private static final FSMState s201 = new FSMState();
	private static final FSMState s202 = new FSMState();
	private static final FSMState s203 = new FSMState();
	private static final FSMState s204 = new FSMState();
	private static final FSMState s205 = new FSMState();
	private static final FSMState s206 = new FSMState();
	private static final FSMState s214 = new FSMState();
	private static final FSMState s215 = new FSMState();
	private static final FSMState s216 = new FSMState();
	private static final FSMState s221 = new FSMState();
	private static final FSMState s222 = new FSMState();
	private static final FSMState s223 = new FSMState();
	private static final FSMState s224 = new FSMState();
	private static final FSMState s225 = new FSMState();
	private static final FSMState s226 = new FSMState();
	private static final FSMState s227 = new FSMState();
	private static final FSMState s228 = new FSMState();

	/**
	 * Number of parenthesis nesting levels the script machine tracks inside a call's first
	 * argument. The constructor makes one level state and two quote states per count, plus one
	 * last level that can only close.
	 */
	private final static int c_iNestedDepth = 20;

	/**
	 * Fills the shared tables. Each Set call lists character transitions plus a fallback state
	 * taken for any other character; letters are written in upper case and the scanners step with
	 * NextStateCaseInsensitive. This runs once, from the m_parser initializer, which is declared
	 * after every state field so all of them already exist here.
	 */
	private TurboParser()
	{
		// Text between tags: only '<' starts a tag in s1, and everything else stays in s0.
		s0.Set(new FSMTransition[] {
			new FSMTransition('<',s1) }, s0);
		// Just after '<': '/' starts a closing tag, '!' a comment, CDATA or declaration, and a
		// space or '>' means the '<' was plain text. Any other character begins a tag name in s4,
		// and a second '<' restarts the tag here.
		s1.Set(new FSMTransition[] {
			new FSMTransition('<', s1),
			new FSMTransition('>', s0),
			new FSMTransition('/', s2),
			new FSMTransition('!', s59),
			new FSMTransition(' ', s0) }, s4);
		// Closing tag name: a space moves to s12, which waits for '>' and passes through s3 on
		// other characters; '>' ends the tag in s25.
		s2.Set(new FSMTransition[] {
			new FSMTransition('>', s25),
			new FSMTransition(' ', s12) }, s2);
		s3.Set(new FSMTransition[] { 
			new FSMTransition('>', s25) }, s3);
		// The tag name is read in s4, then come whitespace (s5), an attribute name (s6),
		// whitespace after a name (s7) and '=' (s8). A '/' outside a value moves to s3, which
		// ignores everything up to '>' as the end of a singleton tag.
		s4.Set(new FSMTransition[] {
			new FSMTransition('>', s25),
			new FSMTransition('/', s3),
			new FSMTransition(' ', s5) }, s4);
		s5.Set(new FSMTransition[] {
			new FSMTransition('>', s25),
			new FSMTransition('/', s3),
			new FSMTransition(' ', s5) }, s6);
		s6.Set(new FSMTransition[] {
			new FSMTransition('>', s25),
			new FSMTransition('/', s3),
			new FSMTransition('=', s8),
			new FSMTransition(' ', s7) }, s6);
		s7.Set(new FSMTransition[] {
			new FSMTransition('>', s25),
			new FSMTransition('/', s3),
			new FSMTransition('=', s8),
			new FSMTransition(' ', s7) }, s6);
		// After '=': spaces are skipped, a quote opens a quoted value in s9 or s10, and '>' ends
		// the tag with no value. Any other character is the first character of an unquoted value
		// and is reported once through s21.
		s8.Set(new FSMTransition[] {
			new FSMTransition('>', s25),
			new FSMTransition('\'', s9),
			new FSMTransition('"', s10),
			new FSMTransition(' ', s8) }, s21);
		// The first character inside quotes is reported through s22 or s23, and the rest loop in
		// s51 or s52. A quote that closes at once returns to s5 with no value event, so empty
		// quoted values never reach BeginValue or EndValue.
		s9.Set(new FSMTransition[] {
			new FSMTransition('\'', s5) }, s22);
		s10.Set(new FSMTransition[] {
			new FSMTransition('"', s5) }, s23);
		// End of CDATA: after ']]' a '>' returns to text, further ']' characters stay here, and
		// anything else falls back inside the section.
		s11.Set(new FSMTransition[] {
			new FSMTransition('>', s0),
			new FSMTransition(']', s11) }, s19);
		s12.Set(new FSMTransition[] {
			new FSMTransition('>', s25) }, s3);
		// After '<![' the letters CDATA[ are matched one by one in s13 to s18 to enter s19, which
		// swallows everything, including '<', until ']]>'. Any mismatch falls back to the ordinary
		// tag-name states.
		s13.Set(new FSMTransition[] {
			new FSMTransition('C', s14),
			new FSMTransition('>', s25),
			new FSMTransition('/', s3),
			new FSMTransition(' ', s5) }, s4);
		s14.Set(new FSMTransition[] {
			new FSMTransition('D', s15),
			new FSMTransition('>', s25),
			new FSMTransition('/', s3),
			new FSMTransition(' ', s5) }, s4);
		s15.Set(new FSMTransition[] {
			new FSMTransition('A', s16),
			new FSMTransition('>', s25),
			new FSMTransition('/', s3),
			new FSMTransition(' ', s5) }, s4);
		s16.Set(new FSMTransition[] {
			new FSMTransition('T', s17),
			new FSMTransition('>', s25),
			new FSMTransition('/', s3),
			new FSMTransition(' ', s5) }, s4);
		s17.Set(new FSMTransition[] {
			new FSMTransition('A', s18),
			new FSMTransition('>', s25),
			new FSMTransition('/', s3),
			new FSMTransition(' ', s5) }, s4);
		s18.Set(new FSMTransition[] {
			new FSMTransition('[', s19),
			new FSMTransition('>', s25),
			new FSMTransition('/', s3),
			new FSMTransition(' ', s5) }, s4);
		s19.Set(new FSMTransition[] {
			new FSMTransition(']', s20) }, s19);
		s20.Set(new FSMTransition[] {
			new FSMTransition(']', s11) }, s19);
		// Unquoted value: a space ends it in s49, and '>' ends both the value and the tag in s24.
		// Quoted values end in s49 at the matching quote, and s49 reacts like s5 so another
		// attribute can follow.
		s21.Set(new FSMTransition[] {
			new FSMTransition(' ', s49),
			new FSMTransition('>', s24) }, s50);
		s22.Set(new FSMTransition[] {
			new FSMTransition('\'', s49) }, s51);
		s23.Set(new FSMTransition[] {
			new FSMTransition('"', s49) }, s52);
		s24.Set(new FSMTransition[] {
			new FSMTransition('<', s1) }, s0);
		s25.Set(new FSMTransition[] {
			new FSMTransition('<', s1) }, s0);
		// Start of a script-capable attribute value: the letters JAVASCRIPT: are looked for in
		// order. A wrong letter drops back to s26, and only a full match reaches the script body
		// state s30.
		s26.Set(new FSMTransition[] {
			new FSMTransition('J', s27) }, s26);
		s27.Set(new FSMTransition[] {
			new FSMTransition('A', s28) }, s26);
		s28.Set(new FSMTransition[] {
			new FSMTransition('V', s29) }, s26);
		s29.Set(new FSMTransition[] {
			new FSMTransition('A', s31) }, s26);
		// Script body: L, T and W may start LOCATION, THIS or WINDOW, '.' starts a member name and
		// '/' may start a comment. Quotes skip a string literal, so words inside it never match.
		s30.Set(new FSMTransition[] {
			new FSMTransition('L', s171),
			new FSMTransition('T', s98),
			new FSMTransition('W', s165),
			new FSMTransition('.', s38),
			new FSMTransition('/', s55),
			new FSMTransition('\'', s117),
			new FSMTransition('"', s118) }, s30);
		s31.Set(new FSMTransition[] {
			new FSMTransition('S', s32) }, s26);
		s32.Set(new FSMTransition[] {
			new FSMTransition('C', s33) }, s26);
		s33.Set(new FSMTransition[] {
			new FSMTransition('R', s34) }, s26);
		s34.Set(new FSMTransition[] {
			new FSMTransition('I', s35) }, s26);
		s35.Set(new FSMTransition[] {
			new FSMTransition('P', s36) }, s26);
		s36.Set(new FSMTransition[] {
			new FSMTransition('T', s37) }, s26);
		s37.Set(new FSMTransition[] {
			new FSMTransition(':', s30) }, s26);
		// After a '.', the first letter picks which member name is matched letter by letter in the
		// states that follow. ACTION, ARCHIVE, BACKGROUND, CODEBASE, DATA, HREF, LOCATION, LOWSRC
		// and SRC all lead to the assignment state s71, and SUBMIT( leads to s124. A '.' inside
		// any of these restarts the member match, and any other mismatch returns to s30.
		s38.Set(new FSMTransition[] {
			new FSMTransition('A', s151),
			new FSMTransition('B', s156),
			new FSMTransition('C', s144),
			new FSMTransition('D', s141),
			new FSMTransition('H', s136),
			new FSMTransition('L', s64),
			new FSMTransition('S', s139),
			new FSMTransition('.', s38) }, s30);
		s39.Set(new FSMTransition[] {
			new FSMTransition('P', s40),
			new FSMTransition('.', s38) }, s30);
		s40.Set(new FSMTransition[] {
			new FSMTransition('E', s41),
			new FSMTransition('.', s38) }, s30);
		s41.Set(new FSMTransition[] {
			new FSMTransition('N', s42),
			new FSMTransition('.', s38) }, s30);
		// Reached after NAVIGATE, OPEN, REPLACE, SHOWHELP, SHOWMODALDIALOG or SHOWMODELESSDIALOG.
		// Spaces may come before the '(' that enters s47, the point where Transform inserts the
		// start function.
		s42.Set(new FSMTransition[] {
			new FSMTransition('(', s47),
			new FSMTransition('.', s38),
			new FSMTransition(' ', s42) }, s30);
		// First argument of such a call: ',' or ')' ends it in s48, and so does a line break. '('
		// enters the nesting chain, and quotes skip string literals in s53 and s54 so commas and
		// parentheses inside them are ignored.
		s43.Set(new FSMTransition[] {
			new FSMTransition(')', s48),
			new FSMTransition(',', s48),
			new FSMTransition('(', s44),
			new FSMTransition('\'', s53),
			new FSMTransition('"', s54),
			new FSMTransition('\r', s48),
			new FSMTransition('\n', s48) }, s43);
		// Builds the nesting chain. On each pass the level state sThis gets ')' back to the level
		// above (s43 for the first level) and '(' one level deeper, plus two quote states that
		// return to that same level. Example: in open(f(g(1)), 2) the argument f(g(1)) climbs to
		// level 2 and back down to s43, and only the top-level ',' reaches s48.
		FSMState sPrevious = s43;
		FSMState sThis = null;
		FSMState sSingleQuote = null;
		FSMState sDoubleQuote = null;
		FSMState sNext = s44;
		for (int i =0;i< c_iNestedDepth; i++)
		{
			sThis = sNext;
			sNext = new FSMState();
			sSingleQuote = new FSMState();
			sSingleQuote.Set(new FSMTransition[] {
				new FSMTransition('\'', sThis),
				new FSMTransition('\r', s48),
				new FSMTransition('\n', s48) }, sSingleQuote);
			sDoubleQuote = new FSMState();
			sDoubleQuote.Set(new FSMTransition[] {
				new FSMTransition('"', sThis),
				new FSMTransition('\r', s48),
				new FSMTransition('\n', s48) }, sDoubleQuote);
			sThis.Set(new FSMTransition[] {
				new FSMTransition(')', sPrevious),
				new FSMTransition('(', sNext),
				new FSMTransition('\'', sSingleQuote),
				new FSMTransition('"', sDoubleQuote),
				new FSMTransition('\r', s48),
				new FSMTransition('\n', s48) }, sThis);
			sPrevious = sThis;
		}
		// The deepest level, made after the loop, can only close with ')' or end at a line break;
		// a further '(' or quote there is read as ordinary text.
		sNext.Set(new FSMTransition[] {
			new FSMTransition(')', sPrevious),
			new FSMTransition('\r', s48),
			new FSMTransition('\n', s48) }, sNext);
		// Same transitions as s43. s47 is the distinct state for the '(' character itself, which
		// Transform detects by identity.
		s47.Set(new FSMTransition[] {
			new FSMTransition(')', s48),
			new FSMTransition(',', s48),
			new FSMTransition('(', s44),
			new FSMTransition('\'', s53),
			new FSMTransition('"', s54),
			new FSMTransition('\r', s48),
			new FSMTransition('\n', s48) }, s43);
		// End of a tracked argument or value, where Transform closes the start function. Its
		// transitions copy s30, so the terminating character can already begin the next match.
		s48.Set(new FSMTransition[] {
			new FSMTransition('L', s171),
			new FSMTransition('T', s98),
			new FSMTransition('W', s165),
			new FSMTransition('.', s38),
			new FSMTransition('/', s55),
			new FSMTransition('\'', s117),
			new FSMTransition('"', s118) }, s30);
		s49.Set(new FSMTransition[] {
			new FSMTransition('>', s25),
			new FSMTransition('/', s3),
			new FSMTransition(' ', s5) }, s6);
		s50.Set(new FSMTransition[] {
			new FSMTransition(' ', s49),
			new FSMTransition('>', s24) }, s50);
		s51.Set(new FSMTransition[] { 
			new FSMTransition('\'', s49) }, s51);
		s52.Set(new FSMTransition[] {
			new FSMTransition('"', s49) }, s52);
		s53.Set(new FSMTransition[] {
			new FSMTransition('\'', s43),
			new FSMTransition('\r', s48),
			new FSMTransition('\n', s48) }, s53);
		s54.Set(new FSMTransition[] {
			new FSMTransition('"', s43),
			new FSMTransition('\r', s48),
			new FSMTransition('\n', s48) }, s54);
		s55.Set(new FSMTransition[] {
			new FSMTransition('/', s56),
			new FSMTransition('*', s57),
			new FSMTransition('.', s38) }, s30);
		s56.Set(new FSMTransition[] {
			new FSMTransition('\r', s30),
			new FSMTransition('\n', s30) }, s56);
		s57.Set(new FSMTransition[] {
			new FSMTransition('*', s58) }, s57);
		s58.Set(new FSMTransition[] {
			new FSMTransition('/', s30),
			new FSMTransition('*', s58) }, s57);
		// After '<!': '[' tries CDATA and '-' tries a comment; anything else is read as an
		// ordinary tag.
		s59.Set(new FSMTransition[] {
			new FSMTransition('[', s13),
			new FSMTransition('-', s60),
			new FSMTransition('>', s0),
			new FSMTransition('/', s3),
			new FSMTransition(' ', s5) }, s4);
		s60.Set(new FSMTransition[] {
			new FSMTransition('-', s61),
			new FSMTransition('>', s0),
			new FSMTransition('/', s3),
			new FSMTransition(' ', s5) }, s4);
		// Comment body: only '--' followed by '>' ends it, in s104. GetPropValues collects the
		// characters seen in s61 to s63.
		s61.Set(new FSMTransition[] {
			new FSMTransition('-', s62) }, s61);
		s62.Set(new FSMTransition[] {
			new FSMTransition('-', s63) }, s61);
		s63.Set(new FSMTransition[] {
			new FSMTransition('>', s104),
			new FSMTransition('-', s63) }, s61);
		s64.Set(new FSMTransition[] {
			new FSMTransition('O', s65),
			new FSMTransition('.', s38) }, s30);
		s65.Set(new FSMTransition[] {
			new FSMTransition('C', s66),
			new FSMTransition('W', s221),
			new FSMTransition('.', s38) }, s30);
		s66.Set(new FSMTransition[] {
			new FSMTransition('A', s67),
			new FSMTransition('.', s38) }, s30);
		s67.Set(new FSMTransition[] {
			new FSMTransition('T', s68),
			new FSMTransition('.', s38) }, s30);
		s68.Set(new FSMTransition[] {
			new FSMTransition('I', s69),
			new FSMTransition('.', s38) }, s30);
		s69.Set(new FSMTransition[] {
			new FSMTransition('O', s70),
			new FSMTransition('.', s38) }, s30);
		s70.Set(new FSMTransition[] {
			new FSMTransition('N', s71),
			new FSMTransition('.', s38) }, s30);
		// After an assignable member name, spaces are allowed before '='. A line break or any
		// other character means it was not an assignment and returns to s30.
		s71.Set(new FSMTransition[] {
			new FSMTransition('=', s72),
			new FSMTransition('\r', s30),
			new FSMTransition('\n', s30),
			new FSMTransition(' ', s71),
			new FSMTransition('.', s38) }, s30);
		// First character after '=': a second '=' means a comparison and returns to s30, and
		// Transform also looks ahead for this. Otherwise the value runs through s73 until '}', ';'
		// or a line break reaches s48.
		s72.Set(new FSMTransition[] {
			new FSMTransition('+', s77),
			new FSMTransition('}', s48),
			new FSMTransition(';', s48),
			new FSMTransition('/', s75),
			new FSMTransition('\'', s215),
			new FSMTransition('"', s216),
			new FSMTransition('\r', s48),
			new FSMTransition('\n', s48),
			new FSMTransition('&', s74),
			new FSMTransition('=', s30) }, s73);
		s73.Set(new FSMTransition[] {
			new FSMTransition('+', s77),
			new FSMTransition('}', s48),
			new FSMTransition(';', s48),
			new FSMTransition('/', s75),
			new FSMTransition('\'', s215),
			new FSMTransition('"', s216),
			new FSMTransition('\r', s48),
			new FSMTransition('\n', s48),
			new FSMTransition('&', s74) }, s73);
		// After '&': a second '&' or a ';' continues the value, and other characters go to s76,
		// which waits for ';'. An entity such as &quot; therefore does not end the value at its
		// semicolon.
		s74.Set(new FSMTransition[] {
			new FSMTransition('}', s48),
			new FSMTransition('&', s73),
			new FSMTransition(';', s73),
			new FSMTransition('/', s75),
			new FSMTransition('\'', s215),
			new FSMTransition('"', s216),
			new FSMTransition('\r', s48),
			new FSMTransition('\n', s48) }, s76);
		// A '/' in the value skips to the next '/', or ends the value at a line break.
		s75.Set(new FSMTransition[] {
			new FSMTransition('/', s73),
			new FSMTransition('\r', s48),
			new FSMTransition('\n', s48) }, s75);
		s76.Set(new FSMTransition[] {
			new FSMTransition('}', s48),
			new FSMTransition(';', s73),
			new FSMTransition('/', s75),
			new FSMTransition('\'', s215),
			new FSMTransition('"', s216),
			new FSMTransition('\r', s48),
			new FSMTransition('\n', s48) }, s76);
		// After '+', spaces and line breaks are absorbed, so a concatenation split across lines
		// stays one value.
		s77.Set(new FSMTransition[] {
			new FSMTransition('}', s48),
			new FSMTransition(';', s48),
			new FSMTransition('/', s75),
			new FSMTransition('\'', s215),
			new FSMTransition('"', s216),
			new FSMTransition('&', s74),
			new FSMTransition('\r', s77),
			new FSMTransition('\n', s77),
			new FSMTransition(' ', s77) }, s73);
		s80.Set(new FSMTransition[] {
			new FSMTransition('R', s81),
			new FSMTransition('>', s30) }, s29);
		s81.Set(new FSMTransition[] {
			new FSMTransition('C', s7),
			new FSMTransition('>', s30) }, s29);
		s91.Set(new FSMTransition[] {
			new FSMTransition('C', s92),
			new FSMTransition('.', s38) }, s30);
		s92.Set(new FSMTransition[] {
			new FSMTransition('H', s93),
			new FSMTransition('.', s38) }, s30);
		s93.Set(new FSMTransition[] {
			new FSMTransition('I', s94),
			new FSMTransition('.', s38) }, s30);
		s94.Set(new FSMTransition[] {
			new FSMTransition('V', s95),
			new FSMTransition('.', s38) }, s30);
		s95.Set(new FSMTransition[] {
			new FSMTransition('E', s71),
			new FSMTransition('.', s38) }, s30);
		s98.Set(new FSMTransition[] {
			new FSMTransition('H', s99),
			new FSMTransition('.', s38) }, s30);
		s99.Set(new FSMTransition[] {
			new FSMTransition('I', s100),
			new FSMTransition('.', s38) }, s30);
		s100.Set(new FSMTransition[] {
			new FSMTransition('S', s170),
			new FSMTransition('.', s38) }, s30);
		// End of a comment; the next character is read as in s0.
		s104.Set(new FSMTransition[] {
			new FSMTransition('<', s1) }, s0);
		s108.Set(new FSMTransition[] {
			new FSMTransition('/', s109),
			new FSMTransition('\r', s30),
			new FSMTransition('\n', s30) }, s56);
		s109.Set(new FSMTransition[] {
			new FSMTransition('S', s110),
			new FSMTransition('\r', s30),
			new FSMTransition('\n', s30) }, s56);
		s110.Set(new FSMTransition[] {
			new FSMTransition('C', s111),
			new FSMTransition('\r', s30),
			new FSMTransition('\n', s30) }, s56);
		s111.Set(new FSMTransition[] {
			new FSMTransition('R', s112),
			new FSMTransition('\r', s30),
			new FSMTransition('\n', s30) }, s56);
		s112.Set(new FSMTransition[] {
			new FSMTransition('I', s113),
			new FSMTransition('\r', s30),
			new FSMTransition('\n', s30) }, s56);
		s113.Set(new FSMTransition[] {
			new FSMTransition('P', s114),
			new FSMTransition('\r', s30),
			new FSMTransition('\n', s30) }, s56);
		s114.Set(new FSMTransition[] {
			new FSMTransition('T', s115),
			new FSMTransition('\r', s30),
			new FSMTransition('\n', s30) }, s56);
		s115.Set(new FSMTransition[] {
			new FSMTransition('>', s0),
			new FSMTransition(' ', s116) }, s56);
		s116.Set(new FSMTransition[] {
			new FSMTransition('>', s0) }, s116);
		// String literal in the script body; it ends at the matching quote or at a line break.
		s117.Set(new FSMTransition[] {
			new FSMTransition('\'', s30),
			new FSMTransition('\r', s30),
			new FSMTransition('\n', s30) }, s117);
		s118.Set(new FSMTransition[] {
			new FSMTransition('"', s30),
			new FSMTransition('\r', s30),
			new FSMTransition('\n', s30) }, s118);
		s119.Set(new FSMTransition[] {
			new FSMTransition('B', s120),
			new FSMTransition('.', s38) }, s30);
		s120.Set(new FSMTransition[] {
			new FSMTransition('M', s121),
			new FSMTransition('.', s38) }, s30);
		s121.Set(new FSMTransition[] {
			new FSMTransition('I', s122),
			new FSMTransition('.', s38) }, s30);
		s122.Set(new FSMTransition[] {
			new FSMTransition('T', s123),
			new FSMTransition('.', s38) }, s30);
		// SUBMIT followed by optional spaces and '(' reaches s124, where Transform renames the
		// call when a refresh space is given.
		s123.Set(new FSMTransition[] {
			new FSMTransition('(', s124),
			new FSMTransition('.', s38),
			new FSMTransition(' ', s123) }, s30);
		s124.Set(new FSMTransition[] {
			new FSMTransition('.', s38) }, s30);
		s136.Set(new FSMTransition[] {
			new FSMTransition('R', s137),
			new FSMTransition('.', s38) }, s30);
		s137.Set(new FSMTransition[] {
			new FSMTransition('E', s138),
			new FSMTransition('.', s38) }, s30);
		s138.Set(new FSMTransition[] {
			new FSMTransition('F', s71),
			new FSMTransition('.', s38) }, s30);
		s139.Set(new FSMTransition[] {
			new FSMTransition('R', s140),
			new FSMTransition('U', s119),
			new FSMTransition('.', s38) }, s30);
		s140.Set(new FSMTransition[] {
			new FSMTransition('C', s71),
			new FSMTransition('.', s38) }, s30);
		s141.Set(new FSMTransition[] {
			new FSMTransition('A', s142),
			new FSMTransition('.', s38) }, s30);
		s142.Set(new FSMTransition[] {
			new FSMTransition('T', s143),
			new FSMTransition('.', s38) }, s30);
		s143.Set(new FSMTransition[] {
			new FSMTransition('A', s71),
			new FSMTransition('.', s38) }, s30);
		s144.Set(new FSMTransition[] {
			new FSMTransition('O', s145),
			new FSMTransition('.', s38) }, s30);
		s145.Set(new FSMTransition[] {
			new FSMTransition('D', s146),
			new FSMTransition('.', s38) }, s30);
		s146.Set(new FSMTransition[] {
			new FSMTransition('E', s147),
			new FSMTransition('.', s38) }, s30);
		s147.Set(new FSMTransition[] {
			new FSMTransition('B', s148),
			new FSMTransition('.', s38) }, s30);
		s148.Set(new FSMTransition[] {
			new FSMTransition('A', s149),
			new FSMTransition('.', s38) }, s30);
		s149.Set(new FSMTransition[] {
			new FSMTransition('S', s150),
			new FSMTransition('.', s38) }, s30);
		s150.Set(new FSMTransition[] {
			new FSMTransition('E', s71),
			new FSMTransition('.', s38) }, s30);
		s151.Set(new FSMTransition[] {
			new FSMTransition('C', s152),
			new FSMTransition('R', s91),
			new FSMTransition('.', s38) }, s30);
		s152.Set(new FSMTransition[] {
			new FSMTransition('T', s153),
			new FSMTransition('.', s38) }, s30);
		s153.Set(new FSMTransition[] {
			new FSMTransition('I', s154),
			new FSMTransition('.', s38) }, s30);
		s154.Set(new FSMTransition[] {
			new FSMTransition('O', s155),
			new FSMTransition('.', s38) }, s30);
		s155.Set(new FSMTransition[] {
			new FSMTransition('N', s71),
			new FSMTransition('.', s38) }, s30);
		s156.Set(new FSMTransition[] {
			new FSMTransition('A', s157),
			new FSMTransition('.', s38) }, s30);
		s157.Set(new FSMTransition[] {
			new FSMTransition('C', s158),
			new FSMTransition('.', s38) }, s30);
		s158.Set(new FSMTransition[] {
			new FSMTransition('K', s159),
			new FSMTransition('.', s38) }, s30);
		s159.Set(new FSMTransition[] {
			new FSMTransition('G', s160),
			new FSMTransition('.', s38) }, s30);
		s160.Set(new FSMTransition[] {
			new FSMTransition('R', s161),
			new FSMTransition('.', s38) }, s30);
		s161.Set(new FSMTransition[] {
			new FSMTransition('O', s162),
			new FSMTransition('.', s38) }, s30);
		s162.Set(new FSMTransition[] {
			new FSMTransition('U', s163),
			new FSMTransition('.', s38) }, s30);
		s163.Set(new FSMTransition[] {
			new FSMTransition('N', s164),
			new FSMTransition('.', s38) }, s30);
		s164.Set(new FSMTransition[] {
			new FSMTransition('D', s71),
			new FSMTransition('.', s38) }, s30);
		s165.Set(new FSMTransition[] {
			new FSMTransition('I', s166),
			new FSMTransition('.', s38) }, s30);
		s166.Set(new FSMTransition[] {
			new FSMTransition('N', s167),
			new FSMTransition('.', s38) }, s30);
		s167.Set(new FSMTransition[] {
			new FSMTransition('D', s168),
			new FSMTransition('.', s38) }, s30);
		s168.Set(new FSMTransition[] {
			new FSMTransition('O', s169),
			new FSMTransition('.', s38) }, s30);
		s169.Set(new FSMTransition[] {
			new FSMTransition('W', s170),
			new FSMTransition('.', s38) }, s30);
		// After THIS or WINDOW only '.' continues, into s214, which chooses LOCATION or one of the
		// calls that end in s42.
		s170.Set(new FSMTransition[] {
			new FSMTransition('.', s214) }, s30);
		s171.Set(new FSMTransition[] {
			new FSMTransition('O', s172),
			new FSMTransition('.', s38) }, s30);
		s172.Set(new FSMTransition[] {
			new FSMTransition('C', s173),
			new FSMTransition('.', s38) }, s30);
		s173.Set(new FSMTransition[] {
			new FSMTransition('A', s174),
			new FSMTransition('.', s38) }, s30);
		s174.Set(new FSMTransition[] {
			new FSMTransition('T', s175),
			new FSMTransition('.', s38) }, s30);
		s175.Set(new FSMTransition[] {
			new FSMTransition('I', s176),
			new FSMTransition('.', s38) }, s30);
		s176.Set(new FSMTransition[] {
			new FSMTransition('O', s177),
			new FSMTransition('.', s38) }, s30);
		s177.Set(new FSMTransition[] {
			new FSMTransition('N', s178),
			new FSMTransition('.', s38) }, s30);
		s178.Set(new FSMTransition[] {
			new FSMTransition('.', s179),
			new FSMTransition('.', s38) }, s30);
		// After LOCATION. the letters HREF lead to an assignment and REPLACE to a call.
		s179.Set(new FSMTransition[] {
			new FSMTransition('H', s136),
			new FSMTransition('R', s180),
			new FSMTransition('.', s38) }, s30);
		s180.Set(new FSMTransition[] {
			new FSMTransition('E', s181),
			new FSMTransition('.', s38) }, s30);
		s181.Set(new FSMTransition[] {
			new FSMTransition('P', s182),
			new FSMTransition('.', s38) }, s30);
		s182.Set(new FSMTransition[] {
			new FSMTransition('L', s183),
			new FSMTransition('.', s38) }, s30);
		s183.Set(new FSMTransition[] {
			new FSMTransition('A', s184),
			new FSMTransition('.', s38) }, s30);
		s184.Set(new FSMTransition[] {
			new FSMTransition('C', s185),
			new FSMTransition('.', s38) }, s30);
		s185.Set(new FSMTransition[] {
			new FSMTransition('E', s42),
			new FSMTransition('.', s38) }, s30);
		s186.Set(new FSMTransition[] {
			new FSMTransition('H', s187),
			new FSMTransition('.', s38) }, s30);
		s187.Set(new FSMTransition[] {
			new FSMTransition('O', s188),
			new FSMTransition('.', s38) }, s30);
		s188.Set(new FSMTransition[] {
			new FSMTransition('W', s189),
			new FSMTransition('.', s38) }, s30);
		s189.Set(new FSMTransition[] {
			new FSMTransition('H', s190),
			new FSMTransition('M', s193),
			new FSMTransition('.', s38) }, s30);
		s190.Set(new FSMTransition[] {
			new FSMTransition('E', s191),
			new FSMTransition('.', s38) }, s30);
		s191.Set(new FSMTransition[] {
			new FSMTransition('L', s192),
			new FSMTransition('.', s38) }, s30);
		s192.Set(new FSMTransition[] {
			new FSMTransition('P', s42),
			new FSMTransition('.', s38) }, s30);
		s193.Set(new FSMTransition[] {
			new FSMTransition('O', s194),
			new FSMTransition('.', s38) }, s30);
		s194.Set(new FSMTransition[] {
			new FSMTransition('D', s195),
			new FSMTransition('.', s38) }, s30);
		s195.Set(new FSMTransition[] {
			new FSMTransition('A', s196),
			new FSMTransition('E', s197),
			new FSMTransition('.', s38) }, s30);
		s196.Set(new FSMTransition[] {
			new FSMTransition('L', s201),
			new FSMTransition('.', s38) }, s30);
		s197.Set(new FSMTransition[] {
			new FSMTransition('L', s198),
			new FSMTransition('.', s38) }, s30);
		s198.Set(new FSMTransition[] {
			new FSMTransition('E', s199),
			new FSMTransition('.', s38) }, s30);
		s199.Set(new FSMTransition[] {
			new FSMTransition('S', s200),
			new FSMTransition('.', s38) }, s30);
		s200.Set(new FSMTransition[] {
			new FSMTransition('S', s201),
			new FSMTransition('.', s38) }, s30);
		s201.Set(new FSMTransition[] {
			new FSMTransition('D', s202),
			new FSMTransition('.', s38) }, s30);
		s202.Set(new FSMTransition[] {
			new FSMTransition('I', s203),
			new FSMTransition('.', s38) }, s30);
		s203.Set(new FSMTransition[] {
			new FSMTransition('A', s204),
			new FSMTransition('.', s38) }, s30);
		s204.Set(new FSMTransition[] {
			new FSMTransition('L', s205),
			new FSMTransition('.', s38) }, s30);
		s205.Set(new FSMTransition[] {
			new FSMTransition('O', s206),
			new FSMTransition('.', s38) }, s30);
		s206.Set(new FSMTransition[] {
			new FSMTransition('G', s42),
			new FSMTransition('.', s38) }, s30);
		s214.Set(new FSMTransition[] {
			new FSMTransition('L', s64),
			new FSMTransition('N', s222),
			new FSMTransition('O', s39),
			new FSMTransition('S', s186),
			new FSMTransition('.', s38) }, s30);
		s215.Set(new FSMTransition[] {
			new FSMTransition('\'', s73),
			new FSMTransition('\r', s48),
			new FSMTransition('\n', s48) }, s215);
		s216.Set(new FSMTransition[] {
			new FSMTransition('"', s73),
			new FSMTransition('\r', s48),
			new FSMTransition('\n', s48) }, s216);
		s221.Set(new FSMTransition[] {
			new FSMTransition('S', s139),
			new FSMTransition('.', s38) }, s30);
		s222.Set(new FSMTransition[] {
			new FSMTransition('A', s223),
			new FSMTransition('.', s38) }, s30);
		s223.Set(new FSMTransition[] {
			new FSMTransition('V', s224),
			new FSMTransition('.', s38) }, s30);
		s224.Set(new FSMTransition[] {
			new FSMTransition('I', s225),
			new FSMTransition('.', s38) }, s30);
		s225.Set(new FSMTransition[] {
			new FSMTransition('G', s226),
			new FSMTransition('.', s38) }, s30);
		s226.Set(new FSMTransition[] {
			new FSMTransition('A', s227),
			new FSMTransition('.', s38) }, s30);
		s227.Set(new FSMTransition[] {
			new FSMTransition('T', s228),
			new FSMTransition('.', s38) }, s30);
		s228.Set(new FSMTransition[] {
			new FSMTransition('E', s42),
			new FSMTransition('.', s38) }, s30);
	}
	/**
	 * Single shared instance; creating it runs the constructor that fills the static tables.
	 */
	public static final TurboParser m_parser = new TurboParser();
	
	/**
	 * Reports whether the markup root s0 and the script root s30 both pass FSMState.CheckState.
	 */
	public boolean IsValid()
	{
		return s0.CheckState() && s30.CheckState();
	}

	public int GetType()
	{
		return 1;
	}

	//constants
	private static final char c_chNoToken = ' ';
	private static final String c_sContentURL = "url=";
	private static final String c_sEndFunction = ")";
	private static final String c_sReturn = "return";
	private static final String c_sOnSubmit = "onsubmit";
	private static final String c_sSemicolon = ";";
	private static final String c_lpctstrRobotTag = "ROBOTS";
	private static final String c_lpctstrRefreshTag = "REFRESH";
	/**
	 * Letter-or-digit count at which GetPropValues stops looking for a better summary run.
	 */
	private static final int c_lTargetSummaryScore = 127;

	/**
	 * Same as the full overload with bJSFile false, so the input is read as HTML that starts
	 * outside any script.
	 */
	public XPArrayList Transform(String sMarkup, String sSourceURL, String sUniqueID, String sStartFunction, IOKRedirectSpace spRedirectSpace, IOKRedirectSpace spRefreshSpace)
	{
		return Transform(sMarkup, sSourceURL, sUniqueID, sStartFunction, spRedirectSpace, spRefreshSpace, false);
	}
		
	/**
	 * Splits sMarkup into chunks: unchanged ranges of the input, replacement strings, rewritten
	 * URLs carrying a code, and marker fragments. lStartPos marks the first input character not
	 * yet emitted, and every branch that emits a range then moves it, so joining the chunks
	 * rebuilds the input with the edits applied. With bJSFile true the whole input is treated as
	 * script: bInScriptTag starts true and no leading marker 7 is added.
	 */
	public XPArrayList Transform(String sMarkup, String sSourceURL, String sUniqueID, String sStartFunction, IOKRedirectSpace spRedirectSpace, IOKRedirectSpace spRefreshSpace, boolean bJSFile)
	{
		XPArrayList arChunks = new XPArrayList();
		int lBufferIn = sMarkup.length();
		String sBaseURLPath = CSPResponse.GetPathFromURL(sSourceURL, true);
		String sToken = "";
		char chTokenFirst = c_chNoToken;
		// Call placed into form submit handlers; for the unique ID 12 it reads
		// pt_12.formRefresh(this).
		String sFormRefreshFunction = "pt_" + sUniqueID + ".formRefresh(this)";

		// Chunks reused for every rewrite: the caller's start-function text, the closing ')' and
		// the unique ID that replaces each namespace token.
		MarkupFragment chunkStartFn = new MarkupFragment(sStartFunction);
		MarkupFragment chunkEndFn = new MarkupFragment(c_sEndFunction);
		MarkupFragment chunkUniqueID = new MarkupFragment(sUniqueID);

		// Tracks the current tag and attribute from the positions reported below and returns the
		// integer codes that select each action.
		MarkupTagIdentifier tagIdent = new MarkupTagIdentifier(sMarkup);

		FSMState state = s0;
		FSMState stateScript = s30;

		// First input position not yet emitted.
		int lStartPos = 0;
		// Position of the most recent '<', used to emit the text before a tag without the tag
		// itself.
		int lTagPos = 0;

		// Position just after the last namespace token replaced; URL values that start at or
		// before it are left alone.
		int lTokenPos = 0;
		
		// bNeedFixFn records that a start function was inserted, and bFixURL is switched by a
		// code-8 directive. bOpenedFn and bClosedFn record a start function still open or already
		// closed in the current script context. bNeedsOnSubmit arms the submit-handler rewrite
		// only when a refresh space is given.
		boolean bNeedFixFn = false;
		boolean bFixURL = true;
		boolean bInScriptTag = bJSFile;
		boolean bInScriptAttribute = false;
		boolean bOpenedFn = false;
		boolean bClosedFn = false;
		boolean bNeedsOnSubmit = (spRefreshSpace != null);

		int lChar;
		for(lChar = 0; lChar < lBufferIn; lChar++)
		{
			//トークン処理はシンボルの解析と同時に出来る作業である。
			char chThis = XPStringUtility.CharAt(sMarkup, lChar);
			// Markup machine step; the new state's ID chooses the tag-tracking call below.
			state = state.NextStateCaseInsensitive(chThis);

			switch(state.getID())
			{
			// Remember where the tag starts.
			case S_1: lTagPos = lChar; break;
			case S_2: tagIdent.InCloseTagName(lChar); break;
			case S_3: tagIdent.CloseSingleton(lChar); break;
			case S_4: tagIdent.InTagName(lChar); break;
			// Leaving a tag name or an attribute name. Inside a script block, a tag whose type is
			// 1 forces the machine back to s0, so the rest of that tag is read as script text
			// rather than as attributes.
			case S_5: case S_7: case S_8: case S_12:
				tagIdent.Close(lChar);
				if(bInScriptTag && 1 == tagIdent.GetTagType()) {
					state = s0;
				}
				break;
			case S_6: tagIdent.InAttributeName(lChar); break;
			// First character of an attribute value: the code BeginValue returns decides what is
			// flushed and which script tracking starts. This runs before the script step further
			// down, so the value's first character is already fed to the JAVASCRIPT: matcher.
			case S_21: case S_22: case S_23:
				switch(tagIdent.BeginValue(lChar))
				{
				// Codes 2, 14 and 16 arm the script matcher at s26 and then fall through to flush
				// the markup up to the value, so the value can later be replaced by a rewritten
				// URL.
				case 2: case 14: case 16:
					if (!bInScriptTag) {
						bInScriptAttribute = true;
						stateScript = s26;
					}
				case 3: case 4: case 5: case 6:
					if(!bInScriptTag) {
						arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lChar));
						lStartPos = lChar;
					}
					break;
				// Code 9 turns token replacement off while its value, the new token, is read, then
				// falls through. Codes 8, 9 and 10 emit text only up to the tag start and move
				// lStartPos to the value start, so the text from '<' to the value is never
				// emitted.
				case 9: chTokenFirst = c_chNoToken;
				case 8: case 10:
					if(lStartPos < lTagPos)
						arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lTagPos));
					lStartPos = lChar;
					break;
				// Codes 7 and 15 read the value as script from s30, without the JAVASCRIPT:
				// prefix, because outside any script context the script state has been reset to
				// s30.
				case 7:
				case 15:
					if(!bInScriptTag) {
						bInScriptAttribute = true;
					}
					break;
				default:
					break;
				}
				break;
			// s24 and s49 end a value, and s24 and s25 end a tag. s24 does both, value first, so
			// the value is handled before the tag's type is acted on.
			case S_24: case S_25: case S_49:
				if (state == s24 || state == s49)
				{
					int typeAtt = tagIdent.EndValue(lChar);
					switch(typeAtt)
					{
					// A code-9 value becomes the namespace token only if every character lies
					// between '!' and '~' and none is '<'. An empty or illegal value leaves token
					// replacement off, because BeginValue has already cleared chTokenFirst.
					case 9:
						{
							String sNewToken = XPStringUtility.Substring(sMarkup, lStartPos, lChar);

							boolean bIsLegal = false;
							for(int iChar = 0; iChar < sNewToken.length(); iChar++) {
								
								char tch = sNewToken.charAt(iChar);
								bIsLegal = tch >= '!' && tch <= '~' && tch != '<';
								
								if(!bIsLegal) {
									logger.Warn("Namespace token '{0}' contains illegal character " +
											"and will be ignored.  Tokens must contain characters " +
											"between 0x21 and 0x7e and may not include '<'.", sNewToken);
									break;
								}
							}
							
							if(bIsLegal)
							{
								logger.Info("found unique namespace token '{0}'", sNewToken);
								sToken = sNewToken;
								chTokenFirst = sToken.charAt(0);
							}
						}
						break;
					// A code-10 value is emitted as a processed URL; a null result leaves
					// lStartPos where it is, so the original text stays pending.
					case 10:
						{
							String sURL = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
							MarkupFragment frag = ProcessURL(sURL, sBaseURLPath, spRedirectSpace, null);
							if (null != frag)
							{
								arChunks.Add(frag);
								lStartPos = lChar;
							}
						}
						break;
					// A code-3 value also becomes the base for later relative URLs, before it is
					// processed itself.
					case 3:
						if(!bInScriptTag)
						{
							String sURL = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
							sBaseURLPath = CSPResponse.GetPathFromURL(sURL, true);
							MarkupFragment frag = ProcessURL(sURL, sBaseURLPath, spRedirectSpace, null);
							if (null != frag)
							{
								arChunks.Add(frag);
								lStartPos = lChar;
							}
						}
						break;
					// For a code-4 value only the part after the first url=, found ignoring case,
					// is processed. Example: for 5; URL=page.htm the match is at 3 and lPos
					// becomes 7, so the range through URL= is emitted unchanged and page.htm goes
					// to ProcessURL. With no url= the value is left untouched.
					case 4:
						if(!bInScriptTag)
						{
							String sURL = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
							String sLowerURL = XPStringUtility.ToLowerCase(sURL);
							int lPos = XPStringUtility.IndexOf(sLowerURL, c_sContentURL);
							if (-1 == lPos)
								break;

							lPos += c_sContentURL.length();
							sURL = XPStringUtility.Substring(sURL, lPos);

							logger.Info("meta content URL = '{0}'", sURL);

							arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lStartPos + lPos));
								
							MarkupFragment frag= ProcessURL(sURL, sBaseURLPath, spRedirectSpace, null);
							if (null != frag)
							{
								arChunks.Add(frag);
								lStartPos = lChar;
							}
						}
						break;
					// Code 5 values are comma-separated lists and code 6 values space-separated
					// ones. ProcessURLList always adds chunks, so lStartPos always moves past the
					// value.
					case 5:
						if(!bInScriptTag)
						{
							String sURL = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
							ProcessURLList(sURL, ',', arChunks, spRedirectSpace);
							lStartPos = lChar;
						}
						break;
					case 6:
						if(!bInScriptTag)
						{
							String sURL = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
							ProcessURLList(sURL, ' ', arChunks, spRedirectSpace);
							lStartPos = lChar;
						}
						break;
					// End of a URL value that may hold script: script tracking stops. The value is
					// rewritten as a URL only if no start function was opened or closed inside it
					// and it started after the last namespace token. This check runs before the
					// script step resets those flags.
					case 2: case 14: case 16:
						if(!bInScriptTag) {
							MarkupFragment frag;
							String sURL = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
							bInScriptAttribute = false;
							stateScript = s30;
							// A value that contained a token leaves lStartPos exactly at
							// lTokenPos, so the strict comparison skips it. Code 16 also passes
							// the refresh space, which ProcessURL tries first.
							if(!bOpenedFn && !bClosedFn && lStartPos > lTokenPos) //only process content after the last namespace token
							{
								if(16 == typeAtt)
									frag = ProcessURL(sURL, sBaseURLPath, spRedirectSpace, spRefreshSpace);
								else
									frag = ProcessURL(sURL, sBaseURLPath, spRedirectSpace, null);
								
								if (null != frag)
								{
									arChunks.Add(frag);
									lStartPos = lChar;
								}
							}
						}
						break;
					case 7:
						if(!bInScriptTag) {
							bInScriptAttribute = false;
						}
						break;
					// A code-15 value is replaced by the ProcessOnSubmit output at most once per
					// tag; bNeedsOnSubmit is re-armed when the tag closes, as in the type-16 case
					// below.
					case 15:
						if(bNeedsOnSubmit) {
							String sOnSubmit = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
							lStartPos = lChar;
							arChunks.Add(new MarkupFragment(ProcessOnSubmit(sOnSubmit, sFormRefreshFunction)));
							bNeedsOnSubmit = false;
						}
						if(!bInScriptTag) {
							bInScriptAttribute = false;
						}
						break;
					// Transformer directive: a value of off, in any case, stops script rewriting
					// from here on, and any other value turns it back on.
					case 8:
						{
							String sFixURL = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
							bFixURL = 0 != XPStringUtility.CompareIgnoreCase(sFixURL, "off");
							logger.Info("transformer directive, fixURL is {0}", bFixURL?"on":"off");
						}
						break;
					default: break;
					}
				}

				// Tag end: the type from GetTagType decides what replaces the tag or follows it.
				if (state == s24 || state == s25)
				{
					tagIdent.Close(lChar);
					switch(tagIdent.GetTagType())
					{
					// Type 0: the tag is dropped. The text before it is flushed, and output
					// resumes after its '>'.
					case 0:
						//skip our namespace XML node
						logger.Debug("skipping processed PT XML tag, lStartPos = {0}, lTagPos = {1}", lStartPos, lTagPos);
						if(lStartPos < lTagPos)
							arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lTagPos));
						lStartPos = lChar + 1;
						break;
					// Type 2 switches script-block mode on for an opening tag and off for a
					// closing one.
					case 2:
						bInScriptTag = !tagIdent.IsClose();
						break;
					// Type 4: the whole tag is replaced by the text from GetPTXML.
					case 4:
						{
							if(lStartPos < lTagPos)
								arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lTagPos));
							arChunks.Add(new MarkupFragment(tagIdent.GetPTXML()));
							lStartPos = lChar + 1;
						}
						break;
					// A type-16 opening tag with no handled submit value gets a submit attribute
					// that calls the refresh function and returns false. It is inserted just
					// before '>', because lStartPos is left on the '>'. In every other case the
					// flag is re-armed for the next such tag.
					case 16:
						if(bNeedsOnSubmit && !tagIdent.IsClose()) {
							arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lChar));
							lStartPos = lChar;
							arChunks.Add(new MarkupFragment(" onsubmit=\"" + sFormRefreshFunction + "; return false;\""));
							break;
						}
						bNeedsOnSubmit = spRefreshSpace != null;
						break;
					// Type 18 opening tag: marker 18 is placed right after its '>'.
					case 18:
						if(!tagIdent.IsClose()) {
							arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lChar + 1));
							arChunks.Add(new MarkupFragment(18));
							lStartPos = lChar + 1;
						}
						break;
					// Type 17: marker 19 goes before a closing tag, which stays pending so it is
					// emitted after the marker; marker 20 goes after an opening tag's '>'.
					case 17:
						{
							if(tagIdent.IsClose()) {
								if(lStartPos < lTagPos)
									arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lTagPos));
								arChunks.Add(new MarkupFragment(19));
								lStartPos = lTagPos;
							}
							else {
								arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lChar + 1));
								arChunks.Add(new MarkupFragment(20));
								lStartPos = lChar + 1;
							}
						}
						break;
					default:
						break;
					}
				}

				break;
			default: break;
			}

			// Script step, run only while URL fixing is on and inside a script block or script
			// attribute; otherwise the else branch closes anything left open.
			if (bFixURL && (bInScriptTag || bInScriptAttribute))
			{
				
				stateScript = stateScript.NextStateCaseInsensitive(chThis);

				// At the '(' of a tracked call, or at the '=' of a tracked assignment not followed
				// by another '=', the text through this character is emitted and the start
				// function inserted. Example: window.location='x.htm'; comes out as
				// window.location=, the start function, 'x.htm', then ')' before the ';'.
				if (stateScript == s47 || (stateScript == s72 && '=' != XPStringUtility.CharAt(sMarkup, lChar + 1)))
				{
					arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lChar + 1));
					arChunks.Add(chunkStartFn);
					lStartPos = lChar + 1;
					bNeedFixFn = true;
					bOpenedFn = true;
				}
				else if (stateScript == s48)
				{
					// End of the argument or value: emit up to the terminator but not including
					// it, then the ')' chunk, so the terminator follows the closing parenthesis.
					arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lChar));
					arChunks.Add(chunkEndFn);
					lStartPos = lChar;
					bOpenedFn = false;
					bClosedFn = true;
				}
				else if (stateScript == s124 && (spRefreshSpace != null))
				{
					// SUBMIT( with a refresh space: the six characters before '(' are cut and
					// replaced by onsubmit, so f.submit() becomes f.onsubmit(). lStartPos stays on
					// the '(', so the parenthesis is kept.
					arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lChar - 6));
					arChunks.Add(new MarkupFragment(c_sOnSubmit));
					lStartPos = lChar;
					bOpenedFn = false;
					bClosedFn = true;
				}
			}
			else
			{
				// The script context ended with a start function still open, so it is closed here.
				// If a tag began after lStartPos, the ')' goes before that tag's '<' and the tag
				// stays pending.
				if (bOpenedFn)
				{
					if(lTagPos <= lStartPos) {
						arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lChar));
						lStartPos = lChar;
					}
					else {
						arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lTagPos));
						lStartPos = lTagPos;
					}
					arChunks.Add(chunkEndFn);
				}

				// Reset the script machine so the next script context starts at s30 with no
				// function open or closed.
				stateScript = s30;
				bClosedFn = false; //reset for next call
				bOpenedFn = false;
			}

			//Find our namespace token in our markup
			if(c_chNoToken != chTokenFirst && chTokenFirst == chThis && sToken.length() <= lBufferIn - lChar)
			{
				// Token search: the first character has already matched, and the length check
				// keeps the comparison inside the input. The remaining characters are compared one
				// by one.
				boolean bFoundToken = true;
				for (int lOffset = 1; bFoundToken && lOffset < sToken.length(); lOffset++)
				{
					if(XPStringUtility.CharAt(sMarkup, lChar + lOffset) != XPStringUtility.CharAt(sToken, lOffset))
						bFoundToken = false;
				}


				// A found token is replaced by the unique ID. The text before it is emitted,
				// lStartPos and lTokenPos move past it, and lChar is set so the loop resumes at
				// the first character after the token; the skipped characters are fed to neither
				// machine. Example: the token ns_ in id=ns_box emits id=, then the ID, and
				// scanning continues at box.
				if(bFoundToken)
				{
					logger.Info("found a token");
					arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lChar));
					lStartPos = lChar + sToken.length();
					lTokenPos = lStartPos;

					arChunks.Add(chunkUniqueID);

					lChar = lStartPos - 1;
				}
			}
		}

		// Flush the rest of the input; lChar equals the input length here.
		if (lChar > lStartPos)
		{
			arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lChar));
		}

		// Marker 7 at the front signals that a start function was inserted into HTML input; it is
		// not added for script files.
		if(bNeedFixFn && !bJSFile)
		{
			arChunks.Insert(0, new MarkupFragment(7));
		}

		return arChunks;
	}

	/**
	 * True when the URL is longer than four characters and starts with http in any case, so both
	 * http: and https: pass. The bare string http is rejected, which lets callers read index 4.
	 */
	private static boolean IsHttp(String sURL)
	{
		if (sURL.length() <= 4)
			return false;

		char ch0 = XPStringUtility.CharAt(sURL, 0);
		char ch1 = XPStringUtility.CharAt(sURL, 1);
		char ch2 = XPStringUtility.CharAt(sURL, 2);
		char ch3 = XPStringUtility.CharAt(sURL, 3);

		return ('h' == ch0 || 'H' == ch0) &&
			('t' == ch1 || 'T' == ch1) &&
			('t' == ch2 || 'T' == ch2) &&
			('p' == ch3 || 'P' == ch3);
	}

	/**
	 * Emits one fragment per list item and recurses on the rest of the list after the first
	 * separator. The separator stays on the end of the item it follows, and items are not combined
	 * with a base URL. Example with ',': a.gif, b.gif gives the item a.gif, and the rest b.gif,
	 * which the next call trims. An http or https item that matches the redirect space gets code 6
	 * or 8; every other item, including one CreateUrl rejects, is emitted unchanged.
	 */
	private static void ProcessURLList(String sURL, char chSeperator, XPArrayList arChunks, IOKRedirectSpace spRedirectSpace)
	{
		logger.Debug("TurboParser.ProcessURLList list='{0}' seperator='{1}'", sURL, XPConvert.ToString(chSeperator));
		MarkupFragment frag;
		char chFour;
		
		String sList = "";
		//split the list at the first character that matches chSeperator
		//and put everything after into sList
		
		sURL = XPStringUtility.Trim(sURL);
		int lPos = XPStringUtility.IndexOf(sURL, chSeperator);
		if(-1 != lPos) {
			sList = XPStringUtility.Substring(sURL, lPos+1);
			sURL = XPStringUtility.Substring(sURL, 0, lPos+1);
			logger.Debug("TurboParser.ProcessURLList URL='{0}' list='{1}'", sURL, sList);
		}
		
		frag = null;
		if(IsHttp(sURL))
		{
			IOKUrl pURL = null;
			try
			{
				pURL = InternalSession.GetHttpService().CreateUrl(sURL);

				// Index 4 is ':' for http: and S for https:, which picks code 6 or 8.
				chFour = XPStringUtility.CharAt(sURL, 4);
				if (':' == chFour)
				{
					if (null != spRedirectSpace && spRedirectSpace.Match(pURL))
						frag = new MarkupFragment(sURL, 6);
				}
				else if ('S' == chFour || 's' == chFour)
				{
					if (null != spRedirectSpace && spRedirectSpace.Match(pURL))
						frag = new MarkupFragment(sURL, 8);
				}
			}
			catch(XPException xpe) {
				//no action, will not be gatewayed
				logger.Debug("TurboParser.ProcessURL Illegal URL '{0}' will not be gatewayed", sURL);
			}
		}
		if(null == frag)
		{
			frag = new MarkupFragment(sURL);
		}
		arChunks.Add(frag);

		if(sList.length() > 0)
			ProcessURLList(sList, chSeperator, arChunks, spRedirectSpace);
	}
	
	/**
	 * Returns the fragment that replaces one URL value, or null to leave the original text in
	 * place. Anchors starting with # give null, and values starting with pt:/ come back unchanged
	 * with code 9. Anything else is combined with sBaseURL. Http and https results get code 10
	 * when the refresh space matches, code 6 or 8 when the redirect space matches, and otherwise a
	 * plain fragment holding the combined URL; other protocols give null.
	 */
	public static MarkupFragment ProcessURL(String sURL, String sBaseURL, IOKRedirectSpace spRedirectSpace, IOKRedirectSpace spRefreshSpace)
	{
		logger.Debug("TurboParser.ProcessURL URL = '{0}'", sURL);

		//links begining with hash are anchor like and not valid URL
		if (sURL.length() > 0 && '#' == XPStringUtility.CharAt(sURL, 0)) {
			return null;
		}

		// This check runs before combining with the base URL, so pt:/ values are never made
		// absolute; only lowercase pt matches.
		if(sURL.length() > 3 && 'p' == XPStringUtility.CharAt(sURL, 0) && 't' == XPStringUtility.CharAt(sURL, 1) && ':' == XPStringUtility.CharAt(sURL, 2) && '/' == XPStringUtility.CharAt(sURL, 3))
			return new MarkupFragment(sURL, 9);

		char chFour;
		XPStringBuilder buffer = new XPStringBuilder(sBaseURL.length() + sURL.length());
		// Because of this combination, a plain-fragment result can differ from the input text even
		// when the URL is not gatewayed.
		URIComparator.CombineURIs(sBaseURL, sURL, buffer, false);
		sURL = buffer.ToString();

		//only do ProcessURL if it is http
		if(IsHttp(sURL))
		{
			IOKUrl pURL = null;			
			
			try {
				pURL = InternalSession.GetHttpService().CreateUrl(sURL);
			}
			catch(XPException xpe) {
				logger.Debug("TurboParser.ProcessURL Illegal URL '{0}' will not be gatewayed", sURL);
				return new MarkupFragment(sURL);
			}

			// The refresh space is checked before the redirect space, so a URL that matches both
			// gets code 10.
			if (null != spRefreshSpace && spRefreshSpace.Match(pURL)) {
				//in-place refresh
				logger.Debug("TurboParser.ProcessURL found a matching in-place refresh gateway prefix for '{0}'", sURL);
				return new MarkupFragment(sURL, 10);
			}
		

			//http: and https: URLs are matched against the redirect space
			chFour = XPStringUtility.CharAt(sURL, 4);
			// An http URL whose fifth character is neither ':' nor S falls out of both branches
			// and returns null.
			if (':' == chFour)
			{
				if (null == spRedirectSpace) {
					return new MarkupFragment(sURL);
				}
				if (spRedirectSpace.Match(pURL)) {
					logger.Debug("TurboParser.ProcessURL found a matching gateway prefix for '{0}'", sURL);
					return new MarkupFragment(sURL, 6);
				} else {
					return new MarkupFragment(sURL);
				}
			}
			else if ('S' == chFour || 's' == chFour)
			{
				if (null == spRedirectSpace) {
					return new MarkupFragment(sURL);
				}
				if (spRedirectSpace.Match(pURL)) {
					logger.Debug("TurboParser.ProcessURL found a matching gateway prefix for '{0}'", sURL);
					return new MarkupFragment(sURL, 8);
				} else {
					return new MarkupFragment(sURL);
				}
			}
		}
		else
		{
			logger.Debug("TurboParser.ProcessURL unrecognized protocol '{0}' will not be gatewayed", sURL);
		}
		
		return null;
	}

	/**
	 * Makes a submit handler also call the refresh function and always return false. If the
	 * handler contains return anywhere (case-sensitive), a trailing ';' is cut and the call is
	 * chained with &&, so return check(); becomes return check() && f ? false : false;. Otherwise
	 * a ';' is ensured and the call plus return false; is appended, so doIt() becomes doIt();f;
	 * return false; (f standing for sFormRefreshFunction).
	 */
	public static String ProcessOnSubmit(String sOnSubmit, String sFormRefreshFunction)
	{
		int iReturnPos = XPStringUtility.IndexOf(sOnSubmit, c_sReturn);
		if(-1 != iReturnPos)
		{
			// onsubmit=return [something]
			// becomes
			// onsubmit=return [something] && invokefunction ? false : false;
			//cut any trailing semicolon
			if (XPStringUtility.EndsWith(sOnSubmit, c_sSemicolon)) {
				sOnSubmit = XPStringUtility.Substring(sOnSubmit, 0, sOnSubmit.length() -1);
			}

			return sOnSubmit + " && " + sFormRefreshFunction + " ? false : false;";
		}

		// onsubmit=do something
		// becomes
		// onsubmit=do something; invokefunction; return false;
		sOnSubmit = XPStringUtility.ForceEndsWith(sOnSubmit, c_sSemicolon);
		return sOnSubmit + sFormRefreshFunction + "; return false;";
	}

	/**
	 * Combines sURL with sBaseURL and adds the result to arURLs only when sURL is non-empty and
	 * the result is http or https; returns whether it was added.
	 */
	private static boolean PTCombineURL(String sBaseURL, String sURL, XPArrayList arURLs)
	{
		if (null != sURL && sURL.length() > 0) {
			XPStringBuilder buffer = new XPStringBuilder(sBaseURL.length() + sURL.length());
			URIComparator.CombineURIs(sBaseURL, sURL, buffer, false);
			sURL = buffer.ToString();
			if(IsHttp(sURL)) {
				arURLs.Add(sURL);
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Decodes page bytes and walks them with the same markup and script machines as Transform,
	 * rewriting nothing. It collects absolute http and https URLs from URL attributes, from
	 * refresh content, and from the first quoted literal of tracked script calls and assignments.
	 * A code-3 value replaces sSourceURL as the base for later links, and a name/content pair
	 * (codes 13 and 4) named ROBOTS sets the robots value.
	 */
	public static HtmlFilterLinks GetLinks(byte[] arrHtml, String sSourceURL, String sCharset)
	{
		String sRobotsValue = "";

		XPArrayList arURLs = new XPArrayList();

		String sMetaName = null;
		String sMetaContent = null;
		
		// With no charset given, a charset declared in the bytes is looked up; if decoding then
		// fails, UTF-8 is used instead.
		if(null == sCharset || 0 == sCharset.length()) {
			sCharset = CharsetConverter.GetCharsetFromMetaTag(arrHtml, false);
			logger.Info("TurboParser.GetLinks, found charset '{0}' declaration in a META tag.", sCharset);
		} else {
			logger.Info("TurboParser.GetLinks, using charset '{0}'.", sCharset);
		}
	
		String sMarkup;
		try {
			sMarkup = XPEncoding.GetString(arrHtml, sCharset);
		}
		catch(XPException ex) {
			logger.Warn("TurboParser.GetLinks, charset '{0}' unsupported, using default charset '{1}'", sCharset, "UTF-8");
			sMarkup = XPEncoding.GetString(arrHtml, "UTF-8");
		}

		MarkupTagIdentifier tagIdent = new MarkupTagIdentifier(sMarkup);

		FSMState state = s0;
		FSMState stateScript = s30;

		int lStartPos = 0;

		boolean bInScriptTag = false;
		boolean bInScriptAttribute = false;
		boolean bOpenedFn = false;
		boolean bClosedFn = false;

		int lBufferIn = sMarkup.length();

		//Retrieve URLs
		for(int lChar = 0; lChar < lBufferIn; lChar++)
		{
			char chThis = XPStringUtility.CharAt(sMarkup, lChar);
			state = state.NextStateCaseInsensitive(chThis);

			if (state == s0) {
			}

			// A name/content pair is applied at the next '<', so a pair is recorded only if
			// another tag follows it. REFRESH content is searched for url= ignoring case, as in
			// Transform, and the rest is combined with the current base.
			if(state == s1 && null != sMetaName && null != sMetaContent) {
				if(0 == XPStringUtility.CompareIgnoreCase(sMetaName, c_lpctstrRobotTag)) {
					sRobotsValue = sMetaContent;
				} else if (0 == XPStringUtility.CompareIgnoreCase(sMetaName, c_lpctstrRefreshTag)) {
					String sLowerContent = XPStringUtility.ToLowerCase(sMetaContent);
					int lPos = XPStringUtility.IndexOf(sLowerContent, c_sContentURL);
					if(-1 != lPos) {
						lPos += c_sContentURL.length();
						String sURL = XPStringUtility.Substring(sMetaContent, lPos);
						logger.Info("meta content URL = '{0}'", sURL);
						PTCombineURL(sSourceURL, sURL, arURLs);
					}
				}
				sMetaName = null;
				sMetaContent = null;
			}
			
			//close current tag on anything but because each state is distinct
			//can't check for just the point where the tag closes (i.e. s5, s7, s8, or s12)
			if(state == s5 || state == s7 || state == s8 || state == s12) {
				tagIdent.Close(lChar);
			}
			if(state == s2) {
				tagIdent.InCloseTagName(lChar);
			}
			if(state == s3) {
				tagIdent.CloseSingleton(lChar);
			}
			if(state == s4) {
				tagIdent.InTagName(lChar);
			}
			if(state == s6) {
				tagIdent.InAttributeName(lChar);
			}

			//begin value
			if (state == s21 || state == s22 || state == s23) {
				// Value start: positions are kept only for the codes whose value is read later,
				// and codes 2 and 16 also start the JAVASCRIPT: matcher.
				switch(tagIdent.BeginValue(lChar))
				{
				case 2: case 16:
					if(!bInScriptTag) {
						bInScriptAttribute = true;
						stateScript = s26;
						lStartPos = lChar;
					}
					break;
				case 3: case 4: case 13:
					if(!bInScriptTag)
						lStartPos = lChar;
					break;
				case 7:
				case 15:
					if(!bInScriptTag)
						bInScriptAttribute = true;
					break;
				default:
					break;
				}
			}


			// Value end outside script blocks; a URL attribute is collected only when no quoted
			// script literal was opened or closed inside it.
			if ((state == s24 || state == s49) && !bInScriptTag) {
				switch(tagIdent.EndValue(lChar)) {
				case 2:
				case 16:
					bInScriptAttribute = false;
					stateScript = s30;
					if (!bOpenedFn && !bClosedFn)
					{
						String sURL = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
						PTCombineURL(sSourceURL, sURL, arURLs);
					}
					break;
				case 3:
					// Every later relative link is resolved against this value.
					sSourceURL = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
					break;
				case 7:
				case 15:
					bInScriptAttribute = false;
					break;
				case 4:
					sMetaContent = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
					break;
				case 13:
					sMetaName = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
					break;
				default:
					break;
				}
			}

			if (state == s24 || state == s25)
			{
				tagIdent.Close(lChar);

				switch(tagIdent.GetTagType()) {
				case 2:
					bInScriptTag = !tagIdent.IsClose();
					break;
				default:
					break;
				}
			}

			//parse script
			if (bInScriptTag || bInScriptAttribute)
			{
				// Unlike Transform, the start is set on the first character inside the quote of a
				// call argument (s53, s54) or of an assigned value (s215, s216). Only the first
				// literal of each expression is taken, because bOpenedFn stays set until s48.
				stateScript = stateScript.NextStateCaseInsensitive(chThis);
				
				//support window.open(url), window.navigate(url) in href content
				if (!bOpenedFn && (stateScript == s53 || stateScript == s54 || stateScript == s215 || stateScript == s216))
					{
						lStartPos = lChar + 1;
						bOpenedFn = true;
					}
				else if (stateScript == s48)
					{
						// At s48 the URL runs from lStartPos to the character before the
						// terminator, which drops the closing quote. Example: in
						// window.open('a.htm') with the quote at q, lStartPos is q+1 and ')' is at
						// q+7, so the substring from q+1 to q+6 is a.htm.
						if(bOpenedFn && lChar > lStartPos + 1)
						{
							String sURL = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar - 1));
							PTCombineURL(sSourceURL, sURL, arURLs);
						}

						bOpenedFn = false;
						bClosedFn = true;
					}
			}
			else
				{
					// The context ended with a literal still open, so whatever was read so far is
					// taken as a URL.
					if (bOpenedFn)
					{
						String sURL = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
						PTCombineURL(sSourceURL, sURL, arURLs);
					}
					stateScript = s30;
					bClosedFn = false; //reset for next call
					bOpenedFn = false;
				}
		}

		return new HtmlFilterLinks(arURLs, sRobotsValue);
	}

	//Score the likely hood that sSummaryFragment is a representative and useful
	//summary fragment.
	static private int ScoreSummaryFragment(String sSummaryFragment)
	{
		// The score is the count of letters and digits, so Hello, world 42 scores 12.
		int lScore = 0;
		for(int lPos = 0; lPos < sSummaryFragment.length(); lPos++) {
			char chThis = XPStringUtility.CharAt(sSummaryFragment, lPos);
			//This is not a thorough scoring mechanism, more a HACK
			if(XPCharacterUtility.IsLetterOrDigit(chThis))
				lScore++;
		}

		return lScore;
	}

	//Automatic Summary Generation
	public static IXPDictionary GetPropValues(byte[] arrHtml, String sURL, String sCharset)
	{
		// Builds a property table from page bytes. It holds each name/content pair, each comment
		// of the form name: description, a Title, numbered headline entries, and the text of the
		// anchor section named by the URL's fragment. It also holds a Summary, chosen as the text
		// run between two '<' characters with the most letters and digits. A later entry with the
		// same key replaces an earlier one.
		XPHashtable hashValues = new XPHashtable();

		//bFragment tracks if the URL names an anchor on this page
		//bInAnchor tracks if we are in the anchor section of this page
		boolean bFragment = false;
		// sFragment is the text after the last '#' in sURL. When it is present, only the matching
		// anchor section supplies headlines, and the page-level Title is not stored.
		String sFragment = null;
		if(null != sURL && sURL.length() > 0) {
			int iHashPos = XPStringUtility.LastIndexOf(sURL, '#');
			if(-1 != iHashPos) {
				sFragment = sURL.substring(iHashPos + 1);
				bFragment = true;
			}
		}
		boolean bInHeadingTag = false;
		boolean bInLink = false;
		boolean bInSelect = false;
		boolean bInScript = false;
		boolean bInStyle = false;
		boolean bInAnchor = false;

		int lBestScore = 0;

		// cBuffer holds the current comment, cHeadings the current heading text, cSummary the text
		// since the last '<', and cAnchor all text inside the anchor section.
		WCharBuffer cBuffer = new WCharBuffer(500);
		WCharBuffer cHeadings = new WCharBuffer(100);
		WCharBuffer cSummary = new WCharBuffer(500);
		WCharBuffer cAnchor = new WCharBuffer(500);

		String sMetaName = null;
		String sMetaContent = null;
		String sSummary = null;
		String sTitle = null;

    //start heading number counts from one
		int uiH1Counter = 1;
    int uiH2Counter = 1;
    int uiH3Counter = 1;
    int uiH4Counter = 1;
    int uiH5Counter = 1;
    int uiH6Counter = 1;
    int uiBCounter = 1;

		if(null == sCharset || 0 == sCharset.length()) {
			sCharset = CharsetConverter.GetCharsetFromMetaTag(arrHtml, false);
			logger.Info("TurboParser.GetPropValues, found charset '{0}' declaration in a META tag.", sCharset);
		} else {
			logger.Info("TurboParser.GetPropValues, using charset '{0}'.", sCharset);
		}
	
		String sMarkup;
		try {
			sMarkup = XPEncoding.GetString(arrHtml, sCharset);
		}
		catch(XPUnsupportedEncodingException ex) {
			logger.Warn("TurboParser.GetPropValues, charset '{0}' unsupported, using default charset '{1}'", sCharset, "UTF-8");
			sMarkup = XPEncoding.GetString(arrHtml, "UTF-8");
		}

		MarkupTagIdentifier tagIdent = new MarkupTagIdentifier(sMarkup);

		FSMState state = s0;

		int lStartPos = 0;

		int lBufferIn = sMarkup.length();

		//Retrieve values
		for(int lChar = 0; lChar < lBufferIn; lChar++) {
			char chThis = XPStringUtility.CharAt(sMarkup, lChar);
			state = state.NextStateCaseInsensitive(chThis);

			// Text characters go to the heading buffer while a heading is open. Otherwise they go
			// to the summary buffer unless bInLink, bInSelect, bInScript or bInStyle is set, and
			// also to the anchor buffer while the anchor section is active.
			if(state == s0) {
				if (bInHeadingTag)
					cHeadings.Add(chThis);
				else
				{
					if (!bInLink && !bInSelect && !bInScript && !bInStyle)
						cSummary.Add(chThis);

					if(bInAnchor)
						cAnchor.Add(chThis);
				}
			}

			if (state == s1)
			{
				// At each '<' the pending run is decoded, scored and cleared, and the best run is
				// kept. Once a run scoring 127 or more is found, no further runs are scored.
				if(c_lTargetSummaryScore > lBestScore)
				{
					String sSummaryChunk = Global.PTHTMLDecode(cSummary.ToString());
					cSummary.Clear();
					int lScore = ScoreSummaryFragment(sSummaryChunk);
					if(lScore > lBestScore) {
						sSummary = sSummaryChunk;
						lBestScore = lScore;
					}
				}

				// A name/content pair is stored at the next '<'; a repeated name replaces the
				// earlier value.
				if(null != sMetaName && null != sMetaContent) {
					//Note, multiple meta values will be overwritten
					hashValues.PutElement(Global.PTHTMLDecode(sMetaName), Global.PTHTMLDecode(sMetaContent));
					sMetaName = null;
					sMetaContent = null;
				}
			}
			
			//close current tag on anything but because each state is distinct
			//can't check for just the point where the tag closes (i.e. s5, s7, s8, or s12)
			if (state == s5 || state == s7 || state == s8 || state == s12) {
				tagIdent.Close(lChar);
			}
			if (state == s2) {
				tagIdent.InCloseTagName(lChar);
			}
			if (state == s3) {
				tagIdent.CloseSingleton(lChar);
			}
			if (state == s4) {
				tagIdent.InTagName(lChar);
			}
			if (state == s6) {
				tagIdent.InAttributeName(lChar);
			}

			//begin value
			if ((state == s21 || state == s22 || state == s23)) {
				// Only values with codes 4, 12 and 13 are read later, so only their start
				// positions are kept.
				switch(tagIdent.BeginValue(lChar)) {
				case 4:
				case 12:
				case 13:
					lStartPos = lChar;
					break;
				default:
					break;
				}
			}

			if (state == s24 || state == s49) {
				switch(tagIdent.EndValue(lChar)) {
				case 4:
					sMetaContent = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
					break;
				case 13:
					sMetaName = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
					break;
				// A code-12 value switches anchor mode on when it equals the fragment ignoring
				// case, and off for any other value, so the section ends at the next such value.
				case 12:
					//see if we are in the anchor section of the page
					if(bFragment) {
						String sAnchorName = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
						bInAnchor = 0 == XPStringUtility.CompareIgnoreCase(sAnchorName, sFragment);
					}
					break;
				default:
					break;
				}
			}

			//cBuffer only used for comments, Meta names and Meta contents are processed elsewhere.
			if (state == s61 || state == s62 || state == s63) {
				// Collects the comment from its second '-' through the closing '--', so the buffer
				// holds '-', then the body, then '--'.
				cBuffer.Add(chThis);
			}

			if (state == s104) {
				String sComment = cBuffer.ToString();
				cBuffer.Clear();

				//check for <!-- name: -- description > pattern.
				int uiColonLoc = XPStringUtility.IndexOf(sComment, ':');
				// The name is the text between the leading '-' and the first ':', and the
				// description is the text between that ':' and the closing '--'. Example: <!--
				// Status: draft --> buffers - Status: draft -- (18 characters) with the colon at
				// 8, giving the name Status and the description draft. Comments with no ':', or
				// whose name part contains '{', are ignored.
				if (-1 != uiColonLoc)
				{
					String sName = XPStringUtility.Substring(sComment, 1, uiColonLoc);
					// Try to rule out cases when the beginning of the comment looks like C code
					if (-1 == XPStringUtility.IndexOf(sName, '{'))
					{
						sName = XPStringUtility.Trim(Global.PTHTMLDecode(sName));
						String sDescription = XPStringUtility.Trim(Global.PTHTMLDecode(XPStringUtility.Substring(sComment, uiColonLoc + 1, sComment.length() - 2)));
						hashValues.PutElement(sName, sDescription);
					}
				}
			}

			if(state == s24 || state == s25)
			{
				Object[] arrHeadlineArgs = null;
				tagIdent.Close(lChar);

				switch(tagIdent.GetTagType())
				{
				case 2:
					bInScript = !tagIdent.IsClose();
					break;
				case 5:
					bInLink = !tagIdent.IsClose();
					break;
				// Type 6: its closing tag stores the collected heading text as Title, unless a
				// fragment is being looked for.
				case 6:
					bInHeadingTag = !tagIdent.IsClose();
					if(!bInHeadingTag) {
						sTitle = cHeadings.ToString();
						//Disregard title if processing anchor of this page
						if(!bFragment)
							hashValues.PutElement("Title", Global.PTHTMLDecode(sTitle));
					}
					break;
				case 14:
					bInSelect = !tagIdent.IsClose();
	        break;
				case 15:
					bInStyle = !tagIdent.IsClose();
	        break;
				// Types 7 to 13 start a capture on their opening tag. On closing, each prepares a
				// key label (B, or H1 to H6) with that label's next count, starting from 1.
				case 7:
					bInHeadingTag = !tagIdent.IsClose();
					if(bInHeadingTag)
					{
						//starting to capture heading text
						cHeadings.Clear();
					}
					else
					{
						//ending headline capture and formatting headline with counter
						arrHeadlineArgs = new Object[] { "B", XPConvert.ToString(uiBCounter++) };
					}
					break;
				case 8:
					bInHeadingTag = !tagIdent.IsClose();
					if(bInHeadingTag)
					{
						//starting to capture heading text
						cHeadings.Clear();
					}
					else
					{
						//ending headline capture and formatting headline with counter
						arrHeadlineArgs = new Object[] { "H1", XPConvert.ToString(uiH1Counter++) };
					}
					break;
				case 9:
					bInHeadingTag = !tagIdent.IsClose();
					if(bInHeadingTag)
					{
						//starting to capture heading text
						cHeadings.Clear();
					}
					else
					{
						//ending headline capture and formatting headline with counter
						arrHeadlineArgs = new Object[] { "H2", XPConvert.ToString(uiH2Counter++) };
					}
					break;
				case 10:
					bInHeadingTag = !tagIdent.IsClose();
					if(bInHeadingTag)
					{
						//starting to capture heading text
						cHeadings.Clear();
					}
					else
					{
						//ending headline capture and formatting headline with counter
						arrHeadlineArgs = new Object[] { "H3", XPConvert.ToString(uiH3Counter++) };
					}
					break;
				case 11:
					bInHeadingTag = !tagIdent.IsClose();
					if(bInHeadingTag)
					{
						//starting to capture heading text
						cHeadings.Clear();
					}
					else
					{
						//ending headline capture and formatting headline with counter
						arrHeadlineArgs = new Object[] { "H4", XPConvert.ToString(uiH4Counter++) };
					}
					break;
				case 12:
					bInHeadingTag = !tagIdent.IsClose();
					if(bInHeadingTag)
					{
						//starting to capture heading text
						cHeadings.Clear();
					}
					else
					{
						//ending headline capture and formatting headline with counter
            arrHeadlineArgs = new Object[] { "H5", XPConvert.ToString(uiH5Counter++) };
					}
					break;
				case 13:
					bInHeadingTag = !tagIdent.IsClose();
					if(bInHeadingTag)
					{
						//starting to capture heading text
						cHeadings.Clear();
					}
					else
					{
						//ending headline capture and formatting headline with counter
						if (!bInHeadingTag)
						{
              arrHeadlineArgs = new Object[] { "H6", XPConvert.ToString(uiH6Counter++) };
						}
					}
					break;
				default:
					break;
				}

				//if we're processing the anchor section or if we're not (and therefore the whole page)
				//then lets let this headline come through with a <tag>(#) name.
				if(null != arrHeadlineArgs)
				{
					// Keys look like <H2>(3) for the third closing tag of that kind. Counts rise
					// on every closing tag, even when the entry is not stored because the anchor
					// section is not active. With a fragment, the first stored headline also
					// becomes Title if none was set.
					String sHeadline = cHeadings.ToString();
					if(bInAnchor || !bFragment)
					{
						hashValues.PutElement(XPFormat.Format("<{0}>({1})", arrHeadlineArgs), Global.PTHTMLDecode(sHeadline));
						if (bFragment && null == sTitle)
						{
							//only gets here if this is an anchor and no title has been added so far
							//go ahead and pick up first headline instance in anchor as title
							sTitle = sHeadline;
							hashValues.PutElement("Title", Global.PTHTMLDecode(sTitle));
						}
					}
				}
			}
		}
		
		//add the anchor section if we had one
		String sAnchor = cAnchor.ToString();
		// The anchor section is stored only if some text was collected, whereas Summary is always
		// stored, even when no run was ever chosen.
		if (null != sAnchor && sAnchor.length() > 0)
			hashValues.PutElement("Anchor Section", Global.PTHTMLDecode(sAnchor));

		hashValues.PutElement("Summary", Global.PTHTMLDecode(sSummary));

    logger.Info("TurboParser.GetPropValues, summary score = {0}", lBestScore);
		return hashValues;
	}
}
