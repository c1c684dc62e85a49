/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one.
 */
package com.tc.admin.common;

/**
 * The host's services for a plug-in; this project calls none of them.
 */
public class ApplicationContext {
}
