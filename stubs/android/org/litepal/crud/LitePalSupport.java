package org.litepal.crud;

/**
 * Stand-in for the LitePal library's LitePalSupport: the base of the app's table models. Rows are
 * read into them by org.litepal.FluentQuery (columns to fields by name); the app saves nothing
 * through LitePal, so this base carries no members.
 */
public class LitePalSupport {
}
