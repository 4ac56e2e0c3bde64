package trainer;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Helper class for record store manipulation
 */
final class RecordStoreHelper {

	// <editor-fold defaultstate="collapsed" desc="Fields & Contructor">
	/** Empty record data */
	private static final byte[] blankRecord = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/** RecordStore instance */
	private static RecordStore store = null;
	/** needsReset flag */
	public static boolean needsReset = false;
	/**
	 * Only writeColors assigns this.
	 */
	private static int[] recordLengths = null;

	/**
	 * RecordStoreHelper Constructor.
	 *
	 * @param numberOfRecords expected number of records
	 */
	public RecordStoreHelper(int numberOfRecords) {
		// Construction only sets needsReset when the store holds fewer records than expected.
		// Errors are printed, not thrown.
		try {
			checkRecordCount(numberOfRecords);
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Check RecordCount">
	/**
	 * Check number of records and if need reset flag (numberOfRecords).
	 *
	 * @param numberOfRecords values
	 */
	private static final void checkRecordCount(int numberOfRecords) throws RecordStoreException {
		try {
			if (store == null) {
				openStore();
			}
			// needsReset is never cleared here. A newly created store has no records, so it always
			// raises the flag.
			if (store.getNumRecords() < numberOfRecords) {
				needsReset = true;
			}
			closeStore();
		} catch (RecordStoreNotOpenException ex) {
			ex.printStackTrace();
		}
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Open Store">
	/**
	 * Open the record store.
	 */
	private static void openStore() {

		if (store == null) {

			try {
				// The true argument creates the store when it is missing.
				store = RecordStore.openRecordStore("19a4", true);
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}
		}
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Close Store">
	/**
	 * Close the record store.
	 */
	private static void closeStore() {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}
			// The reference is dropped even if closing failed, so the next call always opens
			// afresh.
			store = null;
		}
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Add Records">
	/**
	 * Add a blank record of bufferType bytes, tripled when numberOfValues is 2.
	 */
	public static void addRecord(byte numberOfValues, byte bufferType){
		if (store == null) {
			openStore();
		}
		// The length must not exceed the 48 bytes of blankRecord. For example, numberOfValues 2
		// with bufferType 4 adds 12 zero bytes. New record IDs start at 1 and rise in the order of
		// adding.
		int recordCount = bufferType;
		try {
			if (numberOfValues == 2) {
				recordCount *= 3;
			}
			store.addRecord(blankRecord, 0, recordCount);
		} catch (RecordStoreNotOpenException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
		closeStore();
		store = null;
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Write Booleans">
	/**
	 * Set [boolean-to byte values('1','0')] record with byte array.
	 *
	 * @param recordId record ID
	 * @param flags flag set
	 */
	public static void writeBooleans(byte recordId, boolean[] flags) {
		// Each flag becomes one byte, so {true, false, true} is stored as {1, 0, 1}.
		int length = flags.length;
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {

			if (flags[i]) {

				bytes[i] = 1;

			} else {

				bytes[i] = 0;

			}
		}
		try {
			openStore();
			// setRecord replaces the whole content, and the record must already exist. Every write
			// opens and closes the store, so no handle outlives the call.
			store.setRecord(recordId, bytes, 0, length);
			for (int i = 0; i < bytes.length; i++) {
				System.out.print(",  " + bytes[i]);
			}
			closeStore();
		} catch (RecordStoreNotOpenException ex) {
			ex.printStackTrace();
		} catch (InvalidRecordIDException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}
	
	public static void writeBytes(byte recordId, byte[]bytes) {
		int length = bytes.length;
		try {
			openStore();
			store.setRecord(recordId, bytes, 0, length);
			for (int i = 0; i < bytes.length; i++) {
				System.out.print(",  " + bytes[i]);
			}
			closeStore();
		} catch (RecordStoreNotOpenException ex) {
			ex.printStackTrace();
		} catch (InvalidRecordIDException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Write Colors">
	/**
	 * Write a (custom) color array to a record.
	 *
	 * @param recordId record ID
	 * @param colors colors
	 */
	public static void writeColors(byte recordId, int[] colors) {
		int length = colors.length;
		recordLengths = new int[length];
		// Three bytes per color, high byte first: 0x12AB34 is stored as 0x12, 0xAB, 0x34.
		byte[] bytes = new byte[length * 3];
		for (int i = 0; i < length; i++) {
			byte[] colorBytes = intToBytes(colors[i]);
			int k = 0;
			for (int j = i * 3; j < ((i + 1) * 3); j++) {
				if (k >= colorBytes.length) {
					System.out.println();
					recordLengths[i] = colorBytes.length;
					break;
				}
				System.out.print(", elem = " + colorBytes[k]);
				bytes[j] = colorBytes[k++];
			}
		}
		try {
			openStore();
			store.setRecord(recordId, bytes, 0, bytes.length);
			for (int i = 0; i < bytes.length; i++) {
				System.out.print(",  " + bytes[i]);
			}
			closeStore();
		} catch (RecordStoreNotOpenException ex) {
			ex.printStackTrace();
		} catch (InvalidRecordIDException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="int to Bytes (RGB) ">
	/**
	 * Int to bytes conversion
	 *
	 * @param i int
	 * @return array of 3 <i>byte</i>
	 */
	private static byte[] intToBytes(int i) {
		// Bits above the low 24 are dropped.
		return new byte[]{(byte) ((i & 0xFF0000) >> 16), (byte) ((i & 0x00FF00) >> 8), (byte) ((i & 0x0000FF) >> 0)};
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Read Booleans">
	/**
	 * Read a boolean array from a record
	 *
	 * @param priorities record ID
	 * @param numberOfFlags array length / number of flags
	 * @return boolean array
	 */
	public static boolean[] readBooleans(int priorities, int numberOfFlags) {
		boolean[] priorityFlags = new boolean[numberOfFlags];
		try {
			openStore();
			byte[] bytes = store.getRecord(priorities);
			for (int i = 0; i < bytes.length; i++) {
				System.out.print(",  " + bytes[i]);
			}
			for (int j = 0; j < bytes.length; j++) {
				// Any byte other than 1 reads as false. The record must not be longer than
				// numberOfFlags. If it is shorter, the remaining flags stay false.
				priorityFlags[j] = bytes[j] == 1;
			}
			closeStore();
		} catch (RecordStoreNotOpenException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
		// On a store error, all flags are false.
		return priorityFlags;
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Read Bytes">
	public static byte[] readBytes(int recordId) {
		byte[] bytes = null;
		try {
			openStore();
			bytes = store.getRecord(recordId);
			for (int i = 0; i < bytes.length; i++) {
				System.out.print(",  " + bytes[i]);
			}
			closeStore();
		} catch (RecordStoreNotOpenException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
		// Returns null when the read fails.
		return bytes;
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Read Colors">
	/**
	 * Read from a record and get a colors array.
	 *
	 * @param customColors record ID
	 * @param numberOfColors number of colors
	 * @return array of colors
	 */
	public static int[] readColors(int customColors, int numberOfColors) {
		int[] colors = new int[numberOfColors];
		try {
			openStore();
			byte[] colorBytes = store.getRecord(customColors);
			int offset = 0;
			// The record must hold at least numberOfColors * 3 bytes.
			for (int i = 0; i < numberOfColors; i++) {
				// Despite the names, the first byte goes to bits 16 to 23, matching writeColors,
				// so a round trip returns the same 24-bit value.
				int blue = colorBytes[offset];
				int green = colorBytes[offset + 1];
				int red = colorBytes[offset + 2];
				// Bytes are signed: -85 becomes 171 (0xAB).
				if (blue < 0) {
					blue = 256 + blue;
				}
				if (green < 0) {
					green = 256 + green;
				}
				if (red < 0) {
					red = 256 + red;
				}
				colors[i] = (blue << 16) | (green << 8) | red;
				offset += 3;
			}
			for (int i = 0; i < colorBytes.length; i++) {
				System.out.print(",  " + colorBytes[i]);
			}
			closeStore();
		} catch (RecordStoreNotOpenException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
		// On a store error, all colors are 0.
		return colors;
	}
	// </editor-fold>
}
