package com.lansadex.server.impl.core.common;

import com.lansadex.openfoundation.util.XPArray;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPEncoding;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;

public class CharsetConverter {

	/**
	 * Used only by the two decoders, to log malformed escapes at info level before copying them
	 * through literally.
	 */
	private static OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.Core, CharsetConverter.class);

	/**
	 * States of the meta-tag scanner; the numbers are labels only. Each state gets its transitions
	 * in the static block below, so states can refer to one another before they are configured.
	 */
	private static final FSMState state0 = new FSMState();
	private static final FSMState state1 = new FSMState();
	private static final FSMState state3 = new FSMState();
	private static final FSMState state4 = new FSMState();
	private static final FSMState state5 = new FSMState();
	private static final FSMState state6 = new FSMState();
	private static final FSMState state7 = new FSMState();
	private static final FSMState state8 = new FSMState();
	private static final FSMState state9 = new FSMState();
	private static final FSMState state10 = new FSMState();
	private static final FSMState state11 = new FSMState();
	private static final FSMState state12 = new FSMState();
	private static final FSMState state13 = new FSMState();
	private static final FSMState state14 = new FSMState();
	private static final FSMState state15 = new FSMState();
	private static final FSMState state50 = new FSMState();
	private static final FSMState state51 = new FSMState();
	private static final FSMState state59 = new FSMState();
	private static final FSMState state60 = new FSMState();
	private static final FSMState state61 = new FSMState();
	private static final FSMState state62 = new FSMState();
	private static final FSMState state63 = new FSMState();
	private static final FSMState state91 = new FSMState();
	private static final FSMState state104 = new FSMState();
	private static final FSMState state186 = new FSMState();
	private static final FSMState state187 = new FSMState();
	private static final FSMState state188 = new FSMState();
	private static final FSMState state189 = new FSMState();
	private static final FSMState state190 = new FSMState();
	private static final FSMState state191 = new FSMState();
	private static final FSMState state192 = new FSMState();
	private static final FSMState state193 = new FSMState();
	private static final FSMState state194 = new FSMState();
	private static final FSMState state195 = new FSMState();
	private static final FSMState state196 = new FSMState();
	private static final FSMState state197 = new FSMState();
	private static final FSMState state198 = new FSMState();
	private static final FSMState state199 = new FSMState();
	private static final FSMState state200 = new FSMState();
	private static final FSMState state203 = new FSMState();
	private static final FSMState state206 = new FSMState();
	private static final FSMState state207 = new FSMState();
	private static final FSMState state208 = new FSMState();
	private static final FSMState state211 = new FSMState();
	private static final FSMState state212 = new FSMState();
	private static final FSMState state213 = new FSMState();
	private static final FSMState state214 = new FSMState();
	private static final FSMState state215 = new FSMState();
	private static final FSMState state216 = new FSMState();
	private static final FSMState state217 = new FSMState();
	private static final FSMState state218 = new FSMState();
	private static final FSMState state219 = new FSMState();
	private static final FSMState state221 = new FSMState();
	private static final FSMState state222 = new FSMState();
	private static final FSMState state223 = new FSMState();
	private static final FSMState state224 = new FSMState();
	private static final FSMState state225 = new FSMState();
	private static final FSMState state226 = new FSMState();
	private static final FSMState state227 = new FSMState();
	private static final FSMState state228 = new FSMState();
	private static final FSMState state229 = new FSMState();
	private static final FSMState state230 = new FSMState();
	private static final FSMState state231 = new FSMState();
	private static final FSMState state232 = new FSMState();
	private static final FSMState state233 = new FSMState();
	private static final FSMState state234 = new FSMState();
	static {
		// state0 is outside any tag, and only '<' leads on. Each Set call pairs the listed
		// character transitions with a fallback state, given as the second argument.
		state0.Set(new FSMTransition[] { new FSMTransition('<', state1) }, state0);
		// After '<': 'M' starts the META keyword and '!' starts a comment or declaration, while
		// spaces are skipped. Any other tag name falls to state50, which just waits for the tag to
		// end.
		state1
				.Set(
						new FSMTransition[] {
								new FSMTransition('M', state186),
								new FSMTransition('!', state59),
								new FSMTransition((char) 32, state1) },
						state50);
		// state3 to state13 spell ONTENT-TYPE after the 'C' accepted by state206 to state211, that
		// is, an http-equiv or name value of Content-Type. Any mismatch drops back to state190,
		// the generic inside-meta state.
		state3.Set(
				new FSMTransition[] { new FSMTransition('O', state4),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state4
				.Set(new FSMTransition[] { new FSMTransition('N', state5),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state5.Set(
				new FSMTransition[] { new FSMTransition('T', state6),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state6
				.Set(new FSMTransition[] { new FSMTransition('E', state7),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state7.Set(
				new FSMTransition[] { new FSMTransition('N', state8),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state8.Set(
				new FSMTransition[] { new FSMTransition('T', state9),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state9.Set(
				new FSMTransition[] { new FSMTransition('-', state10),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state10.Set(new FSMTransition[] { new FSMTransition('T', state11),
				new FSMTransition('<', state1), new FSMTransition('>', state51) },
				state190);
		state11.Set(new FSMTransition[] { new FSMTransition('Y', state12),
				new FSMTransition('<', state1), new FSMTransition('>', state51) },
				state190);
		state12.Set(new FSMTransition[] { new FSMTransition('P', state13),
				new FSMTransition('<', state1), new FSMTransition('>', state51) },
				state190);
		state13.Set(new FSMTransition[] { new FSMTransition('E', state14),
				new FSMTransition('<', state1), new FSMTransition('>', state51) },
				state190);
		// The keyword must be followed by a quote or a space to reach state15. Reaching state15 is
		// what marks the tag as a content-type tag in GetCharsetFromMetaTag, so a value ended
		// directly by '>' goes to state51 and is not marked.
		state14.Set(
				new FSMTransition[] { new FSMTransition('\'', state15),
						new FSMTransition('\"', state15),
						new FSMTransition((char) 32, state15),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		// Has the same transitions as state190; it is a separate object so the scanner can detect
		// that Content-Type was just matched.
		state15.Set(
				new FSMTransition[] { new FSMTransition('C', state191),
						new FSMTransition('H', state225),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51),
						new FSMTransition('N', state221) }, state190);
		// Inside a tag that is not a meta tag, or inside a declaration: it stays here until '>'
		// (state51) or a new '<'.
		state50.Set(
				new FSMTransition[] { new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state50);
		// The '>' that closed a tag. GetCharsetFromMetaTag treats arriving here as the tag end,
		// and the next byte returns to state0 unless it is '<'.
		state51.Set(new FSMTransition[] { new FSMTransition('<', state1) },
				state0);
		// "<!" followed by "--" leads into the comment states; anything else, such as a DOCTYPE,
		// is handled as an ordinary tag in state50.
		state59.Set(
				new FSMTransition[] { new FSMTransition('-', state60),
						new FSMTransition('>', state51) }, state50);
		state60.Set(
				new FSMTransition[] { new FSMTransition('-', state91),
						new FSMTransition('>', state51) }, state50);
		// state61 is the comment body and ignores '<' and '>', so tags inside comments are not
		// scanned. state62 has seen one dash and state63 two or more, and only '>' from state63
		// closes the comment.
		state61.Set(new FSMTransition[] { new FSMTransition('-', state62) },
				state61);
		state62.Set(new FSMTransition[] { new FSMTransition('-', state63) },
				state61);
		state63.Set(
				new FSMTransition[] { new FSMTransition('>', state104),
						new FSMTransition('-', state63) }, state61);
		// Reached right after "<!--"; a '-' here already counts as the first closing dash.
		state91.Set(new FSMTransition[] { new FSMTransition('-', state62) },
				state61);
		// After "-->", text up to the next '<' passes through state50, which still leaves on '<'.
		state104.Set(new FSMTransition[] { new FSMTransition('<', state1),
				new FSMTransition('>', state51),
				new FSMTransition('>', state51) }, state50);
		// state186 to state189 spell ETA plus a required space, so only "<meta " followed by
		// attributes reaches state190. "<meta>" or a tag such as "<map" ends up in state50.
		state186.Set(
				new FSMTransition[] { new FSMTransition('E', state187),
						new FSMTransition('>', state51) }, state50);
		state187.Set(
				new FSMTransition[] { new FSMTransition('T', state188),
						new FSMTransition('>', state51) }, state50);
		state188.Set(
				new FSMTransition[] { new FSMTransition('A', state189),
						new FSMTransition('>', state51) }, state50);
		state189.Set(
				new FSMTransition[] {
						new FSMTransition((char) 32, state190),
						new FSMTransition('>', state51) }, state50);
		// Inside a meta tag: 'C', 'H' and 'N' start matching CONTENT, HTTP-EQUIV and NAME. These
		// letters are tried wherever they appear in the tag, not only at the start of an attribute
		// name.
		state190.Set(
				new FSMTransition[] { new FSMTransition('C', state191),
						new FSMTransition('H', state225),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51),
						new FSMTransition('N', state221) }, state190);
		state191.Set(
				new FSMTransition[] { new FSMTransition('O', state192),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		// state191 to state196 spell ONTENT; state197 allows spaces before the '='.
		state192.Set(
				new FSMTransition[] { new FSMTransition('N', state193),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state193.Set(
				new FSMTransition[] { new FSMTransition('T', state194),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		// Inside a single-quoted content value. A ';' moves on to look for the '=' of the charset
		// parameter, while the closing quote ends the value with no charset found; state200 is the
		// double-quoted twin.
		state194.Set(
				new FSMTransition[] { new FSMTransition('E', state195),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		// Unquoted content value: it ends at a space or moves to the charset search at ';'.
		state195
				.Set(new FSMTransition[] { new FSMTransition('N', state196),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state196.Set(
				new FSMTransition[] { new FSMTransition('T', state197),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state197.Set(
				new FSMTransition[] { new FSMTransition('=', state198),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51),
						new FSMTransition((char) 32, state197) }, state190);
		state198.Set(
				new FSMTransition[] { new FSMTransition(';', state212),
						new FSMTransition('\'', state199),
						new FSMTransition('\"', state200),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51),
						new FSMTransition((char) 32, state198) }, state203);
		state199.Set(
				new FSMTransition[] { new FSMTransition(';', state214),
						new FSMTransition('\'', state190),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state199);
		state200.Set(
				new FSMTransition[] { new FSMTransition(';', state216),
						new FSMTransition('\"', state190),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state200);
		state203
				.Set(
						new FSMTransition[] {
								new FSMTransition(';', state212),
								new FSMTransition((char) 32, state190),
								new FSMTransition('<', state1),
								new FSMTransition('>', state51) }, state203);
		state206.Set(
				new FSMTransition[] { new FSMTransition('C', state3),
						new FSMTransition('\'', state207),
						new FSMTransition('\"', state208),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51),
						new FSMTransition((char) 32, state206) }, state211);
		state207.Set(
				new FSMTransition[] { new FSMTransition('C', state3),
						new FSMTransition('\'', state190),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state207);
		state208.Set(
				new FSMTransition[] { new FSMTransition('C', state3),
						new FSMTransition('\"', state190),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state208);
		state211.Set(
				new FSMTransition[] { new FSMTransition('C', state3),
						new FSMTransition((char) 32, state190),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state211);
		state212.Set(
				new FSMTransition[] { new FSMTransition('=', state213),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state212);
		state213.Set(
				new FSMTransition[] { new FSMTransition((char) 32, state218),
						new FSMTransition(';', state218),
						new FSMTransition('<', state1),
						new FSMTransition('>', state219) }, state213);
		state214.Set(
				new FSMTransition[] { new FSMTransition('=', state215),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state214);
		state215.Set(
				new FSMTransition[] { new FSMTransition('\'', state218),
						new FSMTransition(';', state218),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state215);
		state216.Set(
				new FSMTransition[] { new FSMTransition('=', state217),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state216);
		state217
				.Set(new FSMTransition[] { new FSMTransition('\"', state218),
						new FSMTransition(';', state218),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state217);
		state218.Set(
				new FSMTransition[] { new FSMTransition('C', state191),
						new FSMTransition('H', state225),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51),
						new FSMTransition('N', state221) }, state190);
		state219.Set(new FSMTransition[] { new FSMTransition('<', state1) },
				state0);
		state221.Set(
				new FSMTransition[] { new FSMTransition('A', state222),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state222.Set(
				new FSMTransition[] { new FSMTransition('M', state223),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state223.Set(
				new FSMTransition[] { new FSMTransition('E', state224),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state224.Set(
				new FSMTransition[] { new FSMTransition('=', state206),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51),
						new FSMTransition((char) 32, state224) }, state190);
		state225.Set(
				new FSMTransition[] { new FSMTransition('T', state226),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state226.Set(
				new FSMTransition[] { new FSMTransition('T', state227),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state227.Set(
				new FSMTransition[] { new FSMTransition('P', state228),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state228.Set(
				new FSMTransition[] { new FSMTransition('-', state229),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state229.Set(
				new FSMTransition[] { new FSMTransition('E', state230),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state230.Set(
				new FSMTransition[] { new FSMTransition('Q', state231),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state231.Set(
				new FSMTransition[] { new FSMTransition('U', state232),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state232.Set(
				new FSMTransition[] { new FSMTransition('I', state233),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state233.Set(
				new FSMTransition[] { new FSMTransition('V', state234),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51) }, state190);
		state234.Set(
				new FSMTransition[] { new FSMTransition('=', state206),
						new FSMTransition('<', state1),
						new FSMTransition('>', state51),
						new FSMTransition((char) 32, state234) }, state190);
	}

	/**
	 * The constructor is private, so this is the only instance; every method is static and needs
	 * no instance.
	 */
	public static final CharsetConverter m_converter = new CharsetConverter();
	private static final int CHARSET_MAX_SCAN = 1024;

	private CharsetConverter() {
	}

	/**
	 * Delegates to CheckState on state0, the entry point of the graph built above.
	 */
	public static boolean IsValid() {
		return state0.CheckState();
	}

	/**
	 * Returns the charset value of the first meta tag whose http-equiv or name is Content-Type, or
	 * "" if none ends within the first 1024 bytes. With bRemoveTag it also turns that tag into an
	 * HTML comment inside arrBuffer. Bytes are widened to char one by one, so non-ASCII bytes
	 * never match a transition. The value is decoded as UTF-8 only after it is sliced out.
	 */
	public static String GetCharsetFromMetaTag(byte arrBuffer[],
			boolean bRemoveTag) {
		String cstrCharset = "";
		boolean bIsContentTypeTag = false;
		int posCharset = 0;
		int posTagBegin = 0;
		int posTagEnd = 0;
		FSMState state = state0;
		int lBufferIn = arrBuffer.length;
		// Only the head of the buffer is scanned, which bounds the cost for large pages.
		if (lBufferIn > 1024) {
			lBufferIn = 1024;
		}
		for (int lChar = 0; lChar < lBufferIn; lChar++) {
			char chThis = (char) arrBuffer[lChar];
			state = state.NextStateCaseInsensitive(chThis);
			// Holds the last index where the machine sat in state1: the '<', or a space right
			// after it.
			if (state == state1) {
				posTagBegin = lChar;
			}
			// Example: for <meta http-equiv="Content-Type" content="text/html; charset=utf-8">,
			// the '=' after charset enters state217 and sets posCharset to the next index. The
			// closing quote enters state218, and bytes posCharset up to the quote give "utf-8".
			if ((state == state218 || state == state219) && posCharset > 0
					&& lChar > posCharset) {
				int iCharsetLen = lChar - posCharset;
				byte arrCharset[] = new byte[iCharsetLen];
				XPArray.Copy(arrBuffer, posCharset, arrCharset, 0, iCharsetLen);
				cstrCharset = XPEncoding.GetString(arrCharset, "UTF-8");
			}
			// Tag end. posTagEnd is two bytes before the '>', so the last two bytes of the tag can
			// be overwritten with dashes.
			if (state == state51 || state == state219) {
				posTagEnd = lChar - 2;
				if (bIsContentTypeTag) {
					if (null != cstrCharset && cstrCharset.length() > 0) {
						if (!bRemoveTag) {
							return cstrCharset;
						}
						// Three bytes after the start and two before the end must not overlap;
						// shorter tags are returned unchanged.
						if (posTagEnd - posTagBegin < 4) {
							return cstrCharset;
						}
						// Example: the tag above becomes <!--a http-equiv=... charset=utf--->, an
						// HTML comment. Its value was already copied out, so overwriting "8\""
						// does not affect the result.
						arrBuffer[posTagBegin + 1] = XPConvert.ToByte('!');
						arrBuffer[posTagBegin + 2] = XPConvert.ToByte('-');
						arrBuffer[posTagBegin + 3] = XPConvert.ToByte('-');
						arrBuffer[posTagEnd] = XPConvert.ToByte('-');
						arrBuffer[posTagEnd + 1] = XPConvert.ToByte('-');
						return cstrCharset;
					}
				}
				// The tag gave no usable Content-Type charset, so drop any value captured in it;
				// otherwise a charset from one tag could pair with a Content-Type from another.
				posCharset = 0;
				cstrCharset = "";
			}
			// The start is recorded once per tag. Later bytes of the value keep the machine in the
			// same state and must not move it.
			if ((state == state213 || state == state215 || state == state217)
					&& 0 == posCharset) {
				posCharset = lChar + 1;
			}
			// Once set, the flag makes the next tag end with a captured value return that value.
			if (state == state15) {
				bIsContentTypeTag = true;
			}
		}
		// Usually "". If the scan stops inside a tag after a value was captured, that value is
		// returned without the Content-Type check.
		return cstrCharset;
	}
	/**
	 * Appends the decoded form of tstrEncoded to pbstrDecoded and always returns true; null input
	 * appends nothing. Example: "a%u0041%41%e9b" gives "aAA%e9b", because %e9 is above 0x7F and
	 * stays encoded.
	 */
	public static boolean PercentUtoBSTR(String tstrEncoded, XPStringBuilder pbstrDecoded) {
		if (tstrEncoded == null) {
			return true;
		}
		char decoded;
		for (int lEncodedCounter = 0; lEncodedCounter < tstrEncoded.length(); lEncodedCounter++) {
		   	// More than five remaining characters are needed for '%', 'u' and four digits. A short
		   	// tail such as "%u41" falls to the %HH branch, fails on 'u' and is copied as is.
		   	if (((tstrEncoded.length() - lEncodedCounter) > 5)
						&& ('%' == XPStringUtility.CharAt(tstrEncoded, lEncodedCounter))
						&& ('u' == XPStringUtility.CharAt(tstrEncoded, lEncodedCounter + 1))) {
					String tstrCharcode = XPStringUtility.Substring(tstrEncoded,
							lEncodedCounter + 2, lEncodedCounter + 6);
					try {
						decoded = GetStrCode(tstrCharcode);
						pbstrDecoded.Append((char) decoded);
						// Together with the loop increment, this skips all six characters of the
						// escape.
						lEncodedCounter += 5;
					} catch (Exception e) {
						logger.Info(e,
								"CharsetConverter.PercentUtoBSTR(): found %u followed by invalid 4-digit hex number.");
						// Only the '%' is copied. The following characters are scanned again on
						// later iterations, so "%uZZZZ" comes out unchanged.
						pbstrDecoded.Append((char) XPStringUtility.CharAt(tstrEncoded, lEncodedCounter));
					}
				} else if (((tstrEncoded.length() - lEncodedCounter) > 2)
						&& ('%' == XPStringUtility.CharAt(tstrEncoded, lEncodedCounter))) {
					String tstrCharcode = XPStringUtility.Substring(tstrEncoded,
							lEncodedCounter + 1, lEncodedCounter + 3);
					try {
						decoded = GetStrCode(tstrCharcode);
						// Only ASCII results are accepted; for larger values the '%' is copied and
						// the two digits pass through as plain text.
						if (decoded > 0x7f) {
							logger
									.Info("CharsetConverter.PercentUtoBSTR(): found %HH followed by invalid 2-digit hex number.");
							pbstrDecoded.Append((char) XPStringUtility.CharAt(tstrEncoded, lEncodedCounter));
						} else {
							pbstrDecoded.Append((char) decoded);
							lEncodedCounter += 2;
						}
					} catch (Exception e) {
						logger
								.Info("CharsetConverter.PercentUtoBSTR(): found %HH followed by invalid 2-digit hex number.");
						pbstrDecoded.Append((char) XPStringUtility.CharAt(tstrEncoded, lEncodedCounter));
					}
				} else {
					pbstrDecoded.Append((char) XPStringUtility.CharAt(tstrEncoded, lEncodedCounter));
				}
		}
			return true;
		}
		
	public static boolean DecodeUnicodeEscape(String tstrEncoded, XPStringBuilder pbstrDecoded) {
		if (tstrEncoded == null) {
			return true;
		}

		char decoded;
		for (int lEncodedCounter = 0; lEncodedCounter < tstrEncoded.length(); lEncodedCounter++) {
			if (((tstrEncoded.length() - lEncodedCounter) > 5)
					&& ('\\' == XPStringUtility.CharAt(tstrEncoded, lEncodedCounter))
					&& ('u' == XPStringUtility.CharAt(tstrEncoded, lEncodedCounter + 1))) {
				String tstrCharcode = XPStringUtility.Substring(tstrEncoded,
						lEncodedCounter + 2, lEncodedCounter + 6);
				try {
					decoded = GetStrCode(tstrCharcode);
					pbstrDecoded.Append((char) decoded);
					lEncodedCounter += 5;
				} catch (Exception e) {
					logger.Info(e,
							"CharsetConverter.DecodeUnicodeEscape(): found \\u followed by invalid 4-digit hex number.");
					pbstrDecoded.Append((char) XPStringUtility.CharAt(tstrEncoded, lEncodedCounter));
				}
			} else if (((tstrEncoded.length() - lEncodedCounter) > 2)
					&& ('\\' == XPStringUtility.CharAt(tstrEncoded, lEncodedCounter))) {
				String tstrCharcode = XPStringUtility.Substring(tstrEncoded,
						lEncodedCounter + 1, lEncodedCounter + 3);
				try {
					decoded = GetStrCode(tstrCharcode);
					if (decoded > 0x7f) {
						logger
								.Info("CharsetConverter.DecodeUnicodeEscape(): found \\HH followed by invalid 2-digit hex number.");
						pbstrDecoded.Append((char) XPStringUtility.CharAt(tstrEncoded, lEncodedCounter));
					} else {
						pbstrDecoded.Append((char) decoded);
						lEncodedCounter += 2;
					}
				} catch (Exception e) {
					logger
							.Info("CharsetConverter.DecodeUnicodeEscape(): found \\HH followed by invalid 2-digit hex number.");
					pbstrDecoded.Append((char) XPStringUtility.CharAt(tstrEncoded, lEncodedCounter));
				}
			} else {
				pbstrDecoded.Append((char) XPStringUtility.CharAt(tstrEncoded, lEncodedCounter));
			}
		}
		return true;
	}
	/**
	 * Maps a 4-bit value to an uppercase hex digit, so '/' (0x2F) is written as "%u002F".
	 */
	private static final char[] intToHex = new char[] { '0', '1', '2', '3',
		'4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Returns null for null input. Otherwise the result has the same content that the builder
	 * overload appends; the doubled length is only the builder's initial capacity.
	 */
	public static String WSTR2PercentU(String inputStr) {
		if (inputStr == null) {
			return null;
		}
		XPStringBuilder sbResult = new XPStringBuilder(inputStr.length() * 2);
		WSTR2PercentU(inputStr, sbResult);
		return sbResult.ToString();
	}
	/**
	 * Escapes every character except ASCII letters and digits as "%u" plus four uppercase hex
	 * digits, and copies runs of letters and digits in blocks. Example: "a b/" gives
	 * "a%u0020b%u002F". It always returns true, and null appends nothing.
	 */
	public static boolean WSTR2PercentU(String inputStr, XPStringBuilder encodeTo) {
		if (inputStr == null) {
			return true;
		}
		char currChar;
		int intChar;
		int blockStart = 0;
		int nStrLen = inputStr.length();
		for (int i = 0; i < nStrLen; i++) {
			currChar = XPStringUtility.CharAt(inputStr, i);
			if (!IsLetterOrDigit((char) currChar)) {
				// Flush the letters and digits pending since the last escape before writing this
				// one.
				encodeTo.Append(inputStr, blockStart, i - blockStart);
				blockStart = i + 1;
				encodeTo.Append("%u");
				intChar = (int) currChar;
				// The shifts take the four 4-bit groups from high to low; a char is 16 bits, so
				// four digits always cover it.
				encodeTo.Append(intToHex[(intChar >> 12) & 0xF]);
				encodeTo.Append(intToHex[(intChar >> 8) & 0xF]);
				encodeTo.Append(intToHex[(intChar >> 4) & 0xF]);
				encodeTo.Append(intToHex[intChar & 0xF]);
			}
		}
		// blockStart stays 0 only if nothing was escaped, because each escape sets it to at least
		// 1.
		if (blockStart == 0) {
			encodeTo.Append(inputStr);
		} else {
			encodeTo.Append(inputStr, blockStart, nStrLen - blockStart);
		}
		return true;
	}
	/**
	 * Folds the hex digits left to right: "00e9" goes 0, 0, 14, 233. Four digits peak at 0xFFFF,
	 * which fits a char. Any exception from GetCharHexCode reaches the callers' catch blocks.
	 */
	private static char GetStrCode(String tstrHexString) {
		char result = GetCharHexCode(XPStringUtility.CharAt(tstrHexString, 0));
		for (int i = 1; i < tstrHexString.length(); ++i) {
			result *= 0x0010;
			result += GetCharHexCode(XPStringUtility.CharAt(tstrHexString, i));
		}
		return result;
	}
	/**
	 * Any character that is not a hex digit throws IllegalArgumentException, so the callers copy
	 * "%zz" as is.
	 */
	private static char GetCharHexCode(char tchrHexChar) {
		char result;
		// Example: 'c' gives 0x0a + 'c' - 'a' = 12.
		if ((char) tchrHexChar >= 'a' && (char) tchrHexChar <= 'f') {
			result = (char) 0x0a;
			result += (char) tchrHexChar;
			result -= (char) 'a';
		} else if ((char) tchrHexChar >= 'A' && (char) tchrHexChar <= 'F') {
			result = (char) 0x0a;
			result += (char) tchrHexChar;
			result -= (char) 'A';
		} else if ((char) tchrHexChar >= '0' && (char) tchrHexChar <= '9') {
			result = (char) tchrHexChar;
			result -= (char) '0';
		} else {
			throw new IllegalArgumentException("Not a hex digit.");
		}
		return result;
	}
	/**
	 * Only ASCII is accepted, unlike Character.isLetterOrDigit, so accented letters and non-Latin
	 * digits are escaped by WSTR2PercentU.
	 */
	private static boolean IsLetterOrDigit(char c) {
		if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'))) {
			return true;
		}
		if ((c >= '0') && (c <= '9')) {
			return true;
		}
		return false;
	}
}
