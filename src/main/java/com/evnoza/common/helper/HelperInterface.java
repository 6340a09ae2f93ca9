package com.evnoza.common.helper;

/**
 * Implemented by the screens, fragments and adapters that reach the shared ApplicationHelper.
 */
public interface HelperInterface {

    ApplicationHelper getHelper();
}
