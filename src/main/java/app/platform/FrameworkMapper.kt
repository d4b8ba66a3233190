/*
 * Maps each framework.AppFramework constant to its same-named mapping.AppFramework constant
 * through a companion function that is static from Java.
 */
package app.platform

import framework.AppFramework

internal abstract class FrameworkMapper {
    companion object {
        @JvmStatic
        fun fromFramework(appFramework: AppFramework): mapping.AppFramework {
            // With no else branch, a new source constant stops compilation until it is mapped
            // here.
            return when (appFramework) {
                AppFramework.NATIVE -> mapping.AppFramework.NATIVE
                AppFramework.REACT_NATIVE -> mapping.AppFramework.REACT_NATIVE
                AppFramework.UNITY -> mapping.AppFramework.UNITY
                AppFramework.FLUTTER -> mapping.AppFramework.FLUTTER
            }
        }
    }
}
