// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.salesiqembed;

/** Options for starting the chat SDK; the defaults serve. */
public class InitConfig {
}
