/*
 * Hooks an application implements: an initial View, loop-finished notices, a
 * garbage-collection-on-switch flag and size changes.
 */
package unnamed;

public abstract interface AppDelegate
{
  public abstract View initialForm();
  
  public abstract void loopFinished();
  
  public abstract boolean callGCWhenSwitch();
  
  public abstract void sizeChanged(int width, int height);
}
