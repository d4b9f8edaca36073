package udk.android.multiplay.nojoin;

import java.io.IOException;

/**
 * Nojoin 내부에서 사용하는 통신 메시지(NojoinCommand) 파싱시 사용되는 예외
 *
 */
public class NojoinUnvalidCommandException extends IOException {

    public NojoinUnvalidCommandException(String message) {
        super(message);
    }

}
