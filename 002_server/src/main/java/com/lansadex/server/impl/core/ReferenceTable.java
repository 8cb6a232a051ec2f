package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPHashtable;

/**
 * Maps HTML 4.01 character entity names to their Unicode code points as decimal ints. Several
 * names differ only in case and map to different characters, so a caller must not fold case before
 * calling Lookup. For example "Sigma" is 931 and "sigma" is 963, and "lArr" and "larr" are
 * separate entries.
 */
class ReferenceTable
{
	/**
	 * Maps each name to an Integer code point; it is filled only by the constructor and read only
	 * by Lookup.
	 */
	private XPHashtable m_hashRefs;
	/**
	 * The shortest names, such as "lt", "gt", "mu" and "pi", have 2 characters. A new name outside
	 * 2 to 8 characters means these bounds must change as well.
	 */
	public static final int c_iMinCharacterEntityLength = 2;
	/**
	 * The longest name in the table, "thetasym", has 8 characters.
	 */
	public static final int c_iMaxCharacterEntityLength = 8;
	
	/**
	 * The groups below may come in any order, because every name is a distinct key. Putting one
	 * name twice would leave only one of its values reachable.
	 */
	public ReferenceTable()
	{
		m_hashRefs = new XPHashtable();
		// Populate the HashTable
		// Entities supported by HTML 4.01:
		m_hashRefs.PutElement("nbsp", new Integer(160));
		// The entries from "nbsp" 160 to "yuml" 255 cover U+00A0 to U+00FF in code point order
		// with no gaps. That order makes a missing or shifted entry easy to spot.
		m_hashRefs.PutElement("iexcl", new Integer(161));
		m_hashRefs.PutElement("cent", new Integer(162));
		m_hashRefs.PutElement("pound", new Integer(163));
		m_hashRefs.PutElement("curren", new Integer(164));
		m_hashRefs.PutElement("yen", new Integer(165));
		m_hashRefs.PutElement("brvbar", new Integer(166));
		m_hashRefs.PutElement("sect", new Integer(167));
		m_hashRefs.PutElement("uml", new Integer(168));
		m_hashRefs.PutElement("copy", new Integer(169));
		m_hashRefs.PutElement("ordf", new Integer(170));
		m_hashRefs.PutElement("laquo", new Integer(171));
		m_hashRefs.PutElement("not", new Integer(172));
		m_hashRefs.PutElement("shy", new Integer(173));
		m_hashRefs.PutElement("reg", new Integer(174));
		m_hashRefs.PutElement("macr", new Integer(175));
		m_hashRefs.PutElement("deg", new Integer(176));
		m_hashRefs.PutElement("plusmn", new Integer(177));
		m_hashRefs.PutElement("sup2", new Integer(178));
		m_hashRefs.PutElement("sup3", new Integer(179));
		m_hashRefs.PutElement("acute", new Integer(180));
		m_hashRefs.PutElement("micro", new Integer(181));
		m_hashRefs.PutElement("para", new Integer(182));
		m_hashRefs.PutElement("middot", new Integer(183));
		m_hashRefs.PutElement("cedil", new Integer(184));
		m_hashRefs.PutElement("sup1", new Integer(185));
		m_hashRefs.PutElement("ordm", new Integer(186));
		m_hashRefs.PutElement("raquo", new Integer(187));
		m_hashRefs.PutElement("frac14", new Integer(188));
		m_hashRefs.PutElement("frac12", new Integer(189));
		m_hashRefs.PutElement("frac34", new Integer(190));
		m_hashRefs.PutElement("iquest", new Integer(191));
		m_hashRefs.PutElement("Agrave", new Integer(192));
		m_hashRefs.PutElement("Aacute", new Integer(193));
		m_hashRefs.PutElement("Acirc", new Integer(194));
		m_hashRefs.PutElement("Atilde", new Integer(195));
		m_hashRefs.PutElement("Auml", new Integer(196));
		m_hashRefs.PutElement("Aring", new Integer(197));
		m_hashRefs.PutElement("AElig", new Integer(198));
		m_hashRefs.PutElement("Ccedil", new Integer(199));
		m_hashRefs.PutElement("Egrave", new Integer(200));
		m_hashRefs.PutElement("Eacute", new Integer(201));
		m_hashRefs.PutElement("Ecirc", new Integer(202));
		m_hashRefs.PutElement("Euml", new Integer(203));
		m_hashRefs.PutElement("Igrave", new Integer(204));
		m_hashRefs.PutElement("Iacute", new Integer(205));
		m_hashRefs.PutElement("Icirc", new Integer(206));
		m_hashRefs.PutElement("Iuml", new Integer(207));
		// "ETH" and "THORN" are written all in capitals, unlike "Agrave". Their lowercase forms
		// "eth" 240 and "thorn" 254 still follow the + 32 step.
		m_hashRefs.PutElement("ETH", new Integer(208));
		m_hashRefs.PutElement("Ntilde", new Integer(209));
		m_hashRefs.PutElement("Ograve", new Integer(210));
		m_hashRefs.PutElement("Oacute", new Integer(211));
		m_hashRefs.PutElement("Ocirc", new Integer(212));
		m_hashRefs.PutElement("Otilde", new Integer(213));
		m_hashRefs.PutElement("Ouml", new Integer(214));
		m_hashRefs.PutElement("times", new Integer(215));
		m_hashRefs.PutElement("Oslash", new Integer(216));
		m_hashRefs.PutElement("Ugrave", new Integer(217));
		m_hashRefs.PutElement("Uacute", new Integer(218));
		m_hashRefs.PutElement("Ucirc", new Integer(219));
		m_hashRefs.PutElement("Uuml", new Integer(220));
		m_hashRefs.PutElement("Yacute", new Integer(221));
		m_hashRefs.PutElement("THORN", new Integer(222));
		m_hashRefs.PutElement("szlig", new Integer(223));
		// Each lowercase letter is its capital + 32, as in "eacute" 233 = "Eacute" 201 + 32.
		// "szlig" 223 and "yuml" 255 have no capital in this range. "divide" 247 takes the slot
		// that matches "times" 215.
		m_hashRefs.PutElement("agrave", new Integer(224));
		m_hashRefs.PutElement("aacute", new Integer(225));
		m_hashRefs.PutElement("acirc", new Integer(226));
		m_hashRefs.PutElement("atilde", new Integer(227));
		m_hashRefs.PutElement("auml", new Integer(228));
		m_hashRefs.PutElement("aring", new Integer(229));
		m_hashRefs.PutElement("aelig", new Integer(230));
		m_hashRefs.PutElement("ccedil", new Integer(231));
		m_hashRefs.PutElement("egrave", new Integer(232));
		m_hashRefs.PutElement("eacute", new Integer(233));
		m_hashRefs.PutElement("ecirc", new Integer(234));
		m_hashRefs.PutElement("euml", new Integer(235));
		m_hashRefs.PutElement("igrave", new Integer(236));
		m_hashRefs.PutElement("iacute", new Integer(237));
		m_hashRefs.PutElement("icirc", new Integer(238));
		m_hashRefs.PutElement("iuml", new Integer(239));
		m_hashRefs.PutElement("eth", new Integer(240));
		m_hashRefs.PutElement("ntilde", new Integer(241));
		m_hashRefs.PutElement("ograve", new Integer(242));
		m_hashRefs.PutElement("oacute", new Integer(243));
		m_hashRefs.PutElement("ocirc", new Integer(244));
		m_hashRefs.PutElement("otilde", new Integer(245));
		m_hashRefs.PutElement("ouml", new Integer(246));
		m_hashRefs.PutElement("divide", new Integer(247));
		m_hashRefs.PutElement("oslash", new Integer(248));
		m_hashRefs.PutElement("ugrave", new Integer(249));
		m_hashRefs.PutElement("uacute", new Integer(250));
		m_hashRefs.PutElement("ucirc", new Integer(251));
		m_hashRefs.PutElement("uuml", new Integer(252));
		m_hashRefs.PutElement("yacute", new Integer(253));
		m_hashRefs.PutElement("thorn", new Integer(254));
		m_hashRefs.PutElement("yuml", new Integer(255));

		// Latin Extended-B
		m_hashRefs.PutElement("fnof", new Integer(402));

		// Greek
		m_hashRefs.PutElement("Alpha", new Integer(913));
		// The capitals run from "Alpha" 913 to "Omega" 937, and each one's lowercase form is 32
		// higher, as in "Beta" 914 and "beta" 946.
		m_hashRefs.PutElement("Beta", new Integer(914));
		m_hashRefs.PutElement("Gamma", new Integer(915));
		m_hashRefs.PutElement("Delta", new Integer(916));
		m_hashRefs.PutElement("Epsilon", new Integer(917));
		m_hashRefs.PutElement("Zeta", new Integer(918));
		m_hashRefs.PutElement("Eta", new Integer(919));
		m_hashRefs.PutElement("Theta", new Integer(920));
		m_hashRefs.PutElement("Iota", new Integer(921));
		m_hashRefs.PutElement("Kappa", new Integer(922));
		m_hashRefs.PutElement("Lambda", new Integer(923));
		m_hashRefs.PutElement("Mu", new Integer(924));
		m_hashRefs.PutElement("Nu", new Integer(925));
		m_hashRefs.PutElement("Xi", new Integer(926));
		m_hashRefs.PutElement("Omicron", new Integer(927));
		m_hashRefs.PutElement("Pi", new Integer(928));
		m_hashRefs.PutElement("Rho", new Integer(929));
		// there is no Sigmaf, and no U+03A2 character either
		m_hashRefs.PutElement("Sigma", new Integer(931));
		m_hashRefs.PutElement("Tau", new Integer(932));
		m_hashRefs.PutElement("Upsilon", new Integer(933));
		m_hashRefs.PutElement("Phi", new Integer(934));
		m_hashRefs.PutElement("Chi", new Integer(935));
		m_hashRefs.PutElement("Psi", new Integer(936));
		m_hashRefs.PutElement("Omega", new Integer(937));

		// Each lowercase Greek letter is its capital + 32, as in "alpha" 945 = "Alpha" 913 + 32.
		// Unlike the capitals, the lowercase run fills every code point from 945 to 969.
		m_hashRefs.PutElement("alpha", new Integer(945));
		m_hashRefs.PutElement("beta", new Integer(946));
		m_hashRefs.PutElement("gamma", new Integer(947));
		m_hashRefs.PutElement("delta", new Integer(948));
		m_hashRefs.PutElement("epsilon", new Integer(949));
		m_hashRefs.PutElement("zeta", new Integer(950));
		m_hashRefs.PutElement("eta", new Integer(951));
		m_hashRefs.PutElement("theta", new Integer(952));
		m_hashRefs.PutElement("iota", new Integer(953));
		m_hashRefs.PutElement("kappa", new Integer(954));
		m_hashRefs.PutElement("lambda", new Integer(955));
		m_hashRefs.PutElement("mu", new Integer(956));
		m_hashRefs.PutElement("nu", new Integer(957));
		m_hashRefs.PutElement("xi", new Integer(958));
		m_hashRefs.PutElement("omicron", new Integer(959));
		m_hashRefs.PutElement("pi", new Integer(960));
		m_hashRefs.PutElement("rho", new Integer(961));
		// "sigmaf" 962 fills the slot that 930 leaves empty among the capitals (930 + 32 = 962),
		// so it has no capital partner.
		m_hashRefs.PutElement("sigmaf", new Integer(962));
		m_hashRefs.PutElement("sigma", new Integer(963));
		m_hashRefs.PutElement("tau", new Integer(964));
		m_hashRefs.PutElement("upsilon", new Integer(965));
		m_hashRefs.PutElement("phi", new Integer(966));
		m_hashRefs.PutElement("chi", new Integer(967));
		m_hashRefs.PutElement("psi", new Integer(968));
		m_hashRefs.PutElement("omega", new Integer(969));
		m_hashRefs.PutElement("thetasym", new Integer(977));
		m_hashRefs.PutElement("upsih", new Integer(978));
		// "thetasym", "upsih" and "piv" have no capital partners, so the + 32 step does not apply
		// to them.
		m_hashRefs.PutElement("piv", new Integer(982));

		// General Punctuation
		m_hashRefs.PutElement("bull", new Integer(8226));
		// bullet = black small circle
		m_hashRefs.PutElement("hellip", new Integer(8230));
		// horizontal ellipsis = three dot leader
		m_hashRefs.PutElement("prime", new Integer(8242));
		// prime = minutes = feet
		m_hashRefs.PutElement("Prime", new Integer(8243));
		// double prime = seconds = inches
		m_hashRefs.PutElement("oline", new Integer(8254));
		// overline = spacing overscore
		m_hashRefs.PutElement("frasl", new Integer(8260));
		// fraction slash

		// Letterlike Symbols
		m_hashRefs.PutElement("weierp", new Integer(8472));
		// script capital P = power set
		// = Weierstrass p
		m_hashRefs.PutElement("image", new Integer(8465));
		// blackletter capital I = imaginary part
		m_hashRefs.PutElement("real", new Integer(8476));
		// blackletter capital R = real part symbol
		m_hashRefs.PutElement("trade", new Integer(8482));
		// trade mark sign
		m_hashRefs.PutElement("alefsym", new Integer(8501));
		// alef symbol = first transfinite
		// cardinal
		// alef symbol is NOT the same as
		// hebrew letter alef
		// U+05D0 although the same glyph
		// could be used to depict both
		// characters

		// Arrows
		m_hashRefs.PutElement("larr", new Integer(8592));
		// leftwards arrow
		m_hashRefs.PutElement("uarr", new Integer(8593));
		// upwards arrow
		m_hashRefs.PutElement("rarr", new Integer(8594));
		// rightwards arrow
		m_hashRefs.PutElement("darr", new Integer(8595));
		// downwards arrow
		m_hashRefs.PutElement("harr", new Integer(8596));
		// left right arrow
		m_hashRefs.PutElement("crarr", new Integer(8629));
		// downwards arrow with corner
		// leftwards
		// = carriage return
		m_hashRefs.PutElement("lArr", new Integer(8656));
		// leftwards double arrow
		m_hashRefs.PutElement("uArr", new Integer(8657));
		// upwards double arrow
		m_hashRefs.PutElement("rArr", new Integer(8658));
		// rightwards double arrow
		m_hashRefs.PutElement("dArr", new Integer(8659));
		// downwards double arrow
		m_hashRefs.PutElement("hArr", new Integer(8660));
		// left right double arrow

		// Mathematical Operators
		m_hashRefs.PutElement("forall", new Integer(8704));
		// for all
		m_hashRefs.PutElement("part", new Integer(8706));
		// partial differential
		m_hashRefs.PutElement("exist", new Integer(8707));
		// there exists
		m_hashRefs.PutElement("empty", new Integer(8709));
		// empty set = null set
		m_hashRefs.PutElement("nabla", new Integer(8711));
		// nabla = backward difference
		m_hashRefs.PutElement("isin", new Integer(8712));
		// element of
		m_hashRefs.PutElement("notin", new Integer(8713));
		// not an element of
		m_hashRefs.PutElement("ni", new Integer(8715));
		// contains as member
		m_hashRefs.PutElement("prod", new Integer(8719));
		// n-ary product = product sign
		// prod is NOT the same character as U+03A0
		// 'greek capital letter pi' though
		// the same glyph might be used for both
		m_hashRefs.PutElement("sum", new Integer(8721));
		// n-ary summation
		// sum is NOT the same character as U+03A3
		// 'greek capital letter sigma' though
		// the same glyph might be used for both
		m_hashRefs.PutElement("minus", new Integer(8722));
		// minus sign
		m_hashRefs.PutElement("lowast", new Integer(8727));
		// asterisk operator
		m_hashRefs.PutElement("radic", new Integer(8730));
		// square root = radical sign
		m_hashRefs.PutElement("prop", new Integer(8733));
		// proportional to
		m_hashRefs.PutElement("infin", new Integer(8734));
		// infinity
		m_hashRefs.PutElement("ang", new Integer(8736));
		// angle
		m_hashRefs.PutElement("and", new Integer(8743));
		// logical and = wedge
		m_hashRefs.PutElement("or", new Integer(8744));
		// logical or = vee
		m_hashRefs.PutElement("cap", new Integer(8745));
		// intersection = cap
		m_hashRefs.PutElement("cup", new Integer(8746));
		// union = cup
		m_hashRefs.PutElement("int", new Integer(8747));
		// integral
		m_hashRefs.PutElement("there4", new Integer(8756));
		// therefore
		m_hashRefs.PutElement("sim", new Integer(8764));
		// tilde operator = varies with = similar to
		// tilde operator is NOT the same character as the tilde,
		// U+007E, although the same glyph might be used to represent both
		m_hashRefs.PutElement("cong", new Integer(8773));
		// approximately equal to
		m_hashRefs.PutElement("asymp", new Integer(8776));
		// almost equal to = asymptotic to
		m_hashRefs.PutElement("ne", new Integer(8800));
		// not equal to
		m_hashRefs.PutElement("equiv", new Integer(8801));
		// identical to
		m_hashRefs.PutElement("le", new Integer(8804));
		// less-than or equal to
		m_hashRefs.PutElement("ge", new Integer(8805));
		// greater-than or equal to
		m_hashRefs.PutElement("sub", new Integer(8834));
		// subset of
		m_hashRefs.PutElement("sup", new Integer(8835));
		// superset of
		m_hashRefs.PutElement("nsub", new Integer(8836));
		// not a subset of
		m_hashRefs.PutElement("sube", new Integer(8838));
		// subset of or equal to
		m_hashRefs.PutElement("supe", new Integer(8839));
		// superset of or equal to
		m_hashRefs.PutElement("oplus", new Integer(8853));
		// circled plus = direct sum
		m_hashRefs.PutElement("otimes", new Integer(8855));
		// circled times = vector product
		m_hashRefs.PutElement("perp", new Integer(8869));
		// up tack = orthogonal to = perpendicular
		m_hashRefs.PutElement("sdot", new Integer(8901));
		// dot operator
		// dot operator is NOT the same
		// character as U+00B7 middle dot

		// Miscellaneous Technical
		m_hashRefs.PutElement("lceil", new Integer(8968));
		// left ceiling = apl upstile
		m_hashRefs.PutElement("rceil", new Integer(8969));
		// right ceiling
		m_hashRefs.PutElement("lfloor", new Integer(8970));
		// left floor = apl downstile
		m_hashRefs.PutElement("rfloor", new Integer(8971));
		// right floor
		m_hashRefs.PutElement("lang", new Integer(9001));
		// left-pointing angle bracket
		// lang is NOT the same character
		// as U+003C 'less than sign' or
		// U+2039 'single left-pointing
		// angle quotation mark'
		m_hashRefs.PutElement("rang", new Integer(9002));
		// right-pointing angle bracket
		// rang is NOT the same character
		// as U+003E 'greater than sign'
		// or U+203A 'single right-pointing
		// angle quotation mark

		// Geometric Shapes
		m_hashRefs.PutElement("loz", new Integer(9674));
		// lozenge

		// Miscellaneous Symbols
		m_hashRefs.PutElement("spades", new Integer(9824));
		// black spade suit
		// black here seems to mean filled as
		// opposed to hollow
		m_hashRefs.PutElement("clubs", new Integer(9827));
		// black club suit = shamrock
		m_hashRefs.PutElement("hearts", new Integer(9829));
		// black heart = valentine
		m_hashRefs.PutElement("diams", new Integer(9830));
		// black diamond suit

		// Special Characters
		m_hashRefs.PutElement("quot", new Integer(34));
		// quotation mark = apl quote
		m_hashRefs.PutElement("amp", new Integer(38));
		// ampersand
		m_hashRefs.PutElement("lt", new Integer(60));
		// less-than sign
		m_hashRefs.PutElement("gt", new Integer(62));
		// greater-than sign
		m_hashRefs.PutElement("OElig", new Integer(338));
		// latin capital ligature OE
		m_hashRefs.PutElement("oelig", new Integer(339));
		// latin small ligature oe
		// ligature is a glyph contraction of
		// two characters
		m_hashRefs.PutElement("Scaron", new Integer(352));
		// latin capital letter S with caron
		m_hashRefs.PutElement("scaron", new Integer(353));
		// latin small letter s with caron
		m_hashRefs.PutElement("Yuml", new Integer(376));
		// latin capital letter Y with diaeresis
		// Spacing Modifier Letters
		m_hashRefs.PutElement("circ", new Integer(710));
		// modifier letter circumflex accent
		m_hashRefs.PutElement("tilde", new Integer(732));
		// small tilde

		// General Punctuation
		m_hashRefs.PutElement("ensp", new Integer(8194));
		// en space
		m_hashRefs.PutElement("emsp", new Integer(8195));
		// em space
		m_hashRefs.PutElement("thinsp", new Integer(8201));
		// thin space
		m_hashRefs.PutElement("zwnj", new Integer(8204));
		// zero width non-joiner
		m_hashRefs.PutElement("zwj", new Integer(8205));
		// zero width joiner
		m_hashRefs.PutElement("lrm", new Integer(8206));
		// left-to-right mark
		m_hashRefs.PutElement("rlm", new Integer(8207));
		// right-to-left mark
		m_hashRefs.PutElement("ndash", new Integer(8211));
		// en dash
		m_hashRefs.PutElement("mdash", new Integer(8212));
		// em dash
		m_hashRefs.PutElement("lsquo", new Integer(8216));
		// left single quotation mark
		m_hashRefs.PutElement("rsquo", new Integer(8217));
		// right single quotation mark
		m_hashRefs.PutElement("sbquo", new Integer(8218));
		// single low-9 quotation mark
		m_hashRefs.PutElement("ldquo", new Integer(8220));
		// left double quotation mark
		m_hashRefs.PutElement("rdquo", new Integer(8221));
		// right double quotation mark
		m_hashRefs.PutElement("bdquo", new Integer(8222));
		// double low-9 quotation mark
		m_hashRefs.PutElement("dagger", new Integer(8224));
		// dagger
		m_hashRefs.PutElement("Dagger", new Integer(8225));
		// double dagger
		m_hashRefs.PutElement("permil", new Integer(8240));
		// per mille sign
		m_hashRefs.PutElement("lsaquo", new Integer(8249));
		// single left-pointing angle quotation mark
		m_hashRefs.PutElement("rsaquo", new Integer(8250));
		// single right-pointing angle quotation mark
		m_hashRefs.PutElement("euro", new Integer(8364));
		// euro sign
	
	}
	
	/**
	 * Returns the code point for the name, or 0 when the name is not in the table. 0 is never a
	 * stored value, since the smallest is "quot" at 34, so callers can treat 0 as "not an entity".
	 */
	public int Lookup(String sReference)
	{
		// The name must be given bare. "amp" returns 38, but "&amp;" or "amp;" finds no key and
		// returns 0.
		Object oValue = m_hashRefs.GetElement(sReference);
		if(null == oValue)
			return 0;
		
		// Every stored value is at most 9830 ("diams", U+2666), so the result fits in a single
		// Java char. A name above 65535 would need a surrogate pair instead.
		return XPConvert.ToInteger(oValue);
	}
	
	
}
