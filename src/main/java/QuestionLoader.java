/*
 * Loads a question resource into MainCanvas's static arrays. In mode 0 it picks one of five files
 * at random, resets the skill arrays and builds a fresh shuffled order; other modes reuse the
 * stored file number and order. The file holds an int count followed by count - 1 records of five
 * UTF strings, each joined with spaces into one text.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

public class QuestionLoader {
   Random random = new Random();
   int mode;

   public QuestionLoader(int mode) {
      this.mode = mode;
   }

   public void loadQuestions() {
      if(this.mode == 0) {
         MainCanvas.questionFile = (short)(Math.abs(this.random.nextInt()) % 5);
      }

      DataInputStream stream;
      InputStream resourceAsStream;
      try {
         stream = new DataInputStream(resourceAsStream = this.getClass().getResourceAsStream("/QA_" + MainCanvas.questionFile + ".data"));
         int count = stream.readInt();
         if(this.mode == 0) {
            MainCanvas.skillExp = new byte[5];
            MainCanvas.skillLevels = new byte[5];
            MainCanvas.questionOrder = new short[count - 1];
            MainCanvas.questionKnown = new boolean[count - 1];
            short[] order = new short[count - 1];
            MainCanvas.readIndex = 0;
            this.shuffle(order);

            for(int i = 0; i < count - 1; ++i) {
               MainCanvas.questionOrder[i] = order[i];
            }
         }

         MainCanvas.questionTexts = new String[count - 1];

         for(int i = 0; i < count - 1; ++i) {
            String line = stream.readUTF() + " " + stream.readUTF() + " " + stream.readUTF() + " " + stream.readUTF() + " " + stream.readUTF();

            // Record i goes to the slot whose order entry equals i, so questionTexts follows the
            // shuffled order.
            for(int j = 0; j < count - 1; ++j) {
               // Outside mode 0 this relies on the existing questionOrder having count - 1 entries
               // for this file.
               if(i == MainCanvas.questionOrder[j]) {
                  MainCanvas.questionTexts[j] = line;
               }
            }
         }

         stream.close();
         resourceAsStream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Fills values with 0 to n-1, then swaps each slot with a random one, so the result is always a
    * permutation, e.g. [2, 0, 1] for n = 3.
    */
   private void shuffle(short[] values) {
      for(int i = 0; i < values.length; ++i) {
         values[i] = (short)i;
      }

      for(int i = 0; i < values.length; ++i) {
         int j = Math.abs(this.random.nextInt()) % values.length;
         short tmp = values[i];
         values[i] = values[j];
         values[j] = tmp;
      }

   }
}
