/*
 * Empty abstract subclass of CacheSupport that adds no members.
 */
package ui;

import app.rollout.CacheSupport;

public abstract class PlaceholderBaseE extends CacheSupport {
}
