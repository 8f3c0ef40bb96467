package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * MIDP SMS messaging channel.
 *
 */
public final class SmsChannel extends BaseScreen implements Timed, Action, Runnable {
   /**
    * Opened by run() and set back to null by close(); null while nothing is listening.
    */
   private MessageConnection connection = null;
   public boolean stopped = false;

   // True after the user cancelled a send, until the sending thread reports back
   private boolean cancelled = false;

   private StringBuffer buffer = new StringBuffer();
   /**
    * readField reads from pos and leaves pos one past the separator it stopped at; parseMessage
    * sets pos before the first read.
    */
   private int pos, end; // Used for incoming messages parsing

   public ListItem2 item = null;
   public String statusText = null;


   public SmsChannel(int handlerId, Midlet midlet) {
      super(700, midlet);
   }

   /**
    * Sends a SMS with the current item to the given address - used from user interface.
    */
   public final void send(String address, String message) {
      // A cancelled send blocks new sends until finishSend clears the flag.
      if (cancelled) {
         controller.showMessage(null, StringTable.format(96, "<app_name>", Config.appName), 0);
         return;
      }

      if (address == null || address.length() <= 0) {
         controller.showAlert(null, StringTable.get(94), 4, -1);
         return;
      }

      address.trim();
      char[] addr = address.toCharArray();
      int len = addr.length;
      // j counts the kept characters, which are packed into the front of the same array. For
      // example, "+1 (555) 12" becomes "+155512", and "1+2" becomes "12" because '+' is kept only
      // while nothing has been kept yet.
      int j = 0;
      if (len == 0) {
         address = new String(addr);
      } else {
         // Filter invalid characters
         for (int i = 0; i < len; ++i) {
            char c = addr[i];
            // Allow '+' only at the beginning
            if ((c >= '0' && c <= '9') || (c == '+' && j == 0)) {
               addr[j++] = c;
            }
         }
         // If no character passes the filter, the address is empty and sendAsync returns without
         // starting a sender.
         address = new String(addr, 0, j);
      }

      if (message == null) {
         message = "";
      }
      // SMS can't contain new lines
      message = message.replace('\n', ' ');

      cancelled = false; // Reset
      controller.beginTask(1);
      controller.showProgress(this, StringTable.get(144));
      RecentScreen.add(item);

      final int version = 2;

      // Payload layout is "TLM \n", then the message, then four line breaks, then
      // kind;[addressId;]minPriority;sortIndex;version. parseMessage reads the message, then note,
      // details and one skipped field, so all three arrive empty from here.
      buffer.setLength(0); // Reset
      // Note you need the exact same number of \n and empty space as with decoding
      buffer.append("TLM"); buffer.append(' '); buffer.append('\n');
      buffer.append(message); buffer.append('\n'); buffer.append('\n');
      buffer.append('\n'); buffer.append('\n');
      // addressId is written only for kind 13, matching the extra field parseMessage reads for
      // type 13.
      buffer.append(item.kind); buffer.append(';');
      if (item.kind == 13) {
         buffer.append(((Kind13Item) item).addressId); buffer.append(';');
      }
      buffer.append(item.minPriority); buffer.append(';');
      buffer.append(item.sortIndex); buffer.append(';');

      // The version must stay last: parseMessage finds it after the last ';'.
      buffer.append(version);

      sendAsync(address, buffer.toString(), false);
   }

   /**
    * Sends the given text asynchronously.
    */
   public final void sendAsync(String address, String text, boolean endNormally) {
      if (address == null || address.length() < 1) {
         return;
      }

      new SmsSender(this, endNormally, address, text).start();
   }

   /**
    * Parses a received SMS into an inbox item, alerting the user when it can't be read.
    */
   private InboxItem parseMessage(String address, String text) {
      InboxItem item = null;

      String sender = "???";
      try {
         sender = address.substring(6); // Skip sms://

         int length;
         if ((length = sender.indexOf(':')) > -1) {
            sender = sender.substring(0, length);
         }

         // A missing, non-numeric or out-of-byte-range version throws; the exception is caught
         // below and leads to the unreadable-message alert.
         final byte version = Byte.parseByte(text.substring(text.lastIndexOf(';') + 1));

         // Only versions up to 2 are supported
         if (version <= 2) {
            item = new InboxItem();

            item.mode = 0;
            item.sender = sender;

            // Decode customer text
            pos = text.indexOf('\n') + 1;
            String label = item.text = readField(text, '\n');

            // Decode note
            String note = readField(text, '\n');

            item.details = readField(text, '\n');
            // Fourth line field; send() leaves it empty and it is not used.
            readField(text, '\n');

            byte type = Byte.parseByte(readField(text, ';'));

            ListItem2 entry;

            if (13 == type) {
               entry = new Kind13Item();
               ((Kind13Item) entry).addressId = Integer.parseInt(readField(text, ';'));

            } else if (15 == type) {
               entry = new Kind15Item();

            } else {
               // Any type other than 13 or 15 becomes a GenericItem carrying just that type.
               entry = new GenericItem(type);
            }

            entry.minPriority = Integer.parseInt(readField(text, ';'));
            entry.sortIndex   = Integer.parseInt(readField(text, ';'));

            // Bind extra data
            if (13 == type) {
               ((Kind13Item) entry).details = item.details;

            } else if (15 == type) {
               ((Kind15Item) entry).details = item.details;
            }

            entry.note = note;
            entry.customText = label;
            item.entry = entry;
         }

      } catch (Exception e) {
         // Any failure, such as a short address or a bad number, is reported the same way as an
         // unsupported version.
         item = null;
      }

      if (item == null) {
         String text0 = StringTable.format(97, "<sender>", sender);
         controller.showAlert(null, text0, 4, -1);
      }

      return item;
   }

