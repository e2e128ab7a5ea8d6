/*
 * Connection states; Client reports CONNECTED as a connect, and CLOSED or FAILED as a disconnect.
 */
package net.elneto.api;

public enum ClientConnectionState {
	WAITING,
	CONNECTED,
	CLOSED,
	FAILED
}
