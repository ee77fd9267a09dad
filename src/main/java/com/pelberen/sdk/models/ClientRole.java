/*
 * Client roles whose toString gives the lowercase strings "mobile" and "dispatcher" instead of the
 * constant names.
 */
package com.pelberen.sdk.models;

/**
 * Role of the client.
 **/
public enum ClientRole {
  Mobile("mobile"),
  Dispatcher("dispatcher");

  private String name;
  private ClientRole(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return this.name;
  }
}
