/*
 * Holds a fixed set of package-name strings in one shared static HashSet, so other code can test
 * whether a package name belongs to the set with a single contains call.
 */
package analytics2;

import java.util.Arrays;
import java.util.HashSet;

public class DtiPackages {
    /**
     * Filled once when the class loads. The HashSet keeps one copy of any string listed twice, so
     * a repeat changes neither membership results nor size.
     */
    public static final HashSet packageNames = new HashSet(Arrays.asList(
            "com.dti.amx",
            "com.dti.att",
            "com.dti.attmx",
            "com.dti.blu",
            "com.dti.bmobile",
            "com.dti.bouygues",
            "com.dti.cricket",
            "com.dti.gateway",
            "com.dti.gionee",
            "com.dti.intex",
            "com.dti.itel",
            "com.dti.karbonn",
            "com.dti.lava",
            "com.dti.lenovo",
            "com.dti.lenovo.tablet",
            "com.dti.maxwest",
            "com.dti.medion",
            "com.dti.millicom",
            "com.dti.myPhone",
            "com.dti.hmdglobal",
            "com.dti.positivo",
            "com.dti.xw",
            "com.jio.mobileservices",
            "com.dti.samsung",
            "com.dti.sliide",
            "com.dti.telefonica",
            "com.dti.tim",
            "com.dti.tracfone",
            "com.dti.transsion",
            "com.dti.uscc",
            "com.dti.unimax",
            "com.LogiaGroup.LogiaDeck",
            "com.LogiaGroup.LogiaDeck",
            "com.dti.zte"
    ));
}
