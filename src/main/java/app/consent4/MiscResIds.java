/*
 * Holds a single integer constant, miscIdA, in a public static field that is not final.
 */
package app.consent4;

public abstract class MiscResIds {
    public static int miscIdA = 2131100446;
}
