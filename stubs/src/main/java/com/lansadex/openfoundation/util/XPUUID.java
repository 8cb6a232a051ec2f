// Stand-in for the maker's foundation library: new UUIDs in the 38-character form {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}.
package com.lansadex.openfoundation.util;

import java.util.UUID;

public class XPUUID {
    public static String GenerateUUID() { return "{" + UUID.randomUUID().toString().toUpperCase() + "}"; }
}
