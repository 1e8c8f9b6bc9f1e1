/*
 * Keeps game progress in five RMS record stores, SkillExp, SkillLevel, AssignQA, QuKnow and Other,
 * each holding its values as one record with id 1 written through DataOutputStream. Each save
 * method encodes its array, tries setRecord on the existing store and, on any exception, opens the
 * store with create and adds the record instead. Each load method decodes record 1 into a fixed
 * count: 5 bytes, 140 shorts, 140 booleans or 3 shorts. If that fails, it creates the store,
 * writes a zeroed default and returns zeros. The store field holds the store opened last.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class GameSaveData
{
	/**
	 * Holds the most recently opened store; closeStore closes whatever this points to.
	 */
	private RecordStore store;
	private byte[] cache;
	
	public GameSaveData()
	{
		this.store = null;
		this.cache = null;
	}
	
	public void saveSkillExp(final byte[] exp) {
        try {
            final ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
            final DataOutputStream outputStream = new DataOutputStream(recordStream);
            for (byte i = 0; i < exp.length; ++i) {
                outputStream.writeByte(exp[i]);
            }
            // Deleting first normally makes the open without create below fail, so the record is
            // added to a fresh store, where the first added record gets id 1, the id loadSkillExp
            // reads.
            this.deleteStore("SkillExp");
            try {
                this.store = RecordStore.openRecordStore("SkillExp", false);
                // setRecord replaces record 1 with the new bytes; any failure, including a missing
                // store, falls through to the create path.
                this.store.setRecord(1, recordStream.toByteArray(), 0, recordStream.toByteArray().length);
            }
            catch (Exception e) {
                this.store = RecordStore.openRecordStore("SkillExp", true);
                this.store.addRecord(recordStream.toByteArray(), 0, recordStream.toByteArray().length);
            }
            outputStream.close();
            recordStream.close();
        }
        catch (Exception ex) {}
        // Runs even when encoding or opening failed; closeStore swallows its own errors.
        this.closeStore();
    }
	
	public void saveSkillLevel(final byte[] level) {
        try {
            final ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
            final DataOutputStream outputStream = new DataOutputStream(recordStream);
            for (byte i = 0; i < level.length; ++i) {
                outputStream.writeByte(level[i]);
            }
            // Unlike saveSkillExp there is no delete, so in an existing store record 1 is
            // overwritten in place.
            try {
                this.store = RecordStore.openRecordStore("SkillLevel", false);
                this.store.setRecord(1, recordStream.toByteArray(), 0, recordStream.toByteArray().length);
            }
            catch (Exception e) {
                this.store = RecordStore.openRecordStore("SkillLevel", true);
                this.store.addRecord(recordStream.toByteArray(), 0, recordStream.toByteArray().length);
            }
            outputStream.close();
            recordStream.close();
        }
        catch (Exception ex) {}
        this.closeStore();
    }
	
	public void saveAssignQA(final short[] assigned) {
        try {
            final ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
            final DataOutputStream outputStream = new DataOutputStream(recordStream);
            // Each short takes two big-endian bytes, so 140 entries make the 280-byte record
            // loadAssignQA reads.
            for (short i = 0; i < assigned.length; ++i) {
                outputStream.writeShort(assigned[i]);
            }
            try {
                this.store = RecordStore.openRecordStore("AssignQA", false);
                this.store.setRecord(1, recordStream.toByteArray(), 0, recordStream.toByteArray().length);
            }
            catch (Exception e) {
                this.store = RecordStore.openRecordStore("AssignQA", true);
                this.store.addRecord(recordStream.toByteArray(), 0, recordStream.toByteArray().length);
            }
            outputStream.close();
            recordStream.close();
        }
        catch (Exception ex) {}
        this.closeStore();
    }
	
	public void saveQuKnow(final boolean[] know) {
        try {
            final ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
            final DataOutputStream outputStream = new DataOutputStream(recordStream);
            for (short i = 0; i < know.length; ++i) {
                // writeBoolean stores one byte per flag, 1 for true and 0 for false.
                outputStream.writeBoolean(know[i]);
            }
            try {
                this.store = RecordStore.openRecordStore("QuKnow", false);
                this.store.setRecord(1, recordStream.toByteArray(), 0, recordStream.toByteArray().length);
            }
            catch (Exception e) {
                this.store = RecordStore.openRecordStore("QuKnow", true);
                this.store.addRecord(recordStream.toByteArray(), 0, recordStream.toByteArray().length);
            }
            outputStream.close();
            recordStream.close();
        }
        catch (Exception ex) {}
        this.closeStore();
    }
	
	/**
	 * The record is three shorts, 6 bytes, in the order read index, question file, day. loadOther
	 * returns them in that order.
	 */
	public void saveOther(final short readIndex, final short questionFile, final short day) {
        try {
            final ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
            final DataOutputStream outputStream = new DataOutputStream(recordStream);
            outputStream.writeShort(readIndex);
            outputStream.writeShort(questionFile);
            outputStream.writeShort(day);
            try {
                this.store = RecordStore.openRecordStore("Other", false);
                this.store.setRecord(1, recordStream.toByteArray(), 0, recordStream.toByteArray().length);
            }
            catch (Exception e) {
                this.store = RecordStore.openRecordStore("Other", true);
                this.store.addRecord(recordStream.toByteArray(), 0, recordStream.toByteArray().length);
            }
            outputStream.close();
            recordStream.close();
        }
        catch (Exception ex) {}
        this.closeStore();
    }
	
	/**
	 * Only tests that the store opens without being created; the opened store is left in the store
	 * field and is not closed here.
	 */
	public boolean hasSkillExp() {
        try {
            this.store = RecordStore.openRecordStore("SkillExp", false);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
	
	public byte[] loadSkillExp() {
        // Defaults to five zero bytes, which is also what is returned if both the read and the
        // recovery fail.
        byte[] skillExperience = new byte[5];
        try {
            this.store = RecordStore.openRecordStore("SkillExp", false);
            // decodeBytes returns a new array, so a short record still yields five entries, with
            // the missing ones zero.
            skillExperience = this.decodeBytes(this.store.getRecord(1), 5);
        }
        catch (Exception ex) {
            try {
                this.store = RecordStore.openRecordStore("SkillExp", true);
                for (int i = 0; i < 5; ++i) {
                    skillExperience[i] = 0;
                }
                // The zeroed record is written so that the next load finds record 1 instead of
                // taking this recovery path again.
                this.store.addRecord(this.encodeBytes(skillExperience, 5), 0, this.encodeBytes(skillExperience, 5).length);
            }
            catch (Exception ex2) {}
        }
        this.closeStore();
        return skillExperience;
    }
	
	public byte[] loadSkillLevel() {
        byte[] skillLevel = new byte[5];
        try {
            this.store = RecordStore.openRecordStore("SkillLevel", false);
            skillLevel = this.decodeBytes(this.store.getRecord(1), 5);
        }
        catch (Exception e) {
            try {
                this.store = RecordStore.openRecordStore("SkillLevel", true);
                for (int i = 0; i < 5; ++i) {
                    skillLevel[i] = 0;
                }
                this.store.addRecord(this.encodeBytes(skillLevel, 5), 0, this.encodeBytes(skillLevel, 5).length);
            }
            catch (Exception ex) {}
        }
        this.closeStore();
        return skillLevel;
    }
	
	public short[] loadAssignQA() {
        // 140 both sizes the default and tells decodeShorts how many shorts to read, so a record
        // needs at least 280 bytes to fill every entry.
        short[] assigned = new short[140];
        try {
            this.store = RecordStore.openRecordStore("AssignQA", false);
            assigned = this.decodeShorts(this.store.getRecord(1), assigned.length);
        }
        catch (Exception ex) {
            try {
                this.store = RecordStore.openRecordStore("AssignQA", true);
                for (int i = 0; i < assigned.length; ++i) {
                    assigned[i] = 0;
                }
                this.store.addRecord(this.encodeShorts(assigned, assigned.length), 0, this.encodeShorts(assigned, assigned.length).length);
            }
            catch (Exception ex2) {}
        }
        this.closeStore();
        return assigned;
    }
	
	public boolean[] loadQuKnow() {
        // Same pattern as loadAssignQA, with 140 flags of one byte each.
        boolean[] know = new boolean[140];
        try {
            this.store = RecordStore.openRecordStore("QuKnow", false);
            know = this.decodeBooleans(this.store.getRecord(1), know.length);
        }
        catch (Exception e) {
            try {
                this.store = RecordStore.openRecordStore("QuKnow", true);
                for (int i = 0; i < know.length; ++i) {
                    know[i] = false;
                }
                this.store.addRecord(this.encodeBooleans(know, know.length), 0, this.encodeBooleans(know, know.length).length);
            }
            catch (Exception ex) {}
        }
        this.closeStore();
        return know;
    }
	
	public short[] loadOther() {
        // A missing store yields {0, 0, 0}, and that zeroed record is stored for later loads.
        short[] other = new short[3];
        try {
            this.store = RecordStore.openRecordStore("Other", false);
            other = this.decodeShorts(this.store.getRecord(1), other.length);
        }
        catch (Exception e) {
            try {
                this.store = RecordStore.openRecordStore("Other", true);
                for (int i = 0; i < other.length; ++i) {
                    other[i] = 0;
                }
                this.store.addRecord(this.encodeShorts(other, other.length), 0, this.encodeShorts(other, other.length).length);
            }
            catch (Exception ex) {}
        }
        this.closeStore();
        return other;
    }
	
	/**
	 * Writes the first number entries, one byte each; if value is shorter than number, the index
	 * error is caught and null is returned.
	 */
	public byte[] encodeBytes(final byte[] value, final int number) {
        byte[] record = null;
        try {
            final ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
            final DataOutputStream outputStream = new DataOutputStream(recordStream);
            for (byte i = 0; i < number; ++i) {
                outputStream.writeByte(value[i]);
            }
            record = recordStream.toByteArray();
            outputStream.close();
            recordStream.close();
        }
        catch (Exception ex) {}
        return record;
    }
	
	/**
	 * Big-endian, two bytes per entry: {1, 258} encodes to the bytes 00 01 01 02.
	 */
	public byte[] encodeShorts(final short[] value, final int number) {
        byte[] record = null;
        try {
            final ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
            final DataOutputStream outputStream = new DataOutputStream(recordStream);
            for (int i = 0; i < number; ++i) {
                outputStream.writeShort(value[i]);
            }
            record = recordStream.toByteArray();
            outputStream.close();
            recordStream.close();
        }
        catch (Exception ex) {}
        return record;
    }
	
	/**
	 * One byte per flag, so {true, false} encodes to 01 00.
	 */
	public byte[] encodeBooleans(final boolean[] value, final int number) {
        byte[] record = null;
        try {
            final ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
            final DataOutputStream outputStream = new DataOutputStream(recordStream);
            for (int i = 0; i < number; ++i) {
                outputStream.writeBoolean(value[i]);
            }
            record = recordStream.toByteArray();
            outputStream.close();
            recordStream.close();
        }
        catch (Exception ex) {}
        return record;
    }
	
	/**
	 * Reads number bytes into a fresh zeroed array. When the input runs out, the EOFException is
	 * caught and the remaining entries stay 0, so a 3-byte record read with number 5 gives three
	 * values followed by two zeros; a null record gives all zeros.
	 */
	public byte[] decodeBytes(final byte[] value, final int number) {
        final byte[] content = new byte[number];
        try {
            final ByteArrayInputStream recordStream = new ByteArrayInputStream(value);
            final DataInputStream inputStream = new DataInputStream(recordStream);
            for (byte i = 0; i < number; ++i) {
                content[i] = inputStream.readByte();
            }
            inputStream.close();
            recordStream.close();
        }
        catch (Exception ex) {}
        return content;
    }
	
	/**
	 * Reads pairs of bytes as big-endian shorts; a 5-byte record read with number 3 fills two
	 * entries and leaves the third 0.
	 */
	public short[] decodeShorts(final byte[] value, final int number) {
        final short[] content = new short[number];
        try {
            final ByteArrayInputStream recordStream = new ByteArrayInputStream(value);
            final DataInputStream inputStream = new DataInputStream(recordStream);
            for (int i = 0; i < number; ++i) {
                content[i] = inputStream.readShort();
            }
            inputStream.close();
            recordStream.close();
        }
        catch (Exception ex) {}
        return content;
    }
	
	/**
	 * Any nonzero byte reads as true; entries past the end of the record stay false.
	 */
	public boolean[] decodeBooleans(final byte[] value, final int number) {
        final boolean[] content = new boolean[number];
        try {
            final ByteArrayInputStream recordStream = new ByteArrayInputStream(value);
            final DataInputStream inputStream = new DataInputStream(recordStream);
            for (int i = 0; i < number; ++i) {
                content[i] = inputStream.readBoolean();
            }
            inputStream.close();
            recordStream.close();
        }
        catch (Exception ex) {}
        return content;
    }
	
	/**
	 * A null store, or one already closed, throws inside and the exception is ignored.
	 */
	public void closeStore() {
        try {
            this.store.closeRecordStore();
        }
        catch (Exception ex) {}
    }
	
	/**
	 * Failures such as the store not existing are ignored, which lets saveSkillExp call this
	 * before the first save.
	 */
	public void deleteStore(final String name) {
        try {
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception ex) {}
    }
}
