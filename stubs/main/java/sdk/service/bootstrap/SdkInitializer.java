// Stand-in for the outside SDK's initializer, which no registry serves: RecorderMainActivity calls
// it at the end of onCreate. It does nothing here.
package sdk.service.bootstrap;

import android.content.Context;

public class SdkInitializer {
	public static void init(Context context) {
	}
}
