/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one.
 */
package com.tc.admin.model;

public interface IClient {
  /**
   * The client's address as "host:port".
   */
  String getRemoteAddress();
}
