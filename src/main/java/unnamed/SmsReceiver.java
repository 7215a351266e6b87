/*
 * Waits for an SMS reply on the port given by the SMS-Port app property, default 5002. It reports
 * a result code to a ResponseHandler as a ScreenEvent tagged -87. startWaiting runs registerPush,
 * which lists push connections, and then starts a worker thread. That thread opens a receiving
 * connection, sends an empty text message to the given number on that port and blocks on receive
 * under a 30-second timer. The reply's sender decides the code. cancel and TimeoutTask both end
 * the wait by closing the connection, and run's finally then reports the result and tears
 * everything down.
 */
package unnamed;

import milavel.view.Milavel;
import milavel.view.ResponseHandler;
import milavel.view.ScreenEvent;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsReceiver
  implements Runnable, MessageListener
{
  private ResponseHandler listener;
  private String smsPort;
  private String phoneNumber;
  private MessageConnection receiveConnection;
  private MessageConnection sendConnection;
  private TimeoutTask timeoutTask;
  private Timer timer;
  /**
   * Milliseconds run waits for a reply before TimeoutTask closes the receiving connection.
   */
  private int timeoutMillis = 30000;
  private int defaultPort = 5002;
  private static SmsReceiver instance;
  private Thread worker;
  private ScreenEvent result;
  /**
   * Written by cancel and read on the worker thread in run's catch block, so it is volatile.
   */
  private volatile boolean cancelled = false;
  private boolean done = false;
  
  public static SmsReceiver getInstance()
  {
    if (instance == null) {
      instance = new SmsReceiver();
    }
    return instance;
  }
  
  /**
   * Result codes: 0 reply from the expected number, 1 permission denied, 2 open, registration or
   * send failure, 3 receive error or empty sender, 4 other sender, 5 cancelled.
   */
  public final void startWaiting(String phoneNumber, ResponseHandler listener)
  {
    this.listener = listener;
    this.phoneNumber = phoneNumber;
    this.smsPort = Milavel.getInstance().getAppProperty("SMS-Port");
    // A missing or empty property falls back to defaultPort.
    if ((this.smsPort == null) || (this.smsPort.equals(""))) {
      this.smsPort = ("" + this.defaultPort);
    }
    int i = registerPush();
    // An empty number or a failed registerPush reports at once, with no thread started;
    // phoneNumber must not be null, since equals is called on it.
    if ((phoneNumber.equals("")) || (i != 0))
    {
      this.timer = null;
      this.result = new ScreenEvent(ScreenEvent.RESULT, new Integer(i), -87);
      this.listener.onResponse(-87, this.result);
      return;
    }
    this.worker = null;
    this.timeoutTask = null;
    this.timer = null;
    this.cancelled = false;
    // A new Timer is made for each wait, because a cancelled java.util.Timer cannot schedule
    // again.
    this.timer = new Timer();
    this.worker = new Thread(this);
    this.worker.start();
  }
  
  public final void run()
  {
    int i = 0;
    this.done = false;
    Message message = null;
    try
    {
      // Setup runs only when no receiving connection is open. Each failing step returns early, and
      // the finally block still reports its code.
      if (this.receiveConnection == null)
      {
        i = openReceiver();
        if (i != 0) {
          return;
        }
        i = registerPush();
        if (i != 0) {
          return;
        }
        i = sendProbe();
        if (i != 0) {
          return;
        }
      }
      this.timeoutTask = new TimeoutTask(this);
      // If the timer fires first, TimeoutTask closes the connection and receive throws; the catch
      // then reports 3, because cancelled is false.
      this.timer.schedule(this.timeoutTask, this.timeoutMillis);
      message = this.receiveConnection.receive();
      this.timer.cancel();
      if (message != null)
      {
        String address = message.getAddress();
        System.out.println("receivedMessage.getAddress() = " + message.getAddress() + "  phoneNumber = " + this.phoneNumber);
        if (!address.equals("")) {
          // The match is by substring, so any sender address containing the number counts as the
          // expected sender.
          if (address.indexOf(this.phoneNumber) != -1) {
            i = 0;
          } else {
            i = 4;
          }
        } else {
          i = 3;
        }
      }
    }
    catch (Exception e)
    {
      // cancel also closes the connection and makes receive throw; the flag tells that case (5)
      // apart from a timeout or error (3), and is reset for the next wait.
      if (this.cancelled) {
        i = 5;
      } else {
        i = 3;
      }
      this.cancelled = false;
      e.printStackTrace();
    }
    finally
    {
      // The listener is called on the worker thread, before the timer and connection are torn
      // down.
      this.result = new ScreenEvent(ScreenEvent.RESULT, new Integer(i), -87);
      this.listener.onResponse(-87, this.result);
      if (this.timer != null) {
        this.timer.cancel();
        this.timer = null;
      }
      if (this.timeoutTask != null) {
        this.timeoutTask = null;
      }
      try
      {
        if (this.receiveConnection != null) {
          this.receiveConnection.close();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      this.receiveConnection = null;
    }
  }
  
  /**
   * Can run on another thread while run blocks in receive. Closing the connection makes receive
   * throw, and cancelled makes run report 5. run's finally repeats this teardown, and both paths
   * tolerate fields that are already null.
   */
  public final void cancel()
  {
    this.cancelled = true;
    if (this.timer != null) {
      this.timer.cancel();
      this.timer = null;
    }
    if (this.timeoutTask != null) {
      this.timeoutTask = null;
    }
    try
    {
      if (this.receiveConnection != null) {
        this.receiveConnection.close();
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    this.receiveConnection = null;
  }
  
  private int openReceiver()
  {
    String url = "sms://:" + this.smsPort;
    int i = 0;
    try
    {
      // Mode 1 is Connector.READ, and the true flag asks for timeout exceptions.
      this.receiveConnection = ((MessageConnection)Connector.open(url, 1, true));
      // Incoming-message notices go to notifyIncomingMessage, which only logs; run takes the reply
      // itself through receive.
      this.receiveConnection.setMessageListener(this);
    }
    catch (SecurityException e)
    {
      i = 1;
      e.printStackTrace();
    }
    catch (Exception e)
    {
      i = 2;
      e.printStackTrace();
    }
    return i;
  }
  
  private int sendProbe()
  {
    String url = "sms://" + this.phoneNumber + ":" + this.smsPort;
    int i = 0;
    try
    {
      this.sendConnection = ((MessageConnection)Connector.open(url));
      TextMessage textMessage = (TextMessage)this.sendConnection.newMessage("text");
      textMessage.setPayloadText("");
      this.sendConnection.send(textMessage);
    }
    catch (SecurityException e)
    {
      i = 1;
      e.printStackTrace();
    }
    catch (Exception e)
    {
      i = 2;
      e.printStackTrace();
    }
    finally
    {
      // The send connection is closed and dropped whether or not the send worked.
      if (this.sendConnection != null) {
        try
        {
          this.sendConnection.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      this.sendConnection = null;
    }
    return i;
  }
  
  public final void notifyIncomingMessage(MessageConnection connection)
  {
    System.out.println("notifyIncomingMessage ");
  }
  
  /**
   * Returns 2 only if listing push connections throws, otherwise 0.
   */
  private int registerPush()
  {
    int i = 0;
    String midletClassName = Milavel.getInstance().getClass().getName();
    String pushConnection = "sms://:" + this.smsPort;
    try
    {
      PushRegistry.listConnections(true);
      System.out.println("RegisterMidlet -> Success");
    }
    catch (Exception e)
    {
      System.out.println("RegisterMidlet -> Failed " + e.getMessage());
      i = 2;
      e.printStackTrace();
    }
    return i;
  }
  
  /**
   * Static accessors used by TimeoutTask on the timer thread.
   */
  static MessageConnection getReceiveConnection(SmsReceiver receiver)
  {
    return receiver.receiveConnection;
  }
  
  /**
   * Clears the receiver's connection field and always returns null.
   */
  static MessageConnection clearReceiveConnection(SmsReceiver receiver, MessageConnection connection)
  {
    receiver.receiveConnection = null;
    return null;
  }
}
