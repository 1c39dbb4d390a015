package app.res;

import android.app.RecoverableSecurityException;
import android.app.RemoteAction;

public class SecurityIntentHelper {
    /**
     * The action whose intent asks the user to allow deleting media owned by another app.
     */
    public static RemoteAction createDeleteRequest(RecoverableSecurityException exception) {
        return exception.getUserAction();
    }
}
