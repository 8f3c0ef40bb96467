/*
 * Models a list entry with seven text fields, four integer values, a state byte and a selection
 * flag, which subclasses turn into display text through buildLabel and into an image through
 * getIcon. The constructor and resetFields set defaults, copyInto clones the shared fields into
 * another instance, and writeFull and readFrom move the same fields through a data stream in one
 * fixed order, with the extended flag adding customText and selected.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public abstract class ListItem2 {
	public static StringBuffer sharedBuffer = new StringBuffer(50);
	public byte kind;
	public int sortIndex;
	public int minPriority;
	public String title;
	public String subtitle;
	public String detail;
	public String caption;
	public String hint;
	public String footer;
	public String note;
	public byte state;
	public boolean selected;
	public int primaryValue;
	public int secondaryValue;
	public int tertiaryValue;
	public int quaternaryValue;
	public String customText;
	public byte mode;

	/**
	 * Kind 13 skips resetFields, so its strings stay null and its ints zero; kinds 11, 12 and 16
	 * are reset and then deselected, and every other kind ends up selected.
	 */
	public ListItem2(byte kind) {
		this.kind = kind;
		this.mode = (byte) 0;
		if (kind != 13) {
			resetFields();
		}
		if (kind == 11 || kind == 12 || kind == 16) {
			this.selected = false;
		}
	}

	/**
	 * Copies every persisted field, kind included but not mode, and returns the target so the call
	 * can be chained.
	 */
	public final ListItem2 copyInto(ListItem2 other) {
		other.kind = this.kind;
		other.title = this.title;
		other.subtitle = this.subtitle;
		other.detail = this.detail;
		other.caption = this.caption;
		other.hint = this.hint;
		other.footer = this.footer;
		other.note = this.note;
		other.sortIndex = this.sortIndex;
		other.minPriority = this.minPriority;
		other.primaryValue = this.primaryValue;
		other.secondaryValue = this.secondaryValue;
		other.tertiaryValue = this.tertiaryValue;
		other.quaternaryValue = this.quaternaryValue;
		other.state = this.state;
		other.selected = this.selected;
		other.customText = this.customText;
		return other;
	}

	public abstract boolean isSameAs(ListItem2 other);
	public abstract ListItem2 duplicate();

	/**
	 * Integer.MIN_VALUE marks each numeric value as unset and empty strings mark unset text; state
	 * 2 and selected true are the reset defaults.
	 */
	public void resetFields() {
		this.detail = "";
		this.hint = "";
		this.note = "";
		this.subtitle = "";
		this.caption = "";
		this.title = "";
		this.footer = "";
		this.sortIndex = Integer.MIN_VALUE;
		this.minPriority = Integer.MIN_VALUE;
		this.primaryValue = Integer.MIN_VALUE;
		this.secondaryValue = Integer.MIN_VALUE;
		this.tertiaryValue = Integer.MIN_VALUE;
		this.quaternaryValue = Integer.MIN_VALUE;
		this.customText = "";
		this.state = (byte) 2;
		this.selected = true;
	}

	public abstract Image getIcon(boolean highlighted);

	/**
	 * A non-empty customText wins over the label built by the subclass.
	 */
	public String getDisplayText(boolean extended) {
		if (this.customText.length() > 0) {
			return this.customText;
		}
		return buildLabel(extended);
	}

	public String toString() {
		return buildLabel(true);
	}

	public String getSummary() { return ""; }
	public String getTitle() { return ""; }

	public abstract String buildLabel(boolean extended);

	/**
	 * Reads fields in the order writeFull writes them after its leading kind byte, which is not
	 * read here, so the stream must already be past it; the extended flag must match the one used
	 * when writing or every later field is misread.
	 */
	public void readFrom(DataInputStream dis, boolean extended, int version) throws IOException {
		this.title = dis.readUTF();
		this.subtitle = dis.readUTF();
		this.detail = dis.readUTF();
		this.caption = dis.readUTF();
		this.hint = dis.readUTF();
		this.footer = dis.readUTF();
		this.note = dis.readUTF();
		this.minPriority = dis.readInt();
		this.sortIndex = dis.readInt();
		if (extended) {
			this.customText = dis.readUTF();
		}
		this.primaryValue = dis.readInt();
		this.secondaryValue = dis.readInt();
		this.tertiaryValue = dis.readInt();
		this.quaternaryValue = dis.readInt();
		this.state = dis.readByte();
		if (extended) {
			this.selected = dis.readBoolean();
		}
	}

	public final void writeTo(DataOutputStream dos, boolean extended) throws IOException {
		writeFull(dos, extended, false);
	}

	/**
	 * Writes kind first so a reader can learn the item type before the body; minPriority precedes
	 * sortIndex both here and in readFrom.
	 */
	public void writeFull(DataOutputStream dos, boolean extended, boolean option) throws IOException {
		dos.writeByte(this.kind);
		dos.writeUTF(this.title);
		dos.writeUTF(this.subtitle);
		dos.writeUTF(this.detail);
		dos.writeUTF(this.caption);
		dos.writeUTF(this.hint);
		dos.writeUTF(this.footer);
		dos.writeUTF(this.note);
		dos.writeInt(this.minPriority);
		dos.writeInt(this.sortIndex);
		if (extended) {
			dos.writeUTF(this.customText);
		}
		dos.writeInt(this.primaryValue);
		dos.writeInt(this.secondaryValue);
		dos.writeInt(this.tertiaryValue);
		dos.writeInt(this.quaternaryValue);
		dos.writeByte(this.state);
		if (extended) {
			dos.writeBoolean(this.selected);
		}
	}
}
