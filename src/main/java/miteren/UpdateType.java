/*
 * Reply kinds decoded by readResponse; the three Message kinds follow Latest, Outdated and Info in
 * the same order.
 */
package miteren;

public enum UpdateType {
    Latest, Outdated, Info, Nonce, LatestMessage, OutdatedMessage, InfoMessage;
}
