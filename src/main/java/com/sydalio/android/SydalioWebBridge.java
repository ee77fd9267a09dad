/*
 * Exposes string lookup to JavaScript running in a WebView. attachToWebView registers a
 * SydalioWebBridge as SydalioNative and the shared JsLogBridge as ALLog, reloads the page and tags
 * the view. The page script sent by loadScript translates marked elements by calling back into the
 * getString methods, which go through SydalioCore's stringResolver with the WebView's context.
 * updateGroups starts Sydalio.updateWith, and UpdateGroupsCallback with GroupsFinishedRunnable
 * reports the result to the page under a callback id chosen by the page.
 */
package com.sydalio.android;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import localization.sydalio.BooleanCallback;
import localization.AppLog;
import localization.sydalio.StringBuilders;

import org.json.JSONException;
import org.json.JSONObject;

public class SydalioWebBridge
{
    /**
     * Supplies the context for every lookup and receives the group-update result.
     */
    public WebView webView;
    /**
     * One logger instance serves every attached WebView.
     */
    public static final JsLogBridge jsLogger = new JsLogBridge();

	/**
	 * Does nothing unless JavaScript is enabled on the view.
	 */
	public static void attachToWebView(WebView webView) {
        AppLog.verbose("attachToJS called");
        if (webView.getSettings().getJavaScriptEnabled()) {
            Object appTag = webView.getTag(R.id.SYDALIO_LOCALIZE);

            // views already tagged with 0 or 1 are skipped
            if (null != appTag && ((Integer) appTag == 0 ||
                                   (Integer) appTag == 1)){
                return;
            }

            AppLog.debug("attachToWebView attaching now");
            AppLog.debug("Found webView with JS enabled, attaching bridge webView class : %s with " +
					"appTag %s", webView.getClass().getSimpleName(), appTag);

            webView.addJavascriptInterface(new SydalioWebBridge(webView), "SydalioNative");
            webView.addJavascriptInterface(jsLogger, "ALLog");

            AppLog.debug("Webview url : %s ; originalUrl : %s", webView.getUrl(), webView
                    .getOriginalUrl());
            // Objects added with addJavascriptInterface appear in a page only after its next load,
            // so a page already shown is reloaded.
            if (webView.getUrl() != null) {
                webView.reload();
            }

            // Tag 1 makes later calls return early, so interfaces are not added and the page is
            // not reloaded twice.
            webView.setTag(R.id.SYDALIO_LOCALIZE, Integer.valueOf(1));

        } else {
            AppLog.debug("attachToWebView not attaching");
        }
    }

    public SydalioWebBridge(WebView webView) { this.webView = webView; }

    /**
     * A null delimiter gives an empty map. "json" in any case reads the top-level keys of a JSON
     * object with values as strings, leaving the map empty if parsing fails. Any other delimiter
     * splits input on each of its characters, drops empty pieces and keys the trimmed tokens by
     * position. Example: "a, b" with "," gives "0" to "a" and "1" to "b".
     * StringResolver.formatArgs then treats a non-empty map as named arguments, replacing %{0} and
     * %{1}.
     */
    public Map<String, String> parseArgs(String input, String delimiter) {
        HashMap<String, String> result = new HashMap<String, String>();

        if (null == delimiter)
            return result;

        if (delimiter.equalsIgnoreCase("json")) {
            try {
                JSONObject tempjson = new JSONObject(input);

                Iterator<?> keys = tempjson.keys();

                while( keys.hasNext() ){
                    String key = keys.next().toString();
                    String val = tempjson.getString(key);
                    result.put(key, val);
                }
            } catch (JSONException e) {
                AppLog.error("Error 174 - Could not parse JSON args %s. %s",
                        input, e.getLocalizedMessage(), e);
            }
        } else {
            StringTokenizer tokens = new StringTokenizer(input, delimiter);
            int i = 0;
            while (tokens.hasMoreTokens()) {
                result.put("" + i, tokens.nextToken().trim());
                i++;
            }
        }

        return result;
    }

