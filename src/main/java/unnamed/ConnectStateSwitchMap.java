/*
 * Maps each ConnectionState ordinal to a case number (Connecting 1, Connected 2, IDLE 3) so that
 * switches on the state can branch on an int; any other state stays 0.
 */
package unnamed;

import com.zenlelix.rocket.commonlibrary.config.ConnectionState;

/*synthetic*/ public final class ConnectStateSwitchMap {
    public static final /*synthetic*/ int[] $SwitchMap$com$zenlelix$rocket$commonlibrary$b$e;
    
    static {
        // The array is sized from values().length, so every ordinal is in range.
        $SwitchMap$com$zenlelix$rocket$commonlibrary$b$e = new int[ConnectionState.values().length];
        $SwitchMap$com$zenlelix$rocket$commonlibrary$b$e[ConnectionState.Connecting.ordinal()] = 1;
        $SwitchMap$com$zenlelix$rocket$commonlibrary$b$e[ConnectionState.Connected.ordinal()] = 2;
        $SwitchMap$com$zenlelix$rocket$commonlibrary$b$e[ConnectionState.IDLE.ordinal()] = 3;
    }
}
