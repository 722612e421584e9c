/*
 * Selects the route launchFlow takes after startup: default action, custom activity or tutorial.
 */
package syvino.libs.ui.startup;

public enum StartupFlowAction {
    DEFAULT, CUSTOM, TUTORIAL
}
