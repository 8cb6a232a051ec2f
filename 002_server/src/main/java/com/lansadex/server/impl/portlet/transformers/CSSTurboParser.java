/*
 * Splits CSS text into chunks so that each URL it references can be rewritten. It matches url(...)
 * values, quoted or not, and @import targets, without regard to case. The private constructor
 * wires a fixed graph of static states once, when it builds the shared m_parser instance.
 * Transform then walks the text one character at a time from idle. Entering an argument state
 * flushes the preceding text as a plain fragment, and reaching the end state hands the trimmed URL
 * to TurboParser.ProcessURL with the source URL's path, so the returned fragment takes the place
 * of the original URL text.
 */
package com.lansadex.server.impl.portlet.transformers;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.http.IOKRedirectSpace;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.common.FSMState;
import com.lansadex.server.impl.core.common.FSMTransition;
import com.lansadex.server.impl.portlet.providers.CSPResponse;

public class CSSTurboParser
  implements ITransformer
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Transformers, CSSTurboParser.class);

  private static final int S_URL_BEGIN = 1;
  private static final int S_URL_END = 2;
  private static final FSMState idle = new FSMState();

  private static final FSMState urlU = new FSMState();
  private static final FSMState urlUr = new FSMState();
  private static final FSMState urlUrl = new FSMState();
  private static final FSMState urlOpen = new FSMState();
  private static final FSMState urlSingleOpen = new FSMState();
  private static final FSMState urlDoubleOpen = new FSMState();
  /**
   * States with ID 1 mark the first character of a URL argument, and Transform reacts to that ID.
   * Each of them is left after one character, so the ID fires once per URL.
   */
  private static final FSMState urlUnquotedArg = new FSMState(1);
  private static final FSMState urlSingleQuotedArg = new FSMState(1);
  private static final FSMState urlDoubleQuotedArg = new FSMState(1);
  /**
   * ID 2 is reached on the character that closes a URL, which is where Transform cuts the URL out.
   */
  private static final FSMState urlEnd = new FSMState(2);
  private static final FSMState urlUnquotedTrailing = new FSMState();
  private static final FSMState urlSingleTrailing = new FSMState();
  private static final FSMState urlDoubleTrailing = new FSMState();

  private static final FSMState atStart = new FSMState();
  private static final FSMState atI = new FSMState();
  private static final FSMState atIm = new FSMState();
  private static final FSMState atImp = new FSMState();
  private static final FSMState atImpo = new FSMState();
  private static final FSMState atImpor = new FSMState();
  private static final FSMState importSpace = new FSMState();

  private CSSTurboParser()
  {
    // State machine recognising url(...) and @import references in CSS
    idle.Set(new FSMTransition[]{new FSMTransition('u', urlU), new FSMTransition('@', atStart) }, idle);

    urlU.Set(new FSMTransition[]{new FSMTransition('r', urlUr) }, idle);
    urlUr.Set(new FSMTransition[]{new FSMTransition('l', urlUrl) }, idle);
    urlUrl.Set(new FSMTransition[]{new FSMTransition('(', urlOpen) }, idle);
    // After '(', spaces are skipped, an immediate ')' abandons an empty url(), a quote opens a
    // quoted argument, and any other character starts an unquoted one.
    urlOpen.Set(new FSMTransition[]{new FSMTransition(')', idle), new FSMTransition('\'', urlSingleOpen), new FSMTransition('"', urlDoubleOpen), new FSMTransition(' ', urlOpen) }, urlUnquotedArg);

    urlSingleOpen.Set(new FSMTransition[]{new FSMTransition('\'', idle) }, urlSingleQuotedArg);
    urlDoubleOpen.Set(new FSMTransition[]{new FSMTransition('"', idle) }, urlDoubleQuotedArg);

    // An unquoted URL ends at the first space or ')', so url( a.png ) yields a.png without its
    // surrounding spaces.
    urlUnquotedArg.Set(new FSMTransition[]{new FSMTransition(' ', urlEnd), new FSMTransition(')', urlEnd) }, urlUnquotedTrailing);
    urlSingleQuotedArg.Set(new FSMTransition[]{new FSMTransition('\'', urlEnd) }, urlSingleTrailing);
    urlDoubleQuotedArg.Set(new FSMTransition[]{new FSMTransition('"', urlEnd) }, urlDoubleTrailing);

    // The 'u' transition lets a url( that follows directly after the closing character start a new
    // match.
    urlEnd.Set(new FSMTransition[]{new FSMTransition('u', urlU) }, idle);

    urlUnquotedTrailing.Set(new FSMTransition[]{new FSMTransition(' ', urlEnd), new FSMTransition(')', urlEnd) }, urlUnquotedTrailing);
    urlSingleTrailing.Set(new FSMTransition[]{new FSMTransition('\'', urlEnd) }, urlSingleTrailing);
    urlDoubleTrailing.Set(new FSMTransition[]{new FSMTransition('"', urlEnd) }, urlDoubleTrailing);

    atStart.Set(new FSMTransition[]{new FSMTransition('i', atI) }, idle);
    atI.Set(new FSMTransition[]{new FSMTransition('m', atIm) }, idle);
    atIm.Set(new FSMTransition[]{new FSMTransition('p', atImp) }, idle);
    atImp.Set(new FSMTransition[]{new FSMTransition('o', atImpo) }, idle);
    atImpo.Set(new FSMTransition[]{new FSMTransition('r', atImpor) }, idle);
    atImpor.Set(new FSMTransition[]{new FSMTransition('t', importSpace) }, idle);

    // After @import, spaces are skipped and either url( or a quoted string must follow, so @import
    // "a.css" is rewritten like url("a.css"); anything else returns to idle.
    importSpace.Set(new FSMTransition[]{new FSMTransition('u', urlU), new FSMTransition('\'', urlSingleOpen), new FSMTransition('"', urlDoubleOpen), new FSMTransition(' ', importSpace) }, idle);
  }

  public static final CSSTurboParser m_parser = new CSSTurboParser();

  /**
   * Walks the whole text once, with lStartPos marking the start of text not yet placed in a chunk.
   * For url(a.css) at index 0, the 'a' at 4 flushes "url(" as a fragment and the ')' at 9 extracts
   * "a.css" from characters 4 to 8. If ProcessURL returns a fragment, the closing ")" is left for
   * the final chunk. Empty input returns an empty list.
   */
  public XPArrayList Transform(String sMarkup, String sSourceURL, String sUniqueID, String sStartFunction, IOKRedirectSpace spRedirectSpace, IOKRedirectSpace spRefreshSpace)
  {
    XPArrayList arChunks = new XPArrayList();
    int lStartPos = 0;

    int lBufferIn = sMarkup.length();

    String sBaseURLPath = CSPResponse.GetPathFromURL(sSourceURL, true);

    // The current state is a local, so the static states are only read and each call starts from
    // idle.
    FSMState state = idle;
    int lChar = 0;
    while (lChar < lBufferIn) {
      char chThis = XPStringUtility.CharAt(sMarkup, lChar);

      state = state.NextStateCaseInsensitive(chThis);

      switch (state.getID())
      {
      case 1:
        arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lChar));
        lStartPos = lChar;
        break;
      case 2:
        String sURL = XPStringUtility.Trim(XPStringUtility.Substring(sMarkup, lStartPos, lChar));
        MarkupFragment frag = TurboParser.ProcessURL(sURL, sBaseURLPath, spRedirectSpace, null);
        // When ProcessURL returns null the start position is not moved, so the original URL text
        // stays in the next plain fragment.
        if (null != frag) {
          arChunks.Add(frag);
          lStartPos = lChar;
        }

      }

      lChar++;
    }

    // Flushes any text after the last cut point, such as the closing quote or parenthesis and the
    // rest of the stylesheet.
    if (lChar > lStartPos) {
      arChunks.Add(new MarkupFragment(sMarkup, lStartPos, lChar));
    }

    return arChunks;
  }

  public int GetType()
  {
    return 6;
  }
}
