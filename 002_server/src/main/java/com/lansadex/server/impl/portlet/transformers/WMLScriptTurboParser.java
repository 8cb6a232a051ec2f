package com.lansadex.server.impl.portlet.transformers;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.http.IOKRedirectSpace;
import com.lansadex.server.impl.core.common.FSMState;
import com.lansadex.server.impl.core.common.FSMTransition;
import com.lansadex.server.impl.portlet.providers.CSPResponse;

/** This class optimized/specialized for single pass fast processing of
 * links.
 */
public class WMLScriptTurboParser implements ITransformer
{
  private static final FSMState stateStart = new FSMState();
  private static final FSMState stateU = new FSMState();
  private static final FSMState stateUs = new FSMState();
  private static final FSMState stateUse = new FSMState();
  private static final FSMState stateUseSpaces = new FSMState();
  private static final FSMState stateUrlU = new FSMState();
  private static final FSMState stateUrlR = new FSMState();
  private static final FSMState stateUrlL = new FSMState();
  private static final FSMState stateUrlSpace = new FSMState();
  private static final FSMState stateUrlSpaces = new FSMState();
  private static final FSMState stateUrlStart = new FSMState();
  private static final FSMState stateUrlBody = new FSMState();
  private static final FSMState stateUrlQuoteOpen = new FSMState();
  private static final FSMState stateUrlQuoteBody = new FSMState();
  private static final FSMState stateUrlEnd = new FSMState();

  /**
   * Call branch: 'W' after a token separator, or at the start, begins matching "WMLBrowser.go". A
   * mismatch falls back to stateNormal, or to stateSeparator on a separator.
   */
  private static final FSMState stateIgnoreToSemicolon = new FSMState();
  private static final FSMState stateNormal = new FSMState();
  private static final FSMState stateSeparator = new FSMState();
  private static final FSMState stateCapW = new FSMState();
  private static final FSMState stateWM = new FSMState();
  private static final FSMState stateWML = new FSMState();
  private static final FSMState stateWMLB = new FSMState();
  private static final FSMState stateWMLBr = new FSMState();
  private static final FSMState stateWMLBro = new FSMState();
  private static final FSMState stateWMLBrow = new FSMState();
  private static final FSMState stateWMLBrows = new FSMState();
  private static final FSMState stateWMLBrowse = new FSMState();
  private static final FSMState stateWMLBrowser = new FSMState();
  private static final FSMState stateWMLBrowserDot = new FSMState();
  private static final FSMState stateWMLBrowserDotG = new FSMState();
  private static final FSMState stateGo = new FSMState();
  private static final FSMState stateGoSpaces = new FSMState();
  private static final FSMState stateFnOpen = new FSMState();
  /**
   * The loop creates this many extra levels below stateFnOpen. The deepest level reacts only to
   * ')', so quotes and further '(' are not tracked there.
   */
  private static final int c_iNestedDepth = 20;

