/**
 * Computes a table-driven CRC over a slice of a byte array: the 256-entry table is built on first
 * use, the register starts at all ones and is inverted at the end.
 */
final class Crc32 {
   private static int[] crcTable;

   private static void buildTable() {
      crcTable = new int[256];

      for(int i = 0; i < 256; ++i) {
         int value = i;

         for(int bit = 0; bit < 8; ++bit) {
            if((value & 1) == 1) {
               value = -306674912 ^ value >>> 1;
            } else {
               value >>>= 1;
            }
         }

         crcTable[i] = value;
      }

   }

   private static int updateCrc(byte[] data, int offset, int length) {
      int crc = -1;
      if(crcTable == null) {
         buildTable();
      }

      for(int i = offset; i < length + offset; ++i) {
         // Sign extension of the signed byte only touches bits that the 255 mask drops.
         crc = crcTable[(crc ^ data[i]) & 255] ^ crc >>> 8;
      }

      return crc;
   }

   static int crc32(byte[] data, int offset, int length) {
      return ~updateCrc(data, offset, length);
   }
}
