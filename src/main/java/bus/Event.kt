/*
 * Open base type for the events a Subscriber receives.
 */
package bus

open class Event
