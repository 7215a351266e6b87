/*
 * Timer task for SmsReceiver. When it fires, it detaches the listener from the open receiving
 * connection and closes it, so the worker's pending receive fails. It then clears the receiver's
 * connection field.
 */
package unnamed;

import java.util.TimerTask;

public final class TimeoutTask
  extends TimerTask
{
  private final SmsReceiver owner;
  
  public TimeoutTask(SmsReceiver owner)
  {
    this.owner = owner;
  }
  
  public final void run()
  {
    try
    {
      if (SmsReceiver.getReceiveConnection(this.owner) != null)
      {
        SmsReceiver.getReceiveConnection(this.owner).setMessageListener(null);
        SmsReceiver.getReceiveConnection(this.owner).close();
      }
      SmsReceiver.clearReceiveConnection(this.owner, null);
    }
    catch (Exception e)
    {
      // Failures while closing are only logged, and the field is left as it was.
      e.printStackTrace();
    }
  }
}
