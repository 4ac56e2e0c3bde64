/*
 * Loads a text resource into byte arrays, keeping either the whole file as one paragraph or
 * splitting it into paragraphs at each 101 byte. getParagraph then hands them out by index.
 */
package trainer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ParagraphDictionary {
   public byte[][] paragraphs;
   private byte[][] rawParagraphs;

   public ParagraphDictionary(String fileName, boolean singleParagraph) {
      InputStream inStream;

      try {
         inStream = this.getClass().getResourceAsStream(new StringBuffer().append("/trainer/dat/").append(fileName).toString());
      } catch (RuntimeException err) {
         inStream = null;
      }

      try {
         byte[] fileData = new byte[3000];
         DataInputStream dataStream = new DataInputStream(inStream);
         int totalRead = 0;
         int readResult;

         // Reads until the end of the stream or until the 3000-byte buffer is full; the final -1
         // from read is added into totalRead.
         do {
            readResult = dataStream.read(fileData, totalRead, fileData.length - totalRead);
            totalRead += readResult;
         } while (readResult != -1 && totalRead <= fileData.length - 1);

         dataStream.close();
         if (!singleParagraph) {
            // Up to 64 paragraphs are split into a scratch array, then copied into an array sized
            // to the real count.
            this.rawParagraphs = new byte[64][];

            try {
               int paragraphCount = this.splitParagraphs(fileData, totalRead);
               System.out.println(new StringBuffer().append("creando dic de parrafos = ").append(paragraphCount).toString());
               this.paragraphs = new byte[paragraphCount][];

               for(int i = 0; i < paragraphCount; ++i) {
                  this.paragraphs[i] = this.rawParagraphs[i];
               }

               this.rawParagraphs = null;
               return;
            } catch (RuntimeException err) {
               System.out.println("error al dividir parrafos");
               return;
            }
         }

         // undo the -1 added by the end-of-stream read
         int paragraphLen = totalRead + 1;
         // The single paragraph is sized to the bytes read and copies them all.
         this.paragraphs = new byte[1][paragraphLen];
         this.rawParagraphs = null;

         for(int i = 0; i < paragraphLen; ++i) {
            this.paragraphs[0][i] = fileData[i];
         }
      } catch (IOException err) {
         System.out.println("error leyendo buffer");
      }
   }

   public final byte[] getParagraph(byte idx) {
      try {
         // An index outside the array, including a negative one, is logged and falls back to
         // paragraph 0.
         return this.paragraphs[idx];
      } catch (ArrayIndexOutOfBoundsException err) {
         System.out.println(new StringBuffer().append("error dic linea ").append(idx).toString());
         err.printStackTrace();
         return this.paragraphs[0];
      }
   }

   private final int splitParagraphs(byte[] rawData, int dataLength) {
      int lineCount = 0;
      int start = 0;
      int scanPos = 0;

      do {
         // byte 101 ends a paragraph
         if (rawData[scanPos] != 101) {
            ++scanPos;
         } else {
            // A paragraph runs from start up to, but not including, the marker; two markers in a
            // row give an empty paragraph.
            int lineLen = scanPos - start;
            byte[] lineBuffer = new byte[lineLen];

            for(int i = 0; i < lineLen; ++i) {
               lineBuffer[i] = rawData[i + start];
            }

            this.rawParagraphs[lineCount] = lineBuffer;
            ++lineCount;
            ++scanPos;
            start = scanPos;
            // A 101 two bytes past the marker ends the scan early, and bytes after the last marker
            // are never stored.
            if (rawData[scanPos + 1] == 101) {
               scanPos = rawData.length;
            }
         }
      } while(scanPos < dataLength);

      return lineCount;
   }
}