    @JavascriptInterface
    public String getString(final String key, final String defaultValue) {
        // Called from the page script; no format arguments are passed.
        return SydalioCore.getInstance().stringResolver.getString(webView.getContext(), key, defaultValue);
    }


    @JavascriptInterface
    public String getStringWithArguments(final String key, final String args, final String delimiter, final
    String defaultValue) {

        // The parsed map travels as the single format argument.
        return
                SydalioCore.getInstance().stringResolver.getString(webView.getContext(),
                        key, defaultValue,
                        parseArgs(args, delimiter)
                );
    }

    @JavascriptInterface
    public String getStringWithArgumentsAndPluralRule(
            final String key,
            final String args,
            final String delimiter,
            final String pluralRuleName,
            final String defaultValue) {

        // Other is only a placeholder; it is used only when a label matches.
        Sydalio.PluralRule rule = Sydalio.PluralRule.Other;

        boolean hasPluralRule = false;

        // Maps the label the page sent back to its rule by linear search over the same labels
        // getPluralRuleForQuantity hands out.
        for (Map.Entry<Sydalio.PluralRule, String> entry : PluralRules.getLabels().entrySet()) {
            if(pluralRuleName.equals(entry.getValue())) {
                rule = entry.getKey();
                hasPluralRule = true;
                break;
            }
        }

        if(hasPluralRule){
            return
                    SydalioCore.getInstance().stringResolver.getQuantityString(
                            webView.getContext(), key, defaultValue,
                            -1,
                            -1,
                            rule,
                            parseArgs(args, delimiter)
                    );
        }
        else{
            // An unknown rule name still yields a string, looked up by key with the same
            // arguments.
            AppLog.error("Error 175 - Invalid PluralRule: %s.", pluralRuleName);
            return SydalioCore.getInstance().stringResolver.getString(webView.getContext(), key, defaultValue, parseArgs(args, delimiter));
        }
    }

    @JavascriptInterface
    public String getPluralRuleForQuantity(int quantity){
        // Returns a label text, which the page passes back as pluralRuleName.
        Sydalio.PluralRule rule = Sydalio.getPluralRule(quantity);
        return PluralRules.getLabels().get(rule);

    }

