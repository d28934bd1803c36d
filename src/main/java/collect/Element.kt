/*
 * Marker interface with no members.
 */
package collect

interface Element
