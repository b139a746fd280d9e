/*
 * Request flags; flagBits sets bit ordinal for each flag, so TestVersion is 1 and DedicatedServer
 * 2.
 */
package miteren;

public enum VersionFlag {
    TestVersion, DedicatedServer;
}
