package unnamed;

public class Toggle {
   private int onPage;
   private int offPage;
   private MenuScreen menu;

   /**
    * The menu opens screen onPage when switched on and screen offPage when switched off.
    */
   public Toggle(MenuScreen menu, int onPage, int offPage) {
      this.menu = menu;
      this.onPage = onPage;
      this.offPage = offPage;
   }

   public void setSwitchOn() {
      // The menu is made ready again right after each switch.
      menu.setMenu(onPage);
      menu.resetReady();
   }

   public void setSwitchOff() {
      menu.setMenu(offPage);
      menu.resetReady();
   }
}