    @JavascriptInterface
    public void loadScript() {
        // JavascriptInterface methods are called on a background thread, while WebView methods
        // belong on the UI thread, so loading is posted to the main handler.
        SydalioCore.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                AppLog.debug("JS interface loadScript executing...");
                // The script defines Sydalio helpers. Once the document is ready, and unless
                // Sydalio.initialized is set, it translates every element carrying sydalio-text or
                // sydalio-placeholder, reading sydalio-args, sydalio-args-separator and
                // sydalio-plural-rule or sydalio-plural-quantity. It repeats this for nodes added
                // later. Text results replace innerHTML; placeholder results set the attribute
                // named after the part behind the first '-'. Sydalio.updateGroups stores its
                // callback in SydalioNative.callbacks under a generated id, which
                // SydalioUpdateGroupsFinished calls and deletes.
                webView.loadUrl("javascript:'use strict';function DOMManipulator(){}function isRdyALLog(){return void 0!==window.ALLog}function isRdySydalioNative(){return void 0!==window.SydalioNative}function Sydalio(){}function SydalioUpdateGroupsFinished(a,b){if(!isRdySydalioNative())return void console.error('SydalioUpdateGroupsFinished : interface not ready');SydalioNative.callbacks[a](b),delete SydalioNative.callbacks[a]}DOMManipulator.findAllByAttributes=function(a,b){var c=[],d={};a.forEach(function(a){d[a]=[]});var e=function(b){a.forEach(function(a){null!==b.getAttribute(a)&&d[a].push(b)})};if('function'==typeof document.querySelectorAll){var f=[];a.forEach(function(a){f.push('['+a+']'),b&&b.getAttribute&&null!==b.getAttribute(a)&&d[a].push(b)}),b?b.querySelectorAll&&(c=b.querySelectorAll(f.toString())):c=document.querySelectorAll(f.toString());for(var g=0;g<c.length;g++)e(c[g])}else{var h=[];b?(h=b.getElementsByTagName('*'),e(b)):h=document.getElementsByTagName('*');for(var i=0;i<h.length;i++)e(h[i])}return d},DOMManipulator.setTextOfElement=function(a,b){if(a){a.innerHTML=b}},DOMManipulator.setAttributeOfElement=function(a,b,c){var d=b.slice(b.indexOf('-')+1,b.length);a.setAttribute(d,c)},DOMManipulator.onDocumentReady=function(){var a=!1;return function(b){var c=function(){if(!a)return a=!0,b()},d=function(){if(!a){try{document.documentElement.doScroll('left')}catch(b){return void setTimeout(d,1)}return c()}};if('complete'===document.readyState)return c();if(document.addEventListener)document.addEventListener('DOMContentLoaded',c,!1),window.addEventListener('load',c,!1);else if(document.attachEvent){document.attachEvent('onreadystatechange',c),window.attachEvent('onload',c);var e=!1;try{e=null===window.frameElement}catch(f){}if(document.documentElement.doScroll&&e)return d()}}}(),console.log('loading sydalio native JS'),Sydalio.attributes=['sydalio-text','sydalio-placeholder'],Sydalio.updateTextOnPageChange=!0,Sydalio.updatePage=function(a){if(isRdyALLog()&&ALLog.debug('translating html content.'),!isRdySydalioNative())return void console.error('Sydalio.updatePage : interface not ready');var b=DOMManipulator.findAllByAttributes(Sydalio.attributes,a);Sydalio.attributes.forEach(function(a){b[a].forEach(function(b){var c=b.getAttribute(a),d=b.innerHTML,e=b.getAttribute('sydalio-args'),f=b.getAttribute('sydalio-args-separator'),g=b.getAttribute('sydalio-plural-rule');if(!g){var h=b.getAttribute('sydalio-plural-quantity');h&&0!==h&&(g=SydalioNative.getPluralRuleForQuantity(h))}if(null!==c){var i=Sydalio.getString(c,e,f,g,d);if(i)switch(a){case'sydalio-text':DOMManipulator.setTextOfElement(b,i);break;case'sydalio-placeholder':DOMManipulator.setAttributeOfElement(b,a,i)}}})})},Sydalio.guid=function(){function a(a){var b=(Math.random().toString(16)+'000000000').substr(2,8);return a?'-'+b.substr(0,4)+'-'+b.substr(4,4):b}return a()+a(!0)+a(!0)+a()},Sydalio.updateGroups=function(a,b,c){if(!isRdySydalioNative())return void console.error('Sydalio.updateGroups : interface not ready');isRdyALLog()&&ALLog.debug('updateGroups');var d='updateGroupsCallback-'+Sydalio.guid();return void 0!==SydalioNative.callbacks&&null!==SydalioNative.callbacks||(SydalioNative.callbacks={}),SydalioNative.callbacks[d]=c,SydalioNative.updateGroups(a,b,',',d)},Sydalio.getString=function(a,b,c,d,e){return ALLog.debug('get String defaultValue : '+e),isRdySydalioNative()?d?(!b||void 0!==c&&null!==c||(c=','),SydalioNative.getStringWithArgumentsAndPluralRule(a,b,c,d,e)):b?(void 0!==c&&null!==c||(c=','),SydalioNative.getStringWithArguments(a,b,c,e)):SydalioNative.getString(a,e):(console.error('Sydalio.getString : interface not ready'),'')},Sydalio.getPluralString=function(a,b,c,d){return isRdySydalioNative()?b?(!c||void 0!==d&&null!==d||(d=','),SydalioNative.getStringWithArgumentsAndPluralRule(a,c,d,b,null)):c?(void 0!==d&&null!==d||(d=','),SydalioNative.getStringWithArguments(a,c,d,null)):SydalioNative.getString(a,null):(console.error('Sydalio.getPluralString : interface not ready'),'')},Sydalio.getQuantityString=function(a,b,c,d){return isRdySydalioNative()?void 0!==b&&null!==b?(!c||void 0!==d&&null!==d||(d=','),SydalioNative.getStringWithArgumentsAndPluralRule(a,c,d,SydalioNative.getPluralRuleForQuantity(b),null)):c?(void 0!==d&&null!==d||(d=','),SydalioNative.getStringWithArguments(a,c,d,null)):SydalioNative.getString(a,null):(console.error('Sydalio.getQuantityString : interface not ready'),'')},Sydalio.initialized||DOMManipulator.onDocumentReady(function(){isRdyALLog()&&ALLog.debug('onDocumentReady executing..'),Sydalio.updatePage(),Sydalio.updateTextOnPageChange&&document.addEventListener('DOMNodeInserted',function(a){Sydalio.updatePage(a.target)}),Sydalio.initialized=!0});");
            }
        });
    }

    /**
     * Group ids are split on the given delimiter, locales always on a comma; empty pieces are
     * dropped and the rest trimmed.
     */
    @JavascriptInterface
    public void updateGroups(String groupIds, String locales, String delimiter, String callbackId) {

        ArrayList<String> groupArray = new ArrayList<String>();
        StringTokenizer tokens = new StringTokenizer(groupIds, delimiter);
        while (tokens.hasMoreTokens()) {
            groupArray.add(tokens.nextToken().trim());
        }

        ArrayList<String> localesArray = new ArrayList<String>();
        tokens = new StringTokenizer(locales, ",");
        while (tokens.hasMoreTokens()) {
            localesArray.add(tokens.nextToken().trim());
        }


        // The result arrives later through the callback, which carries the page's id back.
        Sydalio.updateWith(groupArray, localesArray, new UpdateGroupsCallback(webView, callbackId));
    }

    /**
     * Bridges the update result to the page; webView.post moves the notification onto the UI
     * thread, where loadUrl has to run.
     */
    public class UpdateGroupsCallback implements BooleanCallback {

        public WebView webView;
        public String callbackId;

        public UpdateGroupsCallback(WebView webView, String callbackId) {
            this.webView = webView;
            this.callbackId = callbackId;
        }

        @Override
        public void onResult(boolean result) {
            webView.post(new GroupsFinishedRunnable(webView, callbackId, result));
        }
    }

    /**
     * Calls the page function SydalioUpdateGroupsFinished with the callback id and the result.
     */
    public class GroupsFinishedRunnable implements Runnable {

        public WebView webView;
        public String callbackId;
        public boolean success;

        public GroupsFinishedRunnable(WebView webView, String callbackId, boolean success) {
            this.webView = webView;
            this.callbackId = callbackId;
            this.success = success;
        }


        @Override
        public void run() {

            String valueString = "false";
            if (success)
                valueString = "true";

            // Example: id cb1 and success give javascript:SydalioUpdateGroupsFinished("cb1",
            // true).
            webView.loadUrl(StringBuilders
                    .of("javascript:SydalioUpdateGroupsFinished(")
                    .append(toJsStringLiteral(callbackId))
                    .append(", ")
                    .append(valueString)
                    .append(")").toString());
        }

        private String toJsStringLiteral(String value) {
            return JSONObject.quote(value).replace("%", "\\u0025");
        }
    }



    /**
     * Registered as ALLog; each method forwards a page message to AppLog at the matching level
     * with a "JS: " prefix, and Assert is capitalized because assert is a Java keyword.
     */
    public static class JsLogBridge {
        @JavascriptInterface
        public void verbose(String msg) {
            AppLog.verbose("JS: %s", msg);
        }

        @JavascriptInterface
        public void info(String msg) {
            AppLog.info("JS: %s", msg);
        }

        @JavascriptInterface
        public void debug(String msg) {
            AppLog.debug("JS: %s", msg);
        }

        @JavascriptInterface
        public void error(String msg) {
            AppLog.error("Error 176 - JS: %s", msg);
        }

        @JavascriptInterface
        public void warn(String msg) {
            AppLog.warn("JS: %s", msg);
        }

        @JavascriptInterface
        public void Assert(String msg) {
            AppLog.assertion("JS: %s", msg);
        }
    }
}
