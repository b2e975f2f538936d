/*
 * Keeps one process-wide registry of IpcSession objects keyed by session id, where sessions are
 * added once, looked up, and stopped as they leave through removeSession or clear.
 */
package com.ds.dsll.product.ipc.core;

import com.ds.dsll.module.base.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public enum IpcManager {
    INSTANCE;

    public final Map<String, IpcSession> ipcSessionMap = new HashMap<>();

    public void addSession(String sessionId, IpcSession ipcSession) {
        // A duplicate id is ignored, so the first session registered under it stays.
        if (!ipcSessionMap.containsKey(sessionId)) {
            ipcSessionMap.put(sessionId, ipcSession);
        }
    }

    /**
     * Each session is stopped before it is dropped, as in removeSession.
     */
    public void clear() {
        for (IpcSession ipcSession : ipcSessionMap.values()) {
            ipcSession.stop();
        }
        ipcSessionMap.clear();
    }

    public IpcSession getSession( String sessionId ) {
        if ( ipcSessionMap.containsKey(sessionId)) {
            return ipcSessionMap.get(sessionId);
        }
        // Unknown ids yield null, which removeSession checks before stopping anything.
        return null;
    }

    public void removeSession(String sessionId) {
        IpcSession pcmSession = getSession(sessionId);
        LogUtil.d("pcm", "removeSession:" + pcmSession);
        // An unknown id does nothing beyond the log line.
        if (pcmSession != null) {
            pcmSession.stop();
            ipcSessionMap.remove(sessionId);
        }
    }
}
