/*
 * Stand-in for React Native (not served / cannot run on the JVM): the type packages list their
 * native views with. The app's packages register none, and nothing renders JS views here.
 */
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
