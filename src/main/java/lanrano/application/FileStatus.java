/*
 * The four states a file can be in, used as plain constants.
 */
package lanrano.application;

public enum FileStatus {
	activated,
	deactivated,
	complete,
	error
}
