package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * A form over the game canvas with a text and OK/Back. OK switches the toggle on, Back switches
 * it off, and the canvas shown before returns.
 */
public class InputPrompt implements CommandListener {
   private final Toggle toggle;
   private final Displayable previous;
   private final Command ok = new Command(StringTable.strings[43], Command.OK, 1);

   private InputPrompt(Toggle toggle) {
      this.toggle = toggle;
      previous = KeyInput.display.getCurrent();
   }

   public static void show(Toggle toggle, String title, String text) {
      InputPrompt prompt = new InputPrompt(toggle);
      Form form = new Form(title);
      if (text != null) {
         form.append(text);
      }
      form.addCommand(prompt.ok);
      form.addCommand(new Command(StringTable.strings[11], Command.BACK, 1));
      form.setCommandListener(prompt);
      KeyInput.display.setCurrent(form);
   }

   public void commandAction(Command command, Displayable displayable) {
      KeyInput.display.setCurrent(previous);
      if (command == ok) {
         toggle.setSwitchOn();
      } else {
         toggle.setSwitchOff();
      }
   }
}
