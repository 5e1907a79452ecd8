/*
 * Declares no members, so it holds no state of its own.
 */
package com.mob.app.storage;

public class RegistrationReqStatus {
}
