package unnamed;

import java.io.File;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.Injected;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class inside MicroEmulator's MIDletClassLoader, as the emulator runs the game, so
 * that resources resolve as on a phone. The emulator is started once, headless, with in-memory
 * record stores.
 */
public class MidletRunner extends BlockJUnit4ClassRunner {
   private static MIDletClassLoader loader;

   public MidletRunner(Class<?> testClass) throws Exception {
      super(load(testClass));
   }

   private static synchronized Class<?> load(Class<?> testClass) throws Exception {
      if (loader == null) {
         Headless.main(new String[0]);
         loader = new MIDletClassLoader(MidletRunner.class.getClassLoader()) {
            public boolean classLoadByParent(String name) {
               return name.startsWith("org.") || super.classLoadByParent(name);
            }
         };
         loader.configure(new MIDletClassLoaderConfig(), true);
         loader.disableClassPreporcessing(Injected.class);
         loader.addClassURL("org.microemu.Injected");
         MIDletResourceLoader.classLoader = loader;
         loader.addURL(new File("target/classes").toURI().toURL());
         loader.addURL(new File("target/test-classes").toURI().toURL());
      }
      return loader.loadClass(testClass.getName());
   }
}