  /**
   * Each Set call gives a state its explicit transitions, plus the state taken on any other
   * character.
   */
  private WMLScriptTurboParser()
  {
    stateStart.Set(new FSMTransition[]{
          new FSMTransition('u', stateU),
          new FSMTransition(' ', stateStart),
          new FSMTransition('W', stateCapW),
          new FSMTransition(FSMTransition.TokenSeparator, stateSeparator)
      }, stateNormal);

    stateU.Set(new FSMTransition[]{
          new FSMTransition('s', stateUs),
          new FSMTransition(FSMTransition.TokenSeparator, stateSeparator)
      }, stateNormal);

    stateUs.Set(new FSMTransition[]{
          new FSMTransition('e', stateUse),
          new FSMTransition(FSMTransition.TokenSeparator, stateSeparator)
      }, stateNormal);

    // After "use", anything but a space, or anything but "url" after the spaces, is treated as
    // some other use statement and skipped up to ';'.
    stateUse.Set(new FSMTransition[]{
          new FSMTransition(' ', stateUseSpaces)
      }, stateIgnoreToSemicolon);

    stateUseSpaces.Set(new FSMTransition[]{
          new FSMTransition(' ', stateUseSpaces),
          new FSMTransition('u', stateUrlU)
      }, stateIgnoreToSemicolon);

    stateUrlU.Set(new FSMTransition[]{
          new FSMTransition('r', stateUrlR)
      }, stateIgnoreToSemicolon);

    stateUrlR.Set(new FSMTransition[]{
          new FSMTransition('l', stateUrlL)
      }, stateIgnoreToSemicolon);

    stateUrlL.Set(new FSMTransition[]{
          new FSMTransition(' ', stateUrlSpace)
      }, stateIgnoreToSemicolon);

    // Spaces after "url" are consumed here. The first other character starts the access name in
    // stateUrlSpaces, which runs until the next space.
    stateUrlSpace.Set(new FSMTransition[]{
          new FSMTransition(' ', stateUrlSpace)
      }, stateUrlSpaces);

    stateUrlSpaces.Set(new FSMTransition[]{
          new FSMTransition(' ', stateUrlStart)// Found the space before the URL
      }, stateUrlSpaces);

    // A '"' opens a quoted URL. Any other non-space character is already the first URL character,
    // which is why Transform marks the URL start on entering stateUrlBody.
    stateUrlStart.Set(new FSMTransition[]{
          new FSMTransition(' ', stateUrlStart),
          new FSMTransition('"', stateUrlQuoteOpen)
      }, stateUrlBody);

    // A bare URL ends at ';' (straight back to stateStart) or at a space (stateUrlEnd then waits
    // for ';'). Transform treats both the same way, as the end of the URL.
    stateUrlBody.Set(new FSMTransition[]{
          new FSMTransition(';', stateStart),
          new FSMTransition(' ', stateUrlEnd)
      }, stateUrlBody);

    // The quoted body is entered one character after the opening quote, so the range Transform
    // records excludes both quotes. An empty "" goes straight to stateUrlEnd and is never
    // processed.
    stateUrlQuoteOpen.Set(new FSMTransition[]{// Seen a quote start (i.e "http"
          new FSMTransition('"', stateUrlEnd)// Zero length URL, done
      }, stateUrlQuoteBody);

    stateUrlQuoteBody.Set(new FSMTransition[]{// IN a quoted body "http: followed by :anything ourside quotes
          new FSMTransition('"', stateUrlEnd)
      }, stateUrlQuoteBody);

    stateUrlEnd.Set(new FSMTransition[]{
          new FSMTransition(';', stateStart)
      }, stateUrlEnd);

    stateIgnoreToSemicolon.Set(new FSMTransition[]{
          new FSMTransition(';', stateStart)
      }, stateIgnoreToSemicolon);

    stateNormal.Set(new FSMTransition[]{
          new FSMTransition(FSMTransition.TokenSeparator, stateSeparator)
      }, stateNormal);

    // 'W' can start a match only from here or from stateStart, so in text such as xWMLBrowser.go
    // the 'W' stays in stateNormal and is ignored.
    stateSeparator.Set(new FSMTransition[]{
          new FSMTransition('W', stateCapW),
          new FSMTransition(FSMTransition.TokenSeparator, stateSeparator)
      }, stateNormal);

    stateCapW.Set(new FSMTransition[]{
          new FSMTransition('M', stateWM),
          new FSMTransition(FSMTransition.TokenSeparator, stateSeparator)
      }, stateNormal);

    stateWM.Set(new FSMTransition[]{
          new FSMTransition('L', stateWML),
          new FSMTransition(FSMTransition.TokenSeparator, stateSeparator)
      }, stateNormal);

    stateWML.Set(new FSMTransition[]{
          new FSMTransition('B', stateWMLB),
          new FSMTransition(FSMTransition.TokenSeparator, stateSeparator)
      }, stateNormal);

    stateWMLB.Set(new FSMTransition[]{
          new FSMTransition('r', stateWMLBr),
          new FSMTransition(FSMTransition.TokenSeparator, stateSeparator)
      }, stateNormal);

    stateWMLBr.Set(new FSMTransition[]{
          new FSMTransition('o', stateWMLBro),
          new FSMTransition(FSMTransition.TokenSeparator, stateSeparator)
      }, stateNormal);

    stateWMLBro.Set(new FSMTransition[]{
          new FSMTransition('w', stateWMLBrow),
          new FSMTransition(FSMTransition.TokenSeparator, stateSeparator)
      }, stateNormal);

    stateWMLBrow.Set(new FSMTransition[]{
          new FSMTransition('s', stateWMLBrows),
          new FSMTransition(FSMTransition.TokenSeparator, stateSeparator)
      }, stateNormal);

    stateWMLBrows.Set(new FSMTransition[]{
          new FSMTransition('e', stateWMLBrowse),
          new FSMTransition(FSMTransition.TokenSeparator, stateSeparator)
      }, stateNormal);

    stateWMLBrowse.Set(new FSMTransition[]{
          new FSMTransition('r', stateWMLBrowser),
          new FSMTransition(FSMTransition.TokenSeparator, stateSeparator)
      }, stateNormal);

    stateWMLBrowser.Set(new FSMTransition[]{
          new FSMTransition('.', stateWMLBrowserDot),
          new FSMTransition(FSMTransition.TokenSeparator, stateSeparator)
      }, stateNormal);

    stateWMLBrowserDot.Set(new FSMTransition[]{
          new FSMTransition('g', stateWMLBrowserDotG),
          new FSMTransition(FSMTransition.TokenSeparator, stateSeparator)
      }, stateNormal);

    stateWMLBrowserDotG.Set(new FSMTransition[]{
          new FSMTransition('o', stateGo),
          new FSMTransition(FSMTransition.TokenSeparator, stateSeparator)
      }, stateNormal);

    // '(' straight after "go" enters level 0 of the argument tracker built below.
    stateGo.Set(new FSMTransition[]{
          new FSMTransition(' ', stateGoSpaces),
          new FSMTransition('(', stateFnOpen),
          new FSMTransition(FSMTransition.TokenSeparator, stateSeparator)
      }, stateNormal);

    // A space followed by anything but '(' drops to stateSeparator. Transform ignores this because
    // no go call is open yet.
    stateGoSpaces.Set(new FSMTransition[]{
          new FSMTransition(' ', stateGoSpaces),
          new FSMTransition('(', stateFnOpen)
      }, stateSeparator);

    // Build one state per parenthesis nesting level, each with its own quoted string states
    FSMState sPrevious = stateSeparator;
    FSMState sThis = null;
    FSMState sSingleQuote = null;
    FSMState sDoubleQuote = null;
    FSMState sNext = stateFnOpen;

    // Each iteration turns sNext into the current level. Here ')' returns to the enclosing level
    // (stateSeparator for level 0) and '(' descends one level. Each quote kind enters a string
    // state private to that level, which only the same quote leaves, so parentheses inside strings
    // are not counted. For example, in WMLBrowser.go(f("a)")) the quoted ')' is skipped, and only
    // the final ')' reaches stateSeparator.
    for (int i = 0;
         i < c_iNestedDepth;
         i++) {
      sThis = sNext;
      sNext = new FSMState();
      sSingleQuote = new FSMState();
      sSingleQuote
      .Set(new FSMTransition[]{
              new FSMTransition('\'', sThis)
          }, sSingleQuote);
      sDoubleQuote = new FSMState();
      sDoubleQuote
      .Set(new FSMTransition[]{
              new FSMTransition('"', sThis)
          }, sDoubleQuote);

      sThis
      .Set(new FSMTransition[]{
              new FSMTransition(')', sPrevious),
              new FSMTransition('(', sNext),
              new FSMTransition('\'', sSingleQuote),
              new FSMTransition('"', sDoubleQuote)
          }, sThis);

      sPrevious = sThis;
    }
    // The deepest level goes back on ')' and otherwise stays put.
    sNext
    .Set(new FSMTransition[]{
            new FSMTransition(')', sPrevious)
        }, sNext);
  }

