// Stand-in of the Gemius SDK (a measurement service not rebuilt here).
package com.gemius.sdk.stream;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Player {
    public enum EventType { PLAY, PAUSE, SEEK, CLOSE, COMPLETE, BUFFER }

    /** One programEvent call. */
    public record ProgramEvent(String programId, int offset, EventType type, EventProgramData data) {}

    private final String playerId;
    private final String hitCollectorHost;
    private final String gemiusId;
    private Context context;
    private final Map<String, ProgramData> programs = new LinkedHashMap<>();
    private final List<ProgramEvent> events = new ArrayList<>();

    public Player(String playerId, String hitCollectorHost, String gemiusId, Object playerData) {
        Log.v("Gemius", "Player: " + playerId + " " + hitCollectorHost + " " + gemiusId);
        this.playerId = playerId;
        this.hitCollectorHost = hitCollectorHost;
        this.gemiusId = gemiusId;
    }

    public void setContext(Context context) {
        Log.v("Gemius", "setContext");
        this.context = context;
    }

    public void newProgram(String programId, ProgramData data) {
        Log.v("Gemius", "newProgram: " + programId + " " + data.getName());
        programs.put(programId, data);
    }

    /**
     * Only logs and appends the call to events, whereas the Gemius SDK reports it to its hit
     * collector.
     */
    public void programEvent(String programId, int offset, EventType type, EventProgramData data) {
        Log.v("Gemius", "programEvent: " + programId + " " + offset + " " + type);
        events.add(new ProgramEvent(programId, offset, type, data));
    }

    public String getPlayerId() { return playerId; }

    public String getHitCollectorHost() { return hitCollectorHost; }

    public String getGemiusId() { return gemiusId; }

    public Context getContext() { return context; }

    /** Programs by id, in the order first given. */
    public Map<String, ProgramData> getPrograms() { return programs; }

    /**
     * Not a Gemius SDK method; with getPrograms it lets tests read the recorded calls.
     */
    public List<ProgramEvent> getEvents() { return events; }
}
