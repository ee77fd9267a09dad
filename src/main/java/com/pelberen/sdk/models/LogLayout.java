/*
 * Logback layout that turns each event into one JSON object built from a LogModel, followed by a
 * comma.
 */
package com.pelberen.sdk.models;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.LayoutBase;

import com.google.gson.Gson;

public class LogLayout extends LayoutBase<ILoggingEvent> {
    @Override
    public String doLayout(ILoggingEvent event) {
        Gson gson = new Gson();
        LogModel logModel = new LogModel();
        logModel.setTag(event.getLoggerName());
        logModel.setMessage(event.getFormattedMessage());
        logModel.setLevel(event.getLevel().levelStr);
        logModel.setTimestamp(event.getTimeStamp());
        String data = gson.toJson(logModel);
        // The comma lets successive entries join into a list; the final entry keeps its comma too.
        data = data + ",";
        return data;
    }
}