  /**
   * This must stay declared after the state fields. Static initializers run in text order, and the
   * constructor calls Set on those fields.
   */
  public static final WMLScriptTurboParser m_parser = new WMLScriptTurboParser();
  private static final String c_sEndFunction = ")";

  public int GetType()
  {
    return 3;
  }

  /**
   * lStartPos is the first input offset not yet emitted. Each rewrite first emits the pending text
   * up to its cut, then its replacement, so arChunks stays in input order.
   */
  public XPArrayList Transform(String sMarkup,
                               String sSourceURL,
                               String sUniqueID,
                               String sStartFunction,
                               IOKRedirectSpace spRedirectSpace,
                               IOKRedirectSpace spRefreshSpace)
  {
    XPArrayList arChunks = new XPArrayList();
    int lBufferIn = sMarkup.length();
    String sBaseURLPath = CSPResponse.GetPathFromURL(sSourceURL, true);
    // These two fragment objects are added again for every go call rather than created anew.
    MarkupFragment chunkStartFn = new MarkupFragment(sStartFunction);
    MarkupFragment chunkEndFn = new MarkupFragment(c_sEndFunction);

    FSMState state = stateStart;
    int lStartPos = 0;
    boolean blnNeedFixFn = false;
    boolean blnInURL = false;
    boolean blnInGoFunction = false;
    int lChar = 0;
    for (; lChar < lBufferIn; ++lChar) {
      //Do a case sensitive look when in URLs regardless of Go or Url
      char chThis = XPStringUtility.CharAt(sMarkup, lChar);
      state = state.NextStateCaseSensitive(chThis);
      // On the first URL character, the preceding text (including any opening quote) is flushed
      // and the URL start is marked. Later body characters skip this block because blnInURL is
      // already set.
      if (state == stateUrlBody
          || state == stateUrlQuoteBody) {
        if (!blnInURL) {
          arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lChar));
          lStartPos = lChar;
          blnInURL = true;
        }
      } else if (state != stateStart
                 && state != stateUrlEnd) {
        // stateFnOpen is re-entered whenever a nested ')' closes, so blnInGoFunction stops the
        // start text being inserted twice. The cut at lChar + 1 keeps the original '(' before the
        // inserted text. With start text f(, the input WMLBrowser.go(u); becomes
        // WMLBrowser.go(f(u));.
        if (state == stateFnOpen) {
          if (!blnInGoFunction) {
            arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lChar + 1));
            arChunks.Add(chunkStartFn);

            lStartPos = lChar + 1;
            blnNeedFixFn = true;
            blnInGoFunction = true;
          }
        } else if (state == stateSeparator
                   && blnInGoFunction) {
          // we are definitely not in a function now
          arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lChar));
          // The closing fragment goes before the original ')'. That ')' stays pending because
          // lStartPos is set to lChar, not past it.
          arChunks.Add(chunkEndFn);
          lStartPos = lChar;
          blnInGoFunction = false;
        }
      } else {
        // either UrlEnd or Start
        if (blnInURL) {
          // The URL runs from the marked start up to, but not including, the character that ended
          // it (closing quote, space or ';'), and surrounding whitespace is trimmed.
          String sURL = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
          MarkupFragment frag = TurboParser.ProcessURL(sURL, sBaseURLPath,
                                                       spRedirectSpace,
                                                       null);
          // When ProcessURL returns null the start is left where it was, so the original URL text
          // is emitted unchanged with the next chunk.
          if (null
              != frag) {
            arChunks.Add(frag);
            lStartPos = lChar;
          }
          blnInURL = false;
        }
      }
    } // for

    // lChar equals the markup length here. Empty input therefore produces an empty list.
    if (lChar
        > lStartPos) {
      arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lChar));
    }

    // Appended once, after all the text, and only when at least one go call was wrapped.
    if (blnNeedFixFn) {
      arChunks.Add(new MarkupFragment(7));
    }
    return arChunks;
  }
}
