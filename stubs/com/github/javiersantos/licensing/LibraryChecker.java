// Stand-in for the LVL library's checker, which no registry serves. A licence server stand-in
// always refuses: the only result it gives is "not licensed".
package com.github.javiersantos.licensing;

public class LibraryChecker {
    /** The policy answer for an unlicensed app, the only answer this stand-in gives. */
    public static final int b = 0x0231;
}
