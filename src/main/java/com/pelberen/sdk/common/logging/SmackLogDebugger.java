/*
 * Sends Smack's debugger output to the "SmackLogs" slf4j logger at debug level through Logger.
 */
package com.pelberen.sdk.common.logging;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.debugger.AbstractDebugger;
import org.slf4j.LoggerFactory;

/**
 * Smack debugger that forwards its output to the "SmackLogs" logger.
 */
public class SmackLogDebugger extends AbstractDebugger {
  private static final org.slf4j.Logger smackLogger = LoggerFactory.getLogger("SmackLogs");

  public SmackLogDebugger(XMPPConnection connection) {
    super(connection);
  }

  @Override
  protected void log(String logMessage) {
    // Plain messages also reach the Crashlytics log through Logger.debug.
    Logger.debug(smackLogger, logMessage);

  }

  @Override
  protected void log(String logMessage, Throwable throwable) {
    // Messages with a throwable go only to slf4j, not to Crashlytics.
    Logger.debugWithThrowable(smackLogger, logMessage, throwable);
  }
}
