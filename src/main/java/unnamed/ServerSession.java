/*
 * Runs a server request for a route between two ListItem2 points, keeping its results in a shared
 * ClientState. resume checks the endpoints and then sends at once through retryRequest or defers
 * through beginRequest, whose one-second timer calls onTimer, which sends once the device is
 * connected; connect sends a plain request directly. sendRequest records the request in the state,
 * shows progress and has createRequest hand a PendingRequest to the controller's sender. Replies
 * come back through onBinary, onText and onRecord, and finishRequest sends a follow-up naming the
 * chosen alternative. reset and clearState tear the session down while holding the dispatcher's
 * monitor.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ServerSession extends BaseScreen implements PacketHandler, Timed, Cancellable {
    private boolean initialized;
    /**
     * The phase saved by resume; cancel and onText put it back.
     */
    public byte previousState;
    public boolean cancelled;
    public int requestId;
    public int retryMode;
    /**
     * Both are -1 until updateRetry first runs, and every request created carries their current
     * values.
     */
    private int retryLimit;
    private int minValue;
    private PendingRequest pendingRequest;
    /**
     * onRecord reads it to skip the flush after messages 17 and 33.
     */
    private byte lastMessageType;
    public ViewHandle viewHandle;
    /**
     * Chosen by beginRequest and read by onTimer: 0 connects lastFrom to lastTo, 1 retries without
     * clearing, 2 retries with clearing.
     */
    private byte requestMode;
    private boolean background;
    /**
     * 0 while waiting for connectivity, 1 once a request was sent; it decides what cancel does.
     */
    private byte phase;
    /**
     * Set by cancel and cancelRequest and cleared by createRequest; while set, onRecord drops the
     * pending request.
     */
    public boolean isCancelled;
    /**
     * While true, sendRequest only records the endpoints and sends nothing.
     */
    public boolean inProgress;
    // the route offered that was asked last
    public byte alternative;
    public boolean sending;
    public ClientState state;
    public Scheduler scheduler;
    public RetryTask retryTask;
    public JobQueue jobQueue;
    // the step list and its feed: flags 1 empty it, 2 append pendingRecord; the pictures it has
    // loaded
    public ResultsListScreen stepList;
    public int pendingFlags;
    public ResultRecord pendingRecord;
    public boolean headerRemoved;
    public boolean itemAppended;
    public final java.util.Hashtable imageCache = new java.util.Hashtable();

    public boolean isRetrying;
    public boolean offline;
    public int retryCount;

    public ServerSession(int type, Midlet controller) {
        super(400, controller);

        this.initialized = false;
        this.cancelled = false;
        this.isRetrying = false;
        this.offline = false;
        this.retryCount = 0;

        String value;
        if ((value = super.controller.getSetting("RR_EDGE_INDEX_PRECENTAGE")) != null) {
            Integer.parseInt(value);
        }
        // -1 marks "not yet set" for updateRetry.
        retryLimit = -1;
        minValue = -1;
    }

    /**
     * The RetryTask is created once and reused; every call restarts it and takes a new job queue
     * from the scheduler.
     */
    public final void startTask() {
        if (retryTask == null) {
            retryTask = new RetryTask(402, super.controller);
            retryTask.setSession(this);
        }

        retryTask.start();
        jobQueue = scheduler.createQueue();
    }

    /**
     * Outcome of checkConnectivity: 0 sends at once, -1 defers until connected, -2 restores the
     * saved phase but only if nothing has changed it from 1. restore true ends up as request type
     * 1 by either path, since beginRequest maps it to mode 2 and onTimer turns mode 2 into
     * retryRequest(true).
     */
    public final void resume(boolean restore) {
        previousState = state.phase;
        state.phase = 1;

        byte result;
        if ((result = checkConnectivity(state.home, state.connectedTo)) == 0) {
            retryRequest(restore, Protocol.offline);
        } else if (result == -1) {
            beginRequest(true, restore, Protocol.offline);
        } else if ((result == -2) && (state.phase == 1)) {
            state.phase = previousState;
        }
    }

    /**
     * Returns 0 (go), -1 (wait for a connection) or -2 (refuse). A missing endpoint or two
     * identical ones refuse with an alert. The connection is checked only when one endpoint equals
     * the home item: online and not connected gives -1 if the storage state is 1, otherwise -2
     * with an alert; in offline mode a failed check gives -2 without an alert.
     */
    public byte checkConnectivity(ListItem2 server, ListItem2 store) {
        int result = 0;
        String message = null;

        if (server.kind == -1) {
            message = StringTable.get(82);
            result = -2;
        } else if (store.kind == -1) {
            message = StringTable.get(83);
            result = -2;
        } else if (server.isSameAs(store)) {
            message = StringTable.get(84);
            result = -2;
        } else if (server.isSameAs(state.home) || store.isSameAs(state.home)) {
            if (!Protocol.offline) {
                if (!((GameDisplay) super.controller).isConnected(false)) {
                    if (state.storage.getState() != 1) {
                        message = StringTable.get(78);
                        result = -2;
                    } else {
                        result = -1;
                    }
                }
            } else {
                if (!((GameDisplay) super.controller).isConnected(true)) {
                    result = -2;
                }
            }
        }

        if (message != null) {
            super.controller.showAlert(null, message, 4);
        }

        return (byte) result;
    }

    /**
     * Stops the retry task first so it does not run beside the new plain request of type 0.
     */
    public void connect(ListItem2 server, ListItem2 store, boolean background) {
        if (retryTask != null) {
            retryTask.stop();
        }

        sendRequest(server, store, (byte) 0, background);
    }

    /**
     * Example: phase true with mode false gives requestMode 1, phase false always gives 0. The
     * phase field is set to 0 so a cancel before the timer fires can undo everything.
     */
    public void beginRequest(boolean phase, boolean mode, boolean background) {
        int requestMode;
        if (phase) {
            requestMode = (mode) ? 2 : 1;
        } else {
            requestMode = 0;
        }

        this.requestMode = (byte) requestMode;
        this.background = background;

        this.phase = 0;
        super.controller.showProgress(this, StringTable.get(148));

        SchedulerThread.schedule(viewHandle, this, 1000);
    }

    /**
     * The outstanding request is cancelled only when no follow-up is in progress; the new request
     * always runs from home to the current destination, type 1 when clearing, else 2.
     */
    private void retryRequest(boolean clear, boolean background) {
        ((GameDisplay) super.controller).setConnectionMode(2);
        if (retryTask != null) {
            retryTask.clear();
        }

        if (!inProgress) {
            cancelRequest();
        }

        if (retryTask != null) {
            retryTask.stop();
        }

        int type = (clear) ? 1 : 2;

        sendRequest(state.home, state.connectedTo, (byte) type, background);
    }

    private void sendRequest(ListItem2 server, ListItem2 store, byte type, boolean background) {
        // The time and endpoints are recorded even when inProgress blocks the send, and onBinary
        // later copies the endpoints into connectedFrom and connectedTo.
        state.requestTime = System.currentTimeMillis();
        state.requestFrom = server;
        state.requestTo = store;

        if (!inProgress) {
            // Types 1 and 2 are the retry requests; type 0 is a plain route request.
            boolean connect = ((type == 1) || (type == 2));

            if (connect) {
                super.controller.notifyEvent(12);
            }

            phase = 1;
            int message = -1;
            String s;
            if (connect) {
                message = 138;
                s = StringTable.get(138);
            } else if (BuildFlags.featureB && Protocol.extendedMode) {
                s = StringTable.get(159);
                if (Protocol.trafficDisabled) {
                    s += " (TRAFFIC DISABLED)";
                }
            } else {
                s = StringTable.get(158);
            }

            if ((s == null) && (message > -1)) {
                s = StringTable.get(138);
            }

            super.controller.showProgress(this, s);
            createRequest(server, store, type, background, false);

            // The tracker may be absent; type 0 resets it before recording event 8 with 1 for
            // background requests and 0 otherwise.
            switch (type) {
                case 0: {
                    ((GameDisplay) super.controller).setActivity(2);
                    GameDisplay display;
                    if ((display = ((GameDisplay) super.controller)).tracker != null) {
                        display.tracker.reset();
                    }
                    display = ((GameDisplay) super.controller);
                    if (display.tracker != null) {
                        if (background) {
                            display.tracker.record(8, 1);
                        } else {
                            display.tracker.record(8, 0);
                        }
                    }
                    break;
                }

                case 1: {
                    GameDisplay display;
                    if ((display = ((GameDisplay) super.controller)).tracker != null) {
                        display.tracker.record(7);
                    }
                    break;
                }

                case 2: {
                    GameDisplay display;
                    if ((display = ((GameDisplay) super.controller)).tracker != null) {
                        display.tracker.record(12);
                    }
                }
            }
        }
    }

    public final void onBinary(Packet packet, byte messageType, byte[] data) {
        lastMessageType = messageType;

        // Only packets whose getType is 4 are handled; lastMessageType is still updated for the
        // others.
        if (packet.getType() != 4) {
            return;
        }

        // Message 18 holds a short count, that many code bytes, an int interval in seconds, a mode
        // byte, an int that is skipped, a byte message count and that many UTF strings, read in
        // that order.
        if (messageType == 18) {
            byte mode = ((PendingRequest) packet).mode;
            if (mode == 7) {
                retryTask.extended = true;
            }

            startTask();

            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            try {

                short count = input.readShort();
                state.codes.removeAllElements();

                for (short i = 0; i < count; i++) {
                    state.codes.addElement(new Byte(input.readByte()));
                }

                int interval = input.readInt();
                // Example: an interval of 30 is raised to 60 and stored as 60000 milliseconds.
                if (interval < 60) {
                    interval = 60;
                }
                Config.refreshInterval = interval * 1000;

                byte modeByte = input.readByte();
                // the mode the server chose for the client: legs of kind 1 follow it, and the
                // status check tells it
                state.mode = modeByte;
                if (BuildFlags.featureB) {
                    state.serviceEnabled = modeByte != 2;
                }

                // Only a plain request of type 0 shows the message and passes the mode to the
                // retry task.
                if (mode == 0) {
                    super.controller.showMessage(3, StringTable.get(137));
                    retryTask.applyMode(modeByte);
                }

                input.readInt();

                byte messageCount = input.readByte();
                // The count is a signed byte, so zero or a negative value leaves the previous
                // messages in place.
                if (messageCount > 0) {
                    state.messages = new String[messageCount];
                    for (int i = 0; i < messageCount; i++) {
                        state.messages[i] = input.readUTF();
                    }
                }
            } catch (IOException e) {
                return;
            }
        } else if (messageType == 5) {
            // Message 5 carries the route: timers and cached state are wiped before the data
            // reaches dispatcher channel 1, the requested endpoints become the connected ones and
            // the phase becomes 2.
            state.connectCount++;

            scheduler.timers.cancelAll();
            clearState();

            state.dispatcher.deliver(1, data);
            state.connectedFrom = state.requestFrom;
            state.connectedTo = state.requestTo;

            // A route answering a background request switches into offline mode, and modeChanged
            // tells other code about it.
            if (((PendingRequest) packet).background && !Protocol.offline) {
                Protocol.offline = true;
                state.modeChanged = true;
            }

            state.phase = 2;
            retryTask.onSuccess();
            return;
        } else if (messageType == 6) {
            state.dispatcher.deliver(2, data);
            return;
        } else if (messageType == 30) {
            state.dispatcher.deliver(3, data);
            return;
        } else if (messageType == 36) {
            state.dispatcher.deliver(4, data);
            return;
        }

        if (BuildFlags.featureB && (messageType == 33)) {
            startTask();
            try {
                super.controller.notifyEvent(23);

                int packetMode = ((PendingRequest) packet).mode;
                // A type-0 request shows results in mode 0, the others in Tuning.resultMode.
                int screenMode = (packetMode == 0) ?  0 :  Tuning.resultMode;
                retryTask.resultScreen.mode = screenMode;

                retryTask.resultScreen.load(data);
                super.controller.setBusy(false);
                super.controller.showScreen(405, retryTask.resultScreen);
                return;
            } catch (IOException e) {
                return;
            }
        }
    }

    public final void onText(Packet packet, byte type, String message) {
        // Commands that UiDialogs handles end here; the rest count as errors for packets of type
        // 4.
        if (UiDialogs.handleCommand(type, packet, this)) {
            return;
        }

        if (packet.getType() != 4) {
            return;
        }

        // the request ended in an error
        inProgress = false;
        if (retryTask != null) {
            retryTask.stop();
        }

        if (type == -34) {
            Protocol.serviceAvailable = false;
            ((SettingsToggleScreen) ((GameDisplay) super.controller).getScreen(5)).setEnabled(false);
            Protocol.serviceBlocked = true;
        }

        // An error in phase 1 undoes resume's change, and one in phase 2 drops back to 0.
        if (state.phase == 1) {
            state.phase = previousState;
        } else if (state.phase == 2) {
            state.phase = 0;
        }

        // Errors -40, -41 and -42 tear the whole session down through reset.
        if ((type == -40) || (type == -41) || (type == -42)) {
            reset(true);
        }

        super.controller.setBusy(false);

        String s = UiDialogs.mapErrorMessage(type, message);

        super.controller.showAlert(null, s, 4);
    }

    /** The step list, shown, is filled with the route's steps, the step ahead highlighted. */
    public final void refresh() {
        ResultsListScreen list = stepList;
        if (list == null || retryTask == null) {
            return;
        }
        pendingFlags = 1;
        list.processPendingFlags();
        java.util.Vector steps = retryTask.steps();
        // Each step is passed by setting pendingRecord with flag 2 before processPendingFlags, so
        // the list reads it during that call; both are cleared after the loop.
        for (int i = 0; i < steps.size(); i++) {
            pendingRecord = (ResultRecord) steps.elementAt(i);
            pendingFlags = 2;
            list.processPendingFlags();
        }
        pendingFlags = 0;
        pendingRecord = null;
        list.updateSelection();
    }

    public final byte getStatus() {
        return state.status.code;
    }

    public final void onRetry() {
    }

    public final void onRecord(Packet packet) {
        // the request that finishRequest sent is answered: another route may be asked
        inProgress = false;
        if (isCancelled) {
            pendingRequest = null;
            return;
        }

        // For type-4 packets whose last binary message was neither 17 nor 33, the request is
        // dropped and the dispatcher flushed.
        if ((packet.getType() == 4) && (lastMessageType != 17) && (lastMessageType != 33)) {
            pendingRequest = null;
            state.dispatcher.flush(true);
        }
    }

    public final void setBackground(boolean background) {
        retryTask.setBackground(background);
    }

    /**
     * The request and task go first, then the state is wiped inside the dispatcher's monitor;
     * clearState locks the same monitor again, which works because Java monitors are reentrant.
     * Leaving offline mode afterwards restores the backup and sets lastFrom back to home.
     */
    public final void reset(boolean clear) {
        cancelled = false;
        sending = false;
        cancelRequest();

        if (retryTask != null) {
            retryTask.clear();
        }

        TaskScreen screen = ((TaskScreen) ((GameDisplay) super.controller).getScreen(101));
        screen.task = null;

        synchronized (state.dispatcher) {
            state.messages = null;
            state.phase = 0;

            if (Protocol.offline) {
                ((Store) state.storage).close();
            }

            scheduler.timers.cancelAll();
            clearState();
        }

        if (Protocol.offline) {
            Protocol.offline = false;
            state.modeChanged = true;

            state.backup.apply();
            state.lastFrom = state.home;
        }
    }

    private void clearState() {
        synchronized (state.dispatcher) {
            state.dispatcher.clear(true);
            state.cache.reset();
            if (retryTask != null) {
                retryTask.stop();
            }
            state.index = -100;
        }
    }

    public final void cancel(boolean clear) {
        // In phase 0 nothing has been sent, so the timer is cancelled and the phase restored. In
        // phase 1 only the first call acts: it marks the request cancelled and leaves it with the
        // sender, and onRecord later discards it.
        if (phase == 0) {
            state.phase = previousState;
            SchedulerThread.cancel(viewHandle);
            super.controller.setBusy(false);
            cancelRequest();
        } else if (phase == 1) {
            if (isCancelled) {
                return;
            }

            isCancelled = true;
            super.controller.showMessage(3, StringTable.get(147));

            cancelled = true;
        }
    }

    /**
     * The request type is also saved as the settings' last mode. extendedMode is sent only when
     * traffic is not disabled, and targetId is the primary id when usePrimary is true, otherwise
     * the secondary one.
     */
    void createRequest(ListItem2 server, ListItem2 store, byte type, boolean background, boolean usePrimary) {
        ((GameDisplay) super.controller).settings.lastMode = type;
        ProtocolMessage payload = new ProtocolMessage();

        state.fill(payload);

        pendingRequest = new PendingRequest();
        pendingRequest.directMode = Protocol.directMode;
        pendingRequest.extendedMode = (Protocol.extendedMode && !Protocol.trafficDisabled);
        pendingRequest.relayMode = Protocol.relayMode;
        pendingRequest.mode = type;
        pendingRequest.serviceAvailable = Protocol.serviceAvailable;
        pendingRequest.primaryId = scheduler.primaryId;
        pendingRequest.targetId = (usePrimary) ? scheduler.primaryId : scheduler.secondaryId;
        pendingRequest.options = scheduler.options;
        pendingRequest.payload = payload.data;
        pendingRequest.from = server;
        pendingRequest.to = store;
        pendingRequest.clientId = ((GameDisplay) super.controller).getClientId();
        pendingRequest.startIndex = 0;
        pendingRequest.endIndex = 0;
        pendingRequest.clientInfo = Protocol.clientInfo;
        pendingRequest.retryLimit = retryLimit;
        pendingRequest.minValue = minValue;
        pendingRequest.background = background;
        pendingRequest.pushMode = Protocol.pushMode;
        pendingRequest.points = state.selection.points;

        isCancelled = false;
        pendingRequest.completed = false;

        ((GameDisplay) super.controller).getSender().send(pendingRequest, this, 50);
    }

    /**
     * The previous request is taken off the sender and replaced by one carrying only the
     * background flag, the result and the message type. A successful call sets inProgress, so
     * sendRequest stays blocked until onRecord clears it. The tracker records 11 for message type
     * 6 and 10 for any other.
     */
    public final void finishRequest(byte resultType, byte messageType, boolean success) {
        this.alternative = resultType;
        PendingRequest previous = pendingRequest;
        ((GameDisplay) super.controller).getSender().remove(pendingRequest);

        pendingRequest = new PendingRequest();
        if (previous != null) {
            pendingRequest.background = previous.background;
        }

        pendingRequest.result = resultType;
        pendingRequest.mode = messageType;

        inProgress = success;
        sending = success;
        ((GameDisplay) super.controller).getSender().send(pendingRequest, this, 50);

        switch (messageType) {
            default: {
                GameDisplay display;
                if ((display = ((GameDisplay) super.controller)).tracker != null) {
                    display.tracker.record(10);
                }
                break;
            }

            case 6: {
                GameDisplay display;
                if ((display = ((GameDisplay) super.controller)).tracker != null) {
                    display.tracker.record(11);
                }
            }
        }
    }

    /**
     * Does nothing when no request is pending, so it can be called repeatedly.
     */
    public final void cancelRequest() {
        if (pendingRequest != null) {
            isCancelled = true;
            ((GameDisplay) super.controller).getSender().remove(pendingRequest);
            pendingRequest = null;
        }
    }

    public final void retryLater() {
        ((GameDisplay) super.controller).getSender().reschedule(pendingRequest, 10);
    }

    /**
     * Only soft key 1 is acted on: once connected it sends according to requestMode and returns
     * false; otherwise it returns true.
     */
    public final boolean onTimer(int softKey) {
        boolean retry = true;

        if (softKey == 1) {
            if (((GameDisplay) super.controller).isConnected(false)) {
                retry = false;
                super.controller.setBusy(false);

                switch (requestMode) {
                    case 0:
                        connect(state.lastFrom, state.lastTo, background);
                        break;
                    case 1:
                        retryRequest(false, background);
                        break;
                    case 2:
                        retryRequest(true, background);
                        break;
                }
            }
        }

        return retry;
    }

    /**
     * The first call sets the limit to 120 and takes the version; later calls cap the limit at 120
     * and keep the smallest version, so versions 5, 3, 4 leave minValue at 3.
     */
    public final void updateRetry(int connectionType, int version) {
        if (retryLimit == -1) {
            retryLimit = 120;
            minValue = version;
        } else {
            if (retryLimit > 120) {
                retryLimit = 120;
            }

            if (minValue > version) {
                minValue = version;
            }
        }
    }
}
