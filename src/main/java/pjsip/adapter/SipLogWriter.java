/*
 * Hands each pjsip log entry's message text to the "PJSIP" logger through Logger.debug, the same
 * call for every entry whatever its level.
 */
package pjsip.adapter;

import com.pelberen.sdk.common.logging.Logger;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;
import org.slf4j.LoggerFactory;

/**
 * Writes pjsip's log lines to the "PJSIP" logger.
 */
class SipLogWriter extends LogWriter {

    private static final org.slf4j.Logger log = LoggerFactory.getLogger("PJSIP");

    @Override
    public void write(LogEntry entry) {
        Logger.debug(log, entry.getMsg());
    }
}
