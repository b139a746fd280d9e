/*
 * Empty class with no members; it carries no state or behavior.
 */
package miteren;

public class Sentinel {
}
