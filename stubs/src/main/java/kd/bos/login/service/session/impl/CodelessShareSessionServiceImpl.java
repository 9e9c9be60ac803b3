// Stand-in for the host's CodelessShareSessionServiceImpl: remembers which global sessions were opened through a no-code share.
package kd.bos.login.service.session.impl;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CodelessShareSessionServiceImpl {

    private static final Set<String> SHARE_SESSIONS = ConcurrentHashMap.newKeySet();

    /** Records the session as opened through a share. */
    public void createShareSession(String globalSessionId) {
        SHARE_SESSIONS.add(globalSessionId);
    }

    public boolean isNocodeShareSession(String globalSessionId) {
        return globalSessionId != null && SHARE_SESSIONS.contains(globalSessionId);
    }
}
