package com.sydalio.android;

import android.content.Context;
import android.webkit.WebView;

import java.util.List;

import localization.sydalio.BooleanCallback;

/**
 * Static entry points of the localization SDK.
 */
public final class Sydalio {

	/**
	 * Initializes the localization core with the given context.
	 *
	 * @param context the context to initialize with
	 * @see Context
	 */
	public static void init(final Context context) {
		// Every static entry point goes through the same SydalioCore singleton, so this context
		// applies to them all.
		SydalioCore.getInstance().initWithContext(context);
	}

	/**
	 * Specify a new locale of the app (e.g. "en" or "de-DE").
	 *
	 * @param locale a locale name e.g. "de-DE" or "en"
	 * @return the result reported by the core
	 * @see SydalioCore#setLanguageWithDefault(String)
	 */
	public static boolean setLanguage(final String locale) {
		// Accepts a bare language ("en") or a language with region ("de-DE").
		return SydalioCore.getInstance().setLanguageWithDefault(locale);
	}

	public static String getVersion() {
		// Fixed string returned without consulting the core.
		return "4.0.193";
	}

	/**
	 * Translates the given key and formats it with the given arguments.
	 * <p>
	 * Usage:<br><pre>
	 *   Sydalio.translate("text")<br>
	 * or<br>
	 *  Sydalio.translate("text %s %d", "Hello", 2)<br>
	 * </pre>
	 *
	 * @param text      Translation key.
	 * @param arguments Arguments for String.format()
	 * @return translated string
	 * @see String#format(String, Object...)
	 */
	public static String translate(final String text, final Object... arguments) {
		// Arguments follow String.format rules, so the key's placeholders must match their count
		// and types.
		return SydalioCore.getInstance().stringResolver.getStringByKey(text, arguments);
	}

	/**
	 * Attaches the localization core to the given web view.
	 *
	 * @param webview a web view to attach
	 */
	public static void attachWebView(WebView webview) {
		SydalioCore.getInstance().attachWebView(webview);
	}

	/**
	 * Runs an update restricted by the given lists.
	 *
	 * @param callback called when the update finishes
	 */
	public static void updateWith(final List<String> proxy_params, final List<String> host_params, final BooleanCallback callback) {
		// Both lists are passed on unchanged; update below sends null for both.
		SydalioCore.getInstance().updateViaProxyOrHost(proxy_params, host_params, callback);
	}

	/**
	 * Runs an update without any lists given.
	 *
	 * @param callback called when the update finishes
	 */
	public static void update(final BooleanCallback callback) {
		// Passing null for both lists means no proxy or host restriction is given.
		SydalioCore.getInstance().updateViaProxyOrHost(null, null, callback);
	}

	/**
	 * Returns the plural rule for the given count.
	 *
	 * @param countOfMoves the count to get the rule for
	 * @return the plural rule
	 * @see PluralRule
	 */
	@Deprecated
	public static PluralRule getPluralRule(final int countOfMoves) {
		// Kept only for compatibility; the count goes straight to the core.
		return SydalioCore.getInstance().getPluralRule(countOfMoves);
	}

  /**
   * Updates the locale settings of the core.
   */
  @Deprecated
  public static void updateLocaleSettings() {
    SydalioCore.getInstance().updateLocaleSettings();
  }

  /**
   * Plural rule enum.
   */
  public enum PluralRule {
	  /**
	   * Zero plural rule.
	   */
	  Zero,
	  /**
	   * One plural rule.
	   */
	  One,
	  /**
	   * Two plural rule.
	   */
	  Two,
	  /**
	   * Few plural rule.
	   */
	  Few,
	  /**
	   * Many plural rule.
	   */
	  Many,
	  /**
	   * Other plural rule.
	   */
	  Other
  }
}
