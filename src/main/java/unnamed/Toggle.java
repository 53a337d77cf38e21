package unnamed;

public class Toggle {
   private int belt;
   private int movesetId;
   private MenuScreen menu;

   /**
    * The menu opens screen belt when switched on and screen movesetId when switched off.
    */
   public Toggle(MenuScreen menu, int belt, int movesetId) {
      this.menu = menu;
      this.belt = belt;
      this.movesetId = movesetId;
   }

   public void setSwitchOn() {
      // The button is deactivated right after each switch.
      menu.setMenu(belt);
      menu.resetReady();
   }

   public void setSwitchOff() {
      menu.setMenu(movesetId);
      menu.resetReady();
   }
}
