// Stand-in for the maker's kernel utilities: OpenCode.Assert checks a condition the code relies
// on; a failed one is logged with its stack, and thrown as AssertionError when the JVM runs with -ea.
package com.lansadex.openkernel.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenCode {
    private static final Logger ms_logger = Logger.getLogger("lansadex.OpenCode");

    public static void Assert(boolean bCondition) {
        Assert(bCondition, "Assertion failed");
    }

    public static void Assert(boolean bCondition, String strMessage) {
        if (bCondition)
            return;
        AssertionError error = new AssertionError(strMessage);
        ms_logger.log(Level.SEVERE, strMessage, error);
        assert false : strMessage;
    }
}
