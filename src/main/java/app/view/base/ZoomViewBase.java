/*
 * Empty abstract subclass of ViewBase that adds no members.
 */
package app.view.base;

import app.view.ViewBase;

public abstract class ZoomViewBase extends ViewBase {
}
