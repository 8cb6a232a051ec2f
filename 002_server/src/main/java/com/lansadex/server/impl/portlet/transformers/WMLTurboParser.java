/*
 * Splits markup around the URLs found in certain tag attributes and hands each URL to
 * TurboParser.ProcessURL, scanning one character at a time through a hand-built state machine of
 * 127 static FSMState objects. The private constructor wires the transition table once, when class
 * initialisation creates m_parser, and every later call shares that table. Transform starts each
 * call in STATE_0 and watches which state each character lands in. Reaching a value state of href
 * on a and go, src on img, onpick on option, or ontimer, onenterforward or onenterbackward on
 * template and card opens a URL span, and the matching end state closes it. The result is an
 * ordered list of plain markup spans and the fragments ProcessURL returns.
 */
package com.lansadex.server.impl.portlet.transformers;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.http.IOKRedirectSpace;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.common.FSMState;
import com.lansadex.server.impl.core.common.FSMTransition;
import com.lansadex.server.impl.portlet.providers.CSPResponse;

/**
 * Holds no instance fields; every state object is static, and Transform keeps its scan position,
 * URL flag and chunk list in locals.
 */
public class WMLTurboParser implements ITransformer
{
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Transformers, WMLTurboParser.class);
	
	   /**
	    * STATE_0 is text outside tags, STATE_1 the character after '<', and STATE_2 the body of a
	    * tag the table does not care about.
	    */
	   private static final FSMState STATE_0 = new FSMState();
	   private static final FSMState STATE_1 = new FSMState();
	   private static final FSMState STATE_2 = new FSMState();
	   /**
	    * STATE_3 to STATE_26 spell out the tag names a, go, template, card, option and img letter
	    * by letter; each path ends on the space that leads into that tag's attribute scanner.
	    */
	   private static final FSMState STATE_3 = new FSMState();
	   private static final FSMState STATE_4 = new FSMState();
	   private static final FSMState STATE_5 = new FSMState();
	   private static final FSMState STATE_6 = new FSMState();
	   private static final FSMState STATE_7 = new FSMState();
	   private static final FSMState STATE_8 = new FSMState();
	   private static final FSMState STATE_9 = new FSMState();
	   private static final FSMState STATE_10 = new FSMState();
	   private static final FSMState STATE_11 = new FSMState();
	   private static final FSMState STATE_12 = new FSMState();
	   private static final FSMState STATE_13 = new FSMState();
	   private static final FSMState STATE_14 = new FSMState();
	   private static final FSMState STATE_15 = new FSMState();
	   private static final FSMState STATE_16 = new FSMState();
	   private static final FSMState STATE_17 = new FSMState();
	   private static final FSMState STATE_18 = new FSMState();
	   private static final FSMState STATE_19 = new FSMState();
	   private static final FSMState STATE_20 = new FSMState();
	   private static final FSMState STATE_21 = new FSMState();
	   private static final FSMState STATE_22 = new FSMState();
	   private static final FSMState STATE_23 = new FSMState();
	   private static final FSMState STATE_24 = new FSMState();
	   private static final FSMState STATE_25 = new FSMState();
	   private static final FSMState STATE_26 = new FSMState();
	   /**
	    * STATE_27 and STATE_28 hold a double- or single-quoted run inside an ignored tag, so a '>'
	    * inside the quotes does not end the tag.
	    */
	   private static final FSMState STATE_27 = new FSMState();
	   private static final FSMState STATE_28 = new FSMState();
	   /**
	    * STATE_29 to STATE_47 scan the attributes of a and go tags for href; STATE_35, 37 and 39
	    * are the value states Transform treats as URL text, and STATE_40 is the rest of the tag
	    * after the value.
	    */
	   private static final FSMState STATE_29 = new FSMState();
	   private static final FSMState STATE_30 = new FSMState();
	   private static final FSMState STATE_31 = new FSMState();
	   private static final FSMState STATE_32 = new FSMState();
	   private static final FSMState STATE_33 = new FSMState();
	   private static final FSMState STATE_34 = new FSMState();
	   private static final FSMState STATE_35 = new FSMState();
	   private static final FSMState STATE_36 = new FSMState();
	   private static final FSMState STATE_37 = new FSMState();
	   private static final FSMState STATE_38 = new FSMState();
	   private static final FSMState STATE_39 = new FSMState();
	   private static final FSMState STATE_40 = new FSMState();
	   private static final FSMState STATE_41 = new FSMState();
	   private static final FSMState STATE_42 = new FSMState();
	   private static final FSMState STATE_43 = new FSMState();
	   private static final FSMState STATE_44 = new FSMState();
	   private static final FSMState STATE_45 = new FSMState();
	   private static final FSMState STATE_46 = new FSMState();
	   private static final FSMState STATE_47 = new FSMState();
	   /**
	    * STATE_48 to STATE_65 repeat the same layout for src on img, with STATE_53, 55 and 57 as
	    * URL text and STATE_58 after the value.
	    */
	   private static final FSMState STATE_48 = new FSMState();
	   private static final FSMState STATE_49 = new FSMState();
	   private static final FSMState STATE_50 = new FSMState();
	   private static final FSMState STATE_51 = new FSMState();
	   private static final FSMState STATE_52 = new FSMState();
	   private static final FSMState STATE_53 = new FSMState();
	   private static final FSMState STATE_54 = new FSMState();
	   private static final FSMState STATE_55 = new FSMState();
	   private static final FSMState STATE_56 = new FSMState();
	   private static final FSMState STATE_57 = new FSMState();
	   private static final FSMState STATE_58 = new FSMState();
	   private static final FSMState STATE_59 = new FSMState();
	   private static final FSMState STATE_60 = new FSMState();
	   private static final FSMState STATE_61 = new FSMState();
	   private static final FSMState STATE_62 = new FSMState();
	   private static final FSMState STATE_63 = new FSMState();
	   private static final FSMState STATE_64 = new FSMState();
	   private static final FSMState STATE_65 = new FSMState();
	   /**
	    * STATE_66 to STATE_86 repeat it for onpick on option: STATE_74, 76 and 78 are URL text and
	    * STATE_79 follows the value.
	    */
	   private static final FSMState STATE_66 = new FSMState();
	   private static final FSMState STATE_67 = new FSMState();
	   private static final FSMState STATE_68 = new FSMState();
	   private static final FSMState STATE_69 = new FSMState();
	   private static final FSMState STATE_70 = new FSMState();
	   private static final FSMState STATE_71 = new FSMState();
	   private static final FSMState STATE_72 = new FSMState();
	   private static final FSMState STATE_73 = new FSMState();
	   private static final FSMState STATE_74 = new FSMState();
	   private static final FSMState STATE_75 = new FSMState();
	   private static final FSMState STATE_76 = new FSMState();
	   private static final FSMState STATE_77 = new FSMState();
	   private static final FSMState STATE_78 = new FSMState();
	   private static final FSMState STATE_79 = new FSMState();
	   private static final FSMState STATE_80 = new FSMState();
	   private static final FSMState STATE_81 = new FSMState();
	   private static final FSMState STATE_82 = new FSMState();
	   private static final FSMState STATE_83 = new FSMState();
	   private static final FSMState STATE_84 = new FSMState();
	   private static final FSMState STATE_85 = new FSMState();
	   private static final FSMState STATE_86 = new FSMState();
	   /**
	    * STATE_87 to STATE_126 serve template and card; the three names ontimer, onenterforward
	    * and onenterbackward share the value states STATE_115 to STATE_121.
	    */
	   private static final FSMState STATE_87 = new FSMState();
	   private static final FSMState STATE_88 = new FSMState();
	   private static final FSMState STATE_89 = new FSMState();
	   private static final FSMState STATE_90 = new FSMState();
	   private static final FSMState STATE_91 = new FSMState();
	   private static final FSMState STATE_92 = new FSMState();
	   private static final FSMState STATE_93 = new FSMState();
	   private static final FSMState STATE_94 = new FSMState();
	   private static final FSMState STATE_95 = new FSMState();
	   private static final FSMState STATE_96 = new FSMState();
	   private static final FSMState STATE_97 = new FSMState();
	   private static final FSMState STATE_98 = new FSMState();
	   private static final FSMState STATE_99 = new FSMState();
	   private static final FSMState STATE_100 = new FSMState();
	   private static final FSMState STATE_101 = new FSMState();
	   private static final FSMState STATE_102 = new FSMState();
	   private static final FSMState STATE_103 = new FSMState();
	   private static final FSMState STATE_104 = new FSMState();
	   private static final FSMState STATE_105 = new FSMState();
	   private static final FSMState STATE_106 = new FSMState();
	   private static final FSMState STATE_107 = new FSMState();
	   private static final FSMState STATE_108 = new FSMState();
	   private static final FSMState STATE_109 = new FSMState();
	   private static final FSMState STATE_110 = new FSMState();
	   private static final FSMState STATE_111 = new FSMState();
	   private static final FSMState STATE_112 = new FSMState();
	   private static final FSMState STATE_113 = new FSMState();
	   private static final FSMState STATE_114 = new FSMState();
	   private static final FSMState STATE_115 = new FSMState();
	   private static final FSMState STATE_116 = new FSMState();
	   private static final FSMState STATE_117 = new FSMState();
	   private static final FSMState STATE_118 = new FSMState();
	   private static final FSMState STATE_119 = new FSMState();
	   private static final FSMState STATE_120 = new FSMState();
	   private static final FSMState STATE_121 = new FSMState();
	   private static final FSMState STATE_122 = new FSMState();
	   private static final FSMState STATE_123 = new FSMState();
	   private static final FSMState STATE_124 = new FSMState();
	   private static final FSMState STATE_125 = new FSMState();
	   private static final FSMState STATE_126 = new FSMState();

	     /**
	      * Read each Set call as: the array pairs a character with the state it leads to, and the
	      * second argument is the state for any other character. The states are static and filled
	      * in place, so any change to a transition alters scanning for every caller.
	      */
	     private WMLTurboParser() {
	        // Only '<' enters a tag; all other text loops here. STATE_0 is also one of Transform's
	        // end states, which is how an unquoted URL ended by '>' gets closed.
	        STATE_0.Set(new FSMTransition[]{new FSMTransition('<', STATE_1)}, STATE_0);
	        // Dispatches on the first letter of the tag name: 'a', 'g', 't', 'c', 'o' and 'i'
	        // start the six tag paths, spaces after '<' are skipped, and any other character, such
	        // as '/' in an end tag, falls to STATE_2. The table lists only lower-case letters and
	        // the step call is the case-sensitive one, so '<A href' takes the STATE_2 route.
	        STATE_1.Set(new FSMTransition[]{new FSMTransition('>', STATE_0), new FSMTransition('a', STATE_3), new FSMTransition('g', STATE_4), 
	        								new FSMTransition('t', STATE_6), new FSMTransition('c', STATE_14), new FSMTransition('o', STATE_18), 
	        								new FSMTransition('i', STATE_24), new FSMTransition('"', STATE_27), new FSMTransition('\'', STATE_28), 
	        								new FSMTransition(' ', STATE_1)}, STATE_2);
	        // Generic tag body: quoted runs are entered so a '>' inside them is not taken as the
	        // tag end; anything else stays here until '>'.
	        STATE_2.Set(new FSMTransition[]{new FSMTransition('>', STATE_0), new FSMTransition('"', STATE_27), new FSMTransition('\'', STATE_28)}, STATE_2);
	        // After '<a' only a space opens href scanning: '<abbr' goes to STATE_2 on 'b', and
	        // '<a>' returns straight to STATE_0. Only the space character separates here and in
	        // the attribute scanners, so a tab or line break after the tag name takes the STATE_2
	        // route.
	        STATE_3.Set(new FSMTransition[]{new FSMTransition(' ', STATE_29), new FSMTransition('>', STATE_0)}, STATE_2);
	        // 'g', then 'o', then a space reaches the same href scanner, STATE_29, as the a tag.
	        STATE_4.Set(new FSMTransition[]{new FSMTransition('o', STATE_5), new FSMTransition('>', STATE_0)}, STATE_2);
	        STATE_5.Set(new FSMTransition[]{new FSMTransition(' ', STATE_29), new FSMTransition('>', STATE_0)}, STATE_2);
	        // STATE_6 to STATE_13 match the remaining letters of 'template' one at a time; a wrong
	        // letter drops to STATE_2.
	        STATE_6.Set(new FSMTransition[]{new FSMTransition('e', STATE_7), new FSMTransition('>', STATE_0)}, STATE_2);
	        STATE_7.Set(new FSMTransition[]{new FSMTransition('m', STATE_8), new FSMTransition('>', STATE_0)}, STATE_2);
	        STATE_8.Set(new FSMTransition[]{new FSMTransition('p', STATE_9), new FSMTransition('>', STATE_0)}, STATE_2);
	        STATE_9.Set(new FSMTransition[]{new FSMTransition('l', STATE_10), new FSMTransition('>', STATE_0)}, STATE_2);
	        STATE_10.Set(new FSMTransition[]{new FSMTransition('a', STATE_11), new FSMTransition('>', STATE_0)}, STATE_2);
	        STATE_11.Set(new FSMTransition[]{new FSMTransition('t', STATE_12), new FSMTransition('>', STATE_0)}, STATE_2);
	        STATE_12.Set(new FSMTransition[]{new FSMTransition('e', STATE_13), new FSMTransition('>', STATE_0)}, STATE_2);
	        // 'template ' here and 'card ' below both lead into STATE_87, so both tags get the
	        // same event-attribute scanning.
	        STATE_13.Set(new FSMTransition[]{new FSMTransition(' ', STATE_87), new FSMTransition('>', STATE_0)}, STATE_2);
	        STATE_14.Set(new FSMTransition[]{new FSMTransition('a', STATE_15), new FSMTransition('>', STATE_0)}, STATE_2);
	        STATE_15.Set(new FSMTransition[]{new FSMTransition('r', STATE_16), new FSMTransition('>', STATE_0)}, STATE_2);
	        STATE_16.Set(new FSMTransition[]{new FSMTransition('d', STATE_17), new FSMTransition('>', STATE_0)}, STATE_2);
	        STATE_17.Set(new FSMTransition[]{new FSMTransition(' ', STATE_87), new FSMTransition('>', STATE_0)}, STATE_2);
	        // 'option ' leads to the onpick scanner at STATE_66.
	        STATE_18.Set(new FSMTransition[]{new FSMTransition('p', STATE_19), new FSMTransition('>', STATE_0)}, STATE_2);
	        STATE_19.Set(new FSMTransition[]{new FSMTransition('t', STATE_20), new FSMTransition('>', STATE_0)}, STATE_2);
	        STATE_20.Set(new FSMTransition[]{new FSMTransition('i', STATE_21), new FSMTransition('>', STATE_0)}, STATE_2);
	        STATE_21.Set(new FSMTransition[]{new FSMTransition('o', STATE_22), new FSMTransition('>', STATE_0)}, STATE_2);
	        STATE_22.Set(new FSMTransition[]{new FSMTransition('n', STATE_23), new FSMTransition('>', STATE_0)}, STATE_2);
	        STATE_23.Set(new FSMTransition[]{new FSMTransition(' ', STATE_66), new FSMTransition('>', STATE_0)}, STATE_2);
	        // 'img ' leads to the src scanner at STATE_48.
	        STATE_24.Set(new FSMTransition[]{new FSMTransition('m', STATE_25), new FSMTransition('>', STATE_0)}, STATE_2);
	        STATE_25.Set(new FSMTransition[]{new FSMTransition('g', STATE_26), new FSMTransition('>', STATE_0)}, STATE_2);
	        STATE_26.Set(new FSMTransition[]{new FSMTransition(' ', STATE_48), new FSMTransition('>', STATE_0)}, STATE_2);
	        
	        // A quote in an ignored tag is skipped up to the same quote character, after which
	        // scanning returns to STATE_2.
	        STATE_27.Set(new FSMTransition[]{new FSMTransition('"', STATE_2)}, STATE_27);
	        STATE_28.Set(new FSMTransition[]{new FSMTransition('\'', STATE_2)}, STATE_28);
	        // Attribute scanner for a and go: spaces are skipped, 'h' may begin href, and any
	        // other first letter starts an unrelated attribute name handled in STATE_43.
	        STATE_29.Set(new FSMTransition[]{new FSMTransition(' ', STATE_29), new FSMTransition('h', STATE_30), new FSMTransition('>', STATE_0)}, STATE_43);
	        // STATE_30 to STATE_32 follow 'href' letter by letter; an '=' before the name is
	        // complete, as in 'hr=', sends the value to the unrelated-attribute states at
	        // STATE_44, and any other letter goes to STATE_43.
	        STATE_30.Set(new FSMTransition[]{new FSMTransition('r', STATE_31), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_44)}, STATE_43);
	        STATE_31.Set(new FSMTransition[]{new FSMTransition('e', STATE_32), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_44)}, STATE_43);
	        STATE_32.Set(new FSMTransition[]{new FSMTransition('f', STATE_33), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_44)}, STATE_43);
	        // After the full word 'href', spaces before '=' are allowed; a further letter, as in
	        // 'hreflang', makes it another attribute via STATE_43.
	        STATE_33.Set(new FSMTransition[]{new FSMTransition(' ', STATE_33), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_34)}, STATE_43);
	        // Start of the href value: spaces are skipped so they never become URL text, a quote
	        // selects the quoted path, '>' ends the tag with no URL, and any other character is
	        // itself the first URL character, in STATE_35.
	        STATE_34.Set(new FSMTransition[]{new FSMTransition(' ', STATE_34), new FSMTransition('>', STATE_0), new FSMTransition('"', STATE_36), new FSMTransition('\'', STATE_38)}, STATE_35);
	        // Unquoted URL text runs until a space, which goes to STATE_40, or '>', which goes to
	        // STATE_0; both are end states for Transform.
	        STATE_35.Set(new FSMTransition[]{new FSMTransition('>', STATE_0), new FSMTransition(' ', STATE_40)}, STATE_35);
	        // STATE_36 sits on the opening quote and is not a URL state, so the first URL state is
	        // reached one character later and the span starts after the quote. In href="x" the
	        // quote leads to STATE_36 and 'x' to STATE_37; an empty href="" goes from STATE_36
	        // straight to STATE_40, and no span is opened.
	        STATE_36.Set(new FSMTransition[]{new FSMTransition('"', STATE_40)}, STATE_37);
	        STATE_37.Set(new FSMTransition[]{new FSMTransition('"', STATE_40)}, STATE_37);
	        STATE_38.Set(new FSMTransition[]{new FSMTransition('\'', STATE_40)}, STATE_39);
	        STATE_39.Set(new FSMTransition[]{new FSMTransition('\'', STATE_40)}, STATE_39);
	        // Rest of the tag after the href value. It does not return to STATE_29, so attributes
	        // after href are not scanned and at most one href per tag is handed on. Quoted runs go
	        // through STATE_41 and STATE_42 so a '>' inside them does not end the tag.
	        STATE_40.Set(new FSMTransition[]{new FSMTransition('\'', STATE_41), new FSMTransition('"', STATE_42), new FSMTransition('>', STATE_0)}, STATE_40);
	        STATE_41.Set(new FSMTransition[]{new FSMTransition('\'', STATE_40)}, STATE_41);
	        STATE_42.Set(new FSMTransition[]{new FSMTransition('"', STATE_40)}, STATE_42);
	        // Name of some other attribute: it stays here, spaces included, until '=' moves to its
	        // value or '>' ends the tag.
	        STATE_43.Set(new FSMTransition[]{new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_44)}, STATE_43);
	        // Value of another attribute: a quote leads to STATE_45 or STATE_46 and anything else
	        // to STATE_47, so these values are passed over without opening a span.
	        STATE_44.Set(new FSMTransition[]{new FSMTransition('"', STATE_45), new FSMTransition('\'', STATE_46), new FSMTransition('>', STATE_0)}, STATE_47);
	        // When the quoted value closes, scanning returns to STATE_29, so href can still follow
	        // other attributes, as in <a class="x" href="y">.
	        STATE_45.Set(new FSMTransition[]{new FSMTransition('"', STATE_29)}, STATE_45);
	        STATE_46.Set(new FSMTransition[]{new FSMTransition('\'', STATE_29)}, STATE_46);
	        // An unquoted other value ends on a space, back to STATE_29, or on '>'.
	        STATE_47.Set(new FSMTransition[]{new FSMTransition(' ', STATE_29), new FSMTransition('>', STATE_0)}, STATE_47);
	        // img attribute scanner, built like STATE_29 but matching 's', 'r', 'c'; its
	        // other-attribute states STATE_61 to STATE_65 return here.
	        STATE_48.Set(new FSMTransition[]{new FSMTransition(' ', STATE_48), new FSMTransition('s', STATE_49), new FSMTransition('>', STATE_0)}, STATE_61);
	        STATE_49.Set(new FSMTransition[]{new FSMTransition('r', STATE_50), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_62)}, STATE_61);
	        STATE_50.Set(new FSMTransition[]{new FSMTransition('c', STATE_51), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_62)}, STATE_61);
	        // After 'src', spaces before '=' are allowed and '=' opens the value at STATE_52.
	        STATE_51.Set(new FSMTransition[]{new FSMTransition(' ', STATE_51), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_52)}, STATE_61);
	        // Value start for src, shaped like STATE_34: STATE_53 unquoted, STATE_54 on a double
	        // quote, STATE_56 on a single quote.
	        STATE_52.Set(new FSMTransition[]{new FSMTransition(' ', STATE_52), new FSMTransition('>', STATE_0), new FSMTransition('"', STATE_54), new FSMTransition('\'', STATE_56)}, STATE_53);
	        STATE_53.Set(new FSMTransition[]{new FSMTransition('>', STATE_0), new FSMTransition(' ', STATE_58)}, STATE_53);
	        // As with STATE_36, the opening-quote states STATE_54 and STATE_56 are kept out of the
	        // URL set so the span starts after the quote.
	        STATE_54.Set(new FSMTransition[]{new FSMTransition('"', STATE_58)}, STATE_55);
	        STATE_55.Set(new FSMTransition[]{new FSMTransition('"', STATE_58)}, STATE_55);
	        STATE_56.Set(new FSMTransition[]{new FSMTransition('\'', STATE_58)}, STATE_57);
	        STATE_57.Set(new FSMTransition[]{new FSMTransition('\'', STATE_58)}, STATE_57);
	        // After the src value the rest of the tag is skipped, quotes included, until '>';
	        // later attributes of the img tag are not scanned.
	        STATE_58.Set(new FSMTransition[]{new FSMTransition('\'', STATE_59), new FSMTransition('"', STATE_60), new FSMTransition('>', STATE_0)}, STATE_58);
	        STATE_59.Set(new FSMTransition[]{new FSMTransition('\'', STATE_58)}, STATE_59);
	        STATE_60.Set(new FSMTransition[]{new FSMTransition('"', STATE_58)}, STATE_60);
	        // Another img attribute: its value is skipped through STATE_62 to STATE_65, after
	        // which scanning returns to STATE_48.
	        STATE_61.Set(new FSMTransition[]{new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_62)}, STATE_61);
	        STATE_62.Set(new FSMTransition[]{new FSMTransition('"', STATE_63), new FSMTransition('\'', STATE_64), new FSMTransition('>', STATE_0)}, STATE_65);
	        STATE_63.Set(new FSMTransition[]{new FSMTransition('"', STATE_48)}, STATE_63);
	        STATE_64.Set(new FSMTransition[]{new FSMTransition('\'', STATE_48)}, STATE_64);
	        STATE_65.Set(new FSMTransition[]{new FSMTransition(' ', STATE_48), new FSMTransition('>', STATE_0)}, STATE_65);
	        // option scanner, matching 'onpick' through STATE_67 to STATE_72; other names go to
	        // STATE_82.
	        STATE_66.Set(new FSMTransition[]{new FSMTransition(' ', STATE_66), new FSMTransition('o', STATE_67), new FSMTransition('>', STATE_0)}, STATE_82);
	        STATE_67.Set(new FSMTransition[]{new FSMTransition('n', STATE_68), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_83)}, STATE_82);
	        STATE_68.Set(new FSMTransition[]{new FSMTransition('p', STATE_69), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_83)}, STATE_82);
	        STATE_69.Set(new FSMTransition[]{new FSMTransition('i', STATE_70), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_83)}, STATE_82);
	        STATE_70.Set(new FSMTransition[]{new FSMTransition('c', STATE_71), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_83)}, STATE_82);
	        STATE_71.Set(new FSMTransition[]{new FSMTransition('k', STATE_72), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_83)}, STATE_82);
	        // After 'onpick', spaces before '=' are allowed; '=' leads to STATE_73.
	        STATE_72.Set(new FSMTransition[]{new FSMTransition(' ', STATE_72), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_73)}, STATE_82);
	        // onpick value start, same shape as STATE_34: STATE_74 unquoted, STATE_75 and STATE_77
	        // on the opening quote, STATE_76 and STATE_78 inside the quotes.
	        STATE_73.Set(new FSMTransition[]{new FSMTransition(' ', STATE_73), new FSMTransition('>', STATE_0), new FSMTransition('"', STATE_75), new FSMTransition('\'', STATE_77)}, STATE_74);
	        STATE_74.Set(new FSMTransition[]{new FSMTransition('>', STATE_0), new FSMTransition(' ', STATE_79)}, STATE_74);
	        STATE_75.Set(new FSMTransition[]{new FSMTransition('"', STATE_79)}, STATE_76);
	        STATE_76.Set(new FSMTransition[]{new FSMTransition('"', STATE_79)}, STATE_76);
	        STATE_77.Set(new FSMTransition[]{new FSMTransition('\'', STATE_79)}, STATE_78);
	        STATE_78.Set(new FSMTransition[]{new FSMTransition('\'', STATE_79)}, STATE_78);
	        // After the onpick value the rest of the option tag is skipped until '>'.
	        STATE_79.Set(new FSMTransition[]{new FSMTransition('\'', STATE_80), new FSMTransition('"', STATE_81), new FSMTransition('>', STATE_0)}, STATE_79);
	        STATE_80.Set(new FSMTransition[]{new FSMTransition('\'', STATE_79)}, STATE_80);
	        STATE_81.Set(new FSMTransition[]{new FSMTransition('"', STATE_79)}, STATE_81);
	        // Other option attribute names and values, returning to STATE_66 when the value ends.
	        STATE_82.Set(new FSMTransition[]{new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_83)}, STATE_82);
	        STATE_83.Set(new FSMTransition[]{new FSMTransition('"', STATE_84), new FSMTransition('\'', STATE_85), new FSMTransition('>', STATE_0)}, STATE_86);
	        STATE_84.Set(new FSMTransition[]{new FSMTransition('"', STATE_66)}, STATE_84);
	        STATE_85.Set(new FSMTransition[]{new FSMTransition('\'', STATE_66)}, STATE_85);
	        STATE_86.Set(new FSMTransition[]{new FSMTransition(' ', STATE_66), new FSMTransition('>', STATE_0)}, STATE_86);
	        // Event-attribute scanner for template and card: 'o' may begin one of the three names,
	        // spaces are skipped, and other letters go to STATE_122.
	        STATE_87.Set(new FSMTransition[]{new FSMTransition(' ', STATE_87), new FSMTransition('o', STATE_88), new FSMTransition('>', STATE_0)}, STATE_122);
	        STATE_88.Set(new FSMTransition[]{new FSMTransition('n', STATE_89), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        // After 'on', 't' follows 'timer' and 'e' follows 'enter'; other letters make it an
	        // unrelated attribute.
	        STATE_89.Set(new FSMTransition[]{new FSMTransition('t', STATE_90), new FSMTransition('e', STATE_95), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_90.Set(new FSMTransition[]{new FSMTransition('i', STATE_91), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_91.Set(new FSMTransition[]{new FSMTransition('m', STATE_92), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_92.Set(new FSMTransition[]{new FSMTransition('e', STATE_93), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_93.Set(new FSMTransition[]{new FSMTransition('r', STATE_94), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        // End of 'ontimer': '=' jumps to the shared value start, STATE_115.
	        STATE_94.Set(new FSMTransition[]{new FSMTransition(' ', STATE_94), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_115)}, STATE_122);
	        STATE_95.Set(new FSMTransition[]{new FSMTransition('n', STATE_96), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_96.Set(new FSMTransition[]{new FSMTransition('t', STATE_97), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_97.Set(new FSMTransition[]{new FSMTransition('e', STATE_98), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_98.Set(new FSMTransition[]{new FSMTransition('r', STATE_99), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        // After 'onenter', 'f' follows 'forward' and 'b' follows 'backward'; both paths jump
	        // to STATE_115 on '='.
	        STATE_99.Set(new FSMTransition[]{new FSMTransition('f', STATE_100), new FSMTransition('b', STATE_107), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_100.Set(new FSMTransition[]{new FSMTransition('o', STATE_101), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_101.Set(new FSMTransition[]{new FSMTransition('r', STATE_102), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_102.Set(new FSMTransition[]{new FSMTransition('w', STATE_103), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_103.Set(new FSMTransition[]{new FSMTransition('a', STATE_104), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_104.Set(new FSMTransition[]{new FSMTransition('r', STATE_105), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_105.Set(new FSMTransition[]{new FSMTransition('d', STATE_106), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_106.Set(new FSMTransition[]{new FSMTransition(' ', STATE_106), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_115)}, STATE_122);
	        STATE_107.Set(new FSMTransition[]{new FSMTransition('a', STATE_108), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_108.Set(new FSMTransition[]{new FSMTransition('c', STATE_109), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_109.Set(new FSMTransition[]{new FSMTransition('k', STATE_110), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_110.Set(new FSMTransition[]{new FSMTransition('w', STATE_111), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_111.Set(new FSMTransition[]{new FSMTransition('a', STATE_112), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_112.Set(new FSMTransition[]{new FSMTransition('r', STATE_113), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        STATE_113.Set(new FSMTransition[]{new FSMTransition('d', STATE_114), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123)}, STATE_122);
	        // End of 'onenterbackward': like STATE_94 and STATE_106 it sends '=' to STATE_115, so
	        // the three names share one set of value and end states.
	        STATE_114.Set(new FSMTransition[]{new FSMTransition(' ', STATE_114), new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_115)}, STATE_122);
	        // Shared value start: STATE_116 unquoted, STATE_117 and STATE_119 on the opening
	        // quote, STATE_118 and STATE_120 inside the quotes, each ending in STATE_121.
	        STATE_115.Set(new FSMTransition[]{new FSMTransition(' ', STATE_115), new FSMTransition('>', STATE_0), new FSMTransition('"', STATE_117), new FSMTransition('\'', STATE_119)}, STATE_116);
	        STATE_116.Set(new FSMTransition[]{new FSMTransition('>', STATE_0), new FSMTransition(' ', STATE_121)}, STATE_116);
	        STATE_117.Set(new FSMTransition[]{new FSMTransition('"', STATE_121)}, STATE_118);
	        STATE_118.Set(new FSMTransition[]{new FSMTransition('"', STATE_121)}, STATE_118);
	        STATE_119.Set(new FSMTransition[]{new FSMTransition('\'', STATE_121)}, STATE_120);
	        STATE_120.Set(new FSMTransition[]{new FSMTransition('\'', STATE_121)}, STATE_120);
	        // Unlike STATE_40, STATE_58 and STATE_79, this end state moves back to STATE_87 on any
	        // character but '>', so a later event attribute in the same tag can open another span.
	        // The character read here is consumed by that move and not matched against STATE_87's
	        // own transitions.
	        STATE_121.Set(new FSMTransition[]{new FSMTransition('>', STATE_0)}, STATE_87);
	        // Another attribute name on template or card, held until '=' or '>'.
	        STATE_122.Set(new FSMTransition[]{new FSMTransition('>', STATE_0), new FSMTransition('=', STATE_123), new FSMTransition('>', STATE_0)}, STATE_122);
	        // Its value: quoted values go to STATE_124 or STATE_125 and return to STATE_87 on the
	        // closing quote; an unquoted one goes to STATE_126.
	        STATE_123.Set(new FSMTransition[]{new FSMTransition('"', STATE_124), new FSMTransition('\'', STATE_125), new FSMTransition('>', STATE_0)}, STATE_126);
	        STATE_124.Set(new FSMTransition[]{new FSMTransition('"', STATE_87)}, STATE_124);
	        STATE_125.Set(new FSMTransition[]{new FSMTransition('\'', STATE_87)}, STATE_125);
	        // An unquoted other value ends on a space, back to STATE_87, or on '>'.
	        STATE_126.Set(new FSMTransition[]{new FSMTransition(' ', STATE_87), new FSMTransition('>', STATE_0)}, STATE_126);
	    }

	    /**
	     * Creating this instance runs the constructor that fills the table. Java runs static
	     * initialisers in textual order, so this declaration must stay below all STATE_ fields;
	     * above them, the constructor would call Set on null fields.
	     */
	    public static final WMLTurboParser m_parser = new WMLTurboParser();

	    /**
	     * Returns the fixed value 2 whatever the input or state.
	     */
	    public int GetType()
	    {
	        return 2;
	    }
	    
	    /**
	     * Cuts sMarkup into an ordered list of plain MarkupFragment spans and one ProcessURL
	     * fragment per URL found. Every character of sMarkup falls in exactly one plain span or
	     * one URL span, so the chunks in order give back the input with each processed URL
	     * replaced by its fragment.
	     */
	    public XPArrayList Transform(String sMarkup, String sSourceURL, String sUniqueID, String sStartFunction, IOKRedirectSpace spRedirectSpace, IOKRedirectSpace spRefreshSpace) {
	        // Result list, filled in input order.
	        XPArrayList arChunks = new XPArrayList();
	        
	        // sMarkup must not be null, since its length is read first; an empty string skips the
	        // loop and returns an empty list.
	        int lBufferIn = sMarkup.length();

	        // Computed once per call from sSourceURL and handed to every ProcessURL call as the
	        // base path.
	        String sBaseURLPath = Global.XMLEncode(CSPResponse.GetPathFromURL(sSourceURL, true), true);
	        
	        // Each call starts outside any tag, so markup that begins mid-tag is read as text
	        // until the first '<'.
	        FSMState state = STATE_0;
	        // Start of the text not yet added to arChunks; it moves only when a chunk is added.
	        int lStartPos = 0;
	        // True from the first character of a URL value until its end state; it makes the URL
	        // states open a span once rather than on every character.
	        boolean blnInURL = false;

	        char chThis;
	        int lChar;
	        for (lChar = 0; lChar<lBufferIn; lChar++) {

	            chThis = XPStringUtility.CharAt(sMarkup, lChar);

	            // Advances through the shared table by one character; the current state is held in
	            // this local.
	            state = state.NextStateCaseSensitive(chThis);
	            // URL value states. Each is reached on the first URL character and kept for the
	            // rest of the value, so this branch opens a span on entry and does nothing while
	            // blnInURL is set.
	            if ((state == STATE_35)        //' href value, unquoted
	            || (state == STATE_37)         //' href value, double-quoted
	            || (state == STATE_39)         //' href value, single-quoted
	            || (state == STATE_53)         //' src value, unquoted
	            || (state == STATE_55)         //' src value, double-quoted
	            || (state == STATE_57)         //' src value, single-quoted
	            || (state == STATE_74)         //' onpick value, unquoted
	            || (state == STATE_76)         //' onpick value, double-quoted
	            || (state == STATE_78)         //' onpick value, single-quoted
	            || (state == STATE_116)        //' ontimer/onenter* value, unquoted
	            || (state == STATE_118)        //' ontimer/onenter* value, double-quoted
	            || (state == STATE_120))      //' ontimer/onenter* value, single-quoted
	            {
	                // For <a href="x.wml"> the quote at index 8 leads to STATE_36 and 'x' at index
	                // 9 to STATE_37, so the chunk from 0 to 9, <a href=", is added and lStartPos
	                // becomes 9.
	                if (!blnInURL) {
	                    arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lChar));
	                    lStartPos = lChar;
	                    blnInURL = true;
	                }
	            } else if ((state == STATE_40)  //' End of href value
	            || (state == STATE_58)          //' End of src value
	            || (state == STATE_79)          //' End of onpick value
	            || (state == STATE_121)         //' End of ontimer/onenter* value
	            || (state == STATE_0))          //' End of tag after an unquoted value
	            { 
	                // These states are reached on the closing quote, or on the space or '>' after
	                // an unquoted value, so lChar points just past the URL text.
	                if (blnInURL) {
	                    // Continuing the example, the closing quote at index 14 reaches STATE_40,
	                    // so the span from 9 to 14 gives x.wml. For an unquoted src=p.gif> the '>'
	                    // reaches STATE_0, and the span stops just before it too. The text is
	                    // trimmed before use.
	                    String sURL = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
	                    
	                    // The URL goes out with the base path and the redirect space; the returned
	                    // fragment takes the place of the URL text.
	                    MarkupFragment frag = TurboParser.ProcessURL(sURL, sBaseURLPath, spRedirectSpace, null);
	                    
	                    // On null the URL is kept as it is: lStartPos stays on the URL's first
	                    // character, so the original text becomes part of the next plain chunk.
	                    if (null != frag) {
	                        arChunks.Add(frag);
	                        // The next plain chunk starts at lChar, on the closing quote, space or
	                        // '>' that ended the value, so that character is kept in the output.
	                        lStartPos = lChar;
	                    }

	                    // Reset in both cases so the next URL state opens a new span. STATE_0
	                    // passes through this branch on ordinary text with blnInURL false and
	                    // changes nothing.
	                    blnInURL = false;
	                }
	            }
	        }

	        // Adds the text after the last chunk, from 14 to 16 in the example, the closing quote
	        // and '>'. If the input ends inside a URL value, no end state was reached, and the
	        // partial URL is added here as plain text.
	        if (lChar > lStartPos) {
	            arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lChar));
	        }

	        return arChunks;
	    }
	}
