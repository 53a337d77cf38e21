package unnamed;

/**
 * Debug output: each call prints one line.
 */
public class Log {
   public static void log(String text) {
      System.out.println(text);
   }

   public static void println(String text) {
      System.out.println(text);
   }

   public static void error(String text) {
      System.err.println(text);
   }
}