   /**
    * Reads a field in the payload delimited by given separator.
    */
   private String readField(String payload, char separator) {
      String data = "";
      // With no further separator the field runs to the end. An empty field gives "". Once pos is
      // past the end, every later read also gives "". For example, "a;b" yields "a", then "b",
      // then "".
      if ((end = payload.indexOf(separator, pos)) == -1) {
         end = payload.length();
      }

      if (end > pos) {
         data = payload.substring(pos, end);
      }

      // Update current position
      pos = end + 1;

      return data;
   }

   /**
    * Closes the listening connection.
    */
   public final void close() {
      // Can be called more than once; errors from closing are ignored.
      if (connection != null) {
         try {
            connection.close();

         } catch (Throwable e) {
            // Ignore
         }

         connection = null;
      }
   }

   // - - - - - - - - - - - - - - - -   T I M E D   - - - - - - - - - - - - - - - - -

   public final void cancel(boolean won) {
      // Marks the send as cancelled so finishSend shows nothing and leaves the screen alone.
      cancelled = true;
      controller.endTask(1);
      controller.dismiss();
   }

   public final void onConfirm() {
      ((InboxScreen) ((GameDisplay) controller).getScreen(702)).showPage(0);
   }

   public final void onCancel() {
      controller.beginTask(1);
      controller.schedule(100);
   }

   // - - -  B A C K G R O U N D   O P E N   C H A N N E L  - - - - -  - - - - -

   /**
    * Listens for incoming SMS on port 16792 until stopped.
    */
   public final void run() {
      try {
         // receive() blocks, so stopped is checked only between messages. A failure of the
         // connection ends the loop through the catch below.
         connection = (MessageConnection) Connector.open("sms://:16792");

         while (!stopped) {
            Message msg;
            if ((msg = connection.receive()) instanceof TextMessage) {
               String address = msg.getAddress();
               String payload = ((TextMessage) msg).getPayloadText();

               InboxItem item;
               // Parsing happens only when the inbox flag is set. The alert further down fires
               // whether or not parsing succeeded.
               if (Flags.smsInbox && (item = parseMessage(address, payload)) != null) {
                  InboxItem[] items = new InboxItem[1];
                  items[0] = item;

                  ((InboxScreen) ((GameDisplay) controller).getScreen(702)).addItems(items);
               }

               // Alert user
               if (Flags.smsAlert && ((GameDisplay) controller).clientState.muteLevel == 0) {
                  controller.showConfirm(StringTable.get(123), this, true, (short) 370, (short) 476);
               }
            }
         }

      } catch (Exception e) {
         return;

      } finally {
         // Always release the connection
         close();
      }
   }

   /**
    * Alerts user that SMS couldn't be sent because of the specific given
    * exception.
    */
   static void finishSend(SmsChannel channel, Exception e, boolean endNormally) {
      // If the user cancelled, no alert or screen change happens. cancelled is cleared in every
      // case. A null exception with endNormally false still shows an alert.
      if (!channel.cancelled) {
         if (!endNormally) {
            // Restore previous screen
            channel.controller.back(false);
         }

         // With option 16 enabled, any send error turns SMS availability off.
         if (e != null && Config.has((short) 16)) {
            Protocol.smsAvailable = false;
         }

         // Inform user of error happened when sending SMS
         String errorText = null;

         if (endNormally) {
            if (e != null && Flags.smsRestoreWarning) {
               errorText = StringTable.get(73);
            }

         } else {
            if (e == null) {
               errorText = StringTable.get(91);

            } else if (e instanceof SecurityException) {
               errorText = StringTable.get(92);

            } else {
               errorText = StringTable.get(93);
            }
         }

         if (errorText != null) {
            channel.controller.showAlert(null, errorText, 0, -1);
         }

         GameDisplay display = (GameDisplay) channel.controller;
         display.dialogs.close();
      }

      channel.cancelled = false;
   }
}
