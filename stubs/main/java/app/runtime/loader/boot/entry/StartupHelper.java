// Stand-in for the outside start-up SDK's helper, which no registry serves: RecorderMainActivity
// calls it after Starter.start. It does nothing here.
package app.runtime.loader.boot.entry;

public class StartupHelper {
	public static void prepare() {
	}
}
