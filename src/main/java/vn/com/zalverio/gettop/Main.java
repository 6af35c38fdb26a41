/*
 * Opens a PostFrame with the app ID, app secret and access token on the AWT event thread, or
 * prints usage when fewer than three are given.
 */
package vn.com.zalverio.gettop;

import java.awt.EventQueue;

public class Main {

	public static void main(final String[] args) {
		if (args.length < 3) {
			System.out.println("Usage: Main APP_ID APP_SECRET ACCESS_TOKEN");
			return;
		}
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new PostFrame(args[0], args[1], args[2]).setVisible(true);
			}
		});
	}
}
