/*
 * Serializes a record packet: a type byte, the from and to records, an end marker, a type-specific
 * list, then the record id. configure must run before writeTo, since both records are written
 * whatever the type. Type 0 writes a start marker and a count of nested packets, each writing
 * itself. Type 1 writes a count of icon and label pairs.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class SaveRecord extends Packet {

   private byte type;
   private ListItem2 fromRecord;
   private ListItem2 toRecord;
   private Vector elements;
   private Vector entries;
   private int recordId;

   public SaveRecord() {
      this.recordId = -1;
   }

   public final void configure(int kind, ListItem2 from, ListItem2 to, Vector data) {
      this.fromRecord = from;
      this.toRecord = to;
      // Every configure resets the id to -1.
      this.recordId = -1;
      this.type = (byte)kind;
      if (kind == 1) {
         this.entries = data;
      } else {
         this.elements = data;
      }
   }

   public final void writeTo(DataOutputStream output) throws IOException {
      output.writeByte(this.type);

      this.fromRecord.writeFull(output, false, true);
      this.toRecord.writeFull(output, false, true);

      output.writeByte(Protocol.RECORD_END);

      if (this.type == 0) {
         output.writeByte(Protocol.LIST_START);

         // The count goes out as a short, and a null list is written as empty.
         short numElements = (short)(this.elements != null ? this.elements.size() : 0);

         output.writeShort(numElements);

         for (int i = 0; i < numElements; i++) {
            Packet entry;
            entry = (Packet)this.elements.elementAt(i);
            entry.writeTo(output);
         }
      }

      if (this.type == 1) {
         short numEntries = (short)(this.entries != null ? this.entries.size() : 0);
         output.writeShort(numEntries);

         for (int i = 0; i < numEntries; i++) {
            IconLabel entry;
            entry = (IconLabel)this.entries.elementAt(i);
            // Each entry is a short icon followed by its label in modified UTF-8.
            output.writeShort(entry.icon);
            output.writeUTF(entry.label);
         }
      }

      output.writeInt(this.recordId);
   }

   public final byte getType() {
      return 21;
   }

   public final byte getVersion() {
      return (byte)0;
   }
}
