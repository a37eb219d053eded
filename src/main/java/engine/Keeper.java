/*
 * MIDlet entry point: the constructor sets up two ciphers, the first startApp builds the config
 * and canvas, shows the canvas and runs it on its own thread, and destroyApp stops it.
 */
package engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.StringCipher;
import unnamed.MainCanvas;
import unnamed.TextCipher;
import unnamed.Config;

public class Keeper extends MIDlet {
	private static Keeper instance;
	public Config config;
	public MainCanvas screen;
	private boolean started = false;
	private long seed = 1974863025L;
	public TextCipher settingsCipher;
	public StringCipher requestCipher;

	public Keeper() {
		super();
		// getInstance returns null until this constructor has run.
		instance = this;
		settingsCipher = new TextCipher();
		String key = TextCipher.encodeId(this.seed);
		settingsCipher.setKey(key);
		requestCipher = new StringCipher();
	}

	public static Keeper getInstance() {
		return instance;
	}

	@Override
	public void destroyApp(boolean p) {
		if (screen != null) {
			screen.stop();
		}
	}

	@Override
	public void pauseApp() {
	}

	@Override
	public void startApp() {
		try {
			// The started flag stops a later startApp, such as a resume after pauseApp, from
			// building a second canvas and thread.
			if (!started) {
				config = new Config(this);
				screen = new MainCanvas(this);
				Display.getDisplay(this).setCurrent(screen);
				new Thread(screen).start();
				started = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
