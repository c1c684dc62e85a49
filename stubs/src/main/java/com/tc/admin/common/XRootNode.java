/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one.
 */
package com.tc.admin.common;

/**
 * The root of an XTreeModel; it knows its model, so that every node below can reach it.
 */
public class XRootNode extends XTreeNode {
  XTreeModel treeModel;
}
