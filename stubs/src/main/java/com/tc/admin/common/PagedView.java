/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one.
 */
package com.tc.admin.common;

import java.awt.CardLayout;
import java.awt.Component;

/**
 * Shows one page at a time; each page is keyed by its component's name.
 */
public class PagedView extends XContainer {
  public PagedView() {
    super(new CardLayout());
  }

  @Override
  protected void addImpl(Component page, Object constraints, int index) {
    super.addImpl(page, page.getName(), index);
  }

  public void setPage(String name) {
    ((CardLayout) getLayout()).show(this, name);
  }

  public Component getPage(String name) {
    for (Component page : getComponents()) {
      if (page.getName().equals(name)) return page;
    }
    return null;
  }
}
