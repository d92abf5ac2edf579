/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.nordetro.client.bean;

public class UserInfo {
}
