// Stand-in for the outside start-up SDK's entry, which no registry serves: RecorderMainActivity
// calls it first thing in onCreate. It does nothing here.
package app.runtime.loader.boot.entry;

import android.content.Context;

public class Starter {
	public static void start(Context context) {
	}
}
