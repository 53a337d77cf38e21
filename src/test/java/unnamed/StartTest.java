package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class StartTest {
   @Before
   public void fresh() {
      Play.wipe();
   }

   @Test
   public void soundQuestionThenDownloadCheckThenExit() throws Exception {
      Play p = new Play().boot();
      assertEquals(21, p.page());
      assertFalse(p.game.sndBlock);
      p.press(Play.SOFT_LEFT);
      assertTrue(p.game.sndBlock);
      assertEquals(25, p.page());
      assertTrue(p.text().indexOf("ПИРАТСКАЯ КОПИЯ!") >= 0);
      p.press(Play.SOFT_LEFT);
      assertTrue(p.game.checkSFX());
   }
}
