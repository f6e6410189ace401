/*
 * Callbacks fired as a draggable view settles: maximized, minimized, or closed to either side.
 */
package com.ps.prernasetu.pedrovgs;

public interface DraggableListener {

  void onMaximized();

  void onMinimized();

  void onClosedToLeft();

  void onClosedToRight();

}
