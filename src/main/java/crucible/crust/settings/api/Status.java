/*
 * The four Status values a Viewable can report and be set to.
 */
package crucible.crust.settings.api;

public enum Status{ACTIVE, INACTIVE, HIDDEN, EXCLUDED}
