/*
 * Decides whether a package name counts as blocked or excluded by checking it against two fixed
 * lists. Both lists are copied into hash sets once, when the class loads, so each later lookup
 * runs in constant time.
 */
package app.callerid;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PackageFilter {
    private static final List<String> callerIdPackages = Arrays.asList(
            "com.ciamedia.caller.id",
            "com.adaffix.publisher.tr.android",
            "com.ciamedia.arayan.cia.engelle",
            "com.kim.ariyor.arayan.telefon.engelle"
    );

    private static final List<String> blockedPackages = Arrays.asList(
            "com.sappalodapps.callblocker",
            "embware.phoneblocker",
            "",
            "com.calldorado.cia.glb.android",
            "com.calldorado.publisher.tr.android",
            "com.ciamedia.findmultieclipse",
            "com.ciamedia.finddifferences",
            "com.ciamedia.demo.calldorado",
            "com.badharry.speeddialer",
            "com.calldorado.manhattan"
    );

    /**
     * Sets are built from the lists so that lookups do not scan the lists, and duplicate entries
     * collapse into one.
     */
    private static final Set<String> blockedSet = new HashSet<String>(blockedPackages);
    private static final Set<String> excludedSet = new HashSet<String>(callerIdPackages);

    /**
     * Returns true for a name found in either set, so every excluded name also counts as blocked.
     * An unknown name, or null, gives false.
     */
    public static boolean isBlocked(String packageName) {
        return blockedSet.contains(packageName) || excludedSet.contains(packageName);
    }

    /**
     * Checks only the caller ID set, which lets callers tell those packages apart from the other
     * blocked ones.
     */
    public static boolean isExcluded(String packageName) {
        return excludedSet.contains(packageName);
    }
}
