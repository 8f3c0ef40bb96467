package unnamed;

import org.microemu.app.Headless;

/**
 * Starts the program in MicroEmulator without a window, as the device would, and waits for its
 * canvas.
 */
final class Phone {
    static MainCanvas start() throws Exception {
        if (MainCanvas.instance == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "unnamed.MidletHandle", "--propertiesjad", "src/main/resources/unnamed.jad"});
            for (int i = 0; i < 100 && (MainCanvas.instance == null || !MainCanvas.instance.isShown()); i++) {
                Thread.sleep(50);
            }
        }
        return MainCanvas.instance;
    }
}
